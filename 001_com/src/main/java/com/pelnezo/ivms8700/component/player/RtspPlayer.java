/*
 * Plays a live camera stream: an RTSP client session delivers packets through a callback into
 * StreamPlayer's decoding, and this class owns that session, a reconnect watchdog and optional
 * fisheye correction on the decoder port. start() fetches an auth token when the server supports
 * one, opens the session, waits for a first frame and then registers a tick listener. stop() ends
 * recording, the session, the port and the listener. Each tick raises a counter, each data packet
 * resets it, and after PlaybackTicker.batchSize ticks without data the session is rebuilt with a
 * fresh token. Fisheye flags set from outside are applied on the data path, one packet at a time.
 */
package com.pelnezo.ivms8700.component.player;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.rtsp.RtspClientCallback;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.params.PlaybackHost;
import com.pelnezo.ivms8700.component.params.PlaybackParamsDownload;
import com.pelnezo.ivms8700.component.params.request.PlayRequest;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.live.bean.AuthTokenParser;
import com.pelnezo.ivms8700.util.Logger2;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.MediaPlayer.PlayM4.Player;
import org.apache.http.Header;

public class RtspPlayer extends StreamPlayer {

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();
    private RtspClientCallback rtspCallback = null;
    /**
     * Registered with PlaybackTicker only after the first frame arrives, and removed in stop.
     */
    private PlaybackTicker.TickListener frameListener = null;
    /**
     * Guards frameCounter, which is shared by onFrameTick and resetFrameCounter.
     */
    private final Object tickLock = new Object();

    /**
     * Ticks counted since the last stream packet.
     */
    private int frameCounter = 0;
    /**
     * Result of the last startRtsp call; it is written inside fetchAuthToken, possibly from its
     * HTTP handler, and read right after that call returns.
     */
    private boolean started = false;

    /**
     * Reset to empty at each fetch, so a failed lookup starts the session without a token.
     */
    private String token;
    /**
     * fecRequested and fecPending ask for correction to be switched on or off, fecEnabled tracks
     * whether it is on, and fecNeedsReset asks for the sub-port to be rebuilt at fecWidth by
     * fecHeight.
     */
    private int fecPort;
    private boolean fecRequested = false;
    private boolean fecEnabled = false;
    private boolean fecNeedsReset = false;
    private boolean fecPending = false;
    private int fecWidth;
    private int fecHeight;
    /**
     * Filled by applyPtzControl command 0; command 2 needs it.
     */
    private Player.FISHEYE_PARAM fisheyeParam;

    public RtspPlayer(PlaybackHost view) {
        super(view);
        initCallbacks();
    }

    @Override
    public boolean start() {
        boolean status = false;
        synchronized (lock) {
            // If the base start fails, status stays false and nothing else runs.
            if (super.start()) {
                //获取Auth Token
                fetchAuthToken();

                // 不管是启动RTSP会话还是预取令牌成功，都获取当前成功状态作为返回结果
                status = started;

                // 已启动RTSP会话
                if (started) {
                    // 等待帧
                    if (!waitForFrame()) {
                        // No frame arrived: the session and port are torn down and 0 is recorded
                        // as the coded error.
                        state = PlayState.STOP;

                        stopRtsp();
                        stopAndRelease();

                        setCodedError(0);
                        status = false;
                    } else {
                        // The watchdog starts only once data has flowed, so a slow first frame is
                        // not counted as a stall.
                        PlaybackTicker.getInstance().addListener(frameListener);
                        state = PlayState.PLAY;
                    }
                }
            }
            return status;
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            state = PlayState.STOP;

            // A recording in progress is closed before the stream that feeds it is torn down.
            if (recorder.isRecording()) {
                recorder.stopRecording();
            }

            stopRtsp();
            stopAndRelease();
            PlaybackTicker.getInstance().removeListener(frameListener);
        }
    }

    @Override
    public boolean controlPtz(boolean releaseStateControl, int deviceId, int controlFlag,
                              boolean ptzKey) {
        boolean result = false;
        // PTZ needs a playing stream; otherwise 5607 is set.
        if (-1 == port || PlayState.STOP == state || PlayState.START == state) {
            setErrorCode(5607);
        } else {
            PlayRequest request = (PlayRequest) getPlayer().getRequest();
            // When releaseStateControl is true, STOP is sent, otherwise START; the device id,
            // command flag and key flag pass through unchanged.
            String capability = "START";
            if (releaseStateControl) {
                capability = "STOP";
            }
            // On failure, videoView's last error is copied into this player.
            if (!videoView.controlPtz(request, capability, deviceId, controlFlag, ptzKey)) {
                setErrorCode(videoView.getLastError());
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean startPtz(int deviceId, int controlFlag, boolean ptzKey) {
        boolean result = false;
        if (-1 == port || PlayState.STOP == state || PlayState.START == state) {
            setErrorCode(5607);
        } else {
            PlayRequest request = (PlayRequest) getPlayer().getRequest();
            // Unlike controlPtz, this always sends START.
            String capability = "START";
            if (!videoView.startPtz(request, capability, deviceId, controlFlag, ptzKey)) {
                setErrorCode(videoView.getLastError());
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void initCallbacks() {
        // Both listeners are created once in the constructor and reused across reconnects.
        rtspCallback = new RtspPlaybackCallback();
        frameListener = new OnTick();
    }

    protected PlaybackParamsDownload getPlayer() {
        // Casts the host; a host that is not PlaybackParamsDownload fails with ClassCastException
        // on first use.
        return (PlaybackParamsDownload) super.getHost();
    }

    @Override
    protected PlaybackHost getHost() {
        return getPlayer();
    }

    @Override
    protected void onStreamData(int dataType, byte[] buffer, int size) {

        // Any packet shows the stream is alive, so the stall count restarts before the packet is
        // decoded.
        resetFrameCounter();
        super.onStreamData(dataType, buffer, size);

        // Fisheye changes are applied here on the data path in a fixed order per packet: enable,
        // then rebind if a reset is pending, then disable.
        if (fecRequested) {
            enableFec();
        }

        // Locks on this, like the synchronized FEC methods, so setFecConfig cannot change the
        // reset flag during a rebind.
        synchronized (this) {
            if (fecNeedsReset) {
                unbindFecPort();
            }
        }

        if (fecPending) {
            disableFec();
        }

    }

    private synchronized void disableFec() {
        // Disabling needs both a pending request and active correction; the flags are cleared
        // before the library call, and fecPending is cleared only on success.
        if (fecPending && fecEnabled) {
            fecRequested = false;
            fecEnabled = false;
            fecNeedsReset = false;
            if (!Player.getInstance().disableFEC(port)) {
                Log.e(tag, "disableFEC is failed with: "
                        + Player.getInstance().getLastError(port));
            } else {
                fecPending = false;
                // Restores the plain video window that enableFec detached.
                Player.getInstance().setVideoWindow(port, 0, getPlayer().getSurfaceHolder());
            }
        }
    }

    public void setFecRequested(boolean fecRequested) {
        this.fecRequested = fecRequested;
    }

    public void setFecPending(boolean fecPending) {
        this.fecPending = fecPending;
    }

    /**
     * getPortFEC creates a correction sub-port of the configured size, and on success the surface
     * is attached to it; a negative result is only logged and left in fecPort.
     */
    public synchronized void bindFecPort() {
        if (fecEnabled) {
            fecPort = Player.getInstance().getPortFEC(port, fecWidth, fecHeight);
            if (fecPort < 0) {
                Log.e(tag, "getPortFEC is failed with: "
                        + Player.getInstance().getLastError(port));
            } else
                applyFecWindow();
        }

    }

    public synchronized void applyFecWindow() {
        if (!Player.getInstance().setWnd(port, fecPort, getPlayer().getSurfaceHolder())) {
            Log.e(tag, "setWnd is failed with: "
                    + Player.getInstance().getLastError(port));
        }
    }

    /**
     * With no reset pending, this binds a sub-port straight away; with one pending, it first
     * deletes the current sub-port and then binds, and it does nothing while correction is off.
     */
    public synchronized void unbindFecPort() {
        if (!fecNeedsReset) {
            bindFecPort();
        } else {
            if (fecEnabled) {
                // A failed delete leaves fecNeedsReset set, so the next packet tries again.
                if (!Player.getInstance().delPortFEC(port, fecPort)) {
                    Log.e(tag, "delPortFEC is failed with: "
                            + Player.getInstance().getLastError(port));
                } else {
                    fecNeedsReset = false;
                    bindFecPort();
                }
            }
        }
    }

    /**
     * Does nothing while correction is on. On success the main window is detached (null) and a
     * sub-port is bound; on failure the error is only logged and fecRequested stays set, so the
     * next packet retries.
     */
    private synchronized void enableFec() {
        if (!fecEnabled) {
            if (!Player.getInstance().enableFEC(port)) {
                fecEnabled = false;
                Log.e(tag, "enableFEC is failed with: "
                        + Player.getInstance().getLastError(port));
            } else {
                fecRequested = false;
                fecEnabled = true;
                Player.getInstance().setVideoWindow(port, 0, null);
                unbindFecPort();
            }
        }
    }

    /**
     * Only stores the values; the rebuild happens on the next stream packet, in onStreamData.
     */
    public synchronized void setFecConfig(boolean fecNeedsReset, int fecWidth,
                                          int fecHeight) {
        this.fecNeedsReset = fecNeedsReset;
        this.fecWidth = fecWidth;
        this.fecHeight = fecHeight;
    }

    /**
     * Builds the full parameter set from scalars; the local fisheyeParam hides the cached field,
     * which stays unchanged. Logs and returns false when setParamFEC fails.
     */
    public boolean setFisheyeParam(int fecPort, int updateType, float zoom,
                                   float wideScanOffset, float ptzPositionX, float ptzPositionY,
                                   float radiusLeft, float radiusTop,
                                   float radiusRight, float radiusBottom) {
        boolean result = true;
        Player.PTZ_PARAM ptzParam = new Player.PTZ_PARAM();
        ptzParam.ptzPositionX = ptzPositionX;
        ptzParam.ptzPositionY = ptzPositionY;
        Player.CYCLE_PARAM cycleParam = new Player.CYCLE_PARAM();
        cycleParam.radiusLeft = radiusLeft;
        cycleParam.radiusRight = radiusRight;
        cycleParam.radiusTop = radiusTop;
        cycleParam.radiusBottom = radiusBottom;

        Player.FISHEYE_PARAM fisheyeParam = new Player.FISHEYE_PARAM();
        fisheyeParam.updateType = updateType;
        fisheyeParam.zoom = zoom;
        fisheyeParam.wideScanOffset = wideScanOffset;
        fisheyeParam.ptzParam = ptzParam;
        fisheyeParam.cycleParam = cycleParam;
        if (!Player.getInstance().setParamFEC(port, fecPort, fisheyeParam)) {
            Log.e(tag, "setParamFEC is failed with: "
                    + Player.getInstance().getLastError(port));
            result = false;
        }
        return result;
    }

    public boolean setPtzWindow(int fecPort, Player.PTZ_PARAM ptzParam, Player.PTZ_PARAM ptzParam2, Player.PTZ_PARAM wnd, Player.MPFloat ptz_x, Player.MPFloat ptz_y) {
        boolean result = true;
        // applyPtzControl reads ptz_x and ptz_y after this call to position the view.
        if (!Player.getInstance().setPTZ2Window(port, fecPort, ptzParam, ptzParam2, wnd, ptz_x, ptz_y)) {
            Log.e(tag, "setPTZ2Window is failed with: "
                    + Player.getInstance().getLastError(port));
            result = false;
        }
        return result;
    }

    public synchronized void applyPtzControl(int cmdCode, boolean ptzControl,
                                             float value, Player.PTZ_PARAM playWnd, Player.PTZ_PARAM wnd, Player.MPFloat ptz_x,
                                             Player.MPFloat ptz_y) {
        // Command codes other than 0 and 2 do nothing.
        switch (cmdCode) {
            case 0:
                if (fecEnabled) {
                    // Caches the current parameters. A position of exactly 0.5, 0.5 is moved to
                    // 0.49, 0.49 with update type 8 and read again, so the cache holds the shifted
                    // values.
                    fisheyeParam = getFisheyeParam(fecPort);
                    if (null != fisheyeParam) {
                        if (fisheyeParam.ptzParam.ptzPositionX == 0.5
                                && fisheyeParam.ptzParam.ptzPositionY == 0.5) {
                            setFisheyeParam(fecPort, 8, 0, 0, 0.49f, 0.49f, 0, 0,
                                    0, 0);
                            fisheyeParam = getFisheyeParam(fecPort);
                        }
                    }
                }
                break;
            case 2:
                // Uses the ptzParam cached by command 0; if command 0 never filled the cache,
                // nothing happens.
                if (fecEnabled && null != fisheyeParam) {
                    setPtzWindow(fecPort,
                            fisheyeParam.ptzParam,
                            playWnd, wnd, ptz_x, ptz_y);
                    // ptzControl selects update type 2, otherwise 8; the zoom comes from value and
                    // the position from ptz_x and ptz_y as left by setPtzWindow.
                    if (ptzControl)
                        setFisheyeParam(fecPort, 2, value, 0, ptz_x.fValue,
                                ptz_y.fValue, 0, 0, 0, 0);
                    else
                        setFisheyeParam(fecPort, 8, value, 0, ptz_x.fValue,
                                ptz_y.fValue, 0, 0, 0, 0);
                }
                break;
        }
    }

    public Player.FISHEYE_PARAM getFisheyeParam(int fecPort) {
        Player.FISHEYE_PARAM fisheyeParam = new Player.FISHEYE_PARAM();
        Player.PTZ_PARAM ptzParam = new Player.PTZ_PARAM();
        fisheyeParam.cycleParam = new Player.CYCLE_PARAM();
        fisheyeParam.ptzParam = ptzParam;
        // On failure the new structure is still returned, so callers never receive null.
        if (!Player.getInstance().getParamFEC(port, fecPort, fisheyeParam)) {
            Log.e(tag, "getParamFEC is failed with: "
                    + Player.getInstance().getLastError(port));
        }
        return fisheyeParam;
    }

    private void onFrameTick() {
        synchronized (tickLock) {
            frameCounter++;

            // reconnect runs only once the count reaches batchSize: with batchSize 10, the 10th
            // tick without data reconnects. The count is reset only on success, so after a failure
            // every further tick retries.
            if (frameCounter >= PlaybackTicker.batchSize && reconnect()) {
                frameCounter = 0;
            }
        }
    }

    private boolean reconnect() {
        // Holds the same lock as start and stop; once stopped, it reports failure and the counter
        // keeps climbing.
        synchronized (lock) {
            boolean status = false;
            if (state == PlayState.STOP) {
                status = false;
            } else {
                // The old session is fully released before a new token is fetched; the decoder
                // port is kept.
                stopRtsp();
                fetchAuthToken();
                status = started;
            }
            return status;
        }
    }

    private class OnTick implements PlaybackTicker.TickListener {
        @Override
        public void onTick() {
            onFrameTick();
        }
    }

    private class RtspPlaybackCallback implements RtspClientCallback {
        @Override
        public void onDataCallBack(int handle, int dataType, byte[] data, int length, int timestamp,
                                   int packetNo, int userData) {
            // Each packet goes through onStreamData, which also resets the watchdog and applies
            // fisheye changes; timestamp and packet number are dropped.
            onStreamData(dataType, data, length);
        }

        @Override
        public void onMessageCallBack(int handle, int opt, int param1, int param2, int userData) {
        }
    }

    private void fetchAuthToken() {
        token = "";
        // A client version below 2.7 skips the token lookup; "2.6", for example, starts directly.
        // Double.valueOf throws NumberFormatException on a non-numeric value.
        if (2.7 > Double.valueOf(AppConfig.clientVersion)) {
            started = startRtsp(token);
        } else {
            String sessionId = AppPreferences.getInstance().getSessionId();
            // Without a session ID no token can be requested.
            if (TextUtils.isEmpty(sessionId)) {
                started = startRtsp(token);
            } else {
                RequestParams params = new RequestParams();
                params.put("sessionID", sessionId);
                params.put("mimeType", "json");

                String url = String.format(AppConfig.Urls.authTokenUrl, AppConfig.Urls.getServerUrl());
                Logger2.info(tag, "getAuthToken:url--->" + url);

                // SyncHttpClient runs the request and its handler on the calling thread, so token
                // and started are set before this method returns.
                HttpClientManager.getInstance().request(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwableString) {
                        // Every failure path still starts the session, with the empty token.
                        Logger2.info(tag, "getAuthToken failed.");
                        started = startRtsp(token);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {

                        Logger2.info(tag, "getAuthToken:onSuccess");

                        AuthTokenParser parser = new Gson().fromJson(response, AuthTokenParser.class);
                        // Only status 200 with non-null params yields a token.
                        if (parser != null && 200 == parser.getStatus()) {

                            if (parser.getParams() == null) {
                                Logger2.info(tag, "getAuthToken.getData = null");
                                started = startRtsp(token);
                            } else {
                                token = parser.getParams().getToken();
                                started = startRtsp(token);
                            }
                        } else {
                            Logger2.info(tag, "getAuthToken failed.");
                            started = startRtsp(token);
                        }
                    }

                }, new SyncHttpClient());
            }
        }
    }

    private boolean startRtsp(String token) {
        PlayRequest req = (PlayRequest) getPlayer().getRequest();
        // Stream type 1 maps to MAIN and every other value to SUB.
        String urlType = getStreamType(req.getStreamType());
        StringBuffer URL = new StringBuffer();
        Logger2.info(tag, "startRTSP,CascadeFlag=" + req.getCascadeFlag());
        // Cascade flag 0 uses the realplay path over TCP with cnid, pnid, token, auth and
        // redirect=0; any other flag uses the ncg path with the cascade camera id and the token
        // only.
        if (req.getCascadeFlag() == 0)//非级联
        {
            URL.append("rtsp://").append(req.getServerAddress()).append(":").append(req.getServerPort()).append("/realplay://")
                    .append(req.getCameraId()).append(":").append(urlType).append(":TCP?")
                    .append("cnid=").append(req.getCnid()).append("&")
                    .append("pnid=").append(req.getPnid()).append("&")
                    .append("token=").append((TextUtils.isEmpty(token)) ? "" : token).append("&")
                    .append("auth=").append(req.getAuth()).append("&")
                    .append("redirect=0&");

            // Stream type 2 asks for transcode=1 and all other types for transcode=0; the
            // remaining parameters are the same.
            if (req.getStreamType() != 2)//非转码
                URL.append("transcode=0&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2");
            else
                URL.append("transcode=1&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2");
        } else //级联
        {
            URL.append("rtsp://").append(req.getServerAddress()).append(":").append(req.getServerPort()).append("/ncg://")
                    .append(req.getCascadeCameraId()).append(":").append(urlType).append("?")
                    .append("token=").append((TextUtils.isEmpty(token)) ? "" : token).append("&");
            if (req.getStreamType() != 2)//非转码
                URL.append("transcode=0&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2");
            else
                URL.append("transcode=1&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2");
        }

        boolean result = true;
        // pendingPort, from StreamPlayer, holds the client engine handle until stopRtsp releases
        // it.
        pendingPort = RtspClient.getInstance().createRtspClientEngine(
                rtspCallback, 0);

        if (-1 == pendingPort) {
            setSdkError(RtspClient.getInstance().getLastError());
            result = false;
        } else {
            // Only host and port are logged, not the query string that carries the token.
            Logger2.info(tag, "RTSP:URL=rtsp://" + req.getServerAddress() + ":" + req.getServerPort());

            String password = req.getPassword();
            String userName = req.getUserName();
            boolean isStart;
            // When both credentials equal the string "NULL" + null, the session starts with empty
            // credentials; otherwise an empty user name or password is replaced by a fixed
            // default.
            if (("NULL" + null).equals(password) && ("NULL" + null).equals(userName))
                isStart = RtspClient.getInstance().startRtspProc(pendingPort, URL.toString(), "", "");
            else {
                if (null == userName || userName.length() <= 0)
                    userName = "admin";
                if (null == password || password.length() <= 0)
                    password = "12345";
                isStart = RtspClient.getInstance().startRtspProc(pendingPort, URL.toString(), userName, password);
            }

            // On failure the engine is released at once and the toolbar-unable action is
            // broadcast; on success the toolbar-enable action is broadcast.
            if (!isStart) {

                Logger2.error(tag, "RTSP err code" + RtspClient.getInstance().getLastError());
                setErrorCode(5302);
                RtspClient.getInstance().releaseRtspClientEngineer(pendingPort);
                pendingPort = -1;

                MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.live_toolbar_unable"));
                result = false;
            } else
                MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.live_toolbar_enable"));
        }

        return result;
    }

    private String getStreamType(int type) {
        String strURL = "SUB";
        if (type != 1)
            strURL = "SUB";
        else
            strURL = "MAIN";
        return strURL;
    }

    private void stopRtsp() {
        // Once pendingPort is -1, repeated calls do nothing.
        if (pendingPort != -1) {
            RtspClient.getInstance().stopRtspProc(pendingPort);
            RtspClient.getInstance().releaseRtspClientEngineer(pendingPort);
            pendingPort = -1;
        }
    }

    private void resetFrameCounter() {
        synchronized (tickLock) {
            frameCounter = 0;
        }
    }
}
