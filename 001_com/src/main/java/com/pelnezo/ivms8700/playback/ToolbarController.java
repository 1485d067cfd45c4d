/*
 * Builds the playback toolbar. Two lists hold the same six buttons in the same order, one with
 * portrait icons and one with landscape icons. Both lists go to the Toolbar taken from the
 * container, and then one controller per button is created on that Toolbar. setLandscape swaps
 * which list is shown and sizes the items from the screen width. bindWindow refreshes the record,
 * sound and play/pause buttons from a PlayWindow. bindWindow and the enable and disable methods
 * call controllers that the constructor creates, so they must not run before it finishes.
 */
package com.pelnezo.ivms8700.playback;

import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.ToolbarContainer;

import java.util.ArrayList;

/**
 * 回放工具栏：建立横竖屏按钮列表和各按钮的控制器（抓图、录像、播放暂停、声音、倍速、放大）
 */
public class ToolbarController {
    private PlaybackFragment playbackFragment;
    private ToolbarContainer toolbarContainer;
    private Toolbar toolbar;

    /**
     * The portrait and landscape lists must keep the same item types in the same order; only the
     * drawables differ.
     */
    private ArrayList<Toolbar.ToolbarItem> portraitItems = new ArrayList<Toolbar.ToolbarItem>();
    private ArrayList<Toolbar.ToolbarItem> landscapeItems = new ArrayList<Toolbar.ToolbarItem>();

    private PlaybackCaptureController captureController;
    private RecordController recordController;
    private PlayPauseController playPauseController;
    private PlaybackSpeedController speedController;
    private SoundController soundController;
    private EnlargeController enlargeController;

    public ToolbarController(PlaybackFragment fragment, ToolbarContainer toolbarContainer) {
        this.playbackFragment = fragment;
        this.toolbarContainer = toolbarContainer;

        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.RECORD, R.drawable.playback_cut_s));
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.PLAY_PAUSE, R.drawable.playback_playpause_s));
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.SOUND, R.drawable.liveview_sound_selector));
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.PLAY_SPEED, R.drawable.playback_speed_one_s));
        portraitItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.ENLARGE, R.drawable.liveview_enlarge_selector));

        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.CAPTURE_PIC, R.drawable.landscape_capturepic_selector));
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.RECORD, R.drawable.fullscreen_playback_cut_s));
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.PLAY_PAUSE, R.drawable.fullscreen_playback_playpause_s));
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.SOUND, R.drawable.landscape_sound_selector));
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.PLAY_SPEED, R.drawable.fullscreen_playback_speed_one_s));
        landscapeItems.add(new Toolbar.ToolbarItem(Toolbar.ItemType.ENLARGE, R.drawable.landscape_enlarge_selector));

        // init must run before getToolbar. The toolbar field must be set before setLandscape,
        // which calls setItems on it. setLandscape does not touch the controllers, so it can run
        // before they are created.
        toolbarContainer.init();
        toolbar = toolbarContainer.getToolbar();
        setLandscape(false);

        // 各控制器在构造时向工具栏添加自己的监听
        captureController = new PlaybackCaptureController(fragment, toolbar);
        recordController = new RecordController(fragment, toolbar);
        playPauseController = new PlayPauseController(fragment, toolbar);
        speedController = new PlaybackSpeedController(fragment, toolbar);
        soundController = new SoundController(fragment, toolbar);
        enlargeController = new EnlargeController(fragment, toolbar);
    }

    /** 横竖屏切换工具栏按钮 */
    public void setLandscape(boolean landscape) {
        // Item width is derived from the current screen width in pixels, so it is recomputed on
        // every call.
        int width = playbackFragment.getResources().getDisplayMetrics().widthPixels;
        if (landscape) {
            toolbarContainer.getToolBarRightControler().setVisibility(View.INVISIBLE);
            toolbarContainer.getToolBarLeftControler().setVisibility(View.INVISIBLE);
            toolbarContainer.setBackgroundResource(R.drawable.toolbar_landscape_bg);
            // Landscape splits the width into the item count plus two slots. With six items on a
            // 1920 px screen, each item gets 1920 / 8 = 240 px. The list that is not shown goes in
            // as the second argument.
            toolbar.setItems(landscapeItems, portraitItems, width / (landscapeItems.size() + 2));
        } else {
            toolbarContainer.getToolBarRightControler().setVisibility(View.VISIBLE);
            toolbarContainer.getToolBarLeftControler().setVisibility(View.VISIBLE);
            toolbarContainer.setBackgroundResource(R.drawable.toolbar_bg);
            // Portrait divides by the smaller of the item count and Toolbar.MAX_ITEM_COUNT. With
            // six items and a cap of six or more, a 1080 px screen gives each item 180 px.
            toolbar.setItems(portraitItems, landscapeItems, width / Math.min(portraitItems.size(), Toolbar.MAX_ITEM_COUNT));
        }
    }

    public void setPlayWindow(PlayWindow playWindow) {
        bindWindow(playWindow);
    }

    /** 按窗口状态刷新录像、声音和播放暂停按钮 */
    public void bindWindow(PlayWindow playWindow) {
        // A channel's recording flag only counts while the window is playing or paused; in any
        // other state the record button is set to not recording.
        boolean active = playWindow.getPlayState() == PlayWindow.PlayState.PLAYING
                || playWindow.getPlayState() == PlayWindow.PlayState.PAUSE;
        recordController.setRecordingState(playWindow, active && playWindow.getChannel().isRecording());
        soundController.updateSoundState(playWindow);
        playPauseController.updatePlayPauseButton(playWindow);
    }

    /**
     * Enabling and disabling the whole toolbar are both routed through the play/pause controller.
     */
    public void enableToolbar() {
        playPauseController.enableToolbar();
    }

    public void disableToolbar() {
        playPauseController.disableToolbar();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public PlayPauseController getPlayControls() {
        return playPauseController;
    }

    public RecordController getRecordController() {
        return recordController;
    }

    public SoundController getSoundController() {
        return soundController;
    }

    public PlaybackSpeedController getSpeedController() {
        return speedController;
    }

    public EnlargeController getEnlargeController() {
        return enlargeController;
    }
}
