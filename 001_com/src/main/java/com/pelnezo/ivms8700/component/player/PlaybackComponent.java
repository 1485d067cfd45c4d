/*
 * Plays recorded video over RTSP for a PlaybackParams host: stream data goes into the local
 * player, and playback position is tracked on periodic ticks. isReady drives startup under the
 * shared lock. After the base preparation it gets an optional token and opens the RTSP playback
 * engine, then waits for a first frame, registers the tick listener and switches to PLAY. Two
 * paths end a stream: the tick listener and the RTSP message callback both set endOfStream and
 * hand the player an empty input, while a position that stops moving ends playback. Pause, resume
 * and speed changes act on the player port and the RTSP engine port, and release tears the session
 * down.
 */
package com.pelnezo.ivms8700.component.player;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hik.mcrsdk.rtsp.ABS_TIME;
import com.hik.mcrsdk.rtsp.PlaybackInfo;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.rtsp.RtspClientCallback;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.component.TickDispatcher;
import com.pelnezo.ivms8700.component.params.PlaybackHost;
import com.pelnezo.ivms8700.component.params.PlaybackParams;
import com.pelnezo.ivms8700.component.params.request.PlayRequest;
import com.pelnezo.ivms8700.live.bean.AuthTokenParser;
import com.pelnezo.ivms8700.playback.bean.RecordInfo;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.TimeConvert;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;
import org.apache.http.Header;

/**
 * Relies on the base TimedPlayer for the lock, state, player port, pending RTSP port and listeners
 * that every method here reads and writes.
 */
public class PlaybackComponent extends TimedPlayer {

    private final String tag = getClass().getSimpleName();
    /** RTSP回调接口 */
    private RtspClientCallback rtspCallback = null;

    /** 最后播放的时间点 */
    private long lastPosition = 0;
    /** 播放点连续没变的次数 */
    private int stallCount = 0;
    /** 播放结束标志 */
    private boolean endReached = false;
    /** RTSP流结束标志 */
    private boolean endOfStream = false;
    /** 取流成功标志 */
    private boolean authenticated = false;

    /**
     * Token placed in the RTSP URL; reset at the start of every fetchAuthToken call and replaced
     * only by a successful token response.
     */
    private String authToken;
    // 当前速度档位：0-普通速度 1、2-慢速 3、4-快速
    private int speedStep;
    // 倍速模式
    private int speedMode = 0;

    /**
     * Returns the host through getPlaybackParams, so it is always viewed as PlaybackParams; a host
     * of another type fails the cast there.
     */
    @Override
    protected PlaybackHost getVideoView() {
        return getPlaybackParams();
    }

    /**
     * prepare builds the RTSP callback and tick listener here, so both exist before isReady hands
     * them to the RTSP engine and the tick dispatcher.
     */
    public PlaybackComponent(PlaybackHost videoView) {
        super(videoView);
        prepare();
    }

    /**
     * Returns true only when the base preparation, the token lookup with RTSP open and the
     * first-frame wait all succeed; only a failed frame wait changes state on the way out.
     */
    @Override
    public boolean isReady() {
        boolean res = false;

        synchronized (lock) {
            if (!super.isReady()) {
                return res;
            }

            // Runs synchronously and sets authenticated and pendingPort as side effects, which the
            // next lines read.
            fetchAuthToken();

            if (!authenticated) {
                return res;
            }

            // If no frame arrives, the just-opened RTSP engine and the player are both torn down
            // and state goes to STOP, so a later isReady starts from scratch.
            if (!waitForFrame()) {
                state = PlayState.STOP;
                releaseStream();
                stopAndRelease();
                setCodedError(0);
                return res;
            }

            // Cleared so an end of stream from an earlier session does not make the new session's
            // ticks return early.
            endOfStream = false;
            // 开始内部歩进器
            TickDispatcher.getInstance().addListener(tickListener);
            state = PlayState.PLAY;

            // authenticated is true at this point, so a completed start returns true.
            res = authenticated;
        }

        return res;
    }

    /**
     * State goes to STOP first so a tick still in flight returns early; then the tick listener is
     * removed, an active local recording is stopped, and the RTSP engine is released before the
     * player.
     */
    @Override
    public void release() {
        synchronized (lock) {
            state = PlayState.STOP;

            if (null != tickListener) {
                TickDispatcher.getInstance().removeListener(tickListener);
            }

            // 关闭本地录像
            if (recorder.isRecording()) {
                recorder.stopRecording();
            }

            releaseStream();
            stopAndRelease();
        }
    }

    /**
     * Pauses playback: valid only with an open player port in PLAY state, otherwise error 5607 is
     * recorded and false returned.
     */
    @Override
    public boolean isSoundOn() {
        boolean res = false;

        /**
         * 初始化后播放才能继续
         */
        if (-1 != port && PlayState.PLAY == state) {

            // pause(port, 1) pauses the local player; when timeSynced is set only this local pause
            // is done, otherwise the RTSP session on pendingPort is paused as well.
            if (!Player.getInstance().pause(port, 1)) {
                setCodedError(Player.getInstance().getLastError(port));
            } else {
                if (timeSynced) {
                    state = PlayState.PAUSE;
                    res = true;
                } else if (!RtspClient.getInstance().pause(pendingPort)) {
                    setSdkError(RtspClient.getInstance().getLastError());
                } else {
                    state = PlayState.PAUSE;
                    res = true;
                }
            }

        } else {
            setErrorCode(5607);
        }

        return res;
    }

    /**
     * Resumes playback, mirroring isSoundOn: needs an open player port in PAUSE state, lifts the
     * player pause with pause(port, 0) and, unless timeSynced is set, resumes the RTSP session
     * too; any failure leaves state unchanged and records the error.
     */
    @Override
    public boolean isFullScreen() {
        boolean res = false;

        /**
         * 初始化后播放才能继续
         */
        if (-1 != port  && PlayState.PAUSE == state) {

            if (!Player.getInstance().pause(port, 0)) {
                setCodedError(Player.getInstance().getLastError(port));
            } else {
                if (timeSynced) {
                    state = PlayState.PLAY;
                    res = true;
                } else if (!RtspClient.getInstance().resume(pendingPort)) {
                    setSdkError(RtspClient.getInstance().getLastError());
                } else {
                    state = PlayState.PLAY;
                    res = true;
                }
            }
        } else {
            setErrorCode(5607);
        }

        return res;
    }

    /**
     * Creates the two callbacks that outlive a single call: RTSP data goes straight to onData, and
     * the tick listener watches playback position.
     */
    @Override
    protected void prepare() {
        rtspCallback = new RtspClientCallback() {
            @Override
            public void onDataCallBack(int handle, int dataType, byte[] data, int length, int timeStamp,
                    int packetNo, int userId) {
                onData(dataType, data, length);
            }

            @Override
            public void onMessageCallBack(int handle, int opt, int param1, int param2, int userId) {
                // 256：码流结束
                if (256 == opt) {
                    signalEndOfStream();
                }
            }
        };

        // Each tick compares the player time with the previous reading; a change resets stallCount
        // to 0, and 100 consecutive unchanged readings call onEndReached, e.g. 99 repeats keep
        // playing and the 100th ends it.
        tickListener = new TickDispatcher.TickListener() {
            @Override
            public void onTick() {
                // Ticks do nothing once either end flag is set or while not playing, so a pause
                // never counts as a stall.
                if (endReached || endOfStream || PlayState.PLAY != state) {
                    return;
                }

                long curPosition = getSystemTimeMillis();
                // -1 means the player time is unavailable; such ticks neither change the stall
                // count nor update lastPosition.
                if (-1 != curPosition) {
                    if (lastPosition == curPosition) {
                        stallCount += 1;

                        if (stallCount >= 100) {
                            onEndReached();
                        }
                    } else {
                        stallCount = 0;
                    }

                    // 接近结束时间时结束码流
                    if (lastPosition >= getPlaybackParams().getEndTime().getTimeInMillis() - 1000) {
                        signalEndOfStream();
                    }

                    // Updated after the end check, and the frame listener gets every valid
                    // reading, including the one on which the end was signalled.
                    lastPosition = curPosition;
                    if (null != frameListener) {
                        frameListener.onTime(curPosition);
                    }
                }
            }
        };
    }

    /**
     * Every parameter read in this class goes through this cast.
     */
    protected PlaybackParams getPlaybackParams() {
        return (PlaybackParams) super.getVideoView();
    }

    /**
     * isReady reads authenticated right after this returns, so every branch, including each
     * response callback, ends by calling openRtspPlayback. The SyncHttpClient is passed so the handler
     * has run before request returns.
     */
    private void fetchAuthToken() {
            authToken = "";
        // Client versions below 2.7 skip the token request; Double.valueOf throws
        // NumberFormatException if clientVersion is not numeric.
        if(2.7 > Double.valueOf(AppConfig.clientVersion)){
            authenticated = openRtspPlayback(authToken);
        }else{
            String sessionID = AppPreferences.getInstance().getSessionId();
            // Without a session ID there is nothing to exchange for a token, so the stream opens
            // without one.
            if(TextUtils.isEmpty(sessionID)){
                authenticated = openRtspPlayback(authToken);
            }else{
                // 通过sessionID获取token
                RequestParams params = new RequestParams();
                params.put("sessionID", sessionID);
                params.put("mimeType", "json");
                // authTokenUrl is a format string whose placeholder takes the server base URL.
                String url = String.format(AppConfig.Urls.authTokenUrl,
                        AppConfig.Urls.getServerUrl());
                Logger2.debug(tag, "getAuthToken:url--->" + url);
                HttpClientManager.getInstance().request(url, params,
                        new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                    String responseString, Throwable throwable) {
                                Logger2.debug(tag, "getAuthToken failed.");
                                authenticated = openRtspPlayback(authToken);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                    String responseString) {
                                Logger2.debug(tag, "getAuthToken:onSuccess");

                                // Only a parsed response with status 200 and non-null params
                                // supplies a token; every other outcome opens the stream with the
                                // token as reset at the start.
                                AuthTokenParser authData = new Gson().fromJson(responseString, AuthTokenParser.class);
                                if (null != authData
                                        && 200 == authData.getStatus()) {
                                    if (authData.getParams() == null) {
                                        Logger2.debug(tag,
                                                "getAuthToken.getData = null");
                                        authenticated = openRtspPlayback(authToken);
                                    } else {
                                        authToken = authData.getParams().getToken();
                                        authenticated = openRtspPlayback(authToken);
                                    }
                                } else {
                                    Logger2.debug(tag, "getAuthToken failed.");
                                    authenticated = openRtspPlayback(authToken);
                                }
                            }
                        }, new SyncHttpClient());
            }
        }
    }

    /**
     * Creates a new RTSP engine bound to rtspCallback, keeps its handle in pendingPort and starts
     * time-range playback from the host's start to end time; any failure returns false with
     * pendingPort at -1.
     */
    private boolean openRtspPlayback(String token) {
        boolean res;
        PlaybackParams props = getPlaybackParams();
        PlayRequest mPlatRequest = (PlayRequest) props.getPlayRequest();
        Calendar startCalendar = props.getStartTime();
        Calendar endCalendar = props.getEndTime();

        pendingPort = RtspClient.getInstance().createRtspClientEngine(rtspCallback, 0);
        if (-1 == pendingPort) {
            setErrorCode(RtspClient.getInstance().getLastError());
            res = false;
        } else {
            ABS_TIME beginTime = TimeConvert.toAbsTime(startCalendar);
            ABS_TIME endTime = TimeConvert.toAbsTime(endCalendar);

            String user = mPlatRequest.getUserName();
            String password = mPlatRequest.getPassword();

            String ncgUrl = "";
            // Mode 0 has the RTSP SDK build the URL from the management address and the stored
            // record's segment-list URL, then appends token and times; other modes format an
            // ncg_playback URL directly from the camera ID and times.
            if (mPlatRequest.getPlaybackMode() == 0) {
                RecordInfo record = LoginInfoStore.getInstance().getRecordInfo();
                String playbackUrl = "";
                // With no stored record the SDK is given an empty segment-list URL.
                if (null != record) {
                    playbackUrl = record.getSegmentListPlayUrl();
                }
                // 平台回放的url根据接口获得
                PlaybackInfo playbackInfo = new PlaybackInfo();
                playbackInfo.setMagIp(mPlatRequest.getMagIp());
                playbackInfo.setMagPort(mPlatRequest.getMagPort());
                playbackInfo.setPlaybackUrl(playbackUrl);
                ncgUrl = RtspClient.getInstance().generatePlaybackUrl(playbackInfo);

                Logger2.debug(tag, "playback, rtspUri="+ncgUrl);
                ncgUrl = buildPlaybackUrl(ncgUrl, token,
                        TimeConvert.formatTime(startCalendar),
                        TimeConvert.formatTime(endCalendar));
            } else {
                ncgUrl = String.format("rtsp://%s:%s/ncg_playback://%s:%s:%s:1?"
                        + "token="+token+"&filename=(null)&recordPos=0&recordType=23", mPlatRequest.getMagIp(), mPlatRequest.getMagPort(),
                        mPlatRequest.getCameraId(), TimeConvert.formatTime(startCalendar),
                        TimeConvert.formatTime(endCalendar));
                Logger2.debug(tag, "ncgUrl built");
            }


            // A user name and password both equal to the concatenated sentinel mean the request
            // carries no credentials, so empty strings are sent.
            if (("NULL" + "null").equals(mPlatRequest.getPassword())
                    && ("NULL" + "null").equals(mPlatRequest.getUserName())) {
                res = RtspClient.getInstance().playbackByTime(pendingPort, ncgUrl, "",
                        "", beginTime, endTime);
            } else {
                // Otherwise a missing or empty user name or password is replaced by a fixed
                // default before playback starts.
                if (user == null || user.length() <= 0) {
                    user = "admin";
                }

                if (password == null || password.length() <= 0) {
                    password = "12345";
                }
                res = RtspClient.getInstance().playbackByTime(pendingPort, ncgUrl, user,
                        password, beginTime, endTime);
            }

            // On failure the engine created above is released at once and pendingPort cleared, so
            // releaseStream will not touch it again; on success a broadcast tells the playback
            // toolbar it may enable.
            if (!res) {
                Logger2.error(tag, 
                        "RTSP err code" + RtspClient.getInstance().getLastError());
                setErrorCode(5302);
                RtspClient.getInstance().releaseRtspClientEngineer(pendingPort);
                pendingPort = -1;
            } else {
                MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_enable"));
            }
        }

        return res;
    }

    /**
     * Maps speedMode 0 to normal, 1 and 2 to the slow levels and 3 and 4 to the fast levels; any
     * other value changes nothing, and the result is true in every case.
     */
    private boolean dispatchSpeed() {
        boolean res = true;
        switch (speedMode) {
        case 0:
            normalSpeed();
            break;

        case 1:
            slowSpeedLevel1();
            break;

        case 2:
            slowSpeedLevel2();
            break;

        case 3:
            fastSpeedLevel1();
            break;

        case 4:
            fastSpeedLevel2();
            break;
        }
        return res;
    }

    /**
     * @fun 生成rtsp链接，并添加验证信息
     * 
     * @param rtsp_url
     *            源
     * @param token
     * @param begin
     *            开始时间
     * @param end
     *            结束时间
     * @return rtsp
     */
    private String buildPlaybackUrl(String rtsp_url, String token, String begin,
            String end) {
        String playbackUrl = "";
        if (TextUtils.isEmpty(rtsp_url)) {
            return null;
        }
        if (rtsp_url.contains("?")) {
            playbackUrl = String.format("%s&token="+token+"&begin=%s&end=%s", rtsp_url,
                    begin, end);
        } else {
            playbackUrl = String.format("%s?token="+token+"&begin=%s&end=%s", rtsp_url,
                    begin, end);
        }
        return playbackUrl;
    }

    /**
     * Stops and releases the RTSP engine only when one is open, then clears pendingPort, so a
     * second call from the isReady failure path or release does nothing.
     */
    private void releaseStream() {
        if (pendingPort != -1) {
            // 停止
            RtspClient.getInstance().stopRtspProc(pendingPort);
            // 释放客户端
            RtspClient.getInstance().releaseRtspClientEngineer(pendingPort);
            pendingPort = -1;
        }
    }

    /**
     * Notifies the listener's onStop, then sets endReached so later ticks return before reading
     * the position again.
     */
    private void onEndReached() {
        if (null != errorListener) {
            errorListener.onStop();
        }
        endReached = true;
    }

    /**
     * Reached from both the RTSP message callback and the tick thread; sets endOfStream first,
     * which halts further tick checks, then hands the player a null buffer with length -1.
     */
    private void signalEndOfStream() {
        endOfStream = true;
        Player.getInstance().inputData(port, null, -1);
    }

    /**
     * Sets the speed mode, 0 to 4, and applies it at once; synchronized on this object rather than
     * on lock, and returns true whatever the SDK calls report.
     */
    public synchronized boolean addBytesReceived(int mode) {
        speedMode = mode;
        dispatchSpeed();
        return true;
    }

    /**
     * @fun 快放
     * 
     * @param step
     *            提速档数
     */
    private void grabPicture(int step) {
        // Calls playbackFast on the RTSP port once per step; a failed call does not stop the loop,
        // and a zero or negative step does nothing.
        if (step > 0) {
            for (int i = 0; i < step; i++) {
                if (RtspClient.getInstance().playbackFast(pendingPort)) {
                    if (isSeekable()) {
                    }
                }
            }
        }
    }

    /**
     * @fun 慢放
     * 
     * @param step
     *            降速档数
     */
    private void slowForward(int step) {
        // Calls playbackSlow on the RTSP port once per step; a failed call does not stop the loop,
        // and a zero or negative step does nothing.
        if (step > 0) {
            for (int i = 0; i < step; i++) {
                if (RtspClient.getInstance().playbackSlow(pendingPort)) {
                    if (isLive()) {
                    }
                }
            }
        }
    }

    /**
     * @fun 倍速
     */
    private void slowSpeedLevel1() {
        // Speed steps run 1, 2, 0, 3, 4 from slowest to fastest, one SDK call per notch, so each
        // target method issues as many slow or fast calls as the distance from the current step:
        // from 4 down to 1 that is four slow calls.
        switch (speedStep) {
        case 0:// 普通速度
            slowForward(2);
            break;

        case 2:
            slowForward(1);
            break;

        case 3:// 快速1
            slowForward(3);
            break;

        case 4:// 快速2
            slowForward(4);
            break;

        default:
            break;
        }

        // speedStep is recorded as reached even if some SDK calls failed, and a call for the
        // current step issues none.
        speedStep = 1;
    }

    /**
     * @fun 倍速
     */
    private void slowSpeedLevel2() {

        // Step 2 sits one notch below normal: from step 1 it takes one fast call, from step 3 two
        // slow calls.
        switch (speedStep) {
        case 0:// 普通速度
            slowForward(1);
            break;

        case 1:
            grabPicture(1);
            break;

        case 3:// 快速1
            slowForward(2);
            break;

        case 4:// 快速2
            slowForward(3);
            break;

        default:
            break;
        }

        speedStep = 2;
    }

    /**
     * @fun 倍速
     */
    private void normalSpeed() {
        // Returns to step 0 from any other step, e.g. two fast calls from the slowest step 1 and
        // two slow calls from the fastest step 4.
        switch (speedStep) {
        case 1:
            grabPicture(2);
            break;

        case 2:
            grabPicture(1);
            break;

        case 3:
            slowForward(1);
            break;

        case 4:
            slowForward(2);
            break;

        default:
            break;
        }

        speedStep = 0;
    }

    /**
     * @fun 倍速
     */
    private void fastSpeedLevel1() {

        // Step 3 is one notch above normal, three notches above step 1 and one below step 4.
        switch (speedStep) {
        case 0:// 普通速度
            grabPicture(1);
            break;

        case 1:

            grabPicture(3);
            break;

        case 2:
            grabPicture(2);
            break;

        case 4:
            slowForward(1);
            break;

        default:
            break;
        }

        speedStep = 3;
    }

    /**
     * @fun 倍速
     */
    private void fastSpeedLevel2() {

        // Step 4 is the fastest, so every other step reaches it only through fast calls, four of
        // them from step 1.
        switch (speedStep) {
        case 0:// 普通速度
            grabPicture(2);
            break;

        case 1:

            grabPicture(4);
            break;

        case 2:
            grabPicture(3);
            break;

        case 3:
            grabPicture(1);
            break;

        default:
            break;
        }

        speedStep = 4;
    }
}
