/*
 * Runs the playback screen's window grid. initWindows wraps each child of the window group in a
 * PlayWindow. bindListeners wires touch and selection handling and registers playListener with the
 * preview PlayerManager. startPlayback asks LiveInfoLoader for recording data, and its load
 * callback hands the channel to playChannel, which starts the player. Player outcomes come back
 * through playListener; the window is found by matching surface views, and its overlays, state,
 * time bar and toolbar are updated. The constructor must set rootView before initWindows and lay
 * out the windows before bindListeners.
 */
package com.pelnezo.ivms8700.playback;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.BasePlayer;
import com.pelnezo.ivms8700.component.play.PlayEvents.PlayListener;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.live.LiveWindowManager;
import com.pelnezo.ivms8700.live.bean.BaseChannel;
import com.pelnezo.ivms8700.live.bean.BaseDevice;
import com.pelnezo.ivms8700.live.bean.CameraInfo;
import com.pelnezo.ivms8700.live.bean.LocalChannel;
import com.pelnezo.ivms8700.live.bean.LocalVideo;
import com.pelnezo.ivms8700.live.info.LiveInfoLoader;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.CalendarUtil;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.util.TimeConvert;
import com.pelnezo.ivms8700.widget.ItemSelectionListener;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowGroup;

import java.util.Calendar;
import java.util.LinkedList;

/**
 * super(false) sets up the LiveWindowManager base; the windowList, windowGroup and gridSize used
 * here belong to that base and are filled in initWindows.
 */
public class PlaybackPanel extends LiveWindowManager {
    private static final String logTag = PlaybackPanel.class.getSimpleName();
    /**
     * The owning fragment supplies the time bar, toolbar manager, camera and wake lock; most
     * player callbacks return early when it, or its activity, is null.
     */
    private PlaybackFragment playbackHost;
    private View rootView;
    /**
     * Loads recording information for the current camera; startPlayback replaces its load listener
     * on every call.
     */
    private LiveInfoLoader livePlayer;
    /**
     * Recording position from the last loaded video, or from the camera info on a load error; null
     * until one of those callbacks runs.
     */
    private String recordPos;
    /**
     * Held in a field so that the same instance is the one registered with PlayerManager's preview
     * instance.
     */
    private PlayListener playListener;

    /**
     * With a camera, the loader is bound to that camera's system code and id; without one, it
     * starts unbound until setCamera is called.
     */
    public PlaybackPanel(PlaybackFragment host, View rootView, final Camera camera) {
        super(false);
        this.playbackHost = host;
        if (camera != null) {
            String sysCode = camera.getSysCode();
            String cameraCode = camera.getID();
            livePlayer = new LiveInfoLoader(sysCode, cameraCode, this.playbackHost);
        } else
            livePlayer = new LiveInfoLoader(this.playbackHost);
        // Must be assigned before initWindows, which looks up the window group inside this view.
        this.rootView = rootView;
        initWindows();

        // Forces a single-window layout: mode 1 is set as both the current and the last window
        // mode, and syncWindowMode then copies the mode back into gridSize and lays the windows
        // out.
        this.gridSize = 1;
        if (windowGroup != null) {
            windowGroup.setWindowMode(1);
            windowGroup.setLastWindowMode(1);
            syncWindowMode();
            bindListeners();
        }
    }

    /**
     * Updates both the loader and the host, so that startPlayback (which reads
     * playbackHost.getCamera()) and the loader's request refer to the same camera.
     */
    public void setCamera(Camera cameraWarp) {
        if (livePlayer != null)
            livePlayer.setCamera(cameraWarp);
        playbackHost.setCamera(cameraWarp);
    }

    /**
     * gridSize follows the group's current mode; the base class's layoutWindows then arranges
     * windowList inside the group.
     */
    public void syncWindowMode() {
        gridSize = windowGroup.getWindowMode();
        layoutWindows(windowGroup, windowList);
    }

    /**
     * Builds one PlayWindow per child in child order and gives it serial i, so windowList.get(i)
     * has window serial i.
     */
    private void initWindows() {
        windowGroup = (WindowGroup) rootView.findViewById(R.id.playback_window_group);
        windowGroup.setAllowScorll(false);
        windowGroup.setIsCanDouble(false);
        // Cleared first so that a repeated call does not add windows a second time.
        windowList.clear();
        int windowCount = windowGroup.getChildCount();
        for (int i = 0; i < windowCount; i++) {
            PlayItemContainer itemContainer = (PlayItemContainer) windowGroup.getChildAt(i);
            itemContainer.init();
            PlayWindow playWindow = new PlayWindow(itemContainer);
            playWindow.getContainer().setVisibility(View.VISIBLE);
            windowList.add(playWindow);
            // Only the first child is drawn as selected at start.
            if (i == 0) {
                itemContainer.getWindowLayout().setViewSelected(true);
            }
            playWindow.getContainer().setWindowSerial(i);
            // No channel is playing yet; playChannel and onPlayResult set this flag to true.
            playWindow.getContainer().setHavePlayingChannel(false);
        }
        // Applies the selected colours to the base class's currently selected window.
        setItemSelected(true, getSelectedWindow());
    }

    /**
     * The group's single click and each surface's confirmed single tap both call toggleTask on the
     * host. Window selection keeps the time bar in step, and playListener reacts to player
     * results.
     */
    private void bindListeners() {
        windowGroup.setOnWindowLongClickListener(new WindowGroup.WindowLongClickListener() {

            @Override
            public void onWindowLongPress(PlayItemContainer playItemContainer) {
                if (playItemContainer.isInPlayArea()) {
                }
            }

            @Override
            public void onDrag(int viewIndex, PlayItemContainer playItemContainer, int posX, int posY) {
            }

            @Override
            public void onWindowDragged(PlayItemContainer upItem, PlayItemContainer downItem) {
            }

            @Override
            public void onWindowDragEnd() {
            }

        });

        windowGroup.setOnCurrentSelectedWindowListener(new WindowGroup.CurrentSelectedListener() {

            @Override
            public void onWindowSingleClick() {
                playbackHost.toggleTask();
            }
        });
        // Each surface gets its own GestureDetector. onSingleTapConfirmed fires only once a double
        // tap has been ruled out, so a double tap does not toggle the host task.
        for (final PlayWindow playWindow : windowList) {
            playWindow.getContainer().getSurfaceView()
                    .setGestureDetector(new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            playbackHost.toggleTask();
                            return super.onSingleTapConfirmed(e);
                        }
                    }));
        }

        windowGroup.setOnPageChangeListener(new WindowGroup.PageChangeListener() {
            @Override
            public void onPageChanged(int pageCount, int currentPage) {
            }
        });

        for (final PlayWindow playWindow : windowList) {
            // The window colours change on both select and deselect; the time bar and toolbar are
            // refreshed only when the window becomes selected.
            playWindow.setSelectListener(new PlayWindow.PlayItemListener() {
                @Override
                public void onSelectChanged(PlayWindow playWindow, boolean isSelected) {
                    setItemSelected(isSelected, playWindow);

                    if (isSelected) {
                        // For a window that is not idle, the time bar shows a clone of the
                        // channel's segment list, using the cascade setter when the host is in
                        // cascade mode.
                        if (playWindow.getPlayState() != PlayWindow.PlayState.IDLE) {
                            BaseChannel localChannel = playWindow.getChannel();
                            if (localChannel == null) {
                                return;
                            }
                            LinkedList<RecordSegment> segmentList = localChannel
                                    .getRemoteFileListWithClone();
                            if (playbackHost.isCascade()) {
                                playbackHost.getTimeBar().setCascadeSegments(segmentList);
                            } else {
                                playbackHost.getTimeBar().setSegments(segmentList);
                            }
                            long time = localChannel.getCurrentPlaybackTime();
                            // A current time of 0 means the channel has not played yet. For
                            // example, a channel that never started reports 0, so the time bar is
                            // placed at the start of CalendarUtil's selected range, the same
                            // default startPlayback uses.
                            if (0l == time) {
                                time = CalendarUtil.getSelectedRange()[0].getTimeInMillis();
                            }
                            playbackHost.getTimeBar().setPlaybackTime(time);

                        } else {
                            // An idle window has nothing to show, so the time bar is emptied.
                            playbackHost.getTimeBar().clear();
                        }
                        // The toolbar is rebound to the newly selected window whether or not it is
                        // playing.
                        playbackHost.getToolbarManager().bindWindow(playWindow);
                    }
                }
            });

            playWindow.setActionListener(new ItemSelectionListener() {
                @Override
                public void onItemSelected(PlayWindow playWindow) {
                    // Restarts at the channel's current time with its audio setting; getChannel is
                    // dereferenced without a check, so the window needs a channel here.
                    long time = playWindow.getChannel().getCurrentPlaybackTime();
                    startPlayback(playWindow, time,
                            playWindow.getChannel().isAudioOpen());
                }

                @Override
                public void onItemDeselected(PlayWindow playWindow) {
                    // Selects the window by its serial, which initWindows set to its index, and
                    // closes the host's popup menu if one is open.
                    int selectedSerial = playWindow.getContainer().getWindowSerial();
                    selectWindow(selectedSerial);
                    if (playbackHost.getPopupMenu() != null) {
                        playbackHost.getPopupMenu().dismiss();
                    }
                    if (MyApplication.getInstance().getAppComponent().isAssistantEnabled()) {
                    }
                }
            });
        }
        // Each callback maps the player back to a window by surface view. Callbacks for players
        // whose surface is not in this panel's windows are dropped, as are those that arrive when
        // the host has no activity.
        playListener = new PlayListener() {
            @Override
            public void onPlayResult(boolean isPlaySuccess, int errorCode, String notice, BasePlayer player) {
                PlayWindow playWindow = findItemByPlayer(player);
                if (playWindow == null) {
                    return;
                }
                if (playbackHost == null) {
                    return;
                }
                if (playbackHost.getActivity() == null) {
                    return;
                }

                // These steps run on both success and failure: the spinner and add icon are
                // hidden, the window is marked as having a playing channel, and the speed goes
                // back to 1x.
                playWindow.getContainer().getProgressBar().setVisibility(View.GONE);
                playWindow.getContainer().getAddChannelImageView().setVisibility(View.GONE);
                playWindow.getContainer().setHavePlayingChannel(true);
                playWindow.setPlaybackSpeed(PlayWindow.PlaybackSpeed.ONE);
                BaseChannel localChannel = playWindow.getChannel();
                if (isPlaySuccess) {
                    if (playbackHost != null) {
                        playbackHost.onPlaybackStarted();
                        playbackHost.refreshControls();
                    }
                    // ## 回放成功
                    playWindow.setPlayState(PlayWindow.PlayState.PLAYING);
                    playWindow.getContainer().getRefreshImageView().setVisibility(View.GONE);
                    // The info line shows the device name with the playing-back text.
                    SystemUtil.setWindowInfoWithResource(playWindow, player.getDevice()
                            .getName(), R.string.playing_back, false);
                } else {
                    // ## 回放失败
                    playWindow.setPlayState(PlayWindow.PlayState.PLAY_FAIL);
                    // On failure the surface is hidden and the refresh icon shown, and
                    // setWindowInfo shows the device name with the player's error code.
                    playWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    playWindow.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                    SystemUtil.setWindowInfo(playWindow, player.getDevice()
                            .getName(), errorCode, false, null);

                    // The event is reported only when AppConfig.webVersion parses above 2.81 and
                    // the app is not in local mode; for example "2.9" reports and "2.81" does not.
                    // Double.valueOf throws NumberFormatException on a non-numeric string. The
                    // same guard appears before every report in this class.
                    if (Double.valueOf(AppConfig.webVersion) > 2.81
                            && !MyApplication.getInstance().getAppComponent().isLocalMode())
                        EventReporter.report("1",
                                "440202",
                                "[" + "停止回放" + "]" + player.getDevice()
                                        .getName());
                    // The playback_toolbar_unable broadcast is also sent from onStopped,
                    // onFinished and onException.
                    MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));
                    // When the player asks for a reset, the channel's time and segment list are
                    // cleared. The next start then begins at the range start, and onVideoLoaded
                    // refills the empty list from LoginInfoStore.
                    if (player.needResetOnFail()) {
                        playWindow.getChannel().setCurrentPlaybackTime(0);
                        playWindow.getChannel().clearRemoteFileList();
                        playWindow.setPlaybackSpeed(PlayWindow.PlaybackSpeed.ONE);
                    }
                }
                // 当prepare完成时，校准时间轴
                if (player.getSurfaceView() == getSelectedWindow().getContainer()
                        .getSurfaceView()) {
                    LinkedList<RecordSegment> segmentList = localChannel
                            .getRemoteFileListWithClone();
                    if (playbackHost.isCascade()) {
                        playbackHost.getTimeBar().setCascadeSegments(segmentList);
                    } else {
                        playbackHost.getTimeBar().setSegments(segmentList);
                    }
                    playbackHost.getToolbarManager()
                            .bindWindow(playWindow);
                }
            }

            @Override
            public void onStopped(BasePlayer player) {
                // Checked before the lookup and host guards, so the wake lock is released once no
                // window plays, even when the stopped player belongs to no window of this panel.
                if (!isAnyPlaying()) {
                    // 所有窗口都已停止回放
                    playbackHost.releaseWakeLock();
                }
                PlayWindow playWindow = findItemByPlayer(player);
                if (playWindow == null) {
                    return;
                }
                if (playbackHost == null) {
                    return;
                }
                if (playbackHost.getActivity() == null) {
                    return;
                }
                MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));
                // 停止成功后，校准时间轴
                if (player.getSurfaceView() == getSelectedWindow().getContainer()
                        .getSurfaceView()) {
                    // For the selected window, the time bar is cleared, the toolbar rebound and
                    // its play controls reset.
                    playbackHost.getTimeBar().clear();
                    playbackHost.getToolbarManager().bindWindow(playWindow);
                    playbackHost.getToolbarManager().getPlayControls().reset();
                }
                // While the host is switching, the flag is consumed and the method returns before
                // the idle reset below. The window keeps its state and surface, and only one stop
                // is skipped per flag.
                if (playbackHost.isSwitching()) {
                    playbackHost.setSwitching(false);
                    return;
                }
                // Otherwise the window returns to idle: speed, playing flag, overlays, info text
                // and record frame are all reset.
                playWindow.setPlayState(PlayWindow.PlayState.IDLE);
                playWindow.setPlaybackSpeed(PlayWindow.PlaybackSpeed.ONE);
                playWindow.getContainer().setHavePlayingChannel(false);
                // 将显示播放画面的surfaceview不可见
                playWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                playWindow.getContainer().getRefreshImageView().setVisibility(View.GONE);
                playWindow.getContainer().getProgressBar().setVisibility(View.GONE);
                playWindow.getContainer().getWindowInfoText().setText("");
                playWindow.getContainer().setRecordFrameVisible(false);
            }

            @Override
            public void onStateChanged(BasePlayer player) {
            }

            @Override
            public void onFinished(BasePlayer player) {
                // The window's play state is left unchanged here; only the info text changes, to
                // the finished message, and the toolbar is reset for the selected window.
                PlayWindow playWindow = findItemByPlayer(player);
                if (playWindow == null) {
                    return;
                }
                if (playbackHost == null) {
                    return;
                }
                if (playbackHost.getActivity() == null) {
                    return;
                }
                SystemUtil.setWindowInfoWithResource(playWindow, player.getDevice()
                        .getName(), R.string.kPlaybackFinished, false);
                MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));
                if (player.getSurfaceView() == getSelectedWindow().getContainer()
                        .getSurfaceView()) {
                    playbackHost.getToolbarManager()
                            .bindWindow(playWindow);
                    playbackHost.getToolbarManager()
                            .getPlayControls()
                            .reset();
                }

            }

            @Override
            public void onException(BasePlayer player) {
                // The player is stopped here before the window is marked PLAY_FAIL, and
                // setWindowInfo receives the fixed code 5301 instead of a code from the player.
                PlayWindow playWindow = findItemByPlayer(player);
                if (playWindow == null) {
                    return;
                }
                if (playbackHost == null) {
                    return;
                }
                if (playbackHost.getActivity() == null) {
                    return;
                }
                player.stopPlay();
                playWindow.setPlayState(PlayWindow.PlayState.PLAY_FAIL);
                playWindow.setPlaybackSpeed(PlayWindow.PlaybackSpeed.ONE);
                // 将显示播放画面的surfaceview不可见
                playWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                playWindow.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                SystemUtil.setWindowInfo(playWindow, player.getDevice()
                        .getName(), 5301, false, null);

                MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));

                if (player.getSurfaceView() == getSelectedWindow().getContainer()
                        .getSurfaceView()) {
                    playbackHost.getToolbarManager()
                            .bindWindow(playWindow);
                    playbackHost.getToolbarManager()
                            .getPlayControls()
                            .reset();
                }
            }

        };

        PlayerManager.getPreviewInstance().addPlayListener(playListener);
    }

    /**
     * Black when checked; otherwise the common background colour from resources.
     */
    public void setWindowBackground(boolean isChecked) {

        if (isChecked) {
            windowGroup.setBackgroundColor(Color.BLACK);
        } else {
            windowGroup.setBackgroundColor(playbackHost.getResources()
                    .getColor(R.color.bg_common_color));
        }
    }

    /**
     * Compares surface views by identity across windowList and returns the first match, or null
     * when no window holds this player's surface.
     */
    public PlayWindow findItemByPlayer(BasePlayer player) {
        for (PlayWindow window : windowList) {
            if (window.getContainer().getSurfaceView() == player.getSurfaceView()) {
                return window;
            }
        }
        return null;
    }


    /**
     * Looks up four colours on every call: the selected pair for the surface background and info
     * text when enable is true, otherwise the unselected pair.
     */
    public void setItemSelected(boolean enable, PlayWindow window) {
        int white = playbackHost.getResources().getColor(
                R.color.window_selected_bg);
        int whiteTransparent = playbackHost.getResources().getColor(
                R.color.window_tv_selected_bg);
        int gray = playbackHost.getResources().getColor(
                R.color.window_unselected_bg);
        int grayTv = playbackHost.getResources().getColor(
                R.color.window_tv_bg);
        if (enable) {
            window.getContainer().getWindowSurfaceViewBG()
                    .setBackgroundColor(white);
            window.getContainer().getWindowInfoText()
                    .setBackgroundColor(whiteTransparent);
        } else {
            window.getContainer().getWindowSurfaceViewBG()
                    .setBackgroundColor(gray);
            window.getContainer().getWindowInfoText()
                    .setBackgroundColor(grayTv);
        }

    }

    /**
     * 若当前回放被启动则回放第一通道否则停止所有回放
     */
    public void setPlaybackActive(boolean state) {
        // true starts the first window from the range start; false stops every non-idle window
        // without clearing its channel data.
        if (state) {
            playFirstWindow();
        } else {
            stopAllWindows(false);
        }
    }

    public void playFirstWindow() {
        // Assumes at least one window exists. Audio stays closed when the window has no channel
        // yet. Time 0 starts at the selected range's beginning.
        PlayWindow window = windowList.get(0);
        startPlayback(window, 0, window.getChannel() != null && window.getChannel().isAudioOpen());
    }

    /**
     * Resolves the start time, stores the time range on the channel, then either prompts for a
     * camera or shows loading and asks the loader for the recording. The loader's callback
     * continues to playChannel, whose result arrives in playListener.
     */
    public void startPlayback(final PlayWindow playWindow, long time, final boolean audioOpen) {
        if (playWindow != null) {
            // Only the start of the selected range is used as a value in this method.
            long startTime = CalendarUtil.getSelectedRange()[0].getTimeInMillis();
            CalendarUtil.getSelectedRange()[1].getTimeInMillis();
            BaseChannel localChannel = playWindow.getChannel();
            if (localChannel == null) {
                // A window with no channel gets a new LocalChannel built from fixed arguments;
                // playChannel starts a player only for LocalChannel instances.
                localChannel = new LocalChannel(1L, "1", 1, 1, true);
            }
            playWindow.setPlaybackSpeed(PlayWindow.PlaybackSpeed.ONE);
            // A time of 0 means start of range; playFirstWindow passes 0, so begin equals
            // CalendarUtil's selected range start.
            if (0l == time) {
                time = startTime;
            }

            // The end is derived from the start by TimeConvert.getEndTime. Both ends are written
            // to the channel, and the current time is set to the start.
            long localStoptime = TimeConvert.getEndTime(time);

            Logger2.info(logTag, "startUnitPlayback,endTime=" + localStoptime);

            Calendar begin = Calendar.getInstance();
            begin.setTimeInMillis(time);
            final Calendar end2 = Calendar.getInstance();
            end2.setTimeInMillis(localStoptime);
            localChannel.setPlaybackStartTime(begin);
            localChannel.setPlaybackEndTime(end2);
            localChannel.setCurrentPlaybackTime(time);
            // Assigned back so that a newly created channel stays attached to the window.
            playWindow.setChannel(localChannel);
            PlayItemContainer windowView = playWindow.getContainer();
            Camera reference = playbackHost.getCamera();
            String notice = null;
            // The notice text is set only when the fragment's record-result flag is on; it is
            // shown with the error in the null-video and onError paths.
            if (PlaybackFragment.isRecordResultFlag()) {
                notice = MyApplication.getInstance().getResources()
                        .getString(R.string.choose_camera_to_playback);
            }
            // With no camera, no load is requested and the play state is not changed; the window
            // shows the add icon and the choose-camera prompt.
            if (reference == null) {
                windowView.getProgressBar().setVisibility(View.GONE);
                windowView.getAddChannelImageView().setVisibility(View.VISIBLE);
                windowView.getRefreshImageView().setVisibility(View.GONE);

                SystemUtil.setWindowInfoWithResource(playWindow, "", R.string.choose_camera_to_playback, false);
            } else {
                // REQUEST_PLAYING with a spinner marks the window as loading until the listener
                // below runs.
                playWindow.setPlayState(PlayWindow.PlayState.REQUEST_PLAYING);
                windowView.getProgressBar().setVisibility(View.VISIBLE);
                windowView.getAddChannelImageView().setVisibility(View.GONE);
                windowView.getRefreshImageView().setVisibility(View.GONE);
                SystemUtil.setWindowInfoWithResource(playWindow,
                        (reference.getName() == null) ? "" : reference.getName(),
                        R.string.kStartingPlayback, false);
                livePlayer.loadPlayback(begin, end2);
                final String localNotice = notice;

                livePlayer
                        .setListener(new LiveInfoLoader.LoadListener() {
                            @Override
                            public void onVideoLoaded(LocalVideo video) {
                                playWindow.getContainer().getProgressBar().setVisibility(
                                        View.GONE);
                                // The icon depends on whether the window already holds a video
                                // from an earlier setDevice: the add icon without one, the refresh
                                // icon with one.
                                playWindow
                                        .getContainer()
                                        .getAddChannelImageView()
                                        .setVisibility(
                                                (playWindow.getVideo() == null) ? View.VISIBLE
                                                        : View.GONE);
                                playWindow
                                        .getContainer()
                                        .getRefreshImageView()
                                        .setVisibility(
                                                (playWindow.getVideo() == null) ? View.GONE
                                                        : View.VISIBLE);
                                // A null video shows error 5609 with the notice, under the
                                // previous video's name if there was one.
                                if (video == null) {
                                    if (Double.valueOf(AppConfig.webVersion) > 2.81 && !MyApplication.getInstance().getAppComponent().isLocalMode() && playWindow.getVideo() != null)
                                        EventReporter.report("1",
                                                "440202", "[" + "停止回放" + "]" + playWindow.getVideo().getName());
                                    SystemUtil.setWindowInfo(playWindow,
                                            (playWindow.getVideo() == null) ? "" : playWindow.getVideo()
                                                    .getName(), 5609, false, localNotice);
                                } else {
                                    // The loaded video becomes the window's device, and its
                                    // recording position is stored for getRecordPos.
                                    recordPos = video.getRecordPos();
                                    playWindow.setDevice(video);
                                    BaseChannel localChannel = playWindow
                                            .getChannel();
                                    // Playback starts only when LoginInfoStore holds a non-empty
                                    // segment list and the window has a channel; otherwise error
                                    // 5300 is shown.
                                    if (LoginInfoStore.getInstance().getRecordInfo() != null
                                            && LoginInfoStore.getInstance().getRecordInfo().getSegmentList() != null
                                            && LoginInfoStore
                                            .getInstance()
                                            .getRecordInfo()
                                            .getSegmentList()
                                            .size() > 0
                                            && localChannel != null) {
                                        // Segments are copied onto the channel only when its own
                                        // list is empty, so a channel keeps segments it already
                                        // holds.
                                        if (localChannel.getRemoteFileListWithClone() == null
                                                || localChannel.getRemoteFileListWithClone().size() <= 0) {
                                            localChannel.addRemoteFileList(LoginInfoStore.getInstance()
                                                    .getRecordInfo().getSegmentList());
                                        }
                                        localChannel.setIsAudioOpen(audioOpen);

                                        // A cascade flag of 1 puts both the host and the time bar
                                        // into cascade mode.
                                        boolean isCu = (1 == video.getCascadeFlag());
                                        playbackHost.setCascade(isCu);
                                        playbackHost.getTimeBar().setCascade(isCu);
                                        if (isCu) {
                                            // The play range widens to cover all segments. In this
                                            // loop, the local named startTime holds a segment's
                                            // end and endTime holds its begin. With segments
                                            // 10:00–10:30 and 09:00–09:15, bTime ends at 09:00 and
                                            // eTime at 10:30.
                                            LinkedList<RecordSegment> segmentList = localChannel.getRemoteFileListWithClone();
                                            // 取所有录像段的起止时间的最大值、最小值
                                            long eTime = 0l;
                                            long bTime = 0l;
                                            // When the clone is null or empty, playChannel is not
                                            // called and the window stays in REQUEST_PLAYING with
                                            // its spinner already hidden.
                                            if (segmentList != null && segmentList.size() > 0) {
                                                bTime = TimeConvert.parseTime(segmentList.get(0).getBeginTime());
                                                for (RecordSegment recordSegment : segmentList) {
                                                    long startTime = TimeConvert.parseTime(recordSegment.getEndTime());
                                                    long endTime = TimeConvert.parseTime(recordSegment.getBeginTime());
                                                    if (startTime > eTime) {
                                                        eTime = startTime;
                                                    }
                                                    if (endTime < bTime) {
                                                        bTime = endTime;
                                                    }
                                                }
                                                Calendar begin = Calendar.getInstance();
                                                begin.setTimeInMillis(bTime);
                                                localChannel.setPlaybackStartTime(begin);
                                                Calendar end = Calendar.getInstance();
                                                end.setTimeInMillis(eTime);
                                                localChannel.setPlaybackEndTime(end);
                                                playChannel(playWindow, video, localChannel, bTime, eTime, true);
                                            }
                                        } else {
                                            // Outside cascade mode, playback uses the range stored
                                            // on the channel at the top of startPlayback.
                                            playChannel(playWindow, video, localChannel, localChannel.getPlaybackStartTime().getTimeInMillis(), localChannel.getPlaybackEndTime().getTimeInMillis(), true);
                                        }
                                    } else {
                                        SystemUtil.setWindowInfo(playWindow,
                                                ((playWindow.getVideo() == null) ? "" : playWindow.getVideo().getName()),
                                                5300, false, null);

                                        if (Double.valueOf(AppConfig.webVersion) > 2.81 && !MyApplication.getInstance().getAppComponent().isLocalMode() && playWindow.getVideo() != null)
                                            EventReporter.report("1",
                                                    "440202", "[" + "停止回放" + "]" + playWindow.getVideo().getName());
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                                // The record position falls back to the loader's camera info.
                                // Without a video, the last error is shown with the notice and the
                                // add icon; with a video, a stop is reported and the last error is
                                // shown under the video's name.
                                CameraInfo cameraInfo = livePlayer.getCameraInfo();
                                if (cameraInfo != null) {
                                    recordPos = cameraInfo.getRecordPos();
                                }
                                playWindow.getContainer().getProgressBar().setVisibility(
                                        View.GONE);
                                playWindow.getContainer().getAddChannelImageView()
                                        .setVisibility(View.GONE);
                                playWindow.getContainer().getRefreshImageView()
                                        .setVisibility(View.VISIBLE);
                                if (playWindow.getVideo() == null) {
                                    SystemUtil.setWindowInfo(playWindow, "",
                                            ErrorsManager.getInstance().getLastError(), false, localNotice);
                                    playWindow.getContainer().getAddChannelImageView()
                                            .setVisibility(View.VISIBLE);
                                    playWindow.getContainer().getRefreshImageView()
                                            .setVisibility(View.GONE);
                                } else {
                                    if (Double.valueOf(AppConfig.webVersion) > 2.81 && !MyApplication.getInstance().getAppComponent().isLocalMode())
                                        EventReporter.report("1",
                                                "440202", "[" + "停止回放" + "]" + playWindow.getVideo().getName());
                                    SystemUtil.setWindowInfo(playWindow,
                                            playWindow.getVideo().getName(),
                                            ErrorsManager.getInstance().getLastError(), false);
                                }
                            }
                        });
                // The start event is reported as soon as the listener is installed, before the
                // load outcome is known.
                if (Double.valueOf(AppConfig.webVersion) > 2.81 && !MyApplication.getInstance().getAppComponent().isLocalMode())
                    EventReporter.report(
                            "1",
                            "440202",
                            "[" + "开始回放" + "]"
                                    + reference.getName());
            }
        }
    }


    /** PlaybackFragment tells of a configuration change; nothing of the panel depends on it. */
    public void setConfigurationChanging(boolean configurationChanging) {
    }

    /**
     * Null until a video load or load error has supplied a value.
     */
    public String getRecordPos() {
        return recordPos;
    }

    /**
     * Puts the window into the loading state, shows the surface and binds the toolbar, then starts
     * playback on PlayerManager's preview instance only for a LocalChannel. The outcome arrives in
     * playListener.onPlayResult.
     */
    public void playChannel(final PlayWindow playWindow, BaseDevice device,
                            BaseChannel channel, long beginTime, long endTime, boolean needSelect) {

        playWindow.setPlayState(PlayWindow.PlayState.REQUEST_PLAYING);
        playWindow.getContainer().setHavePlayingChannel(true);
        PlayItemContainer windowView = playWindow.getContainer();
        windowView.getProgressBar().setVisibility(View.VISIBLE);
        windowView.getAddChannelImageView().setVisibility(View.GONE);
        windowView.getRefreshImageView().setVisibility(View.GONE);
        windowView.getSurfaceView().setVisibility(View.VISIBLE);
        // Sets the surface holder's pixel format to transparent before the player draws into it.
        windowView.getSurfaceView().getHolder()
                .setFormat(PixelFormat.TRANSPARENT);
        playbackHost.getToolbarManager().setPlayWindow(playWindow);
        SystemUtil.setWindowInfoWithResource(playWindow, (device == null) ? "" : device.getName(),
                R.string.kStartingPlayback, false);
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(beginTime);
        Calendar end2 = Calendar.getInstance();
        end2.setTimeInMillis(endTime);
        if (channel instanceof LocalChannel) {
            PlayerManager.getPreviewInstance().startPlayback(windowView.getSurfaceView(),
                    device, (LocalChannel) channel, begin, end2, needSelect);
        }
    }

    /**
     * Stops only non-idle windows through stopWindow, passing the flag on as isInit, then clears
     * the loader's playback video.
     */
    public void stopAllWindows(boolean isInil) {
        for (PlayWindow window : windowList) {
            if (window.getPlayState() != PlayWindow.PlayState.IDLE) {
                stopWindow(window, isInil);
            }
        }
        if (livePlayer != null) {
            livePlayer.setPlaybackVideo((LocalVideo) null);
        }
    }

    /**
     * Unlike stopAllWindows, this only reports and stops the players; it does not touch window
     * state or overlays directly, which is left to the onStopped callback.
     */
    public void stopAllPlayers(boolean removeFromFind) {
        for (PlayWindow localPlayWindow : windowList) {
            if (localPlayWindow.getPlayState() != PlayWindow.PlayState.IDLE) {
                if (Double.valueOf(AppConfig.webVersion) > 2.81 && !MyApplication.getInstance().getAppComponent().isLocalMode() && localPlayWindow.getVideo() != null)
                    EventReporter.report("1",
                            "440202", "[" + "停止回放" + "]" + localPlayWindow.getVideo().getName());
                PlayerManager
                        .getPreviewInstance()
                        .stopPlayback(localPlayWindow.getContainer().getSurfaceView(),
                                removeFromFind);
            }
        }
        if (livePlayer != null) {
            livePlayer.setPlaybackVideo((LocalVideo) null);
        }
    }

    private void stopWindow(PlayWindow window, boolean isInit) {
        // Enlarge mode is left first, while the surface's player is still running.
        if (playbackHost.getToolbarManager().getToolbar().isItemSelected(Toolbar.ToolbarItem.ENLARGE)) {
            playbackHost.getToolbarManager()
                    .getEnlargeController().exitEnlargeMode(window.getContainer().getSurfaceView());
        }
        if (Double.valueOf(AppConfig.webVersion) > 2.81 && !MyApplication.getInstance().getAppComponent().isLocalMode() && window.getVideo() != null)
            EventReporter.report("1", "440202", "[" + "停止回放" + "]" + window.getVideo().getName());
        PlayerManager.getPreviewInstance().stopPlayback(window.getContainer().getSurfaceView(),
                isInit);
        // With isInit, the channel's segments and time are also cleared, so the next start begins
        // at the range start and segments are reloaded.
        if (isInit && window.getChannel() != null) {
            window.getChannel().clearRemoteFileList();
            window.getChannel().setCurrentPlaybackTime(0);
            window.setPlaybackSpeed(PlayWindow.PlaybackSpeed.ONE);
        }
        // The window is set to IDLE here and shows the refresh icon, without waiting for
        // onStopped.
        window.setPlayState(PlayWindow.PlayState.IDLE);
        window.getContainer().getProgressBar().setVisibility(View.GONE);
        window.getContainer().getAddChannelImageView().setVisibility(View.GONE);
        window.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);
    }

    /**
     * Walks the host's window group controller list rather than this panel's windowList, and
     * pauses or resumes only windows in PLAYING state, by surface view.
     */
    public void setAllPaused(boolean isPaused) {
        for (PlayWindow playWindow : playbackHost.getWindowGroupController().getWindowList()) {
            if (playWindow.getPlayState() == PlayWindow.PlayState.PLAYING) {
                if (isPaused) {
                    PlayerManager.getPreviewInstance().pause(playWindow.getContainer()
                            .getSurfaceView());
                } else {
                    PlayerManager.getPreviewInstance().resume(playWindow.getContainer()
                            .getSurfaceView());
                }
            }
        }
    }
}
