/*
 * Adds no fields: the surface and the inherited PTZ call are all it carries.
 */
package com.pelnezo.ivms8700.component.params;

import android.view.SurfaceHolder;

/**
 * 云设备（SDK直连）播放的参数
 */
public class PlaybackParamsDevice extends PlaybackHost {
    public PlaybackParamsDevice(SurfaceHolder holder) {
        super(holder);
    }
}
