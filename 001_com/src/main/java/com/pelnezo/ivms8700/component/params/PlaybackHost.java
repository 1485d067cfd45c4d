package com.pelnezo.ivms8700.component.params;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.params.request.PlayRequest;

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
     * 平台设备的云台控制：平台未提供云台接口，不支持（错误码5607）
     */
    public boolean controlPtz(PlayRequest request, String action, int command, int speed, boolean preset) {
        lastError = 5607;
        return false;
    }

    public boolean startPtz(PlayRequest request, String action, int command, int speed, boolean preset) {
        return controlPtz(request, action, command, speed, preset);
    }

    public int getLastError() {
        return lastError;
    }
}
