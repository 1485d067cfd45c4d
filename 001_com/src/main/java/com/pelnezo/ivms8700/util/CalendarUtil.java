package com.pelnezo.ivms8700.util;

import com.pelnezo.ivms8700.playback.PlaybackState;

import java.util.Calendar;

/**
 * The playback day: the day of PlaybackState.playbackTime, or today while none is chosen.
 */
public class CalendarUtil {

    /** {00:00:00, 23:59:59} of the playback day. */
    public static Calendar[] getSelectedRange() {
        Calendar start = Calendar.getInstance();
        if (PlaybackState.playbackTime != 0) {
            start.setTimeInMillis(PlaybackState.playbackTime);
        }
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(TimeConvert.getEndTime(start.getTimeInMillis()));
        return new Calendar[]{start, end};
    }
}
