/*
 * Base of one playback on one SurfaceView. player stays null until a subclass creates it; until
 * then, operations that forward to it fail with 5607 and getPlayedTime returns 0. Operations
 * return false on failure and leave the error code in ErrorsManager, either from report or from
 * the component via check. The component's callbacks become one of four event codes, are posted to
 * the handler, and are dispatched there to at most one listener each.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Handler;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.component.FrameData;
import com.pelnezo.ivms8700.component.PlayerControl;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.event.EventSource;
import com.pelnezo.ivms8700.component.media.MediaFileSaver;
import com.pelnezo.ivms8700.live.bean.BaseChannel;
import com.pelnezo.ivms8700.live.bean.BaseDevice;
import com.pelnezo.ivms8700.util.FileNameUtil;
import com.pelnezo.ivms8700.widget.ZoomRect;

import java.util.Calendar;

/**
 * 播放器：一个SurfaceView上的一次播放（预览、回放或云设备），由子类创建播放组件player来实际取流解码。
 * 抓图、录像、声音、暂停、倍速、电子放大都交给播放组件；组件的回调经handler转到界面线程再通知监听者。
 */
public abstract class BasePlayer {

    /** 播放结束或录像异常停止 */
    public interface BaseListener {
        void onPlayerEvent(BasePlayer player);
    }

    /** 回放进度（当前回放时间见getPlayParams().getCurrentPlaybackTime()） */
    public interface BaseCallback {
        void onProgress(BasePlayer player);
    }

    /** 录像异常停止 */
    public interface RecordCallback {
        void onRecord(BasePlayer player);
    }

    /** 回放异常 */
    public interface ErrorCallback {
        void onError(BasePlayer player);
    }

    /**
     * Event codes posted by the component callbacks below and switched on in dispatch.
     */
    private static final int EVENT_END = 0, EVENT_RECORD = 1, EVENT_PROGRESS = 2, EVENT_ERROR = 3;

    /** 播放组件 */
    protected PlayerControl player = null;
    protected BaseDevice device;
    protected BaseChannel channel;
    protected final Calendar startTime = Calendar.getInstance();
    protected final Calendar endTime = Calendar.getInstance();
    protected boolean stopOnEnd = false;

    /** 组件回调：播放到结尾、录像异常、播放时间、回放异常 */
    protected final PlayerControl.ReadyCallback readyCallback = new PlayerControl.ReadyCallback() {
        @Override
        public void onReady() {
            // End of playback goes only to the main listener; with none set, the event is dropped.
            post(EVENT_END);
        }
    };
    protected final EventSource.ErrorListener errorCallback = new EventSource.ErrorListener() {
        @Override
        public void onError(int errorCode) {
            // Cleared at once on the callback's thread, so isRecording is already false when the
            // posted event reaches a listener.
            recording = false;
            ErrorsManager.getInstance().setLastError(errorCode);
            post(EVENT_RECORD);
        }
    };
    protected final PlayerControl.TimeCallback timeCallback = new PlayerControl.TimeCallback() {
        @Override
        public void onTime(long time) {
            if (channel != null) {
                // The time is stored before the event is posted, so onProgress listeners read the
                // new time through getPlayParams; with no channel, only the event is sent.
                channel.setCurrentPlaybackTime(time);
            }
            post(EVENT_PROGRESS);
        }
    };
    protected final PlayerControl.StopCallback stopCallback = new PlayerControl.StopCallback() {
        @Override
        public void onStop() {
            post(EVENT_ERROR);
        }
    };

    private final SurfaceView surfaceView;
    private final Handler handler;
    private BaseListener listener;
    private RecordCallback recordListener;
    private BaseCallback captureListener;
    private ErrorCallback errorListener;
    /**
     * volatile, so that a value written on one thread, for example during a blocking
     * startPlayback, is seen by another.
     */
    private volatile boolean started, starting, stopping, soundOn, recording, paused, capturing;

    public BasePlayer(SurfaceView surfaceView, BaseDevice device, BaseChannel channel, Handler handler) {
        this.surfaceView = surfaceView;
        this.device = device;
        this.channel = channel;
        this.handler = handler;
    }

    /**
     * 开启播放（在会话线程上调用，可阻塞）
     */
    public boolean startPlayback() {
        // isStarting is true for the whole blocking startPlay call; started then takes its result.
        starting = true;
        started = startPlay();
        starting = false;
        return started;
    }

    public void stopPlayback() {
        // stopPlay marks stopping, so isPlaying is false during the stop; afterwards both started
        // and stopping are cleared.
        stopPlay();
        started = false;
        stopping = false;
    }

    /**
     * 子类开启播放；基类只检查播放画面
     */
    public boolean startPlay() {
        // Only a missing surface is checked here, and that case stores 5606.
        if (surfaceView == null) {
            report(5606);
            return false;
        }
        return true;
    }

    public void stopPlay() {
        stopping = true;
    }

    /** 停止前准备 */
    public void prepareStop() {
        // Makes isPlaying false at once; stopPlayback clears the flag again at its end.
        stopping = true;
    }

    /** 关闭声音和录像 */
    protected void releaseResources() {
        // Undoes only what the flags show as on; both calls report 5607 instead when there is no
        // player.
        if (soundOn) {
            closeSound();
        }
        if (recording) {
            stopRecord();
        }
    }

    public abstract boolean onExtendedEvent(boolean stop, int command, int speed, boolean preset);

    public abstract boolean onSeekRequest(int command, int speed, boolean preset);

    public boolean capture() {
        if (player == null) {
            report(5607);
            return false;
        }
        // The finally block clears capturing on every return path, including an exception from the
        // component or a saver.
        capturing = true;
        try {
            FrameData frame = player.getPlayInfo();
            if (frame == null) {
                // A null frame stores the component's own error code.
                report(player.getErrorCode());
                return false;
            }
            // With no device, the name is built from an empty string; the same name feeds both the
            // picture path and the thumbnail path.
            String name = FileNameUtil.getBaseName(device == null ? "" : device.getName());
            String picture = FileNameUtil.getPicturePath(name, true);
            // A null path or a failed save returns false without storing a new code, so
            // ErrorsManager keeps the previous one.
            if (picture == null || !MediaFileSaver.getInstance().saveRawStream(frame, picture)) {
                return false;
            }
            // The thumbnail is written only after the picture is saved, and its own result does
            // not change the return value.
            MediaFileSaver.getInstance().saveYuvSnapshot(frame, FileNameUtil.getThumbPath(name, true));
            return true;
        } finally {
            capturing = false;
        }
    }

    public boolean startRecord() {
        // A recording already running is refused with the same 5607 as a missing player.
        if (player == null || recording) {
            report(5607);
            return false;
        }
        String name = FileNameUtil.getBaseName(device == null ? "" : device.getName());
        if (!player.startRecord(FileNameUtil.getRecordPath(name, true), "")) {
            report(player.getErrorCode());
            return false;
        }
        // The flag is set only after the component accepts the file; the thumbnail comes from the
        // current frame and is skipped when none is available.
        recording = true;
        FrameData frame = player.getPlayInfo();
        if (frame != null) {
            MediaFileSaver.getInstance().saveYuvSnapshot(frame, FileNameUtil.getThumbPath(name, true));
        }
        return true;
    }

    public boolean stopRecord() {
        if (player == null) {
            report(5607);
            return false;
        }
        recording = false;
        return check(player.isRecording());
    }

    public boolean openSound() {
        soundOn = player != null ? check(player.isPaused()) : report(5607);
        return soundOn;
    }

    public boolean closeSound() {
        if (player == null) {
            return report(5607);
        }
        soundOn = false;
        return check(player.isMuted());
    }

    public boolean pause() {
        boolean ok = player != null ? check(player.pause()) : report(5607);
        // paused turns true only on success, and a failed pause leaves it unchanged. Example: if
        // paused is false and the pause fails, it stays false.
        paused = paused || ok;
        return ok;
    }

    public boolean resume() {
        boolean ok = player != null ? check(player.resume()) : report(5607);
        // Cleared only when resume succeeds; a failed resume leaves paused true.
        paused = paused && !ok;
        return ok;
    }

    public boolean slowDown() {
        return player != null ? check(player.isLive()) : report(5607);
    }

    public boolean speedUp() {
        return player != null ? check(player.isSeekable()) : report(5607);
    }

    /**
     * 电子放大：把画面区域was放大到to；zoom为false时恢复整幅画面
     */
    public boolean applyWindowParams(boolean zoom, ZoomRect was, ZoomRect to) {
        return player != null ? check(player.switchStream(zoom, was, to)) : report(5607);
    }

    /** 回放的播放时间；预览为收到的字节数（自上次查询） */
    public long getPlayedTime() {
        return player == null ? 0L : player.getPlayedTime();
    }

    /**
     * Reads player.getErrorCode on failure, so it is reached only after callers have checked
     * player for null.
     */
    private boolean check(boolean ok) {
        if (!ok) {
            report(player.getErrorCode());
        }
        return ok;
    }

    /**
     * Always returns false, so callers can store the error and yield the failure value in one
     * expression.
     */
    private static boolean report(int errorCode) {
        ErrorsManager.getInstance().setLastError(errorCode);
        return false;
    }

    /**
     * With a handler, the event runs later on the handler's thread; without one, it runs at once
     * on the thread of the component callback.
     */
    private void post(final int event) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                dispatch(event);
            }
        };
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    private void dispatch(int event) {
        // Each event goes to one listener: record errors fall back to the main listener when no
        // record listener is set, and the other kinds are dropped when their listener is missing.
        if (event == EVENT_END && listener != null) {
            listener.onPlayerEvent(this);
        } else if (event == EVENT_RECORD) {
            if (recordListener != null) {
                recordListener.onRecord(this);
            } else if (listener != null) {
                listener.onPlayerEvent(this);
            }
        } else if (event == EVENT_PROGRESS && captureListener != null) {
            captureListener.onProgress(this);
        } else if (event == EVENT_ERROR && errorListener != null) {
            errorListener.onError(this);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isDeviceMissing() {
        return device == null;
    }

    /** 失败后下次回放是否从头开始 */
    public boolean needResetOnFail() {
        return true;
    }

    public boolean isPlaying() {
        return started && !stopping;
    }

    public boolean isStarting() {
        return starting;
    }

    public boolean isStopping() {
        return stopping;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isLocalRecording() {
        return recording;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public boolean isPaused() {
        return paused;
    }

    /** 能力：云台、拖动、实时流、全屏；默认都不支持 */
    public boolean isPtzSupported() {
        return false;
    }

    public boolean isSeekable() {
        return false;
    }

    public boolean isLive() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public BaseDevice getDevice() {
        return device;
    }

    public BaseChannel getChannel() {
        return channel;
    }

    public BaseChannel getPlayParams() {
        return channel;
    }

    /**
     * Each listener kind has one slot; setting replaces the previous listener, and null turns that
     * kind off.
     */
    public void setListener(BaseListener listener) {
        this.listener = listener;
    }

    public void setRecordListener(RecordCallback listener) {
        this.recordListener = listener;
    }

    public void setCaptureListener(BaseCallback listener) {
        this.captureListener = listener;
    }

    public void setErrorListener(ErrorCallback listener) {
        this.errorListener = listener;
    }
}
