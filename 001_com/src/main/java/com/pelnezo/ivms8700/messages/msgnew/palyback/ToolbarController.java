/*
 * Builds the playback screen's toolbar, creates one controller per toolbar function on the shared
 * Toolbar, and passes play-state changes on to them. The constructor order matters. The item lists
 * must exist before the first layout divides the screen width by their count. The Toolbar must be
 * read from the initialised container before the controllers receive it. Other classes reach the
 * record, zoom, sound and speed controllers through getters, and onPlayStateChanged brings record,
 * sound and play/pause state in line with a given window.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.ToolbarContainer;

import java.util.ArrayList;

/**
 * 工具栏控制器
 */
public class ToolbarController {
    private MsgPlayBackActivity activity;
    private Toolbar toolbar;


    private ToolbarContainer toolbarContainer;

    /**
     * Two public lists of six items each, built in the same order for both orientations. The list
     * for the current orientation is passed to setItems first.
     */
    public ArrayList<Toolbar.ToolbarItem> portraitItems = new ArrayList<Toolbar.ToolbarItem>();
    public ArrayList<Toolbar.ToolbarItem> landscapeItems = new ArrayList<Toolbar.ToolbarItem>();

    // 各个按钮的控制器
    private CapturePauseController captureController;
    private RecordController recordController;
    private PlayPauseController playPauseController;
    private PlaySpeedController speedController;
    private SoundController soundController;
    private ZoomController enlargeController;

    public ToolbarController(MsgPlayBackActivity activity,
                             ToolbarContainer toolbarContainer) {
        this.activity = activity;
        this.toolbarContainer = toolbarContainer;

        buildItemLists();
        setupToolbarContainer();
        showPortraitToolbar(); // 默认显示竖屏工具栏
        registerStopAllListener();
        createControllers();
    }

    /**
     * 构建工具栏按钮列表
     */
    private void buildItemLists() {
        // 竖屏工具栏列表
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.RECORD, R.drawable.playback_cut_s));
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.PLAY_PAUSE, R.drawable.playback_playpause_s));
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.SOUND, R.drawable.liveview_sound_selector));
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.PLAY_SPEED, R.drawable.playback_speed_one_s));
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.ENLARGE, R.drawable.liveview_enlarge_selector));

        // 横屏工具栏列表
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.CAPTURE_PIC, R.drawable.landscape_capturepic_selector));
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.RECORD, R.drawable.fullscreen_playback_cut_s));
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.PLAY_PAUSE, R.drawable.fullscreen_playback_playpause_s));
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.SOUND, R.drawable.landscape_sound_selector));
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.PLAY_SPEED, R.drawable.fullscreen_playback_speed_one_s));
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.ENLARGE, R.drawable.landscape_enlarge_selector));
    }

    /**
     * 设置工具栏容器
     */
    private void setupToolbarContainer() {
        // init runs before getToolbar, so the toolbar exists when it is read.
        toolbarContainer.init();

        // 获取工具栏按钮容器
        toolbar = toolbarContainer.getToolbar();
    }

    /**
     * 屏幕显示切换
     */
    public void switchOrientation(boolean isLandscape) {
        if (isLandscape) {
            showLandscapeToolbar();
        } else {
            showPortraitToolbar();
        }
    }

    /**
     * 竖屏显示模式
     */
    private void showPortraitToolbar() {
        toolbarContainer.getToolBarRightControler().setVisibility(View.VISIBLE);
        toolbarContainer.getToolBarLeftControler().setVisibility(View.VISIBLE);
        toolbarContainer.setBackgroundResource(R.drawable.toolbar_bg);

        // 按钮数不超过工具栏允许的最大数量
        int iconCount = portraitItems.size() > Toolbar.MAX_ITEM_COUNT ?
                Toolbar.MAX_ITEM_COUNT : portraitItems.size();

        // iconCount is the item count capped at Toolbar.MAX_ITEM_COUNT. With six items on a
        // 1080-pixel-wide screen and a cap of at least six, each icon gets 180 pixels.
        int iconWidth = activity.getResources().getDisplayMetrics().widthPixels / iconCount;

        toolbarContainer.getToolbar().setItems(portraitItems, landscapeItems, iconWidth);
    }

    /**
     * 横屏显示模式
     */
    private void showLandscapeToolbar() {
        // INVISIBLE hides the side controls but keeps the space they take in the layout.
        toolbarContainer.getToolBarRightControler().setVisibility(View.INVISIBLE);
        toolbarContainer.getToolBarLeftControler().setVisibility(View.INVISIBLE);
        // A colour value of 0 is fully transparent.
        toolbarContainer.getRootView().getRootView().getRootView().getRootView().setBackgroundColor(0);

        toolbarContainer.getRootView().getRootView().getRootView().setBackgroundColor(0);
        toolbarContainer.getRootView().getRootView().setBackgroundColor(0);
        toolbarContainer.getRootView().setBackgroundColor(0);

        toolbarContainer.setBackgroundResource(R.drawable.toolbar_landscape_bg);

        // 计算按钮宽度
        int iconWidth = activity.getResources().getDisplayMetrics().widthPixels / (landscapeItems.size() + 2);

        // Landscape divides the width by the item count plus two, with no cap: six items on a
        // 1920-pixel width give 1920 / 8 = 240 pixels each.
        toolbarContainer.getToolbar().setItems(landscapeItems, portraitItems, iconWidth);
    }

    /**
     * 注册全部停止监听器
     */
    private void registerStopAllListener() {
        Toolbar.ToolbarActionListener actionListener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(Toolbar.ActionImageButton v) {
                // Only STOP_ALL is handled here. The record, sound and speed controllers register
                // their own listeners on the same toolbar for their items.
                switch (v.getItemData().getType()) {
                    // 全部停止
                    case STOP_ALL:
                        activity.getWindowController().stopAll(true);
                        break;

                    default:
                        break;

                }
            }
        };
        toolbarContainer.getToolbar().addActionListener(actionListener);
    }

    /**
     * 创建各功能控制器
     */
    private void createControllers() {
        // Each controller receives the Toolbar obtained in setupToolbarContainer.
        captureController = new CapturePauseController(activity, toolbar);
        recordController = new RecordController(activity, toolbar);
        playPauseController = new PlayPauseController(activity, toolbar);
        speedController = new PlaySpeedController(activity, toolbar);
        soundController = new SoundController(activity, toolbar);
        enlargeController = new ZoomController(activity, toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public RecordController getRecordController() {
        return recordController;
    }

    public ZoomController getEnlargeController() {
        return enlargeController;
    }

    public SoundController getSoundController() {
        return soundController;
    }

    public PlaySpeedController getSpeedController() {
        return speedController;
    }

    /**
     * Enables the play/pause controller's controls; stopPlayPause disables them.
     */
    public void startPlayPause() {
        playPauseController.enableControls();
    }

    public void stopPlayPause() {
        playPauseController.disableControls();
    }

    /**
     * 当窗口播放状态改变时，更新所有相关控制器
     */
    public void onPlayStateChanged(PlayWindow playWindow) {
        // 更新录像状态
        if (playWindow.getPlayState() == PlayWindow.PlayState.PLAYING
                || playWindow.getPlayState() == PlayWindow.PlayState.PAUSE) {
            // While the window is playing or paused, the record button and frame follow the
            // channel's own flag. In any other state they are cleared, and the channel's flag is
            // set to false as well, without a stopRecord call to PlayerManager.
            if (playWindow.getChannel().isRecording()) {
                recordController.setRecording(playWindow, true);
            } else {
                recordController.setRecording(playWindow, false);
            }
        } else {
            recordController.setRecording(playWindow, false);
        }

        // 更新音频状态
        soundController.refreshSound(playWindow);

        // 更新播放/暂停按钮
        playPauseController.updatePlayButton(playWindow);
    }
}
