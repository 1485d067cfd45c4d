/*
 * Opens and closes audio for playback windows through the preview player, from the SOUND toolbar
 * item and from other controllers. The channel's isAudioOpen flag records whether sound should be
 * on: enableSound and disableSound change it only when the player call succeeds, while
 * disableAllSound and muteAll close audio on every active window without touching it. Because of
 * that, restoreSound and updateSoundState can later reopen audio for a channel whose flag is still
 * set. The SOUND highlight follows each operation.
 */
package com.pelnezo.ivms8700.playback;

import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

import java.util.List;

public class SoundController {


    private PlaybackFragment playbackManager;
    /**
     * Set on each accepted SOUND click and used only by toggleSound.
     */
    private PlayWindow currentWindow;
    private Toolbar toolbar;

    public SoundController(PlaybackFragment playbackManager, Toolbar toolbar) {
        this.playbackManager = playbackManager;
        this.toolbar = toolbar;

        registerToolbarListener();
    }

    private void registerToolbarListener() {
        Toolbar.ToolbarActionListener toolbarActionListener = new Toolbar.ToolbarActionListener() {

            @Override
            public void onActionClick(Toolbar.ActionImageButton btn) {
                if (btn.getItemData().getType() == Toolbar.ToolbarItem.SOUND) {
                    currentWindow = playbackManager.getPlayWindow();
                    // Only a PLAYING window responds; PlayPauseController also disables this item
                    // while paused.
                    if (null == currentWindow || currentWindow.getPlayState() != PlayWindow.PlayState.PLAYING) {
                        return;
                    }

                    toggleSound();
                }
            }
        };

        toolbar.addActionListener(toolbarActionListener);
    }

    private void toggleSound() {
        // The direction comes from the channel flag, and the highlight changes only if the player
        // call succeeds.
        if (currentWindow.getChannel().isAudioOpen()) {
            // close audio
            boolean close = disableSound(currentWindow);

            if (close) {
                toolbar.setItemSelected(Toolbar.ToolbarItem.SOUND, false);
            }
        } else {
            // open current
            boolean open = enableSound(currentWindow);

            if (open) {
                toolbar.setItemSelected(Toolbar.ToolbarItem.SOUND, true);
            }
        }
    }

    /**
     * Returns false without calling the player for a window that is neither playing nor paused;
     * the flag is set only on success.
     */
    private boolean enableSound(PlayWindow selectedWindow) {
        boolean audioEnable = false;

        if (selectedWindow.getPlayState() == PlayWindow.PlayState.PLAYING || selectedWindow.getPlayState() == PlayWindow.PlayState.PAUSE) {
            audioEnable = PlayerManager.getPreviewInstance().openAudio(selectedWindow.getPlayView().getSurfaceView());

            if (audioEnable) {
                selectedWindow.getChannel().setIsAudioOpen(true);
            }
        }
        return audioEnable;
    }

    /**
     * Same rule as enableSound: only playing or paused windows are tried, and the flag is cleared
     * only on success.
     */
    private boolean disableSound(PlayWindow selectedWindow) {
        boolean audioDisable = false;
        if (selectedWindow.getPlayState() == PlayWindow.PlayState.PLAYING || selectedWindow.getPlayState() == PlayWindow.PlayState.PAUSE) {
            audioDisable = PlayerManager.getPreviewInstance().closeAudio(selectedWindow.getPlayView().getSurfaceView());
            if (audioDisable) {
                selectedWindow.getChannel().setIsAudioOpen(false);
            }
        }
        return audioDisable;
    }

    /**
     * Closes audio on every playing or paused window in the group; results are ignored and no
     * channel flag changes.
     */
    private void disableAllSound() {
        List<PlayWindow> windowList = playbackManager.getWindowGroupController().getWindowList();
        for (int i = 0, len = windowList.size(); i < len; i++) {
            PlayWindow tempWindow = windowList.get(i);
            if (tempWindow.getPlayState() == PlayWindow.PlayState.PLAYING || tempWindow.getPlayState() == PlayWindow.PlayState.PAUSE) {
                PlayerManager.getPreviewInstance().closeAudio(tempWindow.getPlayView().getSurfaceView());
            }
        }
    }

    /**
     * Reopens audio only when the window is playing or paused and its channel flag is set; in any
     * other case, for example a paused window whose flag is false, audio is closed on every window
     * and the highlight cleared.
     */
    public void updateSoundState(PlayWindow selectedWindow) {
        if ((selectedWindow.getPlayState() == PlayWindow.PlayState.PLAYING || selectedWindow.getPlayState() == PlayWindow.PlayState.PAUSE)
                && selectedWindow.getChannel().isAudioOpen()) {

            enableSound(selectedWindow);
            // The highlight is set even if enableSound fails.
            toolbar.setItemSelected(Toolbar.ToolbarItem.SOUND, true);
        } else {
            disableAllSound();
            toolbar.setItemSelected(Toolbar.ToolbarItem.SOUND, false);
        }
    }

    public void muteAll() {
        disableAllSound();
        toolbar.setItemSelected(Toolbar.ToolbarItem.SOUND, false);
    }

    /**
     * The parameter hides the field; the highlight is set true whatever enableSound returns, so
     * callers check isAudioOpen first, as PlayPauseController does.
     */
    public void restoreSound(PlayWindow currentWindow) {
        enableSound(currentWindow);
        toolbar.setItemSelected(Toolbar.ToolbarItem.SOUND, true);
    }




}
