/*
 * Drives the single-window playback of an alarm recording. The constructor wraps each
 * PlayItemContainer child of the window group in a PlayWindow, turns the ext_chainrecord extra
 * into a Camera for the first window, and registers one listener on the shared preview
 * PlayerManager. That listener reports results back to the window found by its surface view.
 * startPlayback fills the window's channel with a time range and asks LiveInfoLoader for the
 * recording; once segments arrive, it hands them to the activity's timebar and starts the player.
 * release comes last: it stops every window and then detaches that listener.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.BasePlayer;
import com.pelnezo.ivms8700.component.play.PlayEvents;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.live.bean.BaseChannel;
import com.pelnezo.ivms8700.live.bean.LocalChannel;
import com.pelnezo.ivms8700.live.bean.LocalVideo;
import com.pelnezo.ivms8700.live.info.LiveInfoLoader;
import com.pelnezo.ivms8700.messages.bean.ChainRecord;
import com.pelnezo.ivms8700.playback.PlaybackState;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.WindowGroup;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 窗口控制器：报警录像回放只用一个窗口。读取 Intent 的 "ext_chainrecord"，按其监控点、存储位置和 GUID
 * 查询录像并从报警时间开始回放
 */
public class WindowController {
    private final MsgPlayBackActivity activity;
    private final WindowGroup windowGroup;
    /**
     * Filled once in the constructor, with one entry per child of the window group in child order;
     * index 0 is the current window.
     */
    private final ArrayList<PlayWindow> windows = new ArrayList<PlayWindow>();
    private final ChainRecord record;
    private final LiveInfoLoader loader;
    /**
     * While this is true, startPlayback does nothing, so no playback starts during a configuration
     * change.
     */
    private boolean configChanging;

    public WindowController(MsgPlayBackActivity activity, FrameLayout windowGroupLayout) {
        this.activity = activity;
        windowGroup = (WindowGroup) windowGroupLayout.findViewById(R.id.playback_window_group);
        for (int i = 0; i < windowGroup.getChildCount(); i++) {
            PlayItemContainer item = (PlayItemContainer) windowGroup.getChildAt(i);
            item.init();
            windows.add(new PlayWindow(item));
        }
        record = (ChainRecord) activity.getIntent().getSerializableExtra("ext_chainrecord");
        Camera camera = new Camera();
        // Without a record, the window keeps an empty Camera and PlaybackState.playbackTime is
        // left as it was.
        if (record != null) {
            camera.setID(record.getCameraID());
            camera.setSysCode(record.getSysCode());
            camera.setName(record.getName());
            camera.setUserCapability(record.getUserCapability());
            // 从报警时间开始回放
            PlaybackState.playbackTime = record.getStartTime();
        }
        // Needs at least one child in the window group, because the first window is
        // windows.get(0).
        getCurrentWindow().setCamera(camera);
        // The loader is bound to this camera's syscode and ID for the controller's whole life.
        loader = new LiveInfoLoader(camera.getSysCode(), camera.getID(), activity);
        PlayerManager.getPreviewInstance().setPlayerCallback(new PlayEvents.PlayListener() {
            @Override
            public void onPlayResult(boolean success, int errorCode, String errorDesc, BasePlayer player) {
                // The listener belongs to the shared preview PlayerManager, so results for players
                // whose surface is not one of these windows are dropped.
                PlayWindow window = findWindow(player);
                if (window == null) {
                    return;
                }
                window.getContainer().getProgressBar().setVisibility(View.GONE);
                // Success and failure each send their own broadcast action, and in both cases the
                // toolbar controller is then told the new state.
                if (success) {
                    window.setPlayState(PlayWindow.PlayState.PLAYING);
                    SystemUtil.setWindowInfoWithResource(window, window.getCamera().getName(), R.string.playing_back, false);
                    MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_enable"));
                } else {
                    window.setPlayState(PlayWindow.PlayState.IDLE);
                    SystemUtil.setWindowInfo(window, window.getCamera().getName(), errorCode, false);
                    MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));
                }
                WindowController.this.activity.getToolbarController().onPlayStateChanged(window);
            }

            @Override
            public void onStopped(BasePlayer player) {
                PlayWindow window = findWindow(player);
                if (window != null) {
                    window.setPlayState(PlayWindow.PlayState.IDLE);
                }
            }
        });
    }

    public void setConfigChanging(boolean configChanging) {
        this.configChanging = configChanging;
    }

    public void switchOrientation(boolean isLandscape) {
        windowGroup.setVisibility(View.VISIBLE);
    }

    public void resizeWindows() {
        windowGroup.requestLayout();
    }

    public PlayWindow getCurrentWindow() {
        return windows.get(0);
    }

    public WindowGroup getPlayWindowContainer() {
        return windowGroup;
    }

    public ArrayList<PlayWindow> getWindows() {
        return windows;
    }

    public PlayWindow findWindow(BasePlayer player) {
        for (PlayWindow window : windows) {
            if (window.getContainer().getSurfaceView() == player.getSurfaceView()) {
                return window;
            }
        }
        return null;
    }

    /** Queries the alarm's recording from time on (to the end of that day) and plays it in the window. */
    public void startPlayback(final PlayWindow window, long time, final boolean audioOpen) {
        // Returns silently when there is no window, no record, or a configuration change in
        // progress; the window state is left untouched.
        if (window == null || record == null || configChanging) {
            return;
        }
        // Reuses the window's channel if it has one; otherwise it creates a default LocalChannel.
        final BaseChannel channel = window.getChannel() != null ? window.getChannel() : new LocalChannel(1L, "1", 1, 1, true);
        final Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(time);
        // The range runs from time to 23:59:59 on the same local day. clone keeps the
        // milliseconds, so a begin of 10:15:30.250 gives an end of 23:59:59.250.
        final Calendar end = (Calendar) begin.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        channel.setPlaybackStartTime(begin);
        channel.setPlaybackEndTime(end);
        channel.setCurrentPlaybackTime(time);
        window.setChannel(channel);
        // The window shows REQUEST_PLAYING with a spinner until the loader answers or the player
        // reports.
        window.setPlayState(PlayWindow.PlayState.REQUEST_PLAYING);
        window.getContainer().getProgressBar().setVisibility(View.VISIBLE);
        SystemUtil.setWindowInfoWithResource(window, record.getName(), R.string.playing_back, false);
        // Setting a fresh listener before each query ties the answer to this call's window,
        // channel and range.
        loader.setListener(new LiveInfoLoader.LoadListener() {
            @Override
            public void onVideoLoaded(LocalVideo video) {
                // The segments come from LoginInfoStore, not from video. A null video, or a
                // missing or empty segment list, is handled as an error.
                if (video == null || LoginInfoStore.getInstance().getRecordInfo() == null
                        || LoginInfoStore.getInstance().getRecordInfo().getSegmentList() == null
                        || LoginInfoStore.getInstance().getRecordInfo().getSegmentList().isEmpty()) {
                    onError();
                    return;
                }
                // Cleared first so segments from an earlier query are not kept alongside the new
                // ones.
                channel.clearRemoteFileList();
                channel.addRemoteFileList(LoginInfoStore.getInstance().getRecordInfo().getSegmentList());
                channel.setIsAudioOpen(audioOpen);
                window.setDevice(video);
                // The timebar is given the segments and placed at begin before the player starts,
                // so the bar and the video start from the same time.
                activity.getTimebarController().setRecordSegments(channel.getRemoteFileListWithClone());
                activity.getTimebarController().setCurrentTime(begin.getTimeInMillis());
                window.getContainer().getSurfaceView().setVisibility(View.VISIBLE);
                PlayerManager.getPreviewInstance().startPlayback(window.getContainer().getSurfaceView(), video,
                        (LocalChannel) channel, begin, end, true);
            }

            @Override
            public void onError() {
                window.setPlayState(PlayWindow.PlayState.IDLE);
                window.getContainer().getProgressBar().setVisibility(View.GONE);
                // Shows the last error recorded by ErrorsManager, since onError receives no error
                // code.
                SystemUtil.setWindowInfo(window, record.getName(), ErrorsManager.getInstance().getLastError(), false);
            }
        });
        // The query uses the record's GUID and storage type, with the same begin and end later
        // passed to the player.
        loader.loadRecordPlayback(begin, end, record.getGuid(), record.getStorageType());
    }

    /** Stops the current window; reset clears its recording list and position. */
    public void stopPlayback(boolean reset) {
        stopWindow(getCurrentWindow(), reset);
    }

    public void stopAll(boolean reset) {
        for (PlayWindow window : windows) {
            stopWindow(window, reset);
        }
    }

    private void stopWindow(PlayWindow window, boolean reset) {
        // Only a non-idle window is sent to the player, so stopping an idle window again does
        // nothing on the player side.
        if (window.getPlayState() != PlayWindow.PlayState.IDLE) {
            PlayerManager.getPreviewInstance().stopPlayback(window.getContainer().getSurfaceView(), reset);
            window.setPlayState(PlayWindow.PlayState.IDLE);
            window.getContainer().getProgressBar().setVisibility(View.GONE);
        }
        // The reset runs even for an idle window, emptying its segment list and setting its
        // playback time to 0.
        if (reset && window.getChannel() != null) {
            window.getChannel().clearRemoteFileList();
            window.getChannel().setCurrentPlaybackTime(0);
        }
    }

    public void release(boolean reset) {
        // Stops all windows before detaching the listener from the shared preview PlayerManager.
        stopAll(reset);
        PlayerManager.getPreviewInstance().setPlayerCallback((PlayEvents.PlayListener) null);
    }
}
