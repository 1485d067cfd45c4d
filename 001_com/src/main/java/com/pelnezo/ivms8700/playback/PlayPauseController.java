/*
 * Pauses and resumes the selected playback window from the PLAY_PAUSE toolbar item through the
 * preview player. A click is accepted only for a playing or paused window, which is stored in
 * currentWindow for togglePlayPause and showPlayError. The window's state changes only after the
 * player call succeeds; a failure shows the last error in the window's info text. Pausing also
 * clears the recording UI, mutes every window, hides the speed panel and disables the capture,
 * sound, record and speed items; resuming re-enables them, reopens audio if the channel had it
 * open and resets the speed to normal. enableToolbar, disableToolbar, reset and
 * updatePlayPauseButton let other code set the items directly.
 */
package com.pelnezo.ivms8700.playback;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

public class PlayPauseController {


    private PlaybackFragment playbackManager;
    /**
     * Captured on each PLAY_PAUSE click; togglePlayPause and showPlayError rely on that click
     * having set it.
     */
    private PlayWindow currentWindow;
    private Toolbar toolbar;

    public PlayPauseController(PlaybackFragment playbackManager, Toolbar toolbar) {
        this.playbackManager = playbackManager;
        this.toolbar = toolbar;

        registerToolbarListener();

    }

    private void registerToolbarListener() {
        Toolbar.ToolbarActionListener toolbarActionListener = new Toolbar.ToolbarActionListener() {

            @Override
            public void onActionClick(Toolbar.ActionImageButton btn) {
                if (btn.getItemData().getType() == Toolbar.ToolbarItem.PLAY_PAUSE) {
                    currentWindow = playbackManager.getPlayWindow();
                    if (null == currentWindow) {
                        return;
                    }

                    // Windows that are idle, requesting or in any other state are left alone.
                    if (currentWindow.getPlayState() != PlayWindow.PlayState.PLAYING && currentWindow.getPlayState() != PlayWindow.PlayState.PAUSE) {
                        return;
                    }

                    togglePlayPause();
                }
            }
        };

        toolbar.addActionListener(toolbarActionListener);
    }


    private void togglePlayPause() {
        // PLAYING leads to pause, PAUSE to resume; the state and the button are updated only when
        // the player returns true.
        if (currentWindow.getPlayState() == PlayWindow.PlayState.PLAYING) {
            boolean pause = PlayerManager.getPreviewInstance().pause(currentWindow.getPlayView().getSurfaceView());
            if (pause) {
                currentWindow.setPlayState(PlayWindow.PlayState.PAUSE);
                updatePlayPauseButton(currentWindow);
                SystemUtil.setWindowInfoWithResource(currentWindow, currentWindow.getCamera().getName(), R.string.video_pause, false);

                // Updates the channel's recording flag, the RECORD highlight and the record frame
                // only; no stopRecord call is made here.
                playbackManager.getControllers().getRecordController().setRecordingState(currentWindow, false);
                // muteAll closes audio on every playing or paused window but keeps each channel's
                // isAudioOpen flag, which the resume branch reads later to restore sound.
                playbackManager.getControllers().getSoundController().muteAll();

                // Hides the speed panel without changing the current speed index or player speed.
                playbackManager.getControllers().getSpeedController().dismissSpeed();

                // disable toolbar item when pause
                toolbar.setItemEnabled(Toolbar.ToolbarItem.CAPTURE_PIC, false);
                toolbar.setItemEnabled(Toolbar.ToolbarItem.SOUND, false);
                toolbar.setItemEnabled(Toolbar.ToolbarItem.RECORD, false);
                toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_SPEED, false);
            } else {
                showPlayError();
            }
        } else if (currentWindow.getPlayState() == PlayWindow.PlayState.PAUSE) {

            // enable toolbar when play
            toolbar.setItemEnabled(Toolbar.ToolbarItem.CAPTURE_PIC, true);
            // The items are enabled before the resume call, so they stay enabled even if resume
            // fails.
            toolbar.setItemEnabled(Toolbar.ToolbarItem.SOUND, true);
            toolbar.setItemEnabled(Toolbar.ToolbarItem.RECORD, true);
            toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_SPEED, true);

            boolean success = PlayerManager.getPreviewInstance().resume(currentWindow.getPlayView().getSurfaceView());
            if (success) {
                currentWindow.setPlayState(PlayWindow.PlayState.PLAYING);
                updatePlayPauseButton(currentWindow);
                // This flag survived muteAll during pause, so audio is reopened only for a channel
                // the user had left on.
                if (currentWindow.getChannel().isAudioOpen()) {
                    playbackManager.getControllers().getSoundController().restoreSound(currentWindow);
                }
                SystemUtil.setWindowInfoWithResource(currentWindow, currentWindow.getCamera().getName(), R.string.playing_back, false);
            } else {
                showPlayError();
            }
            // Runs whether or not resume succeeded: the speed index goes back to 0 (normal), which
            // is applied through the speed controller's own stored window, and every speed button
            // is cleared.
            playbackManager.getControllers().getSpeedController().resetSpeed();
        }
    }

    private void showPlayError() {
        // Reads the code ErrorsManager holds as its last error, expected to come from the failed
        // pause or resume call.
        int errorCode = ErrorsManager.getInstance().getLastError();
        SystemUtil.setWindowInfo(currentWindow, currentWindow.getCamera().getName(), errorCode, false);
    }

    /**
     * Unlike the pause/resume path this also covers PLAY_PAUSE and ENLARGE, for setting the whole
     * toolbar at once.
     */
    public void enableToolbar() {
        toolbar.setItemEnabled(Toolbar.ToolbarItem.CAPTURE_PIC, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.RECORD, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_PAUSE, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_SPEED, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.SOUND, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.ENLARGE, true);
    }

    /**
     * Mirror of enableToolbar, turning off the same six items.
     */
    public void disableToolbar() {
        toolbar.setItemEnabled(Toolbar.ToolbarItem.CAPTURE_PIC, false);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.RECORD, false);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_PAUSE, false);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_SPEED, false);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.SOUND, false);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.ENLARGE, false);
    }

    /** 播放停止/结束后按钮回到未暂停状态 */
    public void reset() {
        toolbar.setItemSelected(Toolbar.ToolbarItem.PLAY_PAUSE, false);
    }

    /**
     * The button is shown selected only in PAUSE; every other state, including PLAYING and IDLE,
     * shows it unselected.
     */
    public void updatePlayPauseButton(PlayWindow selectedWindow) {
        if (selectedWindow.getPlayState() == PlayWindow.PlayState.PAUSE) {
            toolbar.setItemSelected(Toolbar.ToolbarItem.PLAY_PAUSE, true);
        } else {
            toolbar.setItemSelected(Toolbar.ToolbarItem.PLAY_PAUSE, false);
        }
    }


}
