/*
 * Maps the STOP_ALL toolbar button to either stopping or resuming all playback. The
 * waiting-to-resume flag is not held here but read and written through the LiveViewAgent, so it is
 * shared with the agent; requestStopResumeAll calls onResumeAll while the flag is set and
 * onStopAll otherwise. This control never changes the flag on a tap, so the listener or another
 * caller has to call setWaittingResumeStatus after stopping or resuming, or the button keeps doing
 * the same thing.
 */
package com.pelnezo.ivms8700.live.control;

import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.widget.Toolbar;

/**
 * 停止全部、恢复全部播放控制
 *
 */
public class StopResumeAllControl {

    // 监听器
    private OnStopResumeAllListener mListener;

    // 上下文接口
    private LiveViewAgent mAgent;
    // 竖屏工具条
    private Toolbar mToolbar;
    // 横屏工具条
    private Toolbar mLandToolbar;

    /**
     * 构造函数
     *
     * @param agent
     */
    public StopResumeAllControl(LiveViewAgent agent) {
        this.mAgent = agent;
        mToolbar = agent.getToolBar();
        mLandToolbar = agent.getLandToolBar();
        initListeners();
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton actionImageButton) {
                // 停止全部按钮
                if (actionImageButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.STOP_ALL) {
                    requestStopResumeAll();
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
     * 停止全部请求
     */
    private void requestStopResumeAll() {
        // With no listener the tap is ignored.
        if (mListener != null) {
            if (isWaittingResumeStatus()) {
                mListener.onResumeAll();
            } else {
                mListener.onStopAll();
            }
        }
    }

    /**
     * 设置停止、恢复的状态
     *
     * @param isResumeStatus {@code true}表示停止全部的窗口正等待恢复状态
     */
    public void setWaittingResumeStatus(boolean isResumeStatus) {
        mAgent.setWaittingResumeStatus(isResumeStatus);
    }

    /**
     * 获取当前停止恢复状态
     *
     * @return {@code true}表示停止全部的窗口正等待恢复状态，{@code false}为停止状态
     */
    public boolean isWaittingResumeStatus() {
        return mAgent.isWaittingResumeStatus();
    }

    /**
     * 设置停止恢复监听器
     *
     * @param listener OnStopResumeAllListener 监听器
     */
    public void setStopResumeAllListener(OnStopResumeAllListener listener) {
        mListener = listener;
    }

    /**
     * 停止恢复事件监听器
     *
     */
    public interface OnStopResumeAllListener {
        /**
         * 停止全部播放
         */
        void onStopAll();

        /**
         * 恢复全部播放
         */
        void onResumeAll();

    }
}
