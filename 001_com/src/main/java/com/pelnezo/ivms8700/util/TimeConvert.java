package com.pelnezo.ivms8700.util;

import com.hik.mcrsdk.rtsp.ABS_TIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time texts of the record queries: VRM servers use local "yyyy-MM-dd'T'HH:mm:ss'Z'", NCG (cascade)
 * servers and the RTSP playback URL use UTC "yyyyMMdd'T'HHmmss'Z'".
 */
public class TimeConvert {
    private static final String VRM_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String NCG_PATTERN = "yyyyMMdd'T'HHmmss'Z'";

    private static SimpleDateFormat format(String pattern, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        if (utc) {
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return f;
    }

    public static String formatVrmTime(Calendar calendar) {
        return format(VRM_PATTERN, false).format(calendar.getTime());
    }

    public static String formatNcgTime(Calendar calendar) {
        return format(NCG_PATTERN, true).format(calendar.getTime());
    }

    public static String formatTime(Calendar calendar) {
        return formatNcgTime(calendar);
    }

    /** Parses a VRM time; 0 when the text does not match. */
    public static long parseMillis(String time) {
        return parse(time, VRM_PATTERN, false);
    }

    /** Parses an NCG time; 0 when the text does not match. */
    public static long parseMillisAlternate(String time) {
        return parse(time, NCG_PATTERN, true);
    }

    /** Parses a record time in either form. */
    public static long parseTime(String time) {
        long millis = parseMillis(time);
        return millis != 0 ? millis : parseMillisAlternate(time);
    }

    private static long parse(String time, String pattern, boolean utc) {
        if (time == null) {
            return 0;
        }
        try {
            return format(pattern, utc).parse(time.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 23:59:59 of the day that holds the given time. */
    public static long getEndTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static ABS_TIME toAbsTime(Calendar calendar) {
        ABS_TIME t = new ABS_TIME();
        t.year = calendar.get(Calendar.YEAR);
        t.month = calendar.get(Calendar.MONTH) + 1;
        t.day = calendar.get(Calendar.DAY_OF_MONTH);
        t.hour = calendar.get(Calendar.HOUR_OF_DAY);
        t.minute = calendar.get(Calendar.MINUTE);
        t.second = calendar.get(Calendar.SECOND);
        return t;
    }
}
