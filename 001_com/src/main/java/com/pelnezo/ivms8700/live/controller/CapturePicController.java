/*
 * Routes capture-picture presses from the portrait and landscape toolbars to the inherited
 * capturePicture. The constructor copies the context, toolbars and window group from the layout
 * manager into fields inherited from PlayAction, and setWindow picks the window to capture. A
 * press does nothing unless a window is set and is playing.
 */
package com.pelnezo.ivms8700.live.controller;

import com.pelnezo.ivms8700.component.media.PreviewAction;
import com.pelnezo.ivms8700.component.play.PlayAction;
import com.pelnezo.ivms8700.live.LiveViewLayoutManager;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

/**
 * Controller to capture a JPEG picture.
 */

public class CapturePicController extends PlayAction {

    private Toolbar toolbar;

    private Toolbar bottomToolbar;

    private LiveViewLayoutManager host;

    private PreviewAction.PreviewListener listener;

    public CapturePicController(LiveViewLayoutManager manager) {
        host = manager;
        context = host.getContext();
        toolbar = host.getToolbar();
        bottomToolbar = manager.getLandscapeToolbar();
        windowGroup = manager.getWindowGroup();
        initListeners();
    }

    private void initListeners() {
        // The constructor runs this before any listener is stored, so null is passed first;
        // setCaptureListener runs it again to hand the real listener to PlayAction.
        super.setPreviewListener(listener);
        Toolbar.ToolbarActionListener actionListener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(Toolbar.ActionImageButton btn) {
                // Both toolbars share this handler, so every other item type returns here.
                if (btn.getItemData().getItemType() != Toolbar.ToolbarItem.CAPTURE_PIC) {
                    return;
                }

                if (window != null && PlayWindow.PlayState.PLAYING == window.getState()) {
                    capturePicture(true);
                }
            }
        };
        if (toolbar != null) {
            toolbar.setActionListener(actionListener);
        }
        if (bottomToolbar != null) {
            bottomToolbar.setActionListener(actionListener);
        }
    }

    public void setWindow(PlayWindow window) {
        this.window = window;
    }

    public void setCaptureListener(PreviewAction.PreviewListener listener) {
        this.listener = listener;
        initListeners();
    }
}
