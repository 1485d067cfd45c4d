/*
 * Keeps the playback speed of the selected window in step with two parallel sets of five speed
 * buttons: one from the activity's portrait speed layout and one from its landscape layout.
 * Pressing the toolbar's PLAY_SPEED item captures the selected window, but only a PLAYING window
 * opens or closes the speed bar. A button tap stores an index in speedIndex and passes it to
 * PlayerManager's setPlaySpeed for the captured window. A tap redraws only the set for the current
 * orientation, so refreshSelection must run after a rotation to redraw that set from speedIndex.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import android.view.View;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

/**
 * 播放倍数控制器
 */
public class PlaySpeedController implements View.OnClickListener {
    /**
     * Supplies the two speed layouts, the selected window, the speed-bar visibility flag and the
     * zoom controller used below.
     */
    private MsgPlayBackActivity activity;
    private Toolbar toolbar;
    /**
     * Window captured on each PLAY_SPEED press, even when that press is then ignored. It stays
     * null until the first press, and while it is null applySpeed sends nothing to the player.
     */
    private PlayWindow playingWindow;
    /**
     * Index last sent to the player: 0 normal, 1 quarter, 2 half, 3 double, 4 fourfold, as set by
     * the select methods. refreshSelection reads it back to choose which button to mark.
     */
    private int speedIndex;
    // 第一套UI组件
    private View fourfoldSpeedFirst;
    private View doubleSpeedFirst;
    private View normalSpeedFirst;
    private View halfSpeedFirst;
    private View quarterSpeedFirst;

    // 第二套UI组件
    private View fourfoldSpeedSecond;
    private View doubleSpeedSecond;
    private View normalSpeedSecond;
    private View halfSpeedSecond;
    private View quarterSpeedSecond;

    /**
     * The activity's speed layouts must already hold all five buttons, since initViews looks each
     * one up and uses it at once. The toolbar listener is added only after the views are found.
     */
    public PlaySpeedController(MsgPlayBackActivity activity, Toolbar toolbarController) {
        this.activity = activity;
        this.toolbar = toolbarController;

        initViews();
        registerListener();
    }


    /**
     * 初始化UI
     */
    private void initViews() {
        // 初始化第一套UI组件
        LinearLayout playbackSpeedTimesFirst = activity.getSpeedLayout();

        // Every button in both sets routes taps to this object's onClick. The same five ids occur
        // in both layouts, so one switch on the view id serves both sets.
        quarterSpeedFirst = playbackSpeedTimesFirst.findViewById(R.id.playback_speed_quarter_img);
        quarterSpeedFirst.setOnClickListener(this);

        halfSpeedFirst = playbackSpeedTimesFirst.findViewById(R.id.playback_speed_half_img);
        halfSpeedFirst.setOnClickListener(this);

        normalSpeedFirst = playbackSpeedTimesFirst.findViewById(R.id.playback_speed_one_img);
        normalSpeedFirst.setOnClickListener(this);

        doubleSpeedFirst = playbackSpeedTimesFirst.findViewById(R.id.playback_speed_double_img);
        doubleSpeedFirst.setOnClickListener(this);

        fourfoldSpeedFirst = playbackSpeedTimesFirst.findViewById(R.id.playback_speed_fourfold_img);
        fourfoldSpeedFirst.setOnClickListener(this);

        // 初始化第二套UI组件
        LinearLayout playbackSpeedTimesSecond = activity.getSpeedLayoutLandscape();

        quarterSpeedSecond = playbackSpeedTimesSecond.findViewById(R.id.playback_speed_quarter_img);
        quarterSpeedSecond.setOnClickListener(this);

        halfSpeedSecond = playbackSpeedTimesSecond.findViewById(R.id.playback_speed_half_img);
        halfSpeedSecond.setOnClickListener(this);

        normalSpeedSecond = playbackSpeedTimesSecond.findViewById(R.id.playback_speed_one_img);
        normalSpeedSecond.setOnClickListener(this);

        doubleSpeedSecond = playbackSpeedTimesSecond.findViewById(R.id.playback_speed_double_img);
        doubleSpeedSecond.setOnClickListener(this);

        fourfoldSpeedSecond = playbackSpeedTimesSecond.findViewById(R.id.playback_speed_fourfold_img);
        fourfoldSpeedSecond.setOnClickListener(this);
    }

    /**
     * 注册工具栏回放速度按钮监听
     */
    private void registerListener() {
        // Reacts to PLAY_SPEED only. The window is re-read on every press, so later speed changes
        // target whichever window was selected at the last press.
        Toolbar.ToolbarActionListener actionListener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(Toolbar.ActionImageButton view) {
                if (view.getItemData().getType() == Toolbar.ItemType.PLAY_SPEED) {
                    playingWindow = activity.getPlayer();

                    // A paused, idle or missing window cannot open the bar, but playingWindow has
                    // already been overwritten with that window before the return.
                    if (playingWindow == null || playingWindow.getPlayState() != PlayWindow.PlayState.PLAYING) {
                        return;
                    }

                    toggleSpeedPanel();
                }
            }
        };

        toolbar.addActionListener(actionListener);
    }

    /**
     * 关闭或开启播放速度选择条
     */
    private void toggleSpeedPanel() {
        // Closing sends speed index 0 to the player and clears all ten buttons before hiding the
        // bar and unselecting the toolbar item.
        if (activity.isSpeedBarShown()) {
            resetSpeed();
            activity.setSpeedBarShown(false);
            toolbar.setItemSelected(Toolbar.ItemType.PLAY_SPEED, false);
        } else {

            // Opening puts the player back to normal speed and marks normal speed in both layouts.
            selectNormalSpeedFirst();

            activity.setSpeedBarShown(true);
            toolbar.setItemSelected(Toolbar.ItemType.PLAY_SPEED, true);
        }
    }

    /**
     * 恢复正常速度
     */
    private void selectNormalSpeedFirst() {
        // resetSpeed clears all ten buttons first, so afterwards exactly the two normal-speed
        // buttons are selected.
        resetSpeed();

        // 第二套UI 设置为正常播放
        normalSpeedSecond.setSelected(true);
        normalSpeedFirst.setSelected(true);

        // 处于电子放大时关闭放大
        if (activity.getToolbarController().getEnlargeController().isZoomed()) {
            // playingWindow cannot be null here, because toggleSpeedPanel is reached only after
            // the PLAYING check in the toolbar listener.
            activity.getToolbarController().getEnlargeController().disableZoom(playingWindow.getPlayView().getSurfaceView());
        }
    }

    /**
     * 速度复原
     */
    public void resetSpeed() {
        // Forces normal speed. It sends index 0 to the player when a window has been captured and
        // leaves every button unselected. The bar's visibility and the toolbar item are not
        // touched.
        speedIndex = 0;
        applySpeed(speedIndex);

        quarterSpeedSecond.setSelected(false);
        halfSpeedSecond.setSelected(false);
        normalSpeedSecond.setSelected(false);
        doubleSpeedSecond.setSelected(false);
        fourfoldSpeedSecond.setSelected(false);

        quarterSpeedFirst.setSelected(false);
        halfSpeedFirst.setSelected(false);
        normalSpeedFirst.setSelected(false);
        doubleSpeedFirst.setSelected(false);
        fourfoldSpeedFirst.setSelected(false);
    }

    /**
     * 重置播放速度选择条
     */
    public void resetSpeedPanel() {
        // Unlike toggleSpeedPanel this never opens the bar. When the bar is already hidden nothing
        // happens, and the current speed is kept.
        if (activity.isSpeedBarShown()) {
            resetSpeed();
            activity.setSpeedBarShown(false);
            toolbar.setItemSelected(Toolbar.ItemType.PLAY_SPEED, false);
        }
    }

    /**
     * 关闭播放速度条
     */
    public void closeSpeedPanel() {
        // Hides the bar but, unlike resetSpeedPanel, keeps speedIndex, the player's speed and the
        // button selection as they are.
        if (activity.isSpeedBarShown()) {
            activity.setSpeedBarShown(false);
            toolbar.setItemSelected(Toolbar.ItemType.PLAY_SPEED, false);
        }
    }

    /**
     * 根据速度差调整播放速度
     *
     * @param playWindow
     * @param lastSpeed
     * @param newSpeed
     */
    public void changeSpeed(PlayWindow playWindow, PlayWindow.PlaybackSpeed lastSpeed, PlayWindow.PlaybackSpeed newSpeed) {
        // Turns a jump between two PlaybackSpeed values into single steps: the difference of their
        // factors is the number of slowDown or speedUp calls on the window's surface. Going from
        // factor 3 to factor 1 gives -2 and two slowDown calls; equal factors make no call at all.
        int lastFactor = lastSpeed.factor;
        int newFactor = newSpeed.factor;
        int factorsDiff = newFactor - lastFactor;

        if (factorsDiff < 0) { // 减速
            for (int i = 0; i < -factorsDiff; i++) {
                PlayerManager.getPreviewInstance().slowDown(playWindow.getPlayView().getSurfaceView());
            }
        } else if (factorsDiff > 0) {
            for (int i = 0; i < factorsDiff; i++) {
                PlayerManager.getPreviewInstance().speedUp(playWindow.getPlayView().getSurfaceView());
            }
        }
    }

    public void updateSpeedState(PlayWindow playWindow) {
        if (playWindow.getPlayState() != PlayWindow.PlayState.PAUSE
                && playWindow.getPlayState() != PlayWindow.PlayState.IDLE) {
        }
    }

    @Override
    public void onClick(View v) {
        // A tap in either layout lands in the same case, because both sets share these ids. Any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.playback_speed_quarter_img:
                selectQuarterSpeed();
                break;
            case R.id.playback_speed_half_img:
                selectHalfSpeed();
                break;
            case R.id.playback_speed_one_img:
                selectNormalSpeed();
                break;
            case R.id.playback_speed_double_img:
                selectDoubleSpeed();
                break;
            case R.id.playback_speed_fourfold_img:
                selectFourfoldSpeed();
                break;
            default:
                break;
        }
    }

    /**
     * 选择四倍速
     */
    private void selectFourfoldSpeed() {
        // Only the set for the current orientation is redrawn; the other set keeps its old
        // selection until refreshSelection runs. If this button is already selected the redraw is
        // skipped, but the speed is still sent again below.
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            // 第二套UI
            if (!fourfoldSpeedSecond.isSelected()) {
                quarterSpeedSecond.setSelected(false);
                halfSpeedSecond.setSelected(false);
                normalSpeedSecond.setSelected(false);
                doubleSpeedSecond.setSelected(false);
                fourfoldSpeedSecond.setSelected(true);
            }
        } else {
            // 第一套UI
            if (!fourfoldSpeedFirst.isSelected()) {
                quarterSpeedFirst.setSelected(false);
                halfSpeedFirst.setSelected(false);
                normalSpeedFirst.setSelected(false);
                doubleSpeedFirst.setSelected(false);
                fourfoldSpeedFirst.setSelected(true);
            }
        }

        // Index 4 is the value PlayerManager receives for this button.
        speedIndex = 4;
        applySpeed(speedIndex);
    }

    /**
     * 选择双倍速
     */
    private void selectDoubleSpeed() {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            // 第二套UI
            if (!doubleSpeedSecond.isSelected()) {
                quarterSpeedSecond.setSelected(false);
                halfSpeedSecond.setSelected(false);
                normalSpeedSecond.setSelected(false);
                doubleSpeedSecond.setSelected(true);
                fourfoldSpeedSecond.setSelected(false);
            }
        } else {
            // 第一套UI
            if (!doubleSpeedFirst.isSelected()) {
                quarterSpeedFirst.setSelected(false);
                halfSpeedFirst.setSelected(false);
                normalSpeedFirst.setSelected(false);
                doubleSpeedFirst.setSelected(true);
                fourfoldSpeedFirst.setSelected(false);
            }
        }

        // Double speed sends index 3.
        speedIndex = 3;
        applySpeed(speedIndex);
    }

    /**
     * 选择半倍速
     */
    private void selectHalfSpeed() {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            // 第二套UI
            if (!halfSpeedSecond.isSelected()) {
                quarterSpeedSecond.setSelected(false);
                halfSpeedSecond.setSelected(true);
                normalSpeedSecond.setSelected(false);
                doubleSpeedSecond.setSelected(false);
                fourfoldSpeedSecond.setSelected(false);
            }
        } else {
            // 第一套UI
            if (!halfSpeedFirst.isSelected()) {
                quarterSpeedFirst.setSelected(false);
                halfSpeedFirst.setSelected(true);
                normalSpeedFirst.setSelected(false);
                doubleSpeedFirst.setSelected(false);
                fourfoldSpeedFirst.setSelected(false);
            }
        }

        speedIndex = 2;
        applySpeed(speedIndex);
    }

    /**
     * 选择正常速
     */
    private void selectNormalSpeed() {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            // 第二套UI
            if (!normalSpeedSecond.isSelected()) {
                quarterSpeedSecond.setSelected(false);
                halfSpeedSecond.setSelected(false);
                normalSpeedSecond.setSelected(true);
                doubleSpeedSecond.setSelected(false);
                fourfoldSpeedSecond.setSelected(false);
            }
        } else {
            // 第一套UI
            if (!normalSpeedFirst.isSelected()) {
                quarterSpeedFirst.setSelected(false);
                halfSpeedFirst.setSelected(false);
                normalSpeedFirst.setSelected(true);
                doubleSpeedFirst.setSelected(false);
                fourfoldSpeedFirst.setSelected(false);
            }
        }

        // Normal speed shares index 0 with resetSpeed, so a tap here and a reset leave the player
        // in the same speed.
        speedIndex = 0;
        applySpeed(speedIndex);
    }

    /**
     * 选择1/4速
     */
    private void selectQuarterSpeed() {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            // 第二套UI
            if (!quarterSpeedSecond.isSelected()) {
                quarterSpeedSecond.setSelected(true);
                halfSpeedSecond.setSelected(false);
                normalSpeedSecond.setSelected(false);
                doubleSpeedSecond.setSelected(false);
                fourfoldSpeedSecond.setSelected(false);
            }
        } else {
            // 第一套UI
            if (!quarterSpeedFirst.isSelected()) {
                quarterSpeedFirst.setSelected(true);
                halfSpeedFirst.setSelected(false);
                normalSpeedFirst.setSelected(false);
                doubleSpeedFirst.setSelected(false);
                fourfoldSpeedFirst.setSelected(false);
            }
        }

        // The indexes do not rise with speed: quarter is 1 and half is 2, while normal is 0.
        speedIndex = 1;
        applySpeed(speedIndex);
    }

    /**
     * The index goes straight to setPlaySpeed on the captured window's surface. That window is the
     * one selected at the last PLAY_SPEED press, not necessarily the current one.
     */
    private void applySpeed(int speed) {
        if (playingWindow != null) {
            PlayerManager.getPreviewInstance().setPlaySpeed(playingWindow.getPlayView().getSurfaceView(), speed);
        }
    }

    /**
     * 刷新速度选择按钮状态
     */
    public void refreshSelection() {
        // Redraws only the set for the current orientation from speedIndex. Each case selects one
        // button and clears the other four in that set.
        boolean isSecondUILayout = MyApplication.getInstance().getAppComponent().isLandscape();

        switch (speedIndex) {
            case 0: // 正常速
                if (isSecondUILayout) {
                    quarterSpeedSecond.setSelected(false);
                    halfSpeedSecond.setSelected(false);
                    normalSpeedSecond.setSelected(true);
                    doubleSpeedSecond.setSelected(false);
                    fourfoldSpeedSecond.setSelected(false);
                } else {
                    quarterSpeedFirst.setSelected(false);
                    halfSpeedFirst.setSelected(false);
                    normalSpeedFirst.setSelected(true);
                    doubleSpeedFirst.setSelected(false);
                    fourfoldSpeedFirst.setSelected(false);
                }
                break;
            case 1: // 1/4速
                if (isSecondUILayout) {
                    quarterSpeedSecond.setSelected(true);
                    halfSpeedSecond.setSelected(false);
                    normalSpeedSecond.setSelected(false);
                    doubleSpeedSecond.setSelected(false);
                    fourfoldSpeedSecond.setSelected(false);
                } else {
                    quarterSpeedFirst.setSelected(true);
                    halfSpeedFirst.setSelected(false);
                    normalSpeedFirst.setSelected(false);
                    doubleSpeedFirst.setSelected(false);
                    fourfoldSpeedFirst.setSelected(false);
                }
                break;
            case 2: // 半速
                if (isSecondUILayout) {
                    quarterSpeedSecond.setSelected(false);
                    halfSpeedSecond.setSelected(true);
                    normalSpeedSecond.setSelected(false);
                    doubleSpeedSecond.setSelected(false);
                    fourfoldSpeedSecond.setSelected(false);
                } else {
                    quarterSpeedFirst.setSelected(false);
                    halfSpeedFirst.setSelected(true);
                    normalSpeedFirst.setSelected(false);
                    doubleSpeedFirst.setSelected(false);
                    fourfoldSpeedFirst.setSelected(false);
                }
                break;
            case 3: // 双倍速
                if (isSecondUILayout) {
                    quarterSpeedSecond.setSelected(false);
                    halfSpeedSecond.setSelected(false);
                    normalSpeedSecond.setSelected(false);
                    doubleSpeedSecond.setSelected(true);
                    fourfoldSpeedSecond.setSelected(false);
                } else {
                    quarterSpeedFirst.setSelected(false);
                    halfSpeedFirst.setSelected(false);
                    normalSpeedFirst.setSelected(false);
                    doubleSpeedFirst.setSelected(true);
                    fourfoldSpeedFirst.setSelected(false);
                }
                break;
            case 4: // 四倍速
                if (isSecondUILayout) {
                    quarterSpeedSecond.setSelected(false);
                    halfSpeedSecond.setSelected(false);
                    normalSpeedSecond.setSelected(false);
                    doubleSpeedSecond.setSelected(false);
                    fourfoldSpeedSecond.setSelected(true);
                } else {
                    quarterSpeedFirst.setSelected(false);
                    halfSpeedFirst.setSelected(false);
                    normalSpeedFirst.setSelected(false);
                    doubleSpeedFirst.setSelected(false);
                    fourfoldSpeedFirst.setSelected(true);
                }
                break;
            // This class only ever assigns 0 to 4 to speedIndex, so this branch shows normal speed
            // for any other value.
            default:
                // 默认选择正常速
                if (isSecondUILayout) {
                    quarterSpeedSecond.setSelected(false);
                    halfSpeedSecond.setSelected(false);
                    normalSpeedSecond.setSelected(true);
                    doubleSpeedSecond.setSelected(false);
                    fourfoldSpeedSecond.setSelected(false);
                } else {
                    quarterSpeedFirst.setSelected(false);
                    halfSpeedFirst.setSelected(false);
                    normalSpeedFirst.setSelected(true);
                    doubleSpeedFirst.setSelected(false);
                    fourfoldSpeedFirst.setSelected(false);
                }
                break;
        }
    }
}
