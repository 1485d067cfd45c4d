/*
 * Holds the surface a player draws on, plus the platform PTZ call shared by all parameter
 * subclasses. controlPtz builds the gateway URL from the login data and the client version, then
 * sends the command without waiting for the answer.
 */
package com.pelnezo.ivms8700.component.params;

import android.view.SurfaceHolder;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.component.params.request.PlayRequest;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.util.Logger2;

import org.apache.http.Header;

/**
 * 播放器的宿主：播放画面的SurfaceHolder。子类携带各种播放方式的参数，播放器工厂按子类类型选择播放器。
 */
public class PlaybackHost {
    private final SurfaceHolder surfaceHolder;
    private int lastError = 0;

    public PlaybackHost(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    /**
     * 平台设备的云台控制：经流媒体网关的云台接口（2.6起经平台的mobile接口，之前直连网关HTTP端口）异步下发；
     * 没有网关时不支持（错误码5607）
     */
    public boolean controlPtz(PlayRequest request, String action, int command, int speed, boolean preset) {
        // Without login data or a gateway entry, the command is refused with 5607, which is kept
        // for getLastError.
        LoginData login = LoginInfoStore.getInstance().getLoginData();
        MAGServer mag = login == null ? null : login.getMAGServer();
        if (mag == null) {
            lastError = 5607;
            return false;
        }
        boolean ncg = 1 == request.getCascadeFlag();
        // clientVersion must parse as a number. For example, 2.5 picks the gateway's own HTTP
        // address and port, while 2.6 or higher picks the platform server URL; a cascadeFlag of 1
        // picks the NCG variant of either.
        String url = Double.valueOf(AppConfig.clientVersion) < 2.6
                ? String.format(ncg ? AppConfig.Urls.ncgPtzUrl : AppConfig.Urls.ptzUrl, mag.getMAGAddr(), mag.getMAGHttpSerPort())
                : String.format(ncg ? AppConfig.Urls.mobileNcgPtzUrl : AppConfig.Urls.mobilePtzUrl, AppConfig.Urls.getServerUrl());
        RequestParams params = new RequestParams();
        params.put("sessionID", AppPreferences.getInstance().getSessionId());
        // Cascaded cameras are addressed by getCascadeCameraId, the others by cameraId.
        params.put("cameraID", ncg ? request.getCascadeCameraId() : request.getCameraId());
        params.put("action", action);
        params.put("command", command);
        params.put("speed", speed);
        params.put("preset", preset ? 1 : 0);
        // The reply is only logged, so the boolean result says the request was sent, not that the
        // camera moved.
        HttpClientManager.getInstance().request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Logger2.debug("PlaybackHost", "ptz " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                Logger2.warn("PlaybackHost", "ptz failed: " + statusCode);
            }
        });
        return true;
    }

    public boolean startPtz(PlayRequest request, String action, int command, int speed, boolean preset) {
        return controlPtz(request, action, command, speed, preset);
    }

    /**
     * Holds the code of the last refused call; a later successful call leaves it unchanged.
     */
    public int getLastError() {
        return lastError;
    }
}
