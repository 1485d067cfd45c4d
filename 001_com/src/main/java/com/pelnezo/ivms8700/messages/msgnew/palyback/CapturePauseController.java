/*
 * Takes a snapshot of the playing window when the toolbar's capture item is pressed, reusing the
 * capture logic inherited from PlayAction. The constructor fills the inherited context and
 * windowGroup fields before bindToolbar calls super.init() and registers the listener.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import com.pelnezo.ivms8700.component.play.PlayAction;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

public class CapturePauseController extends PlayAction {
    private MsgPlayBackActivity activity;
    private Toolbar toolbar;

    public CapturePauseController(MsgPlayBackActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.context = this.activity;
        this.toolbar = toolbar;
        this.windowGroup = this.activity.getWindowController().getPlayWindowContainer();
        bindToolbar();

    }

    private void bindToolbar() {
        super.init();
        Toolbar.ToolbarActionListener captureActionListener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(final Toolbar.ActionImageButton button) {
                if (button.getItemData().getItem() == Toolbar.ToolbarItem.CAPTURE_PIC) {
                    // The window is looked up on each press, so the capture follows whichever
                    // window is current. Only a PLAYING window is captured, and presses in any
                    // other state are ignored.
                    CapturePauseController.this.window = CapturePauseController.this.activity.getPlayer();
                    if (CapturePauseController.this.window != null && PlayWindow.PlayState.PLAYING == CapturePauseController.this.window.getPlayState()) {
                        CapturePauseController.this.capturePicture(false);
                    }
                }
            }
        };
        toolbar.addActionListener(captureActionListener);
    }
}
