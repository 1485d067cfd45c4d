/*
 * Runs one BasePlayer's start and stop on background threads and reports the outcome through a
 * SessionCallback. start launches a thread that calls startPlayback unless a stop has already run.
 * That thread then sets startDone and, holding the lock object, moves the state to PLAYING or IDLE
 * and calls onStartFinished. stop marks the session stopped while holding the same lock, so a
 * start result that arrives later is dropped. A second thread then waits for startDone before
 * calling stopPlayback and onStopped. Start runs at most once, and stop acts at most once and only
 * after start.
 */
package com.pelnezo.ivms8700.component.play;

import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.ZoomRect;

import org.MediaPlayer.PlayM4.Player;

/**
 * 播放对话
 */
public class PlaySession {

    /**
     * 总共循环次数
     */
    public static int MAX_WAIT_COUNT = 12000 / 20; //600

    /**
     * 每次循环等待间隔
     */
    public static int WAIT_INTERVAL_MS = 50;

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * 当前播放状态：空闲->开启中->播放失败/播放中->停止中
     */
    private SessionState state = SessionState.IDLE;

    /**
     * Shared by the start thread's result handling and stop: whichever takes it first decides
     * whether the start result is reported.
     */
    private Object lock = new Object();

    /**
     * 会话已经开始
     */
    protected boolean started = false;

    /**
     * 开启线程已经结束startPlayback调用
     */
    private volatile boolean startDone = false;

    /**
     * 会话已经停止
     */
    protected boolean stopped = false;

    /**
     * 会话结束后回调，用来反馈停止或启动是否成功
     */
    protected SessionCallback callback = null;

    /**
     * 播放器
     */
    private BasePlayer player = null;

    /**
     * The player is fixed here and has no setter, so running another player needs a new session.
     */
    public PlaySession(BasePlayer player) {
        this.player = player;
    }

    /**
     * 调用player的start方法，异步启动播放
     */
    public synchronized void start() {
        // started turns repeated calls into no-ops, and the method is synchronized so two callers
        // cannot both pass this check.
        if (!started) {
            started = true;
            setState(SessionState.STARTING);
            // startPlayback runs on its own thread, so the caller is not held while it works.
            new Thread() {
                @Override public void run() {
                    boolean rtb = false;
                    // If stop already ran before this thread got going, startPlayback is skipped
                    // and rtb stays false.
                    if (!stopped) {
                        rtb = player.startPlayback();
                    }
                    // Set before the lock is taken and whether or not playback started, so the
                    // stop thread's wait ends even when the result below is discarded.
                    startDone = true;

                    synchronized (getLock()) {
                        // A stop that took the lock first wins: the state stays STOPING and no
                        // start callback is sent.
                        if (stopped) {
                            return;
                        }

                        // A failed start goes back to IDLE; this class never assigns STARTFAIL.
                        if (rtb) {
                            setState(SessionState.PLAYING);
                        } else {
                            setState(SessionState.IDLE);
                        }
                        if (callback != null) {
                            // Read from the shared ErrorsManager at this moment, so it is whatever
                            // error was last recorded, on success as well as on failure.
                            int errorCode = ErrorsManager.getInstance().getLastError();
                            callback.onStartFinished(rtb, errorCode, player);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 调用player的stop方法，异步停止播放
     */
    public synchronized void stop() {
        // Acts once and only after start; calling stop before start does nothing.
        if (started && !stopped) {
            // Setting stopped while holding the lock means the start thread, which checks it under
            // the same lock, either has already reported or will see it and stay silent.
            synchronized (getLock()) {
                stopped = true;
                //停止播放前准备
                player.prepareStop();
                // The state stays STOPING from here on; nothing in this class moves it back.
                setState(SessionState.STOPING);
            }
            //调用当前播放器stopPlayback方法
            new Thread() {
                // Waits for the start thread so that stopPlayback never overlaps startPlayback.
                @Override public void run() {
                    //检测开启线程(每一秒检测20次，持续30s)，并阻塞
                    for (int i = 0; i < MAX_WAIT_COUNT; i++) {
                        // Up to MAX_WAIT_COUNT (600) checks with a WAIT_INTERVAL_MS (50 ms) sleep
                        // after each, about 30 s in all; startDone is checked before sleeping, so
                        // a finished start causes no delay.
                        synchronized (PlaySession.this) {
                            if (startDone) {
                                break;
                            }
                        }
                        try {
                            // An interrupt only cuts one sleep short; the loop keeps counting.
                            Thread.sleep(WAIT_INTERVAL_MS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        //超过循环次数还未开启成功
                        if ((MAX_WAIT_COUNT - 1) == i) {
                            // On the last try (i = 599) the thread logs and returns without
                            // calling stopPlayback or onStopped, so the player keeps running and
                            // no stop is reported.
                            Logger2.error(tag, "不应该发生，开启预览阻塞!", new Throwable("不应该发生，开启预览阻塞!"));
                            return;
                        }
                    }
                    //停止播放
                    player.stopPlayback();
                    // A LocalVideoPlayer session sends no onStopped, so PlayerSlot.onPlayerStopped
                    // never runs for it; PlayerSlot.stopSession resets the window and removes the
                    // slot itself instead.
                    if (!(player instanceof LocalVideoPlayer) && callback != null) {
                        callback.onStopped(player);
                    }
                }
            }.start();
        }
    }

    /**
     * These queries and actions forward straight to the player without checking the session state,
     * so they may run while the start or stop thread is still working.
     */
    public boolean isSoundOn() {
        return player.isSoundOn();
    }

    public boolean isRecording() {
        return player.isRecording();
    }

    public boolean isPtzSupported() {
        return player.isPtzSupported();
    }

    public boolean isPaused() {
        return player.isPaused();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isStarting() {
        return player.isStarting();
    }

    public boolean isStopping() {
        return player.isStopping();
    }

    public boolean isLocalRecording() {
        return player.isLocalRecording();
    }

    public boolean isCapturing() {
        return player.isCapturing();
    }

    public boolean applyWindowParams(boolean zoomedOut, ZoomRect desired, ZoomRect actual) {
        return player.applyWindowParams(zoomedOut, desired, actual);
    }

    public boolean onExtendedEvent(boolean down, int command, int speed, boolean auto) {
        return player.onExtendedEvent(down, command, speed, auto);
    }

    public boolean onSeekRequest(int request, int instant, boolean auto) {
        return player.onSeekRequest(request, instant, auto);
    }

    public boolean capture() {
        return player.capture();
    }

    public boolean openSound() {
        return player.openSound();
    }

    public boolean closeSound() {
        return player.closeSound();
    }

    public boolean startRecord() {
        return player.startRecord();
    }

    public boolean stopRecord() {
        return player.stopRecord();
    }

    public boolean pause() {
        return player.pause();
    }

    public boolean resume() {
        return player.resume();
    }

    public boolean slowDown() {
        return player.slowDown();
    }

    public boolean speedUp() {
        return player.speedUp();
    }

    public BasePlayer getPlayer() {
        return player;
    }

    /**
     * Not synchronized; the start thread calls it while holding the lock, and stop calls it while
     * holding both the session monitor and the lock.
     */
    public void setState(SessionState state) {
        this.state = state;
    }

    public SessionState getState() {
        return state;
    }

    /**
     * The same object that start and stop synchronize on, so holding it elsewhere holds back both
     * the start result and the stop hand-off.
     */
    public Object getLock() {
        return lock;
    }

    /**
     * Must be set before the start thread reaches its result; slots set it in addSession just
     * before calling start.
     */
    public void setCallback(SessionCallback cb) {
        callback = cb;
    }

    /**
     * 配置FEC优化
     */
    public synchronized void configureFec(boolean smart, boolean enable, int parity, int columns) {
        // Only a LocalVideoPlayer takes FEC settings; for other players the call is ignored.
        if (player instanceof LocalVideoPlayer) {
            LocalVideoPlayer current = (LocalVideoPlayer) player;
            current.configureFec(smart, enable, parity, columns);
        }

    }



    public synchronized void setFecPending(boolean pending) {
        if (player instanceof LocalVideoPlayer) {
            LocalVideoPlayer current = (LocalVideoPlayer) player;
            current.setFecPending(pending);
        }

    }

    /**
     * 执行PTZ控制
     */
    public synchronized void applyPtzControl(int channel, boolean stop, float velocity, Player.PTZ_PARAM direction,
            Player.PTZ_PARAM zoom, Player.MPFloat azimuth, Player.MPFloat elevation) {
        // Forwarded only for a LocalVideoPlayer, which in turn acts only with an RtspPlayer.
        if (player instanceof LocalVideoPlayer) {
            LocalVideoPlayer rtsp = (LocalVideoPlayer) player;
            rtsp.applyPtzControl(channel, stop, velocity, direction, zoom, azimuth, elevation);
        }

    }

    public long getPlayedTime() {
        return player.getPlayedTime();
    }

    /**
     * Only a LocalPlaybackPlayer answers; every other player reports false.
     */
    public boolean isStreamReady(int streamHandle) {
        if (player instanceof LocalPlaybackPlayer) {
            LocalPlaybackPlayer ready = (LocalPlaybackPlayer) player;
            return ready.isStreamReady(streamHandle);
        }

        return false;
    }

    /**
     * 停止播放过程中监听器
     */
    public interface SessionCallback {
        /**
         * Sent from the stop thread after stopPlayback, except for LocalVideoPlayer sessions.
         */
        void onStopped(BasePlayer basePlayer);

        /**
         * Sent from the start thread unless stop ran first; errorCode comes from ErrorsManager.
         */
        void onStartFinished(boolean result, int errorCode, BasePlayer basePlayer);
    }

    /**
     * 启停状态：空闲->开启中->开启失败/播放中->停止中
     */
    public enum SessionState {
        IDLE,
        STARTING,
        STARTFAIL,
        PLAYING,
        STOPING
    }
}
