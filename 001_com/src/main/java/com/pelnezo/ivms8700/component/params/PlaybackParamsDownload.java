/*
 * Pairs the surface with the stream request and the channel settings, both final; only the request
 * is readable through a getter.
 */
package com.pelnezo.ivms8700.component.params;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.params.request.ChannelParams;
import com.pelnezo.ivms8700.component.params.request.PlayRequest;

/**
 * 平台实时预览（从流媒体取流）的参数
 */
public class PlaybackParamsDownload extends PlaybackHost {
    private final PlayRequest request;
    private final ChannelParams channelParams;

    public PlaybackParamsDownload(SurfaceHolder holder, PlayRequest request, ChannelParams channelParams) {
        super(holder);
        this.request = request;
        this.channelParams = channelParams;
    }

    public PlayRequest getRequest() {
        return request;
    }
}
