/*
 * Turns audio output of the selected playback window on and off from the toolbar's SOUND item. It
 * keeps the channel's audio flag and the item's selected state in step with PlayerManager. A
 * toggle acts only on a PLAYING window and changes the toolbar only when the open or close call
 * succeeds. refreshSound and resetSound redraw the item from outside: they either reopen sound on
 * a window whose flag says open, or close sound on every playing or paused window.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

/**
 * 音频控制器
 */
public class SoundController {
    private MsgPlayBackActivity activity;
    private Toolbar toolbar;
    /**
     * Window captured on each SOUND press; toggleSound works on it.
     */
    private PlayWindow playingWindow;

    public SoundController(MsgPlayBackActivity activity, Toolbar toolbarController) {
        this.activity = activity;
        this.toolbar = toolbarController;
        registerListener();
    }

    /**
     * 注册工具栏音频按钮监听
     */
    private void registerListener() {
        Toolbar.ToolbarActionListener actionListener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(Toolbar.ActionImageButton view) {
                if (view.getItemData().getType() == Toolbar.ItemType.SOUND) {
                    playingWindow = activity.getPlayer();

                    if (playingWindow == null || playingWindow.getPlayState() != PlayWindow.PlayState.PLAYING) {
                        return;
                    }

                    toggleSound();
                }
            }
        };

        toolbar.addActionListener(actionListener);
    }

    /**
     * 切换音频状态
     */
    private void toggleSound() {
        // The channel's audio flag, not the player, decides which way to toggle. If the call
        // fails, the flag and the button are left as they were.
        if (playingWindow.getChannel().isAudioOpen()) {
            if (disableAudio(playingWindow)) {
                toolbar.setItemSelected(Toolbar.ItemType.SOUND, false);
            }
        } else {
            if (enableAudio(playingWindow)) {
                toolbar.setItemSelected(Toolbar.ItemType.SOUND, true);
            }
        }
    }

    /**
     * 打开音频输出
     */
    private boolean enableAudio(PlayWindow playWindow) {
        boolean isEnabled = false;

        // Both PLAYING and PAUSE allow the call, though a toolbar press reaches here only while
        // PLAYING.
        if (playWindow.getPlayState() == PlayWindow.PlayState.PLAYING
                || playWindow.getPlayState() == PlayWindow.PlayState.PAUSE) {
            if (PlayerManager.getPreviewInstance().openSound(playWindow.getPlayView().getSurfaceView())) {
                playWindow.getChannel().setIsAudioOpen(true);
                isEnabled = true;
            }
        }

        return isEnabled;
    }

    /**
     * 关闭音频输出
     */
    private boolean disableAudio(PlayWindow playWindow) {
        boolean isDisabled = false;

        if ((playWindow.getPlayState() == PlayWindow.PlayState.PLAYING
                || playWindow.getPlayState() == PlayWindow.PlayState.PAUSE)
                && PlayerManager.getPreviewInstance().closeSound(playWindow.getPlayView().getSurfaceView())) {
            playWindow.getChannel().setIsAudioOpen(false);
            isDisabled = true;
        }

        return isDisabled;
    }

    /**
     * 关闭所有音频输出
     */
    private void muteAllWindows() {
        // closeSound runs per window, but the channels' audio flags are left unchanged, so
        // refreshSound can reopen a window's sound later.
        for (PlayWindow window : activity.getWindowController().getWindows()) {
            if (window.getPlayState() == PlayWindow.PlayState.PLAYING
                    || window.getPlayState() == PlayWindow.PlayState.PAUSE) {
                PlayerManager.getPreviewInstance().closeSound(window.getPlayView().getSurfaceView());
            }
        }
    }

    /**
     * 更新音频显示状态
     */
    public void refreshSound(PlayWindow playWindow) {
        if ((playWindow.getPlayState() == PlayWindow.PlayState.PLAYING
                || playWindow.getPlayState() == PlayWindow.PlayState.PAUSE)
                && playWindow.getChannel().isAudioOpen()) {
            // The SOUND item is marked selected whatever enableAudio returns.
            enableAudio(playWindow);
            toolbar.setItemSelected(Toolbar.ItemType.SOUND, true);
        } else {
            muteAllWindows();
            toolbar.setItemSelected(Toolbar.ItemType.SOUND, false);
        }
    }

    /**
     * 关闭所有音频
     */
    public void resetSound() {
        muteAllWindows();
        toolbar.setItemSelected(Toolbar.ItemType.SOUND, false);
    }
}
