/*
 * Turns audio on and off for the current play window through a listener that does the audio work
 * and reports success. Taps on the SOUND toolbar button for a playing window reach
 * requestSoundControl, which picks stop or start from the last channel's isAudioOpen and selects
 * or deselects the button on both toolbars only when the listener returns true. setCurrentWindow
 * re-applies audio when the selection changes: the chosen window's audio is started again if its
 * channel is marked open, otherwise all audio is stopped.
 */
package com.pelnezo.ivms8700.live.control;

import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 声音控制，关闭或打开声音
 *
 */
public class SoundControl {
    // 所控制的当前窗口
    private WindowStruct mCurWindow;
    // 监听器
    private OnSoundControlListener mListener;
    // 竖屏工具条
    private Toolbar mToolbar;
    // 横屏工具条
    private Toolbar mLandToolbar;

    /**
     * 构造函数
     *
     * @param agent
     */
    public SoundControl(LiveViewAgent agent) {
        mToolbar = agent.getToolBar();
        mLandToolbar = agent.getLandToolBar();
        initListeners();
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // Reacts only to SOUND, and only when a window is selected and PLAYING.
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton actionImageButton) {
                // 声音按钮
                if (actionImageButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.SOUND
                        && mCurWindow != null
                ) {
                    if (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                        requestSoundControl();
                    }
                }
            }
        };
        if (mToolbar != null) {
            mToolbar.addListener(listener);
        }
        if (mLandToolbar != null) {
            mLandToolbar.addListener(listener);
        }
    }

    /**
     * 声音控制
     */
    protected void requestSoundControl() {
        // This control keeps no audio flag of its own and never writes isAudioOpen; the channel's
        // flag alone decides whether this tap stops or starts sound.
        if (mCurWindow.getLastChannel().isAudioOpen()) {
            // 关闭声音
            if (mListener != null) {
                // A false result leaves both toolbars unchanged; with no listener set the tap has
                // no effect at all.
                boolean result = mListener.onStopSound(mCurWindow);
                if (result) {
                    if (mToolbar != null) {
                        mToolbar.setActionImageButtonSelected(
                                Toolbar.ACTION_ENUM.SOUND,
                                false);
                    }
                    if (mLandToolbar != null) {
                        mLandToolbar.setActionImageButtonSelected(
                                Toolbar.ACTION_ENUM.SOUND,
                                false);
                    }
                }
            }
        } else {
            // 打开声音
            if (mListener != null) {
                boolean result = mListener.onStartSound(mCurWindow);
                if (result) {
                    if (mToolbar != null) {
                        mToolbar.setActionImageButtonSelected(
                                Toolbar.ACTION_ENUM.SOUND,
                                true);
                    }
                    if (mLandToolbar != null) {
                        mLandToolbar.setActionImageButtonSelected(
                                Toolbar.ACTION_ENUM.SOUND,
                                true);
                    }
                }

            }
        }

    }

    /**
     * 设置当前窗口
     *
     * @param window 当前要设置的窗口
     */
    public void setCurrentWindow(WindowStruct window) {
        mCurWindow = window;
        // Toolbar selection is not touched here, unlike in requestSoundControl, and the result of
        // onStartSound is ignored.
        if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {

            if (mCurWindow.getLastChannel().isAudioOpen()) {
                if (mListener != null) {
                    mListener.onStartSound(mCurWindow);
                }
            } else {
                if (mListener != null) {
                    // A playing window with audio off and a non-playing window both end in
                    // onStopAllSound, so selecting either silences every window.
                    mListener.onStopAllSound();
                }
            }
        } else {
            // 声音全部关闭
            if (mListener != null) {
                mListener.onStopAllSound();
            }
        }
    }

    /**
     * 设置声音控制监听器
     *
     * @param listener OnSoundControlListener 监听器
     */
    public void setSoundControlListener(OnSoundControlListener listener) {
        mListener = listener;
    }

    /**
     * 声音控制监听器
     *
     */
    public interface OnSoundControlListener {

        /**
         * 打开声音
         *
         * @param curWindow 当前要操作的窗口
         * @return true，声音已打开；<br>
         * false，打开失败
         */
        boolean onStartSound(WindowStruct curWindow);

        /**
         * 关闭声音
         *
         * @param curWindow 当前要操作的窗口
         * @return true，声音已关闭；<br>
         * false，关闭失败
         */
        boolean onStopSound(WindowStruct curWindow);

        /**
         * 所有窗口全部静音
         */
        void onStopAllSound();
    }
}
