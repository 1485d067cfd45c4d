/*
 * Handles the toolbar's play/pause item on the playback screen. Each press looks up the activity's
 * current window and toggles it between PLAYING and PAUSE through the shared preview player
 * manager. It then updates the button, the window's info text and the toolbar items that depend on
 * active playback. Speed, record and sound handling are reached through the activity's
 * ToolbarController, and enableControls and disableControls switch six playback items at once.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

public class PlayPauseController {

    /**
     * Set by the toolbar listener just before togglePlayPause; togglePlayPause and showPlayError
     * read it and rely on it being non-null.
     */
    private PlayWindow player;

    private MsgPlayBackActivity activity;
    private Toolbar toolbar;

    public PlayPauseController(MsgPlayBackActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;

        bindToolbar();
    }

    private void bindToolbar() {
        Toolbar.ToolbarActionListener playActionListener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(final Toolbar.ActionImageButton button) {
                if (button.getItemData().getItem() == Toolbar.ToolbarItem.PLAY_PAUSE) {
                    player = PlayPauseController.this.activity.getPlayer();
                    // Stopped and other states are ignored, so a press never starts playback from
                    // here.
                    if (player != null && (player.getPlayState() == PlayWindow.PlayState.PLAYING
                            || player.getPlayState() == PlayWindow.PlayState.PAUSE)) {
                        togglePlayPause();
                    }
                }
            }
        };
        toolbar.addActionListener(playActionListener);
    }

    private void togglePlayPause() {
        if (player.getPlayState() == PlayWindow.PlayState.PLAYING) {
            // On success the window moves to PAUSE, the speed panel closes, recording is turned
            // off, sound is reset, and the capture, sound, record and speed items are disabled. On
            // failure the state is unchanged and the last error is shown.
            boolean succ = PlayerManager.getPreviewInstance().pause(player.getPlayView().getSurfaceView());
            if (succ) {
                player.setPlayState(PlayWindow.PlayState.PAUSE);
                updatePlayButton(player);
                activity.getToolbarController().getSpeedController().closeSpeedPanel();
                SystemUtil.setWindowInfoWithResource(player, player.getCamera().getName() , R.string.video_pause, false);
                activity.getToolbarController().getRecordController().setRecording(player, false);
                activity.getToolbarController().getSoundController().resetSound();

                toolbar.setItemEnabled(Toolbar.ToolbarItem.CAPTURE_PIC, false);
                toolbar.setItemEnabled(Toolbar.ToolbarItem.SOUND, false);
                toolbar.setItemEnabled(Toolbar.ToolbarItem.RECORD, false);
                toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_SPEED, false);
            } else {
                showPlayError();
            }
        } else if (player.getPlayState() == PlayWindow.PlayState.PAUSE) {
            // These items are enabled before resume is tried, so they stay enabled even when
            // resume fails.
            toolbar.setItemEnabled(Toolbar.ToolbarItem.CAPTURE_PIC, true);
            toolbar.setItemEnabled(Toolbar.ToolbarItem.SOUND, true);
            toolbar.setItemEnabled(Toolbar.ToolbarItem.RECORD, true);
            toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_SPEED, true);

            boolean succ = PlayerManager.getPreviewInstance().resume(player.getPlayView().getSurfaceView());
            if (succ) {
                player.setPlayState(PlayWindow.PlayState.PLAYING);
                updatePlayButton(player);
                activity.getToolbarController().getSpeedController().updateSpeedState(player);

                SystemUtil.setWindowInfoWithBracket(player, player.getCamera().getName(), R.string.playing_back, false);

            } else {
                showPlayError();
            }
            // Runs whether or not resume succeeded.
            activity.getToolbarController().getSpeedController().resetSpeed();
        }
    }

    private void showPlayError() {
        // Puts the camera name and the last error from ErrorsManager in the window's info area.
        SystemUtil.setWindowInfo(player, player.getCamera().getName(),
                com.pelnezo.ivms8700.component.error.ErrorsManager.getInstance().getLastError(), false);
    }

    public void enableControls() {
        toolbar.setItemEnabled(Toolbar.ToolbarItem.CAPTURE_PIC, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.RECORD, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_PAUSE, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_SPEED, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.SOUND, true);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.ENLARGE, true);
    }

    public void disableControls() {
        toolbar.setItemEnabled(Toolbar.ToolbarItem.CAPTURE_PIC, false);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.RECORD, false);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_PAUSE, false);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.PLAY_SPEED, false);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.SOUND, false);
        toolbar.setItemEnabled(Toolbar.ToolbarItem.ENLARGE, false);
    }

    /**
     * The selected state of the play/pause item marks a paused window, and every other state
     * clears it.
     */
    public void updatePlayButton(PlayWindow playWindow) {
        if (playWindow.getPlayState() == PlayWindow.PlayState.PAUSE) {
            toolbar.setItemSelected(Toolbar.ToolbarItem.PLAY_PAUSE, true);
        } else {
            toolbar.setItemSelected(Toolbar.ToolbarItem.PLAY_PAUSE, false);
        }
    }
}
