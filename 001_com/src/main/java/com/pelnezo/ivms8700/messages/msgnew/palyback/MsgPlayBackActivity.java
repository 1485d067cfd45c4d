/*
 * Runs the recorded-video playback screen. onCreate registers a broadcast receiver, resets the
 * shared PlaybackState time to today's midnight, inflates six detached sub-layouts and builds the
 * top bar, window, time bar and toolbar controllers, which reach back into the activity through
 * its getters. updateLayout recomputes sizes at creation and on each configuration change and
 * re-attaches the sub-layouts in a portrait or landscape arrangement. Playback stops in onPause
 * and restarts in onResume from PlaybackState.playbackTime, and two skip flags let one pause or
 * one resume pass without touching playback.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.playback.PlayBaseAcitvity;
import com.pelnezo.ivms8700.playback.PlaybackState;
import com.pelnezo.ivms8700.playback.bean.RecordInfo;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.ToolbarContainer;

import java.util.Calendar;

public class MsgPlayBackActivity extends PlayBaseAcitvity {
    private Handler handler = new Handler();

    private LayoutInflater inflater;
    private RelativeLayout rootLayout;
    private RelativeLayout topLayout;
    private FrameLayout windowGroupLayout;
    private LinearLayout speedLayout;
    private FrameLayout timebarLayout;
    private ToolbarContainer toolbarContainer;
    private LinearLayout speedLayoutLandscape;


    private TopBarController topBarController;
    private WindowController windowController;
    private TimeBarController timebarController;
    private ToolbarController toolbarController;

    /**
     * Decides whether the speed bar or the time bar fills the shared slot; updateControlVisibility
     * reads it.
     */
    private boolean speedBarShown = false;
    /**
     * When set through setSkipPause, the next onPause leaves playback running and clears the flag.
     */
    private boolean skipPause = false;
    /**
     * Set by onActivityResult after it has already restarted playback, so the onResume that
     * follows does not start it a second time.
     */
    private boolean skipResume = false;
    /**
     * Audio state saved in onPause and passed back to startPlayback, so resumed playback reopens
     * audio if it was open.
     */
    private boolean audioOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playback_activity);

        // The receiver is registered before the controllers below exist, which is why onReceive
        // checks toolbarController for null.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnezo.ivms8700.msg_unred_refresh");
        intentFilter.addAction("com.pelnezo.ivms8700.phone_state");
        intentFilter.addAction("com.pelnezo.ivms8700.playback_toolbar_enable");
        intentFilter.addAction("com.pelnezo.ivms8700.playback_toolbar_unable");
        registerReceiver(toolbarStateReceiver, intentFilter);

        setTimeoutListener(this.timeoutListener);

        // Playback starts at 00:00:00.000 of the current day in the device time zone;
        // onActivityResult can later replace this shared value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        PlaybackState.playbackTime = calendar.getTimeInMillis();
        EventReporter.init(this, false);

        this.rootLayout = (RelativeLayout) findViewById(R.id.rl_playback_rootview);

        inflater = getLayoutInflater();
        inflateViews(inflater);

        // The controllers are built after inflateViews because each takes one inflated layout, and
        // before updateLayout, which calls into all four.
        topBarController = new TopBarController(this, topLayout);
        windowController = new WindowController(this, windowGroupLayout);
        timebarController = new TimeBarController(this, timebarLayout);
        toolbarController = new ToolbarController(this, toolbarContainer);

        // init=true skips updateControlVisibility on the first layout. stopPlayPause is then
        // called, and later playback_toolbar_enable and _unable broadcasts call startPlayPause and
        // stopPlayPause.
        updateLayout(true);
        toolbarController.stopPlayPause();
    }

    private BroadcastReceiver toolbarStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Actions are matched by exact string and a blank action is ignored; phone_state
            // resets sound through the sound controller.
            if (!StringUtil.isBlank(intent.getAction())) {
                if (intent.getAction().equals("com.pelnezo.ivms8700.phone_state")) {
                    if (toolbarController != null) {
                        toolbarController.getSoundController().resetSound();
                    }
                } else if (intent.getAction().equals("com.pelnezo.ivms8700.playback_toolbar_enable")) {
                    if (toolbarController != null) {
                        toolbarController.startPlayPause();
                    }
                } else if (intent.getAction().equals("com.pelnezo.ivms8700.playback_toolbar_unable")) {
                    if (toolbarController != null) {
                        toolbarController.stopPlayPause();
                    }
                }
            }
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent runs before any child's touch listener, so every touch-down counts
        // toward the inherited timeoutListener, including those later consumed by the control
        // bars.
        if ((timeoutListener != null) && ev.getAction() == MotionEvent.ACTION_DOWN)
            timeoutListener.onIdle();
        return super.dispatchTouchEvent(ev);
    }

    private void inflateViews(LayoutInflater inflater) {
        // Inflated with a null parent so they stay detached; startIdleTimer and stopIdleTimer
        // attach them to rootLayout with their own layout params.
        topLayout = (RelativeLayout) inflater.inflate(R.layout.playback_top_layout, null);
        windowGroupLayout = (FrameLayout) inflater.inflate(R.layout.playback_window_group_layout, null);
        speedLayout = (LinearLayout) inflater.inflate(R.layout.playback_speed_layout, null);
        timebarLayout = (FrameLayout) inflater.inflate(R.layout.playback_timebar_layout, null);
        toolbarContainer = (ToolbarContainer) inflater.inflate(R.layout.toolbar_container, null);
        speedLayoutLandscape = (LinearLayout) inflater.inflate(R.layout.playback_speed_layout_landscape, null);

        // Consume touches on the control bars so they do not reach the play windows
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        topLayout.setOnTouchListener(touchListener);
        speedLayout.setOnTouchListener(touchListener);
        timebarLayout.setOnTouchListener(touchListener);
        toolbarContainer.setOnTouchListener(touchListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The flag is set only while the base class handles the change, and the layout is rebuilt
        // after it is cleared.
        windowController.setConfigChanging(true);
        super.onConfigurationChanged(newConfig);
        windowController.setConfigChanging(false);
        updateLayout(false);
    }

    private void updateLayout(boolean init) {
        // If zoomed, the enlarge controller clears zoom on the current surface before the windows
        // are resized.
        toolbarController.getEnlargeController().refreshZoom();
        boolean deviceHasNavBar = MyApplication.getInstance().getAppComponent().hasNavigationBar();
        int statusBarHeight = MyApplication.getInstance().getAppComponent().getStatusBarHeight();
        int bottomBarHeight = MyApplication.getInstance().getAppComponent().getBottomBarHeight();
        int titleBarHeight = MyApplication.getInstance().getAppComponent().getTitleBarHeight();

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        boolean isLandscape = MyApplication.getInstance().getAppComponent().isLandscape();

        int screenHeight = SystemUtil.getContentHeight(this, deviceHasNavBar, isLandscape);

        MyApplication.getInstance().getAppComponent().setScreenWidth(screenWidth);
        MyApplication.getInstance().getAppComponent().setScreenHeight(screenHeight);
        // Read again after the new size is stored, and this value is the one the branch below and
        // all controllers receive.
        isLandscape = MyApplication.getInstance().getAppComponent().isLandscape();

        int windowHeight;
        if (isLandscape) {
            windowHeight = screenHeight;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // stopIdleTimer here only rebuilds rootLayout in the landscape arrangement, with
            // full-size windows and the controls layered over them.
            stopIdleTimer();
        } else {
            // Portrait gives the windows what is left after the status, title and bottom bars, for
            // example 1800 − 60 − 120 − 150 = 1470 px, while landscape gives them the whole
            // content height.
            windowHeight = (screenHeight - statusBarHeight - titleBarHeight - bottomBarHeight);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // startIdleTimer rebuilds rootLayout in the stacked portrait arrangement.
            startIdleTimer();
        }

        MyApplication.getInstance().getAppComponent().setWindowHeight(windowHeight);
        topBarController.switchOrientation(isLandscape);
        timebarController.updateLayout(isLandscape);
        toolbarController.switchOrientation(isLandscape);
        // Refreshes the toolbar for the current window's play state after the orientation switch.
        toolbarController.onPlayStateChanged(getPlayer());

        // Only on configuration changes: every control is made visible again, so bars hidden by
        // deactivate in landscape reappear after rotating.
        if (!init) {
            updateControlVisibility();
        }
        // Windows are switched and resized last, after the new window height has been stored in
        // the app component.
        windowController.switchOrientation(isLandscape);
        windowController.resizeWindows();
    }

    public void startIdleTimer() {
        // All sub-layouts are removed first because the same instances are re-added, and a view
        // that still has a parent cannot be added again.
        rootLayout.removeAllViews();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.head_height));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(topLayout, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(toolbarContainer, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.playback_timebar_height));
        // The speed bar and the time bar share the slot above the toolbar, and
        // updateControlVisibility shows only one of them.
        layoutParams.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        rootLayout.addView(speedLayout, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.playback_timebar_height));
        layoutParams.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        rootLayout.addView(timebarLayout, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The windows fill what remains between the top bar and the time bar slot.
        layoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());
        layoutParams.addRule(RelativeLayout.ABOVE, timebarLayout.getId());
        rootLayout.addView(windowGroupLayout, layoutParams);
    }

    public void stopIdleTimer() {
        rootLayout.removeAllViews();

        // Added first, so the bars added after it are drawn over the full-size windows.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(windowGroupLayout, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.head_height));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(topLayout, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.playback_timebar_height_landscape));
        layoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());
        rootLayout.addView(timebarLayout, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.toolbar_height));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(toolbarContainer, layoutParams);
        // The landscape speed bar is a fixed-width column on the right between the top bar and the
        // toolbar, separate from the portrait speedLayout.
        layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.playback_speedbar_width_landscape),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());
        layoutParams.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        rootLayout.addView(speedLayoutLandscape, layoutParams);
    }

    private void updateControlVisibility() {
        topBarController.setVisible(true);
        this.toolbarContainer.setVisibility(View.VISIBLE);

        // Both speed layouts are toggled together, but only the one attached to rootLayout for the
        // current orientation is seen.
        if (speedBarShown) {
            this.timebarLayout.setVisibility(View.INVISIBLE);
            this.speedLayout.setVisibility(View.VISIBLE);
            this.speedLayoutLandscape.setVisibility(View.VISIBLE);
            toolbarController.getSpeedController().refreshSelection();
        } else {
            this.timebarLayout.setVisibility(View.VISIBLE);
            this.speedLayout.setVisibility(View.INVISIBLE);
            this.speedLayoutLandscape.setVisibility(View.INVISIBLE);
        }
    }

    public void setSpeedBarShown(boolean speedBarShown) {
        this.speedBarShown = speedBarShown;
        updateControlVisibility();
    }

    @Override
    protected void activate() {
        // activate and deactivate act only in landscape, where the controls overlay the video. In
        // portrait the bars stay visible and the base class is not called.
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            updateControlVisibility();
            super.activate();
        }
    }

    @Override
    protected void deactivate() {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            topBarController.setVisible(false);
            this.timebarLayout.setVisibility(View.INVISIBLE);
            this.speedLayoutLandscape.setVisibility(View.INVISIBLE);
            this.toolbarContainer.setVisibility(View.INVISIBLE);
            super.deactivate();
        }
    }

    public boolean isSpeedBarShown() {
        return speedBarShown;
    }

    public PlayWindow getPlayer() {
        return windowController.getCurrentWindow();
    }

    public TopBarController getTopBarController() {
        return topBarController;
    }

    public WindowController getWindowController() {
        return windowController;
    }

    public TimeBarController getTimebarController() {
        return timebarController;
    }

    public ToolbarController getToolbarController() {
        return toolbarController;
    }

    public LinearLayout getSpeedLayout() {
        return speedLayout;
    }

    public LinearLayout getSpeedLayoutLandscape() {
        return speedLayoutLandscape;
    }

    public void setSkipPause(boolean skipPause) {
        this.skipPause = skipPause;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (skipResume) {
            skipResume = false;
        } else {
            windowController.startPlayback(getPlayer(), PlaybackState.playbackTime, audioOpen);
        }
    }

    @Override
    public void onPause() {
        // The audio state is read before playback is stopped below.
        if (getPlayer() != null && getPlayer().getMediaPlayer() != null) {
            audioOpen = getPlayer().getMediaPlayer().isAudioOpen();
        }

        // Checked and cleared in one step, so setSkipPause(true) affects only the next pause.
        if (skipPause) {
            skipPause = false;
        } else {
            windowController.stopPlayback(false);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toolbarStateReceiver != null) {
            unregisterReceiver(toolbarStateReceiver);
        }
    }

    @Override
    public void finish() {
        super.finish();

        if (windowController != null) {
            // After finishing, the windows are released and the shared preview player manager's
            // callbacks and listener are handed null in place of this screen's.
            windowController.release(true);

            PlayerManager.getPreviewInstance().setPlayerCallback((com.pelnezo.ivms8700.component.play.PlayEvents.PlayListener) null);
            PlayerManager.getPreviewInstance().setPlayListener((com.pelnezo.ivms8700.component.play.BasePlayer.BaseCallback) null);
            PlayerManager.getPreviewInstance().addListener((com.pelnezo.ivms8700.component.play.BasePlayer.BaseListener) null);
        }

        // The static PlaybackState and stored record info are reset, so the next playback screen
        // starts from defaults rather than from this one's selection.
        LoginInfoStore.getInstance().setRecordInfo((RecordInfo) null);
        PlaybackState.selectedFiles = null;
        PlaybackState.selectedIndex = 0;
        PlaybackState.playbackTime = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request 200 restarts playback here and sets skipResume, because onResume
        // runs after this and would otherwise start it again. Missing extras fall back to the
        // current time, medium 1 and index 0.
        if (resultCode == RESULT_OK && requestCode == 200 && data != null) {
            long playBackTime = data.getLongExtra("play_back_time", System.currentTimeMillis());
            int playBackMedium = data.getIntExtra("play_back_medium", 1);
            int guidIndex = data.getIntExtra("play_back_guid_index", 0);

            PlaybackState.mediumType = playBackMedium;
            PlaybackState.selectedIndex = guidIndex;
            PlaybackState.playbackTime = playBackTime;
            skipResume = true;
            windowController.startPlayback(getPlayer(), playBackTime, audioOpen);
        }
        // A cancelled request resumes at the time already stored in PlaybackState.
        if (resultCode == RESULT_CANCELED && requestCode == 200) {
            skipResume = true;
            windowController.startPlayback(getPlayer(), PlaybackState.playbackTime, audioOpen);
        }
    }
}
