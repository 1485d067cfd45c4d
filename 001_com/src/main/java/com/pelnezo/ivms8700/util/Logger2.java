/*
 * Sends every message to logcat and also appends those whose level reaches logLevel to a daily
 * text file. Each public helper, including the short and legacy names, ends in the private
 * log(level, ...), which decides whether to write the file. writeFile is synchronized on the
 * class, so lines from different threads are written one at a time. Folders resolve to the
 * external files dir, then to the internal files dir, and finally to the JVM temp dir when no
 * application context exists.
 */
package com.pelnezo.ivms8700.util;

import android.content.Context;
import android.util.Log;

import com.pelnezo.ivms8700.application.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log: every message goes to logcat; those at or above logLevel are also appended to the
 * day's file in getLogFolder(), which SendLogsActivity zips and sends.
 */
public class Logger2 {
    /** Set from the "send logs" switch: Log.INFO when on, Log.ERROR when off. */
    public static int logLevel = Log.ERROR;

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    /**
     * The short forms d, i and e map to debug, info and error; there is no short form for warn.
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        info(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    /**
     * Logs at debug level, so the message reaches the file only when logLevel is at most DEBUG,
     * and never under either switch setting.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Logs at error level, so the message reaches the file whenever logLevel is ERROR or lower.
     */
    public static void logThrowable(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    private static void log(int level, String tag, String msg, Throwable tr) {
        // Log.println takes no Throwable, so the stack trace is joined to the message after a
        // newline.
        Log.println(level, tag, msg + (tr == null ? "" : '\n' + Log.getStackTraceString(tr)));
        // Android levels rise from VERBOSE 2 to ERROR 6, so with logLevel ERROR only error calls
        // are written, while with INFO (4) info, warn and error calls are written.
        if (level >= logLevel) {
            writeFile(level, tag, msg, tr);
        }
    }

    private static synchronized void writeFile(int level, String tag, String msg, Throwable tr) {
        File folder = new File(getLogFolder());
        // If the folder cannot be made, the line is dropped from the file; logcat already holds
        // it.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // The name is log_ plus the local yyyy-MM-dd date, so a new file starts at local midnight.
        File file = new File(folder, "log_" + formatDate(LogFileType.DD.getValue()) + ".txt");
        PrintWriter out = null;
        try {
            // Opens in append mode; the writer is opened and closed for each line, so no file
            // stays open between calls.
            out = new PrintWriter(new FileWriter(file, true));
            // The level letter is taken from "VDIWE" by level minus VERBOSE, e.g. DEBUG 3 gives
            // index 1, 'D', and ERROR 6 gives index 4, 'E'.
            out.println(formatDate("yyyy-MM-dd HH:mm:ss.SSS") + " " + "VDIWE".charAt(Math.max(0, level - Log.VERBOSE))
                    + "/" + tag + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(out);
            }
        } catch (Exception ignored) {
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private static File baseFolder() {
        Context context = MyApplication.getInstance();
        // context is null until the application instance exists, and getExternalFilesDir returns
        // null when external storage is unavailable.
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir == null) {
            // Falls back to internal storage, or to the temp dir when there is no context at all.
            dir = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getFilesDir();
        }
        return dir;
    }

    public static String getLogFolder() {
        // Returns only the path; writeFile creates the folder when it needs it.
        return new File(baseFolder(), "logs").getAbsolutePath();
    }

    public static String getZipFolder() {
        File folder = new File(baseFolder(), "zip");
        // Unlike getLogFolder, this creates the folder; the result of mkdirs is not checked.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public static String formatDate(String pattern) {
        // Builds a new SimpleDateFormat on each call because that class is not thread-safe and
        // logging may happen on any thread.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
