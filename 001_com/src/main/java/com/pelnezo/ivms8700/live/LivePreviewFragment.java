/*
 * Runs a live-preview screen: onCreateView reads the arguments, builds a LiveViewLayoutManager,
 * then a LivePreviewPresenter and eight feature controllers (record, capture, sound, PTZ, quality,
 * voice talk, enlarge, special/fisheye mode), and wires them with listeners. The listeners keep
 * the overlay panels exclusive: opening PTZ, quality, enlarge or fisheye closes the others and
 * hides the split-page indicator, and closing shows it again unless the host intent carries
 * LiveInOne. Selecting a window recolors it and points every controller at it, and a window that
 * stops playing has its recording, sound, talk and panels shut down. Lifecycle drives playback:
 * the first resume plays the argument camera, later resumes and un-hiding show page 0, and pause,
 * hiding and destroy stop all windows. Rotation runs applyOrientation, which recomputes the play
 * area and re-applies panel state, so onCreateView must have run before it or any public method
 * that touches the controllers.
 */
package com.pelnezo.ivms8700.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.media.PreviewAction;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.live.control.LiveControl;
import com.pelnezo.ivms8700.live.controller.CapturePicController;
import com.pelnezo.ivms8700.live.controller.EnlargeController;
import com.pelnezo.ivms8700.live.controller.LivePreviewPresenter;
import com.pelnezo.ivms8700.live.controller.PtzController;
import com.pelnezo.ivms8700.live.controller.QualityControl;
import com.pelnezo.ivms8700.live.controller.RecordControl;
import com.pelnezo.ivms8700.live.controller.SoundControl;
import com.pelnezo.ivms8700.live.controller.SpecialModeController;
import com.pelnezo.ivms8700.live.controller.VoiceTalkControl;
import com.pelnezo.ivms8700.playback.PlaybackBaseFragment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.DragTrafficWindow;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowGroup;

import java.util.ArrayList;

/**
 * 预览fragment
 */
public class LivePreviewFragment extends PlaybackBaseFragment {

    public static final String TAG = LivePreviewFragment.class.getSimpleName();

    // 预览fragment静态实例
    private static LivePreviewFragment sInstance = null;
    // 是否使用新的预览回放ui
    private static boolean handleNewLivePlaybackUI = false;
    // 传入的camera
    private Camera camera = null;
    // 预览页面的主窗口管理类
    private LivePreviewPresenter previewManager;
    // fragment的根视图
    private View rootView;
    // 布局管理
    protected LiveViewLayoutManager layoutController;
    // 抓图管理
    protected CapturePicController toolbarController;
    // 录像管理
    private RecordControl windowDragController;
    // 声音管理
    private SoundControl gestureController;
    // ptz操作管理
    private PtzController ptzController;
    // 画质管理
    private QualityControl zoomController;
    // 视频对讲管理
    private VoiceTalkControl switchController;
    // 放大管理
    private EnlargeController quickPlayController;
    // 特殊模式管理
    private SpecialModeController specialModeController;

    /**
     * Presenter callback for a window that stops playing; set in bindListeners and kept so it is
     * not collected while registered.
     */
    private LivePreviewPresenter.PlayCallback previewListener;
    /**
     * Passed to the capture controller in onActivityCreated only when non-null.
     */
    private PreviewAction.PreviewListener playCallback;
    private LiveControl liveState;

    /**
     * True until the first resumeLive; while true, resume plays the argument camera through
     * setCamera instead of re-showing page 0.
     */
    private boolean firstStart = true;
    private boolean inited = false;
    private boolean showChooseNotice = false;

    /**
     * Stores the camera and both flags under the keys onCreateView reads back, so they come back
     * with the fragment's arguments; each call replaces the static sInstance.
     */
    public static synchronized LivePreviewFragment newInstance(Camera camera, boolean handleNewLivePlaybackUI, boolean showChooseNotice)
    {
        sInstance = new LivePreviewFragment();
        Bundle b = new Bundle();
        b.putSerializable("Camera", camera);
        b.putBoolean("HandleNewLivePlaybackUI", handleNewLivePlaybackUI);
        b.putBoolean("ShowChooseNotice", showChooseNotice);
        sInstance.setArguments(b);
        return sInstance;
    }

    public View findView(int id)
    {
        // Returns null before onCreateView has inflated the root view.
        return rootView != null ? rootView.findViewById(id) : null;
    }

    public void setCamera(Camera camera)
    {
        // Refreshes the selected page and page count before handing the camera to the presenter
        // and playing the current window; needs layoutController and previewManager from
        // onCreateView.
        layoutController.updateSelectedPage();
        layoutController.updatePageCount(previewManager.getCurrentPageStart());

        previewManager.updateCamera(camera);
        previewManager.playCurrentWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger2.debug(TAG, "onCreateView");

        // hideTitleIfNeeded reads rootView, so inflation has to come first.
        rootView = inflater.inflate(R.layout.liveview_fragment, container, false);

        // 监听消息刷新、toolbar状态和电话状态的广播
        getHostActivity().registerReceiver(phoneStateReceiver, new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh"));
        // One receiver object is registered once per action; its onReceive acts only on the
        // phone_state action, so the other three arrive with no effect.
        getHostActivity().registerReceiver(phoneStateReceiver, new IntentFilter("com.pelnezo.ivms8700.live_toolbar_enable"));
        getHostActivity().registerReceiver(phoneStateReceiver, new IntentFilter("com.pelnezo.ivms8700.live_toolbar_unable"));
        getHostActivity().registerReceiver(phoneStateReceiver, new IntentFilter("com.pelnezo.ivms8700.phone_state"));

        // 初始化参数
        Bundle b = getArguments();
        // Arguments are read before hideTitleIfNeeded and LiveViewLayoutManager, both of which
        // depend on handleNewLivePlaybackUI; with no arguments the static flag keeps the value a
        // previous instance left.
        if (b != null) {
            camera = (Camera) b.get("Camera");
            // Writes a static field, so every instance and every caller of
            // isHandleNewLivePlaybackUI sees the last value read here.
            handleNewLivePlaybackUI = b.getBoolean("HandleNewLivePlaybackUI", false);
            showChooseNotice = b.getBoolean("ShowChooseNotice", false);
        }

        hideTitleIfNeeded();

        setTouchListener(touchListener);

        EventReporter.init(getHostActivity(), false);

        // Built before initControllers because the presenter and every controller take it in their
        // constructors.
        layoutController = new LiveViewLayoutManager(this, handleNewLivePlaybackUI);
        initControllers();
        layoutController.updateSelectedPage();

        // The floating traffic window is shown only under the traffic-view preference and
        // dismissed again in onDestroyView.
        if (AppPreferences.getInstance().isTrafficViewSet()) {
            DragTrafficWindow.show(getHostActivity());
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // With no playCallback, no capture listener is set here.
        if (playCallback != null) {
            toolbarController.setCaptureListener(playCallback);
        }
    }

    private void hideTitleIfNeeded()
    {
        // Hides the title frame only under the new preview/playback UI; rootView must already be
        // inflated or the lookup fails.
        if (handleNewLivePlaybackUI) {
            ViewGroup titleFlat = (ViewGroup) rootView.findViewById(R.id.liveview_title_framelayout);
            titleFlat.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart()
    {
        Logger2.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume()
    {
        Logger2.debug(TAG, "onResume");
        super.onResume();

        // A hidden fragment does not start playback on resume; onHiddenChanged(false) restarts it
        // when it is shown.
        if (isHidden()) {
            Logger2.debug(TAG, "state is Hidden, not resume.");
        } else {
            resumeLive();
        }
    }

    @Override
    public void onPause()
    {
        Logger2.debug(TAG, "onPausedd" + getActivity().isFinishing());
        super.onPause();
        // Every pause stops all windows and hides the traffic window, so a later resume always
        // restarts playback through resumeLive.
        pauseLive();
    }

    @Override
    public void onStop()
    {
        Logger2.debug(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The presenter exists only after onCreateView, hence the null check.
        if (previewManager != null) {
            previewManager.releaseViews();
        }
        // Mirrors the show in onCreateView under the same preference.
        if (AppPreferences.getInstance().isTrafficViewSet()) {
            DragTrafficWindow.dismiss();
        }
        Logger2.debug(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy()
    {
        Logger2.debug(TAG, "onDestroy");
        super.onDestroy();

        // previewManager is created in the same onCreateView call that registers the receiver, so
        // a non-null presenter means registration happened; one unregister call removes all four
        // registrations of the receiver.
        if (phoneStateReceiver != null && previewManager != null) {
            getHostActivity().unregisterReceiver(phoneStateReceiver);
        }

        if (previewManager != null) {
            // setPreviewing(false) and releaseWindows below both call stopAllPlaying on the
            // presenter.
            setPreviewing(false);
        }
        releaseWindows();

        // Broadcasts the argument camera on close so receivers of camera_status_refresh can
        // refresh it; skipped when no Camera argument was given.
        if (camera != null) {
            Intent intent = new Intent("com.pelnezo.ivms8700.camera_status_refresh");
            intent.putExtra("Camera", camera);
            getHostActivity().sendBroadcast(intent);
        }
    }

    public void startTaskInternal()
    {
        // Finishes the host activity.
        getHostActivity().finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Re-lays out for the new orientation without any panel being closed first.
        applyOrientation(false);
    }

    @Override
    protected void startTask()
    {
        // Only in landscape are the landscape controls shown and the base task started; in
        // portrait nothing happens.
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            if (layoutController != null) {
                layoutController.showLandscapeControls();
            }
            super.startTask();
        }
    }

    @Override
    protected void stopTaskState()
    {
        // In landscape the controls are hidden and the base stop runs only when no PTZ direction
        // is selected and the special-mode controller is not in PTZ mode, so the bars stay up
        // while a direction is held.
        if (MyApplication.getInstance().getAppComponent().isLandscape() && !ptzController.isLeftSelected()
                && !ptzController.isUpSelected()
                && !ptzController.isDownSelected()
                && !ptzController.isRightSelected()
                && !specialModeController.isPtzMode()) {
            if (layoutController != null) {
                layoutController.hideControls();
            }
            super.stopTaskState();
        }
    }

    private void initControllers()
    {
        // Copies the saved stream type into LiveConstants before the presenter or any controller
        // is created.
        LiveConstants.streamType = AppPreferences.getInstance().getStreamType();
        // 预览窗口总管理
        previewManager = new LivePreviewPresenter(this, layoutController);

        // 录像
        windowDragController = new RecordControl(layoutController);
        // 抓图
        toolbarController = new CapturePicController(layoutController);
        // The SoundControl instance lives in gestureController; its listener below lets the
        // presenter decide whether audio opens or closes.
        gestureController = new SoundControl(layoutController);
        // 具体ptz操作
        ptzController = new PtzController(this, layoutController);
        // 视频质量控制
        zoomController = new QualityControl(layoutController);
        // 视频对讲功能管理
        switchController = new VoiceTalkControl(layoutController, this);
        // 放大
        quickPlayController = new EnlargeController(layoutController);
        // 特殊模式
        specialModeController = new SpecialModeController(this, layoutController);
        // The flow timer runs only under the traffic-view preference, matching the floating window
        // shown in onCreateView.
        if (AppPreferences.getInstance().isTrafficViewSet()) {
            previewManager.startFlowTimer();
        }
        // Listeners cross-reference the other controllers, so all of them must exist before
        // binding.
        bindListeners();
    }

    private void bindListeners()
    {
        // 在窗口停止播放时，同时停止相应的操作
        previewListener = new LivePreviewPresenter.PlayCallback() {
            @Override
            public void onStopWindow(PlayWindow window)
            {
                // Each step checks the stopped window's own state; the panels close only when that
                // window is the selected one, since the controllers were pointed at the selected
                // window.
                if (window != null) {
                    // 录制
                    if (window.getPlayInfo() != null && window.getPlayInfo().isRecording()) {
                        stopRecording(window);
                    }
                    // 声音
                    if (window.getPlayInfo() != null && window.getPlayInfo().isAudioOpen()) {
                        gestureController.closeSound();
                    }
                    // 对讲
                    if (window.isTalking()) {
                        switchWindow(window);
                    }
                    // 当前窗口停止时关闭各操作面板
                    if (window == previewManager.getSelectedWindow()) {
                        resetZoom();
                        stopOperations();
                        stopQuickPlay();
                    }
                }
            }
        };
        // After this, the presenter reports window stops to previewListener.
        previewManager.setPlayCallback(previewListener);

        // PTZ窗口区域Gesture
        for (PlayWindow window : previewManager.getWindowList()) {
            // Both the PTZ overlay frame and the surface of every window get a detector, so a
            // confirmed single tap calls toggleTask whichever view receives it; only windows in
            // the list at bind time are covered.
            window.getPlayView().getPTZPopFrame().setGestureDetector(new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
                    toggleTask();
                    return super.onSingleTapConfirmed(e);
                }
            }));
        }

        // 控制窗口Gesture
        for (final PlayWindow window : previewManager.getWindowList()) {
            window.getPlayView().getSurfaceView().setGestureDetector(new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e)
                {
                    Logger2.debug(TAG, "onSingleTapConfirmed called");
                    toggleTask();
                    return super.onSingleTapConfirmed(e);
                }
            }));
        }

        // 窗口单击
        previewManager.setSelectedWindowListener(new WindowGroup.CurrentSelectedListener() {
            @Override
            public void onWindowSingleClick()
            {
                Logger2.debug(TAG, "onWindowSingleClick called");
                toggleTask();
            }
        });

        // Called for both the newly selected and the deselected window; the boolean tells
        // updateWindowSelection which branch to take.
        previewManager.setPlayItemListener(new PlayWindow.PlayItemListener() {
            @Override
            public void onSelectChanged(PlayWindow window, boolean current)
            {
                updateWindowSelection(current, window);
            }
        });

        // 录像
        windowDragController.setListener(new RecordControl.RecordListener() {
            @Override
            public void onRecordChanged(PlayWindow window)
            {
                // A recording change on a window redraws that window's record frame in the
                // presenter.
                previewManager.refreshRecordFrame(window);
            }
        });

        gestureController.setListener(new SoundControl.SoundListener() {
            @Override
            public boolean canCloseSound(PlayWindow window)
            {
                // The presenter's return value tells SoundControl whether the close succeeded.
                return previewManager.closeAudio(window);
            }

            @Override
            public boolean canOpenSound(PlayWindow window)
            {
                return previewManager.openAudio(window);
            }
        });

        // PTZ
        ptzController.setListener(new PtzController.PtzListener() {
            @Override
            public void onPtzShow(PlayWindow window)
            {
                // Showing PTZ reveals the overlay and arrow frames, then closes enlarge, fisheye
                // and the quality panel and hides the split-page indicator; the quality, enlarge
                // and fisheye listeners below apply the same exclusion for their own panels.
                window.getPlayView().getPTZPopFrame().setVisibility(View.VISIBLE);
                window.getPlayView().getAllArrowFrame().setVisibility(View.VISIBLE);
                if (quickPlayController.isEnlarged()) {
                    quickPlayController.stopEnlarge();
                }
                if (specialModeController.isFishEyeActive()) {
                    specialModeController.exitFishEye();
                }
                if (zoomController.isSwitching()) {
                    zoomController.hideQuality();
                }
                layoutController.updateSplitPageVisibility(false);
            }

            @Override
            public void onPtzHide(PlayWindow window)
            {
                window.getPlayView().getPTZPopFrame().setVisibility(View.GONE);
                window.getPlayView().getAllArrowFrame().setVisibility(View.GONE);
                // LiveInOne is read from the activity's intent on each close, so a LiveInOne host
                // keeps the split-page indicator hidden.
                boolean showLiveInOne = getActivity().getIntent().getBooleanExtra("LiveInOne", false);
                layoutController.updateSplitPageVisibility(!showLiveInOne);
            }
        });

        zoomController.setListener(new QualityControl.QualityListener() {
            @Override
            public void openQuality(PlayWindow window)
            {
                // Opening the quality panel closes enlarge, PTZ and fisheye before hiding the
                // indicator.
                if (quickPlayController.isEnlarged()) {
                    quickPlayController.stopEnlarge();
                }
                if (ptzController.isPtzShowing()) {
                    ptzController.hidePtz();
                }
                if (specialModeController.isFishEyeActive()) {
                    specialModeController.exitFishEye();
                }
                layoutController.updateSplitPageVisibility(false);
            }

            @Override
            public void closeQuality(PlayWindow window)
            {
                boolean showLiveInOne = getActivity().getIntent().getBooleanExtra("LiveInOne", false);
                layoutController.updateSplitPageVisibility(!showLiveInOne);
            }

            @Override
            public void refreshQuality()
            {
                // A quality change is applied by replaying the selected window with its play
                // config.
                restartCurrentWindow();
            }
        });

        switchController.setListener(new VoiceTalkControl.VoiceTalkListener() {
            @Override
            public void onTalkStopped(PlayWindow window)
            {
                // Clears the talking flag on every window, not only the one that stopped, so no
                // window stays marked as talking.
                for (PlayWindow temp : previewManager.getWindowList()) {
                    temp.setTalking(false);
                }
                boolean showLiveInOne = getActivity().getIntent().getBooleanExtra("LiveInOne", false);
                layoutController.updateSplitPageVisibility(!showLiveInOne);
            }
        });

        quickPlayController.setEnlargeListener(new EnlargeController.EnlargeListener() {
            @Override
            public void onEnlargeStart(PlayWindow window)
            {
                // Starting enlarge closes PTZ, fisheye and the quality panel first.
                if (ptzController.isPtzShowing()) {
                    ptzController.hidePtz();
                }
                if (specialModeController.isFishEyeActive()) {
                    specialModeController.exitFishEye();
                }
                if (zoomController.isSwitching()) {
                    zoomController.hideQuality();
                }
                layoutController.updateSplitPageVisibility(false);
            }

            @Override
            public void onEnlargeStop()
            {
                boolean showLiveInOne = getActivity().getIntent().getBooleanExtra("LiveInOne", false);
                layoutController.updateSplitPageVisibility(!showLiveInOne);
            }
        });

        specialModeController.setFishEyeListener(new SpecialModeController.FishEyeListener() {
            @Override
            public void onFishEyeEnter(PlayWindow mWindow)
            {
                // 打开了PTZ
                if (ptzController.isPtzShowing()) {
                    ptzController.hidePtz();
                }
                // 打开了放大
                if (quickPlayController.isEnlarged()) {
                    quickPlayController.stopEnlarge();
                }
                // 打开视频调节
                if (zoomController.isSwitching()) {
                    zoomController.hideQuality();
                }
                // 正在对讲
                if (previewManager.getSelectedWindow().isTalking()) {
                    switchController.stopTalk(mWindow);
                }
                layoutController.updateSplitPageVisibility(false);
            }

            @Override
            public void onFishEyeExit(PlayWindow mWindow)
            {
                // Only the PTZ overlay frame is hidden on exit; the arrow frame that onPtzHide
                // also hides is left as it is.
                mWindow.getPlayView().getPTZPopFrame().setVisibility(View.GONE);

                boolean showLiveInOne = getActivity().getIntent().getBooleanExtra("LiveInOne", false);
                layoutController.updateSplitPageVisibility(!showLiveInOne);
            }

        });

    }

    public void updateWindowSelection(boolean isCurrent, PlayWindow window)
    {
        // The selected window gets highlight colors and becomes the target of all eight
        // controllers; a deselected window only gets its normal colors back, and the controllers
        // keep it until the next selection sets another window.
        if (isCurrent) {
            int selectIntColor = getResources().getColor(R.color.window_selected_bg);
            int selectTvIntColor = getResources().getColor(R.color.window_tv_selected_bg);
            window.getPlayView().getWindowSurfaceViewBG().setBackgroundColor(selectIntColor);
            window.getPlayView().getWindowInfoText().setBackgroundColor(selectTvIntColor);
            toolbarController.setWindow(window);
            windowDragController.setPlayer(window);
            gestureController.setPlayer(window);

            ptzController.setWindow(window);
            zoomController.setPlayer(window);
            switchController.setPlayer(window);
            quickPlayController.setWindow(window);

            specialModeController.setWindow(window);
        } else {
            int normalIntColor = getResources().getColor(R.color.window_unselected_bg);
            int unSelTvIntColor = getResources().getColor(R.color.window_tv_bg);
            window.getPlayView().getWindowSurfaceViewBG().setBackgroundColor(normalIntColor);
            window.getPlayView().getWindowInfoText().setBackgroundColor(unSelTvIntColor);
        }
    }

    private void applyOrientation(boolean force)
    {
        boolean isLandscape = MyApplication.getInstance().getAppComponent().isLandscape();

        if (quickPlayController.isEnlarged()) {
            // When enlarged, the selected surface's display region is reset before the new sizes
            // are computed.
            PlayerManager.getInstance().setDisplayRegion(previewManager.getSelectedWindow().getPlayView().getSurfaceView(), false, null, null);
        }

        boolean showStatusBar = MyApplication.getInstance().getAppComponent().isShowStatusBar();

        int actionH = MyApplication.getInstance().getAppComponent().getActionBarHeight();
        int toolbarH = MyApplication.getInstance().getAppComponent().getToolbarHeight();
        int tabH = MyApplication.getInstance().getAppComponent().getTabHeight();

        // Width comes from the default display; height comes from SystemUtil, which is given
        // status-bar visibility and the orientation.
        int screenW = getHostActivity().getWindowManager().getDefaultDisplay().getWidth();

        int screenH = SystemUtil.getContentHeight(getHostActivity(), showStatusBar, MyApplication.getInstance().getAppComponent().isLandscape());

        // Stored on the app component so other code reads the sizes for the new orientation.
        MyApplication.getInstance().getAppComponent().setScreenWidth(screenW);
        MyApplication.getInstance().getAppComponent().setScreenHeight(screenH);

        // need update deleteImage
        if (isLandscape) {
            // Landscape goes fullscreen and uses the landscape delete image as the presenter's
            // delete view; portrait clears fullscreen and uses the portrait one.
            previewManager.setDeleteView(layoutController.getLandscapeDeleteImage());
            getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            layoutController.showLandscapeLayout();
        } else {
            previewManager.setDeleteView(layoutController.getDeleteImage());
            getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Portrait play area excludes action bar, toolbar and tab: a 1800 px content height
            // with heights 150, 120 and 140 leaves 1390 px.
            screenH = screenH - actionH - toolbarH - tabH;
            layoutController.showPortraitLayout();
        }

        // refresh traffic view
        if (AppPreferences.getInstance().isTrafficViewSet()) {
            DragTrafficWindow.refreshPosition(getHostActivity());
        }

        layoutController.refreshControlBar();

        layoutController.updateSelectedPage();

        // Full content height in landscape, the reduced height in portrait.
        MyApplication.getInstance().getAppComponent().setPlayAreaHeight(screenH);
        layoutController.updatePageCount(previewManager.getCurrentPageStart());
        // Runs after the layout switch so the open panel is shown again on the new layout.
        syncWindowState();

        ptzController.refreshLayout();
        zoomController.refreshSelection();

        // The add-channel control is hidden only in landscape under the new UI.
        int visibility = (handleNewLivePlaybackUI && MyApplication.getInstance().getAppComponent().isLandscape()) ? View.GONE : View.VISIBLE;
        previewManager.setAddChannelVisibility(visibility);

        // Indicator
        boolean showLiveInOne = getActivity().getIntent().getBooleanExtra("LiveInOne", false);
        // The split-page indicator shows only when no panel is open, the selected window is not
        // talking and LiveInOne is absent; the page indicator itself is hidden for LiveInOne hosts
        // regardless.
        layoutController.updateSplitPageVisibility(!showLiveInOne && !ptzController.isPtzShowing() && !zoomController.isSwitching() &&
                !quickPlayController.isEnlarged() && !previewManager.getSelectedWindow().isTalking() &&
                !specialModeController.isFishEyeActive());
        layoutController.setPageIndicatorHidden(showLiveInOne);
    }

    private void syncWindowState()
    {
        // Checks PTZ, quality, fisheye and enlarge in that order: the first active one stays up
        // and the other panels are hidden; with none active, all panels close, the indicator shows
        // and the title reads kLiveView.
        if (ptzController.isPtzShowing()) {
            ptzController.setPanelVisible(true);
            ptzController.setSelectedItem(ptzController.getSelectedItem());
            // Each direction is read and written back through its setter so the setters run again
            // for the current layout.
            boolean upSelected = ptzController.isUpSelected();
            boolean downSelected = ptzController.isDownSelected();
            boolean leftSelected = ptzController.isLeftSelected();
            boolean rightSelected = ptzController.isRightSelected();
            ptzController.setUpSelected(upSelected);
            ptzController.setDownSelected(downSelected);
            ptzController.setLeftSelected(leftSelected);
            ptzController.setRightSelected(rightSelected);
            // With no direction held, the PTZ selection is cleared.
            if (!upSelected && !downSelected && !leftSelected && !rightSelected) {
                ptzController.clearSelection();
            }
            zoomController.hideQuality();
            specialModeController.setPanelVisible(false);
            layoutController.updateSplitPageVisibility(false);
        } else if (zoomController.isSwitching()) {
            zoomController.showQuality();
            ptzController.setPanelVisible(false);
            specialModeController.setPanelVisible(false);
            layoutController.updateSplitPageVisibility(false);
        } else if (specialModeController.isFishEyeActive()) {
            specialModeController.setPanelVisible(true);
            // Each fisheye mode is written back through its setter, as for the PTZ directions
            // above.
            specialModeController.set180Selected(specialModeController.is180Mode());
            specialModeController.set360Selected(specialModeController.is360Mode());
            specialModeController.setPtzSelected(specialModeController.isPtzMode());
            specialModeController.setOriginSelected(specialModeController.isOriginMode());
            zoomController.hideQuality();
            ptzController.setPanelVisible(false);
            layoutController.updateSplitPageVisibility(false);
        } else if (quickPlayController.isEnlarged()) {
            zoomController.hideQuality();
            ptzController.setPanelVisible(false);
            specialModeController.setPanelVisible(false);
            layoutController.updateSplitPageVisibility(false);
        } else {
            ptzController.setPanelVisible(false);
            zoomController.hideQuality();
            specialModeController.setPanelVisible(false);
            layoutController.updateSplitPageVisibility(true);
            showStatusText(true, R.string.kLiveView);
        }
    }

    private void restartCurrentWindow()
    {
        // A recording window first gets a dialog from the layout manager; the window is then
        // replayed with its current play config and the quality panel is shown again.
        PlayWindow smoothQualityWindow = previewManager.getSelectedWindow();
        if (smoothQualityWindow.getPlayInfo() != null && smoothQualityWindow.getPlayInfo().isRecording()) {
            layoutController.showDialog(smoothQualityWindow);
        }
        previewManager.playWindow(smoothQualityWindow, smoothQualityWindow.getPlayConfig(), true);
        zoomController.showQuality();
    }

    public void setFirstStart(boolean firstStart)
    {
        this.firstStart = firstStart;
    }

    public boolean cancelTask()
    {
        // Returns firstStart; resumeLive uses it to choose first-time setup.
        return firstStart;
    }

    public void releaseWindows()
    {
        // Safe to call before onCreateView, when no presenter exists yet.
        if (previewManager != null) {
            previewManager.stopAllPlaying();
        }
    }

    public void setPreviewing(boolean isPreviewing)
    {
        // true refreshes the page indicator and shows page 0; false stops every playing window.
        if (isPreviewing) {
            layoutController.updateSelectedPage();
            layoutController.updatePageCount(previewManager.getCurrentPageStart());
            previewManager.showPage(0);
        } else {
            previewManager.stopAllPlaying();
        }
    }

    public void setInited(boolean inited)
    {
        // Only stored here and read back through isInited.
        this.inited = inited;
    }

    public boolean isInited()
    {
        return inited;
    }

    public LivePreviewPresenter getPreviewManager()
    {
        return previewManager;
    }

    public void onActivityTouch(MotionEvent ev)
    {
        // Only ACTION_DOWN reaches onIdle, so each gesture counts once however many move events
        // follow.
        if (null != touchListener) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchListener.onIdle();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        Logger2.debug(TAG, "onHiddenChanged, hidden=" + hidden);
        ArrayList<PlayWindow> windowList = previewManager.getWindowList();

        // No windows means nothing to stop or resume.
        if (null == windowList || 0 == windowList.size()) {
            return;
        }

        if (hidden) // 隐藏时停止预览
        {
            // Hiding makes every surface invisible but stops preview only on windows that are not
            // IDLE, clearing their traffic counters first under the traffic-view preference.
            for (PlayWindow w : windowList) {
                w.getPlayView().getSurfaceView().setVisibility(View.INVISIBLE);
                if (w.getPlayState() != PlayWindow.PlayState.IDLE) {
                    if (previewManager != null && AppPreferences.getInstance().isTrafficViewSet()) {
                        previewManager.clearWindowFlow(w);
                    }
                    // The stop event is reported only when AppConfig.webVersion parses above 2.81,
                    // the login is not a visitor one and the window has a camera.
                    if (Double.valueOf(AppConfig.webVersion) > 2.81 && !AppPreferences.getInstance().isVisitorLoginSuccess() && w.getCamera() != null) {
                        EventReporter.report("1", "440201", "[停止预览]" + w.getCamera().getName());
                    }
                    PlayerManager.getInstance().stopPreview(w.getPlayView().getSurfaceView(), true);
                }
            }
            if (AppPreferences.getInstance().isTrafficViewSet()) {
                DragTrafficWindow.hide();
            }
        } else // 重新显示时恢复预览
        {
            // Showing again goes through setPreviewing(true), which replays from page 0.
            setPreviewing(true);
            if (AppPreferences.getInstance().isTrafficViewSet()) {
                DragTrafficWindow.resume();
            }
        }
    }

    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!StringUtil.isBlank(intent.getAction())) {
                // A phone_state broadcast mutes audio on all windows and stops talk on each window
                // in the list.
                if (intent.getAction().equals("com.pelnezo.ivms8700.phone_state")) {
                    if (previewManager != null) {
                        previewManager.muteAllAudio();
                    }
                    ArrayList<PlayWindow> list = previewManager.getWindowList();
                    if (switchController != null && list != null) {
                        for (PlayWindow temp : list) {
                            switchController.stopTalk(temp);
                        }
                    }
                }
            }
        }

    };

    private void resumeLive()
    {
        // The first resume plays the argument camera when one was given and clears firstStart;
        // later resumes show page 0 again. The traffic window resumes in both cases under the
        // preference.
        if (cancelTask()) {
            setFirstStart(false);
            Logger2.debug(TAG, "isFirstOnStart false");
            if (camera != null) {
                setCamera(camera);
            }
        } else {
            setPreviewing(true);
        }
        if (AppPreferences.getInstance().isTrafficViewSet()) {
            DragTrafficWindow.resume();
        }
    }

    private void pauseLive()
    {
        // Stops all windows and hides the traffic window.
        setPreviewing(false);
        DragTrafficWindow.hide();
    }

    public void resetZoom()
    {
        // Hides the quality panel if it is open.
        if (zoomController.isSwitching()) {
            zoomController.hideQuality();
        }
    }

    public void stopOperations()
    {
        // Closes PTZ and fisheye if either is active.
        if (ptzController.isPtzShowing()) {
            ptzController.hidePtz();
        }
        if (specialModeController.isFishEyeActive()) {
            specialModeController.exitFishEye();
        }
    }

    public void stopQuickPlay()
    {
        // Leaves enlarge if active.
        if (quickPlayController.isEnlarged()) {
            quickPlayController.stopEnlarge();
        }
    }

    /**
     * stop record
     * 
     * @param window
     */
    public void stopRecording(PlayWindow window)
    {
        // Ends recording in the UI: clears the PlayInfo flag, redraws the record frame and
        // deselects RECORD on both the portrait and landscape toolbars; the window's PlayInfo must
        // be non-null.
        window.getPlayInfo().setRecording(false);
        previewManager.refreshRecordFrame(window);
        layoutController.getToolbar().setItemSelected(Toolbar.ToolbarItem.RECORD, false);
        layoutController.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItem.RECORD, false);
    }

    /**
     * stop talk
     * 
     * @param window
     */
    public void switchWindow(PlayWindow window)
    {
        switchController.stopTalk(window);
    }

    public void showStatusText(boolean showText, int resId)
    {
        // Writes to the landscape or portrait title according to the current orientation.
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            layoutController.getLandscapeTitleTextView().setText(resId);
        } else {
            layoutController.getTitleTextView().setText(resId);
        }
    }

    public static boolean isHandleNewLivePlaybackUI()
    {
        // Value read by the last onCreateView that had arguments; false if none has run.
        return handleNewLivePlaybackUI;
    }

    public void setLiveState(LiveControl state)
    {
        liveState = state;
    }

    public LiveControl getLiveState()
    {
        return liveState;
    }

    public Camera getCurrentCamera()
    {
        // Camera of the selected window, which can differ from the argument camera.
        return previewManager.getSelectedWindow().getCamera();
    }

    public ImageView getActivityImageView()
    {
        // The host activity must implement RemoveButtonHost, otherwise the cast throws
        // ClassCastException.
        return ((RemoveButtonHost) getHostActivity()).getRemoveButton();
    }

    /** 提供删除图标的宿主（PreviewPlaybackHomeActivity） */
    public interface RemoveButtonHost {
        ImageView getRemoveButton();
    }

    public VoiceTalkControl getSwitchController()
    {
        return switchController;
    }

    public EnlargeController getQuickPlayController()
    {
        return quickPlayController;
    }

}
