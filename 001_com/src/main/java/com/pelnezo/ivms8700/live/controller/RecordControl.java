/*
 * Starts and stops local recording of the current play window from a RECORD item on the host's
 * portrait and landscape toolbars. A shared toolbar listener calls toggleRecord only for a playing
 * window. toggleRecord checks external storage and asks the PlayerManager singleton to start or
 * stop recording on the window's surface. On success, setRecording2 stores the state on the
 * channel, marks both toolbar items and tells the listener. setPlayer keeps the toolbar items in
 * step with the newly selected window.
 */
package com.pelnezo.ivms8700.live.controller;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.live.LiveViewLayoutManager;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.CustomToast;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.PlayWindow.PlayState;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ActionImageButton;
import com.pelnezo.ivms8700.widget.Toolbar.ToolbarActionListener;
import com.pelnezo.ivms8700.widget.Toolbar.ToolbarItem;

public class RecordControl {

    /**
     * Told after every successful start or stop. setRecording2 calls it without a check, so it has
     * to be set first.
     */
    private RecordListener listener;
    private LiveViewLayoutManager host;
    private PlayWindow player;
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;

    public RecordControl(LiveViewLayoutManager host) {
        this.host = host;
        this.toolbar = host.getToolbar();
        this.secondaryToolbar = host.getLandscapeToolbar();
        bindToolbars();
    }

    private void bindToolbars() {
        ToolbarActionListener toolbarListener = new ToolbarActionListener() {
            @Override
            public void onActionClick(ActionImageButton button) {
                if (button.getItemData().getType() == ToolbarItem.RECORD) {
                    // The toolbar can toggle recording only while the window is playing.
                    if (player != null && player.getPlayState() == PlayState.PLAYING) {
                        toggleRecord();
                    }
                }
            }
        };
        if (toolbar != null) {
            toolbar.addActionListener(toolbarListener);
        }
        if (secondaryToolbar != null) {
            secondaryToolbar.addActionListener(toolbarListener);
        }
    }

    public void toggleRecord() {
        // Without a mounted SD card nothing is attempted, and a toast reports it.
        if (!SystemUtil.isSdCardMounted()) {
            CustomToast.showToast(host.getContext(), R.string.kExternalStoragyDisable, 0);
            return;
        }
        // The channel's recording flag decides the direction.
        if (player.getChannel().isRecording()) { // End recording
            // A failed stop leaves the channel flag and the toolbar marked as recording and shows
            // nothing. A failed start shows the last error string from ErrorsManager and changes
            // nothing.
            if (PlayerManager.getInstance().stopRecord(player.getPlayView().getSurfaceView())) {
                setRecording2(false);
            }
        } else {//Start recording
            if (!PlayerManager.getInstance().startRecord(player.getPlayView().getSurfaceView())) {
                CustomToast.showToast(host.getContext(), ErrorsManager.getInstance()
                        .getErrorString(ErrorsManager.getInstance().getLastError()), 0);
                return;
            }
            setRecording2(true);
        }
    }

    /**
     * The channel holds the recording state, so switching away from a window and back restores its
     * toolbar mark through setPlayer.
     */
    private void setRecording2(boolean recording) {
        player.getChannel().setRecording(recording);
        if (toolbar != null) {
            toolbar.setItemSelected(ToolbarItem.RECORD, recording);
        }
        if (secondaryToolbar != null) {
            secondaryToolbar.setItemSelected(ToolbarItem.RECORD, recording);
        }
        listener.onRecordChanged(player);
    }

    public void setPlayer(PlayWindow p) {
        this.player = p;
        // Only a playing window with a channel shows its recording state, while any other window,
        // null included, clears the mark on both toolbars. A playing window without a channel
        // leaves the marks unchanged.
        if (player != null && player.getPlayState() == PlayState.PLAYING) {
            if (p.getChannel() != null) {
                if (toolbar != null) {
                    toolbar.setItemSelected(ToolbarItem.RECORD, p.getChannel().isRecording());
                }
                if (secondaryToolbar != null) {
                    secondaryToolbar.setItemSelected(ToolbarItem.RECORD, p.getChannel().isRecording());
                }
            }
        } else {
            if (toolbar != null) {
                toolbar.setItemSelected(ToolbarItem.RECORD, false);
            }
            if (secondaryToolbar != null) {
                secondaryToolbar.setItemSelected(ToolbarItem.RECORD, false);
            }
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public interface RecordListener {
        void onRecordChanged(PlayWindow playWindow);
    }

}
