/*
 * Drives a live-preview grid of play windows: it builds one PlayWindow per child of the toolbar
 * controller's WindowGroup, tracks which device is assigned to which window in the inherited
 * devices list, and starts or stops playback through the PlayerManager singleton. Playback
 * requests flow from playWindow, either directly or after LiveInfoLoader fetches a LocalVideo,
 * into startStreamPlay. PlayerManager then reports back through playStateListener and
 * recordStateListener, which find the affected window by comparing surface views and update its
 * state and overlay views. Window mode (grid side length), the selected window and the current
 * page are shared with WindowGroup and kept in step by the mode, page and drag handlers.
 * setPlayCallback must be called before any stop path runs, because stopPlay and stopAllPlaying
 * call the callback without a null check.
 */
package com.pelnezo.ivms8700.live.controller;

import android.graphics.PixelFormat;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.BasePlayer;
import com.pelnezo.ivms8700.component.play.PlayEvents;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.live.LivePreviewFragment;
import com.pelnezo.ivms8700.live.LiveViewLayoutManager;
import com.pelnezo.ivms8700.live.LiveWindowManager;
import com.pelnezo.ivms8700.live.bean.BaseChannel;
import com.pelnezo.ivms8700.live.bean.BaseDevice;
import com.pelnezo.ivms8700.live.bean.LocalChannel;
import com.pelnezo.ivms8700.live.bean.LocalVideo;
import com.pelnezo.ivms8700.live.info.LiveInfoLoader;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.ItemSelectionListener;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowGroup;

import java.util.ArrayList;
import java.util.List;

public class LivePreviewPresenter extends LiveWindowManager {
    public static final String TAG = LivePreviewPresenter.class.getSimpleName();
    /**
     * Supplies the WindowGroup, the delete image and both toolbars, and receives mode, page-count
     * and overlay updates.
     */
    private LiveViewLayoutManager toolbarController;
    private LivePreviewFragment host;
    private PlayCallback playCallback;
    /**
     * Camera passed to the host activity in the "Camera" intent extra; it is null when the
     * activity was opened without one.
     */
    private Camera camera;
    /**
     * Loads LocalVideo details for a camera and reports them through the listener that playWindow
     * sets before each load.
     */
    private LiveInfoLoader localVideoLoader;
    /**
     * Created in bindWindowListeners and handed to PlayerManager; its callbacks share one
     * selectedWindow field.
     */
    private PlayEvents.PlayListener playStateListener;
    private BasePlayer.BaseListener recordStateListener;
    /**
     * Parsed once from AppConfig.clientVersion and compared exactly with 2.50 to decide whether
     * the voice-talk button is shown.
     */
    private double appVersion = Double.valueOf(AppConfig.clientVersion);

    /**
     * The order matters: initWindows must fill windowGroup and windowList before the mode is set,
     * and listeners are bound before showPage starts any playback. The "LiveInOne" extra selects a
     * single fixed window (mode 1, mode switching and scrolling disabled); otherwise the grid
     * opens in mode 2.
     */
    public LivePreviewPresenter(LivePreviewFragment host, LiveViewLayoutManager controller) {
        super(true);
        this.toolbarController = controller;
        this.host = host;
        devices = new ArrayList<BaseDevice>();
        // A Camera extra narrows the loader to one device code and camera index; Ezviz cameras are
        // addressed by their Ezviz camera id instead of the generic id.
        camera = (Camera) host.getActivity().getIntent().getSerializableExtra("Camera");
        if (camera != null) {
            String devCode = camera.getSysCode();
            String camIndex;
            if (camera.isEzvizDevice()) {
                camIndex = camera.getEzvizCameraId();
            } else {
                camIndex = camera.getID();
            }
            localVideoLoader = new LiveInfoLoader(devCode, camIndex, host);
        } else {
            localVideoLoader = new LiveInfoLoader(host);
        }
        initWindows();

        boolean liveInOne = host.getActivity().getIntent().getBooleanExtra("LiveInOne",
                false);
        // The same mode is stored as both current and last mode, so a later restore from full
        // screen returns to the starting grid.
        windowGroup.setWindowMode(liveInOne ? 1
                : 2);
        windowGroup.setLastWindowMode(liveInOne ? 1
                : 2);
        this.toolbarController
                .setWindowMode(liveInOne ? 1
                        : 2);
        this.toolbarController.updatePageCount(getCurrentPageStart());
        this.toolbarController.setWindowModeSwitchEnabled(liveInOne ? false : true);

        // For client version 2.50 the voice-talk button starts hidden on both toolbars;
        // onPlayResult may reveal it once a stream with the needed capability succeeds.
        if (appVersion == 2.50) {
            this.toolbarController.getToolbar().getItemView(Toolbar.ToolbarItem.VOICE_TALK).setVisibility(View.GONE);
            this.toolbarController.getLandscapeToolbar().getItemView(Toolbar.ToolbarItem.VOICE_TALK).setVisibility(View.GONE);
        }
        bindWindowListeners();

        if (liveInOne) {
            windowGroup.setAllowScorll(false);
        }
        showPage(windowGroup.getCurrentPage());
    }

    /**
     * Caches the current mode as gridSize before refreshing states, because refreshPlayingStates
     * computes page sizes as gridSize * gridSize. The result of layoutWindows is returned
     * unchanged and callers pass it to updatePageCount.
     */
    public int getCurrentPageStart() {
        this.gridSize = windowGroup.getWindowMode();
        refreshPlayingStates();
        return layoutWindows(windowGroup, windowList);
    }

    /**
     * Window serials are assigned only to the first four children (0 to 3); any further child gets
     * -1. Window 0 starts visually selected, which matches the default selection used elsewhere.
     */
    private void initWindows() {
        windowGroup = toolbarController.getWindowGroup();
        deleteView = toolbarController.getDeleteImage();
        windowList.clear();
        for (int i = 0; i < windowGroup.getChildCount(); i++) {
            PlayItemContainer child = (PlayItemContainer) windowGroup.getChildAt(i);
            child.resetState();
            PlayWindow qwin = new PlayWindow(child);
            qwin.getContainer().setVisibility(View.VISIBLE);
            qwin.setWindowIndex(i);
            if (i < 4) {
                if (i == 0) {
                    child.getWindowLayout().setViewSelected(true);
                }
                qwin.getContainer().setWindowSerial(i);
            } else {
                qwin.getContainer().setWindowSerial(-1);
            }
            qwin.getContainer().setHavePlayingChannel(false);
            windowList.add(qwin);
        }
    }

    /**
     * Recomputes how many pages a fixed pool of four windows needs at the current gridSize, moves
     * the group to a valid page, and refreshes each window's playing flag. With no assigned
     * devices one page is assumed.
     */
    private void refreshPlayingStates() {
        int pageCount = windowGroup.getScreenCount();
        List<Integer> indexList = new ArrayList<Integer>();
        for (BaseDevice dev : devices) {
            if (dev != null) {
                indexList.add(dev.getWindowIndex());
            }
        }

        int newPageCount = 1;
        if (indexList.size() > 0) {
            // Worked cases: gridSize 1 gives 4 % 1 == 0, so 4 pages; gridSize 2 gives 4 % 4 == 0,
            // so 1 page; gridSize 3 gives 4 % 9 == 4, so 4 / 9 + 1 = 1 page.
            if (4 % (gridSize * gridSize) == 0) {
                newPageCount = 4 / (gridSize * gridSize);
            } else {
                newPageCount = 4 / (gridSize * gridSize) + 1;
            }
        }

        // A selection at index 4 or above cannot stay in place when the layout collapses to one
        // page or the page count changes, so the group jumps to page 0. The selection resets to
        // window 0 only when it falls outside the first page.
        if ((getSelectedIndex() >= 4)
                && (newPageCount == 1 || newPageCount != pageCount)) {
            windowGroup.setCurrentPage(0);
            if (getSelectedIndex() >= (gridSize * gridSize)) {
                selectWindow(0);
            }
        } else {
            // Otherwise the page follows the selection, for example selected index 3 at gridSize 1
            // gives page 3, and at gridSize 2 gives page 0.
            int pageIndex = getSelectedIndex() / (gridSize * gridSize);
            windowGroup.setCurrentPage(pageIndex);
        }

        // Only windows inside the visible page range keep a playing flag, and only if they are not
        // IDLE; everything past gridSize * gridSize * newPageCount is marked as empty.
        for (int i = 0; i < windowList.size(); i++) {
            PlayWindow win = windowList.get(i);
            if (i < (gridSize * gridSize) * newPageCount) {
                if (win.getState() != PlayWindow.PlayState.IDLE) {
                    win.getContainer().setHavePlayingChannel(true);
                } else {
                    win.getContainer().setHavePlayingChannel(false);
                }
            } else {
                win.getContainer().setHavePlayingChannel(false);
            }
        }
    }

    /**
     * Wires all UI and player callbacks. Drag, long-press and mode handlers read windowGroup and
     * toolbarController, and the player listeners locate windows through windowList, so both must
     * already be filled by initWindows.
     */
    private void bindWindowListeners() {
        windowGroup.setOnWindowLongClickListener(new WindowGroup.WindowLongClickListener() {

            @Override
            public void onWindowLongPress(PlayItemContainer selected) {
                // Drag-to-delete is unavailable in single-window mode; the flag is reread from the
                // activity intent on each event.
                boolean isLiveActivity = host.getActivity().getIntent().getBooleanExtra("LiveInOne", false);
                if (!isLiveActivity) {
                    // Starts a drag, but the delete view is shown only when the pressed window
                    // actually has a playing channel.
                    captureWindowLocation();
                    if (selected.hasPlayingChannel()) {
                        toolbarController.showDeleteView();
                        toolbarController.setDragging(true);
                    }
                }

            }

            @Override
            public void onWindowDragEnd() {
                boolean isLiveActivity = host.getActivity().getIntent().getBooleanExtra("LiveInOne", false);
                if (!isLiveActivity) {
                    toolbarController.setDragging(false);
                    // deleteReady is inherited state set while dragging over the delete view; in
                    // that case the selected window is cleared instead of being re-laid out.
                    // PlayWindow.restarting is reset so the removal is not treated as a refresh.
                    if (deleteReady) {
                        PlayWindow.restarting = false;
                        clearWindow();
                    } else {
                        toolbarController.updatePageCount(getCurrentPageStart());
                        finishDrag();
                    }
                }
            }

            @Override
            public void onWindowModeChanged(int curSelectedIndex, PlayItemContainer selected,
                                            int mode, int lastmode) {
                if (!getSelectedWindow().isLocked()) {
                    if (lastmode == -1) {
                        if (1 != mode) {
                            windowGroup.setLastWindowMode(mode);
                            windowGroup.setWindowMode(1);
                            toolbarController.setWindowMode(1);
                        } else {
                            // 如果点击全屏时已经为单屏模式了，点击后进入之前的模式
                            windowGroup.setWindowMode(windowGroup.getLastWindowMode());
                            toolbarController.setWindowMode(windowGroup.getLastWindowMode());
                        }
                    } else {
                        windowGroup.setWindowMode(lastmode);
                        toolbarController.setWindowMode(lastmode);
                    }
                    toolbarController.updateSelectedPage();
                    toolbarController.updatePageCount(getCurrentPageStart());
                }
            }

            @Override
            public void onWindowDragged(PlayItemContainer srcWindow, PlayItemContainer destWind) {
                updateDragState(srcWindow, destWind);
            }
        });

        windowGroup.setOnPageChangeListener(new WindowGroup.PageChangeListener() {
            @Override
            public void onPageChanged(int newPage, int oldPage) {
                toolbarController.updatePageIndicator(newPage);
                // Selects the first window of the new page, for example page 2 in mode 2 gives
                // index 2 * 2 * 2 = 8.
                int index = newPage * windowGroup.getWindowMode()
                        * windowGroup.getWindowMode();
                selectWindow(index);
            }
        });

        playStateListener = new PlayEvents.PlayListener() {
            // Shared by all callbacks of this listener; each callback clears it and rescans
            // windowList for the window whose surface view is the player's.
            PlayWindow selectedWindow = null;

            @Override
            public void onStartBegin(BasePlayer player) {

            }

            @Override
            public void onPlayResult(boolean isSucceeded, int errorCode, String errorInfo, BasePlayer player) {
                Logger2.info(TAG, "onStartFinishUI is==" + isSucceeded);
                // Results that arrive after the fragment has detached from its activity are
                // dropped before any view is touched.
                if (host.getActivity() == null) return;
                selectedWindow = null;
                // 遍历所屏
                for (PlayWindow win : windowList) {
                    if (win.getContainer().getSurfaceView() == player.getSurfaceView()) {
                        selectedWindow = win;
                        break;
                    }

                }

                // selectedWindow is a field of this listener. Each callback clears it and then sets
                // it to the window matching the player's surface.
                if (selectedWindow == null || host == null) {
                    Logger2.info(TAG, "windowStruct == null");
                    return;
                }
                // Both outcomes hide the progress bar and add-channel icon and mark the window as
                // having a channel, so a failed window stays occupied and shows the refresh icon
                // rather than becoming empty.
                selectedWindow.getContainer().getProgressBar().setVisibility(View.GONE);
                selectedWindow.getContainer().getAddChannelImageView().setVisibility(
                        View.GONE);
                selectedWindow.getContainer().setHavePlayingChannel(true);

                //预览解码成功
                if (isSucceeded) {
                    // A successful stream keeps the screen awake and the keyguard disabled through
                    // the host.
                    host.acquireWakeLock();
                    host.disableKeyguard();
                    selectedWindow.setState(PlayWindow.PlayState.PLAYING);
                    selectedWindow.getContainer().getRefreshImageView().setVisibility(View.GONE);

                    // Windows played without a Camera skip the voice-talk and quality-info
                    // updates.
                    if (selectedWindow.getCamera() == null) {
                        return;
                    }

                    if (selectedWindow.getCamera().isEzvizDevice()) {
                        toolbarController.getToolbar().getItemView(Toolbar.ToolbarItem.VOICE_TALK).setVisibility(View.VISIBLE);
                    } else {
                        //当支持对讲功能时，展示语音对讲按钮
                        if (appVersion == 2.50) {
                            // Relies on the window's device being a LocalVideo; the button is
                            // shown only when a user capability object is present.
                            boolean voiceTalk = (((LocalVideo) selectedWindow.getDevice()).getUserCapability() != null);
                            if (voiceTalk) {
                                toolbarController.getToolbar().getItemView(Toolbar.ToolbarItem.VOICE_TALK).setVisibility(View.VISIBLE);
                            } else {
                                toolbarController.getToolbar().getItemView(Toolbar.ToolbarItem.VOICE_TALK).setVisibility(View.GONE);
                            }
                        }
                    }
                    SystemUtil.setStreamQualityInfo(selectedWindow, player.getDevice().getName());
                } else {
                    selectedWindow.setState(PlayWindow.PlayState.PLAY_FAIL);

                    // Missing stream-server settings are reported to the user: no MAG server at
                    // all, a null address, or a stream port of 0 all show the same message.
                    LoginData loginData = LoginInfoStore.getInstance().getLoginData();
                    if (loginData != null) {
                        MAGServer magServer = loginData.getMAGServer();
                        if (magServer == null) {
                            ToastUtil.showLong(host.getActivity(), R.string.mag_is_null);
                        } else {
                            if (magServer.getMAGAddr() == null || magServer.getMAGStreamSerPort() == 0) {
                                ToastUtil.showLong(host.getActivity(), R.string.mag_is_null);
                            }
                        }
                    }
                    SystemUtil.setWindowInfo(selectedWindow, player.getDevice().getName(), errorCode, false, errorInfo);
                    selectedWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    selectedWindow.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                    //如果当前窗口正在说话，停止说话
                    releaseWindowVoice(selectedWindow);

                    // Stop events are reported only for web version above 2.81, non-visitor logins
                    // and windows with a Camera; the same condition guards every preview report in
                    // this class.
                    if (Double.valueOf(AppConfig.webVersion) > 2.81) {
                        if (!AppPreferences.getInstance().isVisitorLoginSuccess() && selectedWindow.getCamera() != null) {
                            EventReporter.report("1", "440201", "[停止预览]" + selectedWindow.getCamera().getName());
                        }
                    }

                }
                // Refreshes the toolbar overlay for the currently selected window, which may
                // differ from the window that just reported.
                toolbarController.showOverlay(true, getSelectedWindow());
            }

            @Override
            public void onStopBegin(BasePlayer player) {

            }

            @Override
            public void onStopped(BasePlayer player) {
                selectedWindow = null;
                //遍历所有窗口，找到对应窗口
                for (PlayWindow win : windowList) {
                    if (win.getContainer().getSurfaceView() == player.getSurfaceView()) {
                        selectedWindow = win;
                        break;
                    }
                }

                //如果没有找打对应的窗口或者activity不存在，就不处理
                if (selectedWindow != null && host != null && host.getActivity() != null) {

                    // Returns the window to IDLE and the empty-window look; under the new
                    // live/playback UI the add-channel icon stays hidden when the app component
                    // asks for it.
                    selectedWindow.setState(PlayWindow.PlayState.IDLE);
                    selectedWindow.getContainer().getProgressBar().setVisibility(View.GONE);
                    int state = View.VISIBLE;
                    if (LivePreviewFragment.isHandleNewLivePlaybackUI()) {
                        if (MyApplication.getInstance().getAppComponent().isAddChannelHidden()) {
                            state = View.GONE;
                        }
                    }
                    selectedWindow.getContainer().getAddChannelImageView().setVisibility(state);
                    selectedWindow.getContainer().getRefreshImageView().setVisibility(View.GONE);
                    selectedWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    selectedWindow.getContainer().getWindowInfoText().setText("");
                    selectedWindow.getContainer().setHavePlayingChannel(false);
                    Logger2.info(TAG, "onStopFinishUI done.");
                }
            }

            @Override
            public void onException(BasePlayer player) {

                selectedWindow = null;
                //遍历所有窗口，找到对应窗口
                for (PlayWindow win : windowList) {
                    if (win.getContainer().getSurfaceView() == player.getSurfaceView()) {
                        selectedWindow = win;
                        break;
                    }
                }

                //如果没有找打对应的窗口或者activity不存在，就不处理
                if (selectedWindow != null && host != null && host.getActivity() != null) {
                    // Marks the window failed with a fixed error code and shows the refresh icon
                    // so the user can retry.
                    selectedWindow.setState(PlayWindow.PlayState.PLAY_FAIL);
                    SystemUtil.setWindowInfo(selectedWindow, player.getDevice().getName(), 5302, false);

                    selectedWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    selectedWindow.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);

                }
            }

        };
        // Passes playStateListener to PlayerManager.setPlayerCallback; this call is what connects
        // the window callbacks above to the player.
        this.unregisterPlayListener();

        //所有窗口添加窗口选中监听
        for (PlayWindow window : windowList) {
            window.setItemSelectionListener(new ItemSelectionListener() {

                @Override
                public void onItemSelected(PlayWindow qwin) {
                    // Selection uses the container's window serial, which is -1 for windows beyond
                    // the first four.
                    selectWindow(qwin.getContainer().getWindowSerial());
                    if (qwin.getDevice() == null) {
                        // Without a device the loader must know the window's camera, since
                        // playWindow will ask it to load the LocalVideo.
                        localVideoLoader.setCamera(qwin.getCamera());
                    }
                    // Tapping a window always restarts it: playWindow stops a playing window
                    // before starting again.
                    playWindow(qwin, qwin.getDevice(), false);
                }

                @Override
                public void onItemDeselected(PlayWindow qwin) {
                    if (host.getLiveState() != null) {
                        host.getLiveState().release();
                    }
                }
            });
        }


        recordStateListener = new BasePlayer.BaseListener() {
            @Override
            public void onPlayerEvent(BasePlayer player) {
                // Acts only when the channel is recording and PlayerManager confirms the recording
                // was stopped for this surface; then the channel flag, the record frame and the
                // toolbar record button are reset together.
                if (player.getChannel().isRecording() && PlayerManager.getInstance().stopRecord(player.getSurfaceView())) {
                    //获取对应播放窗口
                    PlayWindow selectedWindow = null;
                    for (PlayWindow temp : windowList) {
                        if (temp.getContainer().getSurfaceView() == player.getSurfaceView()) {
                            selectedWindow = temp;
                            break;
                        }
                    }
                    if (selectedWindow == null) return;
                    if (selectedWindow.getChannel() != null) {
                        selectedWindow.getChannel().setRecording(false);
                    }
                    selectedWindow.getContainer().setRecordFrameVisible(false);
                    //更新工具栏
                    if (player.getSurfaceView() == selectedWindow.getContainer().getSurfaceView()) {
                        toolbarController.getToolbar().setItemSelected(Toolbar.ToolbarItem.RECORD, false);
                    }
                }

            }
        };
        PlayerManager.getInstance().setRecordListener(recordStateListener);
    }

    /**
     * Builds a minimal Ezviz LocalVideo from the camera when direct Ezviz preview needs a device
     * that the caller did not supply.
     */
    private LocalVideo buildLocalVideo(Camera camera, int windowIndex) {
        LocalVideo video = new LocalVideo();
        video.setWindowIndex(windowIndex);
        video.setCamearID(camera.getEzvizCameraId());
        video.setEzvizDevice(true);
        video.setName(camera.getName());
        return video;
    }

    /**
     * Chooses one of three paths: direct Ezviz preview, which never uses the loader; no device,
     * which loads a LocalVideo asynchronously and continues in playLocalVideo; or a known device,
     * which starts at once. In every path the window's channel stream type, when a channel exists,
     * overrides the stored preference.
     */
    public void playWindow(final PlayWindow window, BaseDevice localVideo, final boolean isRefresh) {
        final PlayItemContainer selectedView = window.getContainer();
        selectedView.getProgressBar().setVisibility(View.VISIBLE);
        selectedView.getAddChannelImageView().setVisibility(View.GONE);
        selectedView.getRefreshImageView().setVisibility(View.GONE);
        selectedView.getSurfaceView().setVisibility(View.INVISIBLE);

        // Static flag shared by all windows; it records whether this start is a refresh, for
        // example after a quality change.
        PlayWindow.restarting = isRefresh;

        // A playing window is stopped first so the new stream does not start over an active one.
        if (PlayWindow.PlayState.PLAYING == (window.getState())) {
            stopPlay(window);
        }

        final Camera windowCamera = window.getCamera();
        if (windowCamera != null && windowCamera.isEzvizDevice() && AppPreferences.getInstance().isEzPreviewDirect()) {
            // Assumes any supplied device is a LocalVideo on this path.
            LocalVideo lv = (LocalVideo) localVideo;
            if (lv == null) {
                lv = buildLocalVideo(windowCamera, window.getWindowIndex());
            }
            int type = AppPreferences.getInstance().getStreamType();
            if (window.getChannel() != null) {
                type = window.getChannel().getStreamType();
            }

            lv.setStreamType(type);
            playLocalVideo(window, lv, isRefresh);
        } else if (localVideo == null) {
            // The listener is replaced on every call, so only the most recent request's window
            // receives the loaded result.
            localVideoLoader.setListener(new LiveInfoLoader.LoadListener() {
                @Override
                public void onVideoLoaded(LocalVideo loadedVideo) {
                    // Fish-eye flags from the server are copied onto the window's camera before
                    // playback so the window has them.
                    if (windowCamera != null && loadedVideo != null) {
                        windowCamera.setFishEyeFlag(loadedVideo.getFishEyeFlag());
                        windowCamera.setFishEyeType(loadedVideo.getFishEyeType());
                        window.setCamera(windowCamera);//更新窗口下的camera信息
                    }
                    playLocalVideo(window, loadedVideo, isRefresh);
                }

                @Override
                public void onError() {
                    window.setState(PlayWindow.PlayState.PLAY_FAIL);
                    selectedView.getProgressBar().setVisibility(View.GONE);
                    selectedView.getAddChannelImageView().setVisibility(
                            View.GONE);
                    selectedView.getRefreshImageView().setVisibility(View.VISIBLE);
                    // Load failures end in PLAY_FAIL with the refresh icon and a fixed error code,
                    // and the add-channel icon is hidden.
                    SystemUtil.setWindowInfo(window, "", 99991, true);
                }
            });

            int streamType = 0;
            if (window.getChannel() == null) {
                streamType = AppPreferences.getInstance().getStreamType();
            } else {
                streamType = window.getChannel().getStreamType();
            }

            localVideoLoader.loadLive(streamType);
        } else {
            // The starting-live-view text is shown before playback begins; a null device name is
            // shown as an empty string.
            SystemUtil.setWindowInfoWithResource(window, localVideo.getName() != null ? localVideo.getName() : "", R.string.kStartingLiveView, false);
            if (window.getChannel() != null) {
                final int streamType = window.getChannel().getStreamType();
                ((LocalVideo) localVideo).setStreamType(streamType);
            }
            window.setDevice(localVideo);
            startStreamPlay(window, localVideo, window.getChannel(), isRefresh);
        }
    }

    /**
     * 播放请求到网络服务器的回调处理
     */
    private void playLocalVideo(PlayWindow window, LocalVideo localVideo, boolean isRefresh) {
        if (localVideo == null) {
            window.setState(PlayWindow.PlayState.PLAY_FAIL);
            window.getContainer().getProgressBar()
                    .setVisibility(View.GONE);
            window.getContainer().getAddChannelImageView().setVisibility(View.GONE);
            window.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);
            SystemUtil.setWindowInfo(window, "", 5609, true);
        } else {
            localVideo.setWindowIndex(window.getWindowIndex());
            updateDeviceList(window, localVideo);
            // The host's inited flag is set from whether the video's cascade flag equals 1.
            host.setInited(1 == localVideo
                    .getCascadeFlag());
            BaseChannel ch = new LocalChannel(localVideo.getDBId(), localVideo.getDeviceName(), 1, 1, true);
            ch.setStreamType(localVideo.getStreamType());
            window.setDevice(localVideo);
            window.setChannel(ch);
            startStreamPlay(window, localVideo, ch, isRefresh);
        }
    }

    /**
     * Keeps at most one device per window index: an entry for the same window is removed and the
     * new video appended. For example devices for windows [0, 2] updated for window 2 become [0,
     * new 2], so list order reflects update order, not window order.
     */
    private void updateDeviceList(PlayWindow window, LocalVideo localVideo) {
        if (localVideo == null || window == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getWindowIndex() == window.getWindowIndex()) {
                index = i;
                break;
            }
        }

        if (-1 != index) {
            devices.remove(index);
        }

        devices.add(localVideo);
    }

    /**
     * Clears the selected window after a drag onto the delete view. With a device it stops
     * playback and drops the device, channel and camera; without one it resets the views directly
     * to the empty state.
     */
    private void clearWindow() {
        PlayWindow selectedView = getSelectedWindow();
        BaseDevice vox = selectedView.getDevice();
        if (vox != null) {
            stopPlay(selectedView);
            for (BaseDevice dev : devices) {
                if (vox.equals(dev)) {
                    // Breaking right after the removal ends the for-each loop before its iterator
                    // advances again, which would otherwise throw ConcurrentModificationException.
                    devices.remove(dev);
                    selectedView.setDevice(null);
                    selectedView.setChannel(null);
                    selectedView.setCamera(null);
                    break;
                }
            }
        } else {
            selectedView.setState(PlayWindow.PlayState.IDLE);
            int state = View.VISIBLE;
            if (LivePreviewFragment.isHandleNewLivePlaybackUI()) {
                if (MyApplication.getInstance().getAppComponent().isAddChannelHidden()) {
                    state = View.GONE;
                }
            }
            selectedView.getContainer().getAddChannelImageView().setVisibility(state);
            selectedView.getContainer().getRefreshImageView().setVisibility(View.GONE);
            selectedView.getContainer().getProgressBar().setVisibility(View.GONE);
            selectedView.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
            selectedView.getContainer().getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
            selectedView.getContainer().getWindowInfoText().setText("");
            selectedView.getContainer().setHavePlayingChannel(false);
            selectedView.getContainer().getWindowInfoText().requestLayout();
        }
    }

    /**
     * Moves the window to REQUEST_PLAYING and shows the surface and progress bar before handing
     * off to PlayerManager. Only LocalVideo devices are started; other device types leave the
     * window in the requesting state.
     */
    private void startStreamPlay(final PlayWindow window, final BaseDevice baseDevice,
                                 final BaseChannel channel, boolean isRefresh) {
        window.setState(PlayWindow.PlayState.REQUEST_PLAYING);

        final PlayItemContainer container = window.getContainer();
        container.getProgressBar().setVisibility(View.VISIBLE);
        container.getAddChannelImageView().setVisibility(View.GONE);
        container.getRefreshImageView().setVisibility(View.GONE);
        container.getSurfaceView().setVisibility(View.VISIBLE);
        container.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
        if (Double.valueOf(AppConfig.webVersion) > 2.81) {
            if (!AppPreferences.getInstance().isVisitorLoginSuccess() && window.getCamera() != null) {
                EventReporter.report("1", "440201", "[开始预览]" + window.getCamera().getName());
            }
        }
        // A refresh shows the modifying-quality text; a fresh start closes the channel's audio
        // flag and shows the starting text.
        if (isRefresh) {
            SystemUtil.setModifyingQualityInfo(baseDevice.getName() == null ? "" : baseDevice.getName(), window);
        } else {
            if (channel != null) {
                channel.setIsAudioOpen(false);
            }
            SystemUtil.setWindowInfoWithResource(window, baseDevice.getName() == null ? "" : baseDevice.getName(), R.string.kStartingLiveView, false);
        }
        final PlayWindow win_final = window;
        if (baseDevice instanceof LocalVideo) {
            final LocalVideo localVideo = (LocalVideo) baseDevice;
            if (localVideo.isEzvizDevice()) {
                startEzvizPlay(win_final, (LocalChannel) channel, localVideo);
            } else {
                PlayerManager.getInstance().startPlay(win_final, localVideo, (LocalChannel) channel);
                // Traffic statistics for the window start only when the traffic view preference is
                // set.
                if (AppPreferences.getInstance().isTrafficViewSet()) {
                    startWindowFlow(win_final);
                }
            }
        }

    }

    /**
     * Direct Ezviz preview plays through the activity-based Ezviz player; otherwise Ezviz devices
     * use the same PlayerManager path and traffic handling as other devices.
     */
    private void startEzvizPlay(PlayWindow wnd, LocalChannel channel,
                                LocalVideo localVideo) {
        // 判断当前模式
        if (AppPreferences.getInstance().isEzPreviewDirect()) {
            PlayerManager.getInstance().startEzvizPlay(host.getActivity(), wnd);
        } else {
            PlayerManager.getInstance().startPlay(wnd, localVideo, channel);
            if (AppPreferences.getInstance().isTrafficViewSet()) {
                startWindowFlow(wnd);
            }
        }
    }

    /**
     * stop the video player and return the player to its idle state
     */
    public void stopPlay(PlayWindow selectedView) {
        // A null window is ignored. Talk and traffic statistics are released before the stop
        // request, and the window stays in REQUEST_STOPING until onStopped sets it to IDLE.
        if (selectedView != null) {
            releaseWindowVoice(selectedView);
            if (Double.valueOf(AppConfig.webVersion) > 2.81) {
                if (!AppPreferences.getInstance().isVisitorLoginSuccess() && selectedView.getCamera() != null) {
                    EventReporter.report("1", "440201", "[停止预览]" + selectedView.getCamera().getName());
                }
            }
            selectedView.setState(PlayWindow.PlayState.REQUEST_STOPING);
            // Requires setPlayCallback to have been called; there is no null check here.
            playCallback.onStopWindow(selectedView);
            selectedView.getContainer().getAddChannelImageView().setVisibility(View.GONE);
            selectedView.getContainer().getRefreshImageView().setVisibility(View.GONE);
            selectedView.getContainer().getProgressBar().setVisibility(View.VISIBLE);
            selectedView.getContainer().getSurfaceView().setVisibility(View.VISIBLE);
            selectedView.getContainer().getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
            PlayerManager.getInstance().stopPlay(selectedView.getContainer().getSurfaceView(), true);
            BaseDevice device = selectedView.getDevice();
            // Only devices of type 1 get the video-stopped text.
            if (device != null && device.getDeviceType() == 1) {
                SystemUtil.setWindowInfoWithResource(selectedView, (device.getName()), R.string.video_stop, false);
            }
            // Hands the stopped window to the host's switch controller.
            host.getSwitchController().setPlayer(selectedView);
        }
    }

    /**
     * Starts devices whose windows lie on the given page and stops the rest. For example page 1 in
     * mode 2 covers windows 4 to 7. Windows already playing or requesting are not restarted, and
     * windows already idle or stopping are not stopped again. Returns the first index of the page.
     */
    public int showPage(int page) {
        int start = page * windowGroup.getWindowMode()
                * windowGroup.getWindowMode();
        int end = (page + 1)
                * (windowGroup.getWindowMode() * windowGroup.getWindowMode())
                - 1;
        Logger2.info(TAG, " page:" + page + ",startIndex:" + start + ",endIndex:" + end);
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            BaseDevice dev = devices.get(i);
            int index = dev.getWindowIndex();
            // Each device's window index must be a valid position in windowList.
            PlayWindow playW = windowList.get(index);
            if (start <= index && index <= end) {
                if (playW.getState() != PlayWindow.PlayState.PLAYING
                        && playW.getState() != PlayWindow.PlayState.REQUEST_PLAYING) {
                    playWindow(playW, dev, false);
                }
            } else {
                if (playW.getState() != PlayWindow.PlayState.IDLE
                        && playW.getState() != PlayWindow.PlayState.REQUEST_STOPING) {
                    stopPlay(playW);
                }
            }
        }
        return start;
    }

    /**
     * Clearing the channel makes playWindow use the stored stream-type preference, and a null
     * device sends it through the loader or the direct Ezviz branch.
     */
    public void playCurrentWindow() {
        PlayWindow selectedView = getSelectedWindow();
        selectedView.setChannel(null);
        playWindow(selectedView, null, false);
    }

    /**
     * Null listeners are ignored so existing listeners are kept.
     */
    public void setPlayItemListener(PlayWindow.PlayItemListener listener) {
        if (listener != null) {
            for (PlayWindow win : windowList) {
                win.setPlayItemListener(listener);
            }
        }
    }

    public void setSelectedWindowListener(WindowGroup.CurrentSelectedListener listener) {
        if (listener != null) {
            toolbarController.getWindowGroup().setOnCurrentSelectedWindowListener(listener);
        }
    }

    /**
     * 停止所有正在播放的窗口
     */
    public void stopAllPlaying() {
        for (PlayWindow pwin : windowList) {
            if (pwin.getState() != PlayWindow.PlayState.IDLE) {
                playCallback.onStopWindow(pwin);
                if (Double.valueOf(AppConfig.webVersion) > 2.81) {
                    if (!AppPreferences.getInstance().isVisitorLoginSuccess() && pwin.getCamera() != null) {
                        EventReporter.report("1", "440201", "[停止预览]" + pwin.getCamera().getName());
                    }
                }
                PlayerManager.getInstance().stopPlay(pwin.getContainer().getSurfaceView(), true);
                if (AppPreferences.getInstance().isTrafficViewSet()) {
                    releaseWindowVoice(pwin);
                }
            }
        }
    }

    /**
     * 更新录像标志框
     */
    public void refreshRecordFrame(PlayWindow window) {
        // Requires the window to have a channel.
        window.getContainer().setRecordFrameVisible(window.getChannel().isRecording());
    }

    /**
     * 关闭所有音频
     */
    public void muteAllAudio() {
        // Only playing windows whose audio PlayerManager actually closed get their channel audio
        // flag cleared.
        for (PlayWindow win : windowList) {
            if (win.getState() == PlayWindow.PlayState.PLAYING && PlayerManager.getInstance().closeAudio(win.getContainer().getSurfaceView())) {
                win.getChannel().setIsAudioOpen(false);
            }
        }
    }

    /**
     * 关闭指定窗口的音频
     */
    public boolean closeAudio(PlayWindow window) {
        // Audio may also be closed while a stop is pending; the result is true only if
        // PlayerManager confirmed the close.
        boolean isClose = false;
        if ((window.getState() == PlayWindow.PlayState.REQUEST_STOPING || window.getState() == PlayWindow.PlayState.PLAYING)
                && PlayerManager.getInstance().closeAudio(window.getContainer().getSurfaceView())) {
            //修改音频状态
            window.getChannel().setIsAudioOpen(false);
            isClose = true;
        }
        return isClose;
    }

    /**
     * 开启指定窗口的音频
     */
    public boolean openAudio(PlayWindow window) {
        // Returns true only for a playing window whose audio PlayerManager opened; the channel
        // flag is set only then.
        boolean isOpen = true;
        if (window.getState() == PlayWindow.PlayState.PLAYING && PlayerManager.getInstance().openAudio(window.getContainer().getSurfaceView())) {
            //修改音频状态
            window.getChannel().setIsAudioOpen(true);
        } else {
            isOpen = false;
        }
        return isOpen;
    }

    @Override
    public ArrayList<PlayWindow> getWindowList() {
        return windowList;
    }

    public void setPlayCallback(PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    public void unregisterPlayListener() {
        if (playStateListener != null) {
            PlayerManager.getInstance().setPlayerCallback(playStateListener);
        }
    }

    /**
     * Applies the camera to the selected window and the loader together so the next load targets
     * it; null is ignored.
     */
    public void updateCamera(Camera camera) {
        if (camera != null) {
            getSelectedWindow().setCamera(camera);
            localVideoLoader.setCamera(camera);
        }
    }

    /**
     * Notified before a window's player is stopped by stopPlay or stopAllPlaying.
     */
    public interface PlayCallback {
        void onStopWindow(PlayWindow selectedView);
    }

    /**
     * 窗口停止或失败时：停止该窗口的对讲，清除其流量统计
     */
    private void releaseWindowVoice(PlayWindow window) {
        // A talking window is passed to the host's switchWindow before its traffic statistics are
        // cleared.
        if (window.isTalking()) {
            host.switchWindow(window);
        }
        clearWindowFlow(window);
    }

    /**
     * 视图销毁时停止流量统计
     */
    public void releaseViews() {
        // The shared flow timer is stopped before each window's statistics are cleared.
        stopFlowTimer();
        for (PlayWindow window : windowList) {
            clearWindowFlow(window);
        }
    }

    /**
     * Applies the visibility only to idle windows, and an idle window still showing its progress
     * bar keeps the add-channel icon hidden.
     */
    public void setAddChannelVisibility(int newVisibility) {
        for (PlayWindow window : windowList) {
            if (window != null && PlayWindow.PlayState.IDLE == window.getState()) {
                window.getContainer().getAddChannelImageView().setVisibility(newVisibility);
                if (window.getContainer().getProgressBar().getVisibility() == View.VISIBLE) {
                    window.getContainer().getAddChannelImageView().setVisibility(View.GONE);
                }
            }
        }
    }
}
