/*
 * Drives the playback speed panel for the selected window, and keeps a portrait copy and a
 * landscape copy of the panel in step. A toolbar listener opens or closes the panel, but only
 * while the current window is playing. When opening, it first closes any enlarged view. Tapping
 * one of the five speed rows stores the new speed on the window and sends one fastForward or
 * slowForward call for each step between the old and new speed. It then redraws the selection
 * marks and the toolbar icon. updateSpeedUI is public so that callers can hide the panel and
 * resync the icons when a window's state changes.
 */
package com.pelnezo.ivms8700.playback;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

public class PlaybackSpeedControl {
    /**
     * Owning activity, which supplies the current window, both speed bar layouts, the toolbar
     * control and the panel visibility switch.
     */
    private PlayBackActivity mPalyBackActivity;

    // 当前选中窗口
    private WindowStruct mCurWindow;
    /**
     * Toolbar whose PLAY_SPEED button toggles the panel; the button's selected state decides
     * whether a tap opens or closes it.
     */
    private Toolbar mToolbar;

    // 速度调节面板布局 1/4倍速、1/2倍速、1倍速、2倍速、4倍速
    private LinearLayout mSpeedLayout;
    /**
     * Each speed has a clickable row and an icon inside it; the icon's selected state marks the
     * active speed.
     */
    private LinearLayout mSpeedQuarterLayout;
    private ImageView mSpeedQuarterIv;
    private LinearLayout mSpeedHalfLayout;
    private ImageView mSpeedHalfIv;
    private LinearLayout mSpeedOneLayout;
    private ImageView mSpeedOneIv;
    private LinearLayout mSpeedDoubleLayout;
    private ImageView mSpeedDoubleIv;
    private LinearLayout mSpeedFourfoldLayout;
    private ImageView mSpeedFourfoldIv;

    /**
     * Landscape copies of the same rows and icons, looked up by the same ids in the landscape bar,
     * so every update below touches both sets.
     */
    private LinearLayout mSpeedLayoutLand;
    private LinearLayout mSpeedQuarterLayoutLand;
    private ImageView mSpeedQuarterIvLand;
    private LinearLayout mSpeedHalfLayoutLand;
    private ImageView mSpeedHalfIvLand;
    private LinearLayout mSpeedOneLayoutLand;
    private ImageView mSpeedOneIvLand;
    private LinearLayout mSpeedDoubleLayoutLand;
    private ImageView mSpeedDoubleIvLand;
    private LinearLayout mSpeedFourfoldLayoutLand;
    private ImageView mSpeedFourfoldIvLand;

    /**
     * The activity must already have both speed bar layouts inflated. findViews has to run before
     * setListeners, because the listeners are attached to the views it looks up.
     */
    public PlaybackSpeedControl(PlayBackActivity activity, Toolbar toolbar) {
        super();
        this.mPalyBackActivity = activity;
        this.mToolbar = toolbar;
        mSpeedLayout = activity.getSpeedBarLayout();
        mSpeedLayoutLand = activity.getSpeedBarLayoutLand();
        findViews();
        setListeners();
    }

    private void findViews() {
        // Ids are resolved inside each bar's own layout, so the same id gives the portrait view
        // here and the landscape view below.
        mSpeedQuarterLayout = (LinearLayout) mSpeedLayout.findViewById(R.id.playback_speed_quarter);
        mSpeedQuarterIv = (ImageView) mSpeedLayout.findViewById(R.id.playback_speed_quarter_img);
        mSpeedHalfLayout = (LinearLayout) mSpeedLayout.findViewById(R.id.playback_speed_half);
        mSpeedHalfIv = (ImageView) mSpeedLayout.findViewById(R.id.playback_speed_half_img);
        mSpeedOneLayout = (LinearLayout) mSpeedLayout.findViewById(R.id.playback_speed_one);
        mSpeedOneIv = (ImageView) mSpeedLayout.findViewById(R.id.playback_speed_one_img);
        mSpeedDoubleLayout = (LinearLayout) mSpeedLayout.findViewById(R.id.playback_speed_double);
        mSpeedDoubleIv = (ImageView) mSpeedLayout.findViewById(R.id.playback_speed_double_img);
        mSpeedFourfoldLayout = (LinearLayout) mSpeedLayout.findViewById(R.id.playback_speed_fourfold);
        mSpeedFourfoldIv = (ImageView) mSpeedLayout.findViewById(R.id.playback_speed_fourfold_img);

        mSpeedQuarterLayoutLand = (LinearLayout) mSpeedLayoutLand.findViewById(R.id.playback_speed_quarter);
        mSpeedQuarterIvLand = (ImageView) mSpeedLayoutLand.findViewById(R.id.playback_speed_quarter_img);
        mSpeedHalfLayoutLand = (LinearLayout) mSpeedLayoutLand.findViewById(R.id.playback_speed_half);
        mSpeedHalfIvLand = (ImageView) mSpeedLayoutLand.findViewById(R.id.playback_speed_half_img);
        mSpeedOneLayoutLand = (LinearLayout) mSpeedLayoutLand.findViewById(R.id.playback_speed_one);
        mSpeedOneIvLand = (ImageView) mSpeedLayoutLand.findViewById(R.id.playback_speed_one_img);
        mSpeedDoubleLayoutLand = (LinearLayout) mSpeedLayoutLand.findViewById(R.id.playback_speed_double);
        mSpeedDoubleIvLand = (ImageView) mSpeedLayoutLand.findViewById(R.id.playback_speed_double_img);
        mSpeedFourfoldLayoutLand = (LinearLayout) mSpeedLayoutLand.findViewById(R.id.playback_speed_fourfold);
        mSpeedFourfoldIvLand = (ImageView) mSpeedLayoutLand.findViewById(R.id.playback_speed_fourfold_img);
    }

    private void setListeners() {
        Toolbar.OnItemClickListener onItemClickListener = new Toolbar.OnItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionImageButton view) {
                // 注册工具条点击回调
                if (view.getItemData().getActionID() == Toolbar.ACTION_ENUM.PLAY_SPEED) {
                    // The current window is read again on every tap, because the selected window
                    // can change between taps.
                    mCurWindow = mPalyBackActivity.getCurrentWindow();
                    // Taps are ignored unless a window is selected and playing, so the panel
                    // cannot be opened for an idle or paused window.
                    if ((mCurWindow != null)
                            && (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)) {
                        if (mToolbar.getActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED)) {
                            // 已选中时再次点击即为关闭动作
                            clickToolbarSpeedAction(false);
                        } else {
                            // 如果放大状态下，需关闭
                            if (mToolbar.getActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE)) {
                                mPalyBackActivity.getToolbarControl().getEnlageControl()
                                        .closeEnlarge(mCurWindow.getPlayViewItemContainer().getSurfaceView());
                            }

                            clickToolbarSpeedAction(true);
                        }
                    }
                }
            }
        };

        // Added with addListener, so this listener receives every toolbar click and filters for
        // PLAY_SPEED itself.
        mToolbar.addListener(onItemClickListener);

        //
        // 调节速度控制的监听器
        //
        View.OnClickListener speedClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The target window is fetched fresh, so the new speed applies to whichever window
                // is selected when the row is tapped.
                mCurWindow = mPalyBackActivity.getCurrentWindow();

                // Views are matched by identity. A portrait row and its landscape twin map to the
                // same speed, so both panels behave alike. A view that matches none of the ten
                // rows does nothing.
                if ((view == mSpeedQuarterLayout) || (view == mSpeedQuarterLayoutLand)) {
                    clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.QUARTER);
                } else if ((view == mSpeedHalfLayout) || (view == mSpeedHalfLayoutLand)) {
                    clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.HALF);
                } else if ((view == mSpeedOneLayout) || (view == mSpeedOneLayoutLand)) {
                    clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.ONE);
                } else if ((view == mSpeedDoubleLayout) || (view == mSpeedDoubleLayoutLand)) {
                    clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.DOUBLE);
                } else if ((view == mSpeedFourfoldLayout) || (view == mSpeedFourfoldLayoutLand)) {
                    clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.FOURFOLD);
                }
            }
        };

        // 调节速度控制的监听器
        mSpeedQuarterLayout.setOnClickListener(speedClickListener);
        mSpeedHalfLayout.setOnClickListener(speedClickListener);
        mSpeedOneLayout.setOnClickListener(speedClickListener);
        mSpeedDoubleLayout.setOnClickListener(speedClickListener);
        mSpeedFourfoldLayout.setOnClickListener(speedClickListener);
        mSpeedQuarterLayoutLand.setOnClickListener(speedClickListener);
        mSpeedHalfLayoutLand.setOnClickListener(speedClickListener);
        mSpeedOneLayoutLand.setOnClickListener(speedClickListener);
        mSpeedDoubleLayoutLand.setOnClickListener(speedClickListener);
        mSpeedFourfoldLayoutLand.setOnClickListener(speedClickListener);
    }

    /**
     * 功能描述: 点击toolbar速度调节的动作回调, 设置工具栏图标选中状态并显示或隐藏速度调节条
     */
    public void clickToolbarSpeedAction(boolean isOpen) {

        // Opening selects the PLAY_SPEED button and shows the bar; closing does the reverse. The
        // toolbar listener later reads this selected state to decide the next toggle.
        mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, isOpen);
        mPalyBackActivity.setSpeedbarVisiable(isOpen);
    }

    /**
     * 功能描述: 播放速度调节条按钮的点击动作
     *
     */
    private void clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED enumSpeedDes) {
        // The old speed must be read before setPlaySpeed overwrites it. chanageSpeedAction needs
        // both speeds to count the steps; reading afterwards would give a difference of zero and
        // send no command.
        WindowStruct.PLAYBACK_SPEED enumSpeedSrc = mCurWindow.getPlaySpeed();

        mCurWindow.setPlaySpeed(enumSpeedDes);
        // 根据开始和结束位置计算窗口的新播放速度, 并调用播放快慢放函数
        chanageSpeedAction(mCurWindow, enumSpeedSrc, enumSpeedDes);
        // 更新速度选择按钮
        updateSpeedIconState(mCurWindow, enumSpeedDes);
    }

    /**
     * 功能描述: 播放速度调节
     */
    public void chanageSpeedAction(WindowStruct window, WindowStruct.PLAYBACK_SPEED enumSpeedSrc,
            WindowStruct.PLAYBACK_SPEED enumSpeedDes) {
        // The step count is the difference of the two enum indexes, and each step is one
        // slowForward or fastForward call on the window's surface view. For example, if the
        // target's index is two below the current one, count is -2 and slowForward runs twice.
        // Equal indexes send nothing.
        int count = enumSpeedDes.index - enumSpeedSrc.index;

        if (count < 0) {
            // <0 : 如果结束位置小于开始位置,则减速,差几档就慢放几次
            for (int i = 0; i < (count * -1); i++) {
                PlayBusiness.getPlaybackInstance().slowForward(window.getPlayViewItemContainer().getSurfaceView());
            }
        } else if (count > 0) {
            // >0 : 如果结束位置大于开始位置,则加速,差几档就快放几次
            for (int i = 0; i < count; i++) {
                PlayBusiness.getPlaybackInstance().fastForward(window.getPlayViewItemContainer().getSurfaceView());
            }
        }
    }

    /**
     * 功能描述: 更新速度选择按钮和工具栏速度图标
     */
    public void updateSpeedIconState(WindowStruct window, WindowStruct.PLAYBACK_SPEED enumSpeedDes) {
        // Only a playing or paused window gets its speed shown. A null window or any other state
        // goes to the else branch, which hides the bar and resets the toolbar icon to the ONE
        // speed drawable.
        if ((window != null) && (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
                || window.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)) {
            // All ten icons are cleared first, so only the one chosen speed is left selected in
            // each orientation after the switch.
            mSpeedQuarterIv.setSelected(false);
            mSpeedQuarterIvLand.setSelected(false);
            mSpeedHalfIv.setSelected(false);
            mSpeedHalfIvLand.setSelected(false);
            mSpeedOneIv.setSelected(false);
            mSpeedOneIvLand.setSelected(false);
            mSpeedDoubleIv.setSelected(false);
            mSpeedDoubleIvLand.setSelected(false);
            mSpeedFourfoldIv.setSelected(false);
            mSpeedFourfoldIvLand.setSelected(false);

            // A null target means showing the speed already stored on the window, which lets
            // callers redraw the icons without changing the speed.
            if (enumSpeedDes == null) {
                enumSpeedDes = window.getPlaySpeed();
            }
            // Each case marks the matching icon in both bars and sets the drawable of the item at
            // position 3 in both the portrait and the landscape toolbar item lists.
            switch (enumSpeedDes) {
            case QUARTER:
                mSpeedQuarterIv.setSelected(true);
                mSpeedQuarterIvLand.setSelected(true);
                mPalyBackActivity.getToolbarControl().getItemDataList().get(3)
                        .setResID(R.drawable.playback_speed_quarter_s);
                mPalyBackActivity.getToolbarControl().getItemDataListLand().get(3)
                        .setResID(R.drawable.fullscreen_playback_speed_quarter_s);
                break;
            case HALF:
                mSpeedHalfIv.setSelected(true);
                mSpeedHalfIvLand.setSelected(true);
                mPalyBackActivity.getToolbarControl().getItemDataList().get(3)
                        .setResID(R.drawable.playback_speed_half_s);
                mPalyBackActivity.getToolbarControl().getItemDataListLand().get(3)
                        .setResID(R.drawable.fullscreen_playback_speed_half_s);

                break;
            case ONE:
                mSpeedOneIv.setSelected(true);
                mSpeedOneIvLand.setSelected(true);
                mPalyBackActivity.getToolbarControl().getItemDataList().get(3).setResID(R.drawable.playback_speed_one_s);
                mPalyBackActivity.getToolbarControl().getItemDataListLand().get(3).setResID(R.drawable.fullscreen_playback_speed_one_s);
                break;
            case DOUBLE:
                mSpeedDoubleIv.setSelected(true);
                mSpeedDoubleIvLand.setSelected(true);
                mPalyBackActivity.getToolbarControl().getItemDataList().get(3)
                        .setResID(R.drawable.playback_speed_double_s);
                mPalyBackActivity.getToolbarControl().getItemDataListLand().get(3)
                        .setResID(R.drawable.fullscreen_playback_speed_double_s);
                break;
            case FOURFOLD:
                mSpeedFourfoldIv.setSelected(true);
                mSpeedFourfoldIvLand.setSelected(true);
                mPalyBackActivity.getToolbarControl().getItemDataList().get(3)
                        .setResID(R.drawable.playback_speed_fourfold_s);
                mPalyBackActivity.getToolbarControl().getItemDataListLand().get(3)
                        .setResID(R.drawable.fullscreen_playback_speed_fourfold_s);
                mSpeedFourfoldIv.setSelected(true);
                break;
            }
        } else {
            mPalyBackActivity.setSpeedbarVisiable(false);
            mPalyBackActivity.getToolbarControl().getItemDataList().get(3).setResID(R.drawable.playback_speed_one_s);
            mPalyBackActivity.getToolbarControl().getItemDataListLand().get(3)
                    .setResID(R.drawable.fullscreen_playback_speed_one_s);

            // The PLAY_SPEED button is also deselected, so the next toolbar tap on a playing
            // window opens the panel instead of closing it.
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, false);
        }

        // Runs in both branches, so the drawable changes made to the item lists above become
        // visible.
        mToolbar.refreshToolbar();
    }

    /**
     * 功能描述: 检查隐藏速度栏工具条界面
     */
    public void checkHideSpeedBar(WindowStruct window) {
        // Any state other than PLAYING closes the panel, including PAUSE, even though
        // updateSpeedIconState still shows the speed for a paused window.
        if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING) {
            // 窗口非播放状态，速度栏也隐藏
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, false);
            mPalyBackActivity.setSpeedbarVisiable(false);
        }
    }

    /**
     * 功能描述: 更新播放速度相关的view
     */
    public void updateSpeedUI(WindowStruct window, WindowStruct.PLAYBACK_SPEED enumSpeedDes) {
        // The hide check runs first, so for a window that is not playing the panel is closed
        // before its icons are redrawn.
        checkHideSpeedBar(window);

        // 更新速度选择按钮
        updateSpeedIconState(window, enumSpeedDes);
        enableSpeedIcon(window);
    }

    public void enableSpeedIcon(WindowStruct window) {
        if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.PAUSE) {
            if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE) {
            }
        }
    }

}
