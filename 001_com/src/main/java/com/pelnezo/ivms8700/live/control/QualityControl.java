/*
 * Shows and hides a quality bar that lets the user pick one of three stream types for the selected
 * play window, in portrait and landscape variants. The constructor wires the three buttons of each
 * bar and a shared toolbar listener, then marks the button matching the static
 * ConstantLive.STREAM_TYPE. A QUALITY toolbar tap on a playing window toggles the bar through
 * openQuality and closeQuality, which keep mIsQualityOpen, bar visibility, toolbar selection and
 * the listener in step. Picking a button writes STREAM_TYPE, notifies the listener and refreshes
 * the selection; the listener must be set before any of these paths run, since it is called
 * without a null check.
 */
package com.pelnezo.ivms8700.live.control;

import android.view.View;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.ConstantLive;
import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.widget.AlwaysMarqueeTextView;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 质量控制，切换码流
 *
 */
public class QualityControl implements View.OnClickListener {
    // 所控制的当前窗口
    private WindowStruct mCurWindow;
    /**
     * Toggle flag read by qualityButtonAction and setCurrentWindow; only openQuality, closeQuality
     * and setQualityOpen change it.
     */
    private boolean mIsQualityOpen = false;

    // 监听器
    private OnQuaityControlListener mListener;
    // 质量控制工具条容器
    private LinearLayout mQualityControlBar;
    /**
     * Landscape counterpart of mQualityControlBar; when the agent supplies no such bar, its three
     * button fields stay null.
     */
    private LinearLayout mLandQualityControlBar;
    // 高清按钮
    private AlwaysMarqueeTextView mHighStreamButton;
    // 标清按钮
    private AlwaysMarqueeTextView mStandardStreamButton;
    // 流畅按钮
    private AlwaysMarqueeTextView mFluentButton;
    // 横屏高清按钮
    private AlwaysMarqueeTextView mLandHighStreamButton;
    // 横屏标清按钮
    private AlwaysMarqueeTextView mLandStandardStreamButton;
    // 横屏流畅按钮
    private AlwaysMarqueeTextView mLandFluentButton;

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
    public QualityControl(LiveViewAgent agent) {
        this.mAgent = agent;
        // Order matters: initLayout fills the button and toolbar fields that mainStreamSelected
        // marks and initListeners attaches to.
        initLayout();
        initListeners();
        // Syncs the buttons of the current orientation with whatever STREAM_TYPE already holds, so
        // a new instance reflects a stream type chosen earlier.
        mainStreamSelected();
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        mToolbar = mAgent.getToolBar();
        mLandToolbar = mAgent.getLandToolBar();

        mQualityControlBar = mAgent.getQualityControlBar();
        // The bar is optional; when the agent has none, the three portrait button fields stay
        // null.
        if (mQualityControlBar != null) {
            mHighStreamButton = (AlwaysMarqueeTextView) mQualityControlBar
                    .findViewById(R.id.quality_high);
            mHighStreamButton.setOnClickListener(this);
            mStandardStreamButton = (AlwaysMarqueeTextView) mQualityControlBar
                    .findViewById(R.id.quality_standard);
            mStandardStreamButton.setOnClickListener(this);
            mFluentButton = (AlwaysMarqueeTextView) mQualityControlBar
                    .findViewById(R.id.quality_fluent);
            mFluentButton.setOnClickListener(this);
        }

        mLandQualityControlBar = mAgent.getLandQualityControlBar();
        if (mLandQualityControlBar != null) {
            mLandHighStreamButton = (AlwaysMarqueeTextView) mLandQualityControlBar
                    .findViewById(R.id.landscape_quality_high_tv);
            mLandHighStreamButton.setOnClickListener(this);
            mLandStandardStreamButton = (AlwaysMarqueeTextView) mLandQualityControlBar
                    .findViewById(R.id.landscape_quality_stantard_tv);
            mLandStandardStreamButton.setOnClickListener(this);
            mLandFluentButton = (AlwaysMarqueeTextView) mLandQualityControlBar
                    .findViewById(R.id.landscape_quality_fluent_tv);
            mLandFluentButton.setOnClickListener(this);
        }
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // One listener instance serves both toolbars; it ignores every action except QUALITY and
        // does nothing when no window is selected or the window is not PLAYING.
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton actionImageButton) {
                // 质量控制按钮
                if (actionImageButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.QUALITY
                        && mCurWindow != null
                ) {
                    if (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                        qualityButtonAction();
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
     * 质量按钮按下
     */
    protected void qualityButtonAction() {
        if (isQuaityOpen()) {
            closeQuality();
        } else {
            openQuality();
        }
    }

    /**
     * 打开质量控制
     */
    public void openQuality() {
        // 通知代理播放器开启质量控制功能
        mListener.onOpenQuaity(mCurWindow);
        // 标识质量控制已开启
        setQualityOpen(true);
        // 显示质量控制条
        showOrHideQualityBar(true);

        // Both toolbars get the QUALITY button selected, not just the visible one, so the hidden
        // toolbar is already right after an orientation switch.
        if (mToolbar != null) {
            mToolbar.setActionImageButtonSelected(
                    Toolbar.ACTION_ENUM.QUALITY,
                    true);
        }
        if (mLandToolbar != null) {
            mLandToolbar.setActionImageButtonSelected(
                    Toolbar.ACTION_ENUM.QUALITY,
                    true);
        }
    }

    /**
     * 关闭质量控制
     */
    public void closeQuality() {
        // 标志质量控制已关闭
        setQualityOpen(false);
        // Flag and bar are cleared before the listener hears about it, the reverse of openQuality,
        // which notifies first and then shows the bar.
        showOrHideQualityBar(false);
        // 通知代理关闭质量控制功能
        mListener.onCloseQuaity(mCurWindow);
        if (mToolbar != null) {
            mToolbar.setActionImageButtonSelected(
                    Toolbar.ACTION_ENUM.QUALITY,
                    false);
        }
        if (mLandToolbar != null) {
            mLandToolbar.setActionImageButtonSelected(
                    Toolbar.ACTION_ENUM.QUALITY,
                    false);
        }
    }

    /**
     * 显示或隐藏质量控制条
     *
     * @param isShow 是否显示
     */
    private void showOrHideQualityBar(boolean isShow) {
        // Orientation is read at call time from the application component; only the bar for that
        // orientation changes visibility, and the other is left as it is.
        boolean isLandscape = MyApplication.getInstance()
                .getAppComponent().isLandscape();
        if (isShow) {
            if (isLandscape) {
                mLandQualityControlBar.setVisibility(View.VISIBLE);
            } else {
                mQualityControlBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (isLandscape) {
                mLandQualityControlBar.setVisibility(View.GONE);
            } else {
                mQualityControlBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 设置当前窗口
     *
     * @param window 当前要设置的窗口
     */
    public void setCurrentWindow(WindowStruct window) {
        // The field is updated before the check, so closeQuality reports the new window, possibly
        // null, to onCloseQuaity rather than the window that had the bar open. The null test comes
        // first so getWindowStatus is never called on null.
        mCurWindow = window;
        // An open bar is closed when the selection is cleared or moves to a window that is not
        // playing; a playing window keeps the bar as it is.
        if (window == null
                || mCurWindow.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING) {
            if (isQuaityOpen()) {
                closeQuality();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Portrait and landscape ids share each case, so both bars drive the same stream type.
        switch (v.getId()) {
            // 高清
            case R.id.quality_high:
            case R.id.landscape_quality_high_tv:
                // Example: STREAM_TYPE is 3 and high is tapped, so it becomes 1, the listener is
                // told, and mainStreamSelected marks high; tapping high again fails this test and
                // triggers nothing. The value is written before onStreamTypeChanged so a listener
                // reading STREAM_TYPE sees the new one.
                if (ConstantLive.STREAM_TYPE != 1) {
                    ConstantLive.STREAM_TYPE = 1;
                    mListener.onStreamTypeChanged();
                    mainStreamSelected();
                }
                break;
            // 标清
            case R.id.quality_standard:
            case R.id.landscape_quality_stantard_tv:
                // Standard maps to 3.
                if (ConstantLive.STREAM_TYPE != 3) {
                    ConstantLive.STREAM_TYPE = 3;
                    mListener.onStreamTypeChanged();
                    mainStreamSelected();
                }
                break;
            // 流畅
            case R.id.quality_fluent:
            case R.id.landscape_quality_fluent_tv:
                // Fluent maps to 2; the mapping does not follow button order: high 1, fluent 2,
                // standard 3.
                if (ConstantLive.STREAM_TYPE != 2) {
                    ConstantLive.STREAM_TYPE = 2;
                    mListener.onStreamTypeChanged();
                    mainStreamSelected();
                }
                break;
        }
    }

    /**
     * 设置标志该播放窗口的质量控制状态
     *
     * @param isOpen
     */
    public void setQualityOpen(boolean isOpen) {
        // Sets only the flag; bar visibility and toolbar selection are not touched, unlike in
        // openQuality and closeQuality.
        mIsQualityOpen = isOpen;
    }

    /**
     * 获取当前质量控制状态
     *
     * @return {@code true}表示质量窗口正处于打开状态，{@code false}为关闭状态
     */
    public boolean isQuaityOpen() {
        return mIsQualityOpen;
    }

    /**
     * 设置质量控制监听器
     *
     * @param listener OnQuaityControlListener 监听器
     */
    public void setOnQuaityControlListener(OnQuaityControlListener listener) {
        mListener = listener;
    }

    /**
     * 根据当前码流类型更新按钮的选中状态
     */
    public void mainStreamSelected() {
        // Only the buttons of the current orientation are updated; the other set keeps its
        // previous selection until this runs again in that orientation.
        boolean isLandscape = MyApplication.getInstance()
                .getAppComponent().isLandscape();
        if (isLandscape) {
            // Exactly one of the three buttons is selected for values 1, 3 and 2; any other value
            // leaves all three as they were.
            switch (ConstantLive.STREAM_TYPE) {
                // 主码流，高清
                case 1:
                    mLandHighStreamButton.setSelected(true);
                    mLandStandardStreamButton.setSelected(false);
                    mLandFluentButton.setSelected(false);
                    break;
                case 3:
                    mLandHighStreamButton.setSelected(false);
                    mLandStandardStreamButton.setSelected(true);
                    mLandFluentButton.setSelected(false);
                    break;
                case 2:
                    mLandHighStreamButton.setSelected(false);
                    mLandStandardStreamButton.setSelected(false);
                    mLandFluentButton.setSelected(true);
                    break;
            }
        } else {
            switch (ConstantLive.STREAM_TYPE) {
                // 主码流，高清
                case 1:
                    mHighStreamButton.setSelected(true);
                    mStandardStreamButton.setSelected(false);
                    mFluentButton.setSelected(false);
                    break;
                case 3:
                    mHighStreamButton.setSelected(false);
                    mStandardStreamButton.setSelected(true);
                    mFluentButton.setSelected(false);
                    break;
                case 2:
                    mHighStreamButton.setSelected(false);
                    mStandardStreamButton.setSelected(false);
                    mFluentButton.setSelected(true);
                    break;
            }
        }
    }

    /**
     * 质量选择事件监听器
     *
     */
    public interface OnQuaityControlListener {

        /**
         * 打开质量选择
         *
         * @param curWindow 当前要操作的窗口
         */
        void onOpenQuaity(WindowStruct curWindow);

        /**
         * 关闭质量选择
         *
         * @param curWindow 当前要操作的窗口
         */
        void onCloseQuaity(WindowStruct curWindow);

        /**
         * 码流类型已经改变
         */
        void onStreamTypeChanged();

    }
}
