/*
 * Toggles audio for the current playback window from the toolbar's SOUND button, and lets other
 * code resync sound when the state of a window changes. A SOUND click checks that the current
 * window is PLAYING. requestSoundControl then reads the channel's isAudioOpen flag and calls
 * startSound or stopSound. These open or close audio on the PlayBusiness playback instance by
 * surface view, and set the flag only when the call succeeds. The public methods changeSoundState,
 * stopSoundState and openSoundState drive the same audio calls and the toolbar button.
 * stopAllSound closes audio on every playing or paused window but leaves each channel flag
 * untouched.
 */
package com.pelnezo.ivms8700.playback;

import java.util.List;

import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * Title: PlaybackSoundControl
 * Description: 声音逻辑类
 */
public class PlaybackSoundControl {
    private PlayBackActivity mPalyBackActivity;
    private Toolbar mToolbar;
    /**
     * Set on each SOUND click and read by requestSoundControl.
     */
    private WindowStruct mCurWindow;

    public PlaybackSoundControl(PlayBackActivity playBackActivity,
                                Toolbar toolbar) {
        this.mPalyBackActivity = playBackActivity;
        this.mToolbar = toolbar;
        setListeners();
    }

    private void setListeners() {
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionImageButton view) {
                if (view.getItemData().getActionID() == Toolbar.ACTION_ENUM.SOUND) {
                    // 获取当前的窗口
                    mCurWindow = mPalyBackActivity.getCurrentWindow();
                    if (null == mCurWindow) {
                        return;
                    }
                    WindowStruct.WindowStatusEnum curWindowStatus =
                            mCurWindow.getWindowStatus();
                    // A click only acts on a PLAYING window, although startSound and stopSound
                    // also accept PAUSE when they are called through the public methods.
                    if (curWindowStatus != WindowStruct.WindowStatusEnum.PLAYING) {
                        return;
                    }
                    // 声音开关
                    requestSoundControl();
                }
            }
        };
        mToolbar.addListener(listener);

    }

    /**
     * 声音控制
     */
    private void requestSoundControl() {
        // The channel flag chooses the direction. The toolbar changes only if the audio call
        // succeeded, so after a failure the button keeps its previous state.
        if (mCurWindow.getLastChannel().isAudioOpen()) {
            boolean isSucess = stopSound(mCurWindow);
            if (isSucess) {
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
            }
        } else {
            boolean isSucess = startSound(mCurWindow);
            if (isSucess) {
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
            }
        }
    }


    /**
     * 开启声音
     *
     * @param window 某窗口
     * @return boolean 返回是否开启成功
     */
    private boolean startSound(WindowStruct window) {
        boolean isSucess = false;
        // Only PLAYING or PAUSE windows reach the audio call; in any other status the method
        // returns false and nothing changes.
        if ((window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
                || (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)) {
            isSucess = PlayBusiness.getPlaybackInstance().openAudio(window.getPlayViewItemContainer()
                    .getSurfaceView());
            if (isSucess) {
                // The flag is set only on success, so it matches the audio that was actually
                // opened.
                window.getLastChannel().setIsAudioOpen(true);
            } else {
                return false;
            }
        }
        return isSucess;
    }

    /**
     * 停止声音
     *
     * @param window 某窗口
     * @return boolean 返回是否关闭成功
     */
    private boolean stopSound(WindowStruct window) {
        boolean isSucess = false;
        if ((window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
                || (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)) {
            isSucess = PlayBusiness.getPlaybackInstance().closeAudio(window.getPlayViewItemContainer()
                    .getSurfaceView());
            if (isSucess) {
                window.getLastChannel().setIsAudioOpen(false);
            } else {
                return false;
            }
        }
        return isSucess;
    }

    /**
     * 关闭全部声音*/

    private void stopAllSound() {
        // Covers every window in the group, not just the current one.
        List<WindowStruct> wss = mPalyBackActivity.getWindowGroupControl().getWindowStructList();
        for (WindowStruct ws : wss) {
            if ((ws.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
                    || (ws.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)) {
                // The return value is ignored and channel flags keep their values, so a window
                // whose flag stays true can later be reopened by changeSoundState.
                PlayBusiness.getPlaybackInstance().closeAudio(ws.getPlayViewItemContainer().getSurfaceView());
            }
        }
    }

    /**
     * 改变声音状态
     *
     * @param window 当前窗口
     */
    public void changeSoundState(WindowStruct window) {
        if ((window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
                || (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)) {
            // For example, a window whose channel flag is still true has its audio reopened and
            // the button selected. If the flag is false, audio is closed in all windows and the
            // button is cleared.
            if (window.getLastChannel().isAudioOpen()) {
                //开启当前窗口的声音播放
                startSound(window);
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
            } else {
                //停止所有窗口的声音播放
                stopAllSound();
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
            }
        } else {
            //停止所有窗口的声音播放
            stopAllSound();
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
        }

    }

    /**
     * 停止声音
     */
    public void stopSoundState() {
        stopAllSound();
        // The button is cleared whatever the close calls returned.
        mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
    }

    public void openSoundState(WindowStruct window) {
        // The button is selected even when startSound returns false, for example when the window
        // is neither PLAYING nor PAUSE.
        startSound(window);
        mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
    }

}
