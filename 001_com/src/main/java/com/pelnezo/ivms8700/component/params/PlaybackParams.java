/*
 * Bundles the stream request with the start and end of a recording range, all final and set only
 * by the constructor. The Calendar objects are stored as given, not copied, so later changes made
 * by the caller show through getStartTime and getEndTime.
 */
package com.pelnezo.ivms8700.component.params;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.params.request.ChannelParams;
import com.pelnezo.ivms8700.component.params.request.PlayRequest;

import java.util.Calendar;

/**
 * 平台录像按时间回放的参数
 */
public class PlaybackParams extends PlaybackHost {
    private final PlayRequest playRequest;
    private final ChannelParams channelParams;
    private final Calendar startTime;
    private final Calendar endTime;

    public PlaybackParams(SurfaceHolder holder, PlayRequest playRequest, ChannelParams channelParams,
            Calendar startTime, Calendar endTime) {
        super(holder);
        this.playRequest = playRequest;
        this.channelParams = channelParams;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public PlayRequest getPlayRequest() {
        return playRequest;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }
}
