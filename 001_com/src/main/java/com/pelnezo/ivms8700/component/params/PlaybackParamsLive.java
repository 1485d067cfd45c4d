/*
 * Carries the surface and the path of the recording file to open; the path is fixed at
 * construction.
 */
package com.pelnezo.ivms8700.component.params;

import android.view.SurfaceHolder;

/**
 * 本地录像文件播放的参数
 */
public class PlaybackParamsLive extends PlaybackHost {
    private final String filePath;

    public PlaybackParamsLive(SurfaceHolder holder, String filePath) {
        super(holder);
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
