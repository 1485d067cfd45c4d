/*
 * Starts and stops recording of the current play window from the RECORD toolbar button and mirrors
 * the recording flag onto both toolbars. A shared toolbar listener calls requestRecordAction for a
 * playing window; that method checks storage, then asks the PlayBusiness live-view instance to
 * start or stop recording on the window's surface view. The isRecording flag on the window's last
 * channel is the state that both requestRecordAction and setCurrentWindow read, and
 * recordStatusChange is the only place here that writes it.
 */
package com.pelnezo.ivms8700.live.control;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.widget.CustomToast;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 录像控制，开始、停止录像
 *
 */
public class RecordControl {
    // 所控制的当前窗口
    private WindowStruct mCurWindow;
    // 监听器
    private OnRecordListener mListener;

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
    public RecordControl(LiveViewAgent agent) {
        this.mAgent = agent;
        mToolbar = agent.getToolBar();
        mLandToolbar = agent.getLandToolBar();
        initListeners();
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // Same filter as the other window controls: only RECORD, and only with a selected, PLAYING
        // window.
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton actionImageButton) {
                // 录制按钮
                if (actionImageButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.RECORD
                        && mCurWindow != null
                ) {
                    if (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                        requestRecordAction();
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
     * 录像
     */
    public void requestRecordAction() {
        // Without usable storage a toast is shown and nothing else happens, so neither the channel
        // flag nor the toolbars change.
        if (!Utils.isSDCardViable()) { // 是否有可用的存储介质
            CustomToast.toastShow(mAgent.getContext(),
                    R.string.kExternalStoragyDisable, 0);
            return;
        }
        // 当前通道是否正在录制
        if (mCurWindow.getLastChannel().isRecording()) {
            // Flag and toolbars change only when the player reports success; a failed stop leaves
            // the channel marked as recording and shows no message.
            boolean succ = PlayBusiness.getLiveViewInstance().stopRecord(
                    mCurWindow.getPlayViewItemContainer().getSurfaceView());
            if (succ) {
                recordStatusChange(false);
            }
        } else {
            boolean succ = PlayBusiness.getLiveViewInstance().startRecord(
                    mCurWindow.getPlayViewItemContainer().getSurfaceView());
            if (succ) {
                recordStatusChange(true);
            } else {
                // A failed start shows the text for ErrorsManager's last error, read right after
                // the failing call.
                CustomToast.toastShow(
                        mAgent.getContext(),
                        ErrorsManager.getInstance().getErrorString(
                                ErrorsManager.getInstance().getLastError()),
                        0);
            }
        }
    }

    /**
     * 录像状态改变时修改工具按钮的状态
     *
     * @param isRecording 是否正在录像
     */
    private void recordStatusChange(boolean isRecording) {
        // The flag is written first, then both toolbars, then the listener, which is called
        // without a null check, so setRecordListener must run before any record action succeeds.
        mCurWindow.getLastChannel().setRecording(isRecording);
        if (mToolbar != null) {
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD,
                    isRecording);
        }
        if (mLandToolbar != null) {
            mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD,
                    isRecording);
        }
        mListener.onRecordStatusChanged(mCurWindow);
    }

    /**
     * 设置当前窗口
     *
     * @param window 当前要设置的窗口
     */
    public void setCurrentWindow(WindowStruct window) {
        mCurWindow = window;
        // Null or non-playing windows show the button deselected; a playing window shows its last
        // channel's own flag, so switching windows restores each channel's recording state without
        // calling the player.
        if (window == null
                || window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING) {
            if (mToolbar != null) {
                mToolbar.setActionImageButtonSelected(
                        Toolbar.ACTION_ENUM.RECORD,
                        false);
            }
            if (mLandToolbar != null) {
                mLandToolbar.setActionImageButtonSelected(
                        Toolbar.ACTION_ENUM.RECORD,
                        false);
            }
        } else {
            if (mToolbar != null) {
                mToolbar.setActionImageButtonSelected(
                        Toolbar.ACTION_ENUM.RECORD,
                        window.getLastChannel().isRecording());
            }
            if (mLandToolbar != null) {
                mLandToolbar.setActionImageButtonSelected(
                        Toolbar.ACTION_ENUM.RECORD,
                        window.getLastChannel().isRecording());
            }
        }
    }

    /**
     * 设置录像监听器
     *
     * @param listener OnRecordListener 监听器
     */
    public void setRecordListener(OnRecordListener listener) {
        mListener = listener;
    }

    /**
     * 录像事件监听器
     *
     */
    public interface OnRecordListener {
        /**
         * 录像状态改变
         *
         * @param curWindow
         */
        void onRecordStatusChanged(WindowStruct curWindow);
    }
}
