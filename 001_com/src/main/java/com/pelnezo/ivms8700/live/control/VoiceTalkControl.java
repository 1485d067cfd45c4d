/*
 * Holds the voice-talk toolbar hookup and a running flag for two-way talk on the current window.
 * The constructor attaches one listener to each toolbar that exists, routing VOICE_TALK taps to
 * requestVoiceTalkControl. closeTwoWayTalkBackground clears the running flag and deselects the
 * VOICE_TALK button on both toolbars, while isVoiceTalkRunning and setVoiceTalkRunning expose the
 * flag to callers.
 */
package com.pelnezo.ivms8700.live.control;

import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 可视对讲设置
 *
 */
public class VoiceTalkControl {

    // 所控制的当前窗口
    private WindowStruct mCurWindow;
    // 监听器
    private OnVoiceTalkControlListener mListener;
    // 是否正在进行语音对讲
    private boolean mIsVoiceTalkRunning = false;

    // 竖屏工具条
    private Toolbar mToolbar;
    // 横屏工具条
    private Toolbar mLandToolbar;

    /**
     * 构造函数
     *
     * @param agent
     */
    public VoiceTalkControl(LiveViewAgent agent) {
        mToolbar = agent.getToolBar();
        mLandToolbar = agent.getLandToolBar();
        initListeners();
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // Unlike the sound or record controls, this filter checks only the action id, with no test
        // of the selected window.
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton actionImageButton) {
                // 可视对讲按钮
                if (actionImageButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.VOICE_TALK) {
                    requestVoiceTalkControl();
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
     * 对讲请求事件
     */
    private void requestVoiceTalkControl() {

    }

    /**
     * 语音对讲后台运行
     *
     */
    public boolean startTwoWayTalkBackground(WindowStruct window) {
        if (window != null) {
            if (WindowStruct.WindowStatusEnum.PLAYING != window.getWindowStatus()) {
                return false;
            }
        }
        return false;
    }

    /**
     * 关闭语音对讲后台运行
     */
    public void closeTwoWayTalkBackground(WindowStruct window) {
        // The flag is cleared before the toolbars, and both toolbars are deselected whichever
        // orientation is showing.
        setVoiceTalkRunning(false);
        // 标志当前窗口未在对讲
        if (mToolbar != null) {
            mToolbar.setActionImageButtonSelected(
                    Toolbar.ACTION_ENUM.VOICE_TALK,
                    false);
        }
        if (mLandToolbar != null) {
            mLandToolbar.setActionImageButtonSelected(
                    Toolbar.ACTION_ENUM.VOICE_TALK,
                    false
            );
        }
    }

    /**
     * 设置当前窗口
     *
     * @param window 当前要设置的窗口
     */
    public void setCurrentWindow(WindowStruct window) {
    }

    /**
     * 设置正在进行可视对讲
     *
     * @param isTalking
     */
    public void setVoiceTalkRunning(boolean isTalking) {
        // Only a stored flag; nothing here starts or stops talk or updates the toolbars when it
        // changes.
        mIsVoiceTalkRunning = isTalking;
    }

    /**
     * 获取当前处于正在对讲的状态
     *
     * @return {@code true}表示正在对讲，{@code false}为未在对讲
     */
    public boolean isVoiceTalkRunning() {
        return mIsVoiceTalkRunning;
    }

    /**
     * 设置可视对讲监听器
     *
     * @param listener OnVoiceTalkControlListener 监听器
     */
    public void setVoiceTalkControlListener(OnVoiceTalkControlListener listener) {
        mListener = listener;
    }

    /**
     * 对讲事件监听器
     *
     */
    public interface OnVoiceTalkControlListener {
        /**
         * 关闭语音对讲
         *
         * @param curWindow 当前要操作的窗口
         */
        void onStopVoiceTalk(WindowStruct curWindow);

    }
}
