/*
 * Starts and stops local recording for the selected playback window from the RECORD toolbar item.
 * A click is handled only for a PLAYING window, and nothing changes unless the SD card is mounted.
 * setRecordingState keeps the channel's recording flag, the RECORD highlight and the window's
 * record frame together. A listener on the preview player also stops recording for any recording
 * player that reports an event, clearing that window's flag and frame and clearing the toolbar
 * highlight only if the window is the selected one.
 */
package com.pelnezo.ivms8700.playback;

import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.BasePlayer;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.CustomToast;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.util.ToastUtil;

public class RecordController {


    private PlaybackFragment playbackManager;
    /**
     * Set on each accepted RECORD click; toggleRecord reads it.
     */
    private PlayWindow currentWindow;
    private Toolbar toolbar;

    public RecordController(PlaybackFragment playbackManager, Toolbar toolbar) {
        this.playbackManager = playbackManager;
        this.toolbar = toolbar;

        registerListeners();

    }

    private void registerListeners() {
        Toolbar.ToolbarActionListener toolbarActionListener = new Toolbar.ToolbarActionListener() {

            @Override
            public void onActionClick(Toolbar.ActionImageButton btn) {
                if (btn.getItemData().getType() == Toolbar.ToolbarItem.RECORD) {
                    currentWindow = playbackManager.getPlayWindow();
                    // Paused, idle or missing windows are ignored, so recording cannot start from
                    // a paused window.
                    if (null == currentWindow || currentWindow.getPlayState() != PlayWindow.PlayState.PLAYING) {
                        return;
                    }

                    toggleRecord();
                }
            }
        };

        toolbar.addActionListener(toolbarActionListener);

        // The listener is added to the shared preview player manager once per controller, in the
        // constructor.
        PlayerManager.getPreviewInstance().addListener(new BasePlayer.BaseListener() {

            @Override
            public void onPlayerEvent(BasePlayer player) {
                // a player that was still recording gets its recording stopped and the UI reset
                if (player.getPlayParams().isRecording() && PlayerManager.getPreviewInstance().stopRecord(player.getSurfaceView())) {
                    // If no window holds this player the recording has still been stopped, but no
                    // UI is updated.
                    PlayWindow playWindow = playbackManager.getWindowGroupController().findItemByPlayer(player);
                    if (playWindow != null) {
                        // The channel and frame are set directly instead of through
                        // setRecordingState, which would also change the toolbar for a window that
                        // may not be selected.
                        playWindow.getChannel().setRecording(false);
                        playWindow.getPlayView().setRecordFrameVisible(false);

                        // The toolbar selection is cleared only when that window is the current one.
                        if (playWindow == playbackManager.getPlayWindow()) {
                            toolbar.setItemSelected(Toolbar.ToolbarItem.RECORD, false);
                        }
                    }
                }
            }
        });
    }

    private void toggleRecord() {
        // Without a mounted SD card only a toast is shown; no player call is made and no flags
        // change.
        if (!SystemUtil.isSdCardMounted()) {
            ToastUtil.show(playbackManager.getActivityContext(), R.string.sd_disable);
        } else {
            // The direction comes from the channel's flag, not from a query to the player.
            if (currentWindow.getChannel().isRecording()) {
                // stop record
                if (PlayerManager.getPreviewInstance().stopRecord(currentWindow.getPlayView().getSurfaceView())) {
                    // The UI changes only when stopRecord returns true; a failed stop leaves the
                    // flag set and shows no message.
                    setRecordingState(currentWindow, false);
                }
            } else {
                if (PlayerManager.getPreviewInstance().startRecord(currentWindow.getPlayView().getSurfaceView())) {
                    setRecordingState(currentWindow, true);
                } else {
                    // On a failed start, the last error code is turned into a message through
                    // ErrorsManager and shown as a short toast.
                    int errorCode = ErrorsManager.getInstance().getLastError();
                    String stringId = ErrorsManager.getInstance().getErrorString(errorCode);
                    CustomToast.showToast(playbackManager.getActivityContext(), stringId, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Public: PlayPauseController and TimeBarController call it with false to reset the UI; it
     * never calls the player. The null check guards only the flag update, and the toolbar and
     * record frame are always changed.
     */
    public void setRecordingState(PlayWindow selectedWindow, boolean recording) {
        if (selectedWindow.getChannel() != null) {
            selectedWindow.getChannel().setRecording(recording);
        }

        toolbar.setItemSelected(Toolbar.ToolbarItem.RECORD, recording);
        selectedWindow.getPlayView().setRecordFrameVisible(recording);
    }


}
