package com.pelnezo.ivms8700.util;

import android.content.Intent;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.GestureData;

import java.util.List;

/**
 * The gesture lock of the signed-in user on the current server, kept (as an MD5) in the
 * GESTURE_DATA table. MyApplication decides when the lock is due again (screen off, or a while in
 * the background); the next resumed screen then shows PatternLockActivity.
 */
public class PatternLockUtils {

    private static List<GestureData> rows() {
        AppPreferences prefs = AppPreferences.getInstance();
        try {
            return DbService.getInstance().queryGestureData("where USER_NAME = ? AND SERVER_ADDR = ?",
                    String.valueOf(prefs.getName()), String.valueOf(prefs.getServerAddr()));
        } catch (Exception e) {
            Logger2.error("PatternLockUtils", "query gesture failed", e);
            return null;
        }
    }

    public static boolean hasPattern() {
        List<GestureData> rows = rows();
        return rows != null && !rows.isEmpty();
    }

    public static void setPattern(String pattern) {
        clearPattern();
        AppPreferences prefs = AppPreferences.getInstance();
        GestureData data = new GestureData();
        data.setUserName(String.valueOf(prefs.getName()));
        data.setServerAddr(String.valueOf(prefs.getServerAddr()));
        data.setPattern(StringUtil.md5HexUpper(pattern));
        DbService.getInstance().insertGestureData(data);
        MyApplication.getInstance().resetCounter();
    }

    public static boolean isPatternCorrect(String pattern) {
        List<GestureData> rows = rows();
        return rows != null && !rows.isEmpty() && StringUtil.md5HexUpper(pattern).equals(rows.get(0).getPattern());
    }

    public static void clearPattern() {
        List<GestureData> rows = rows();
        if (rows != null) {
            for (GestureData row : rows) {
                DbService.getInstance().deleteGestureData(row.getId());
            }
        }
    }

    /** Called by every screen's onResume: shows the lock when it is due and a pattern is set. */
    public static void onActivityResumed() {
        MyApplication app = MyApplication.getInstance();
        if (app.isLockDue() && !StringUtil.isBlank(AppPreferences.getInstance().getSessionId()) && hasPattern()) {
            // Shown once: the timer starts over, and PatternLockActivity resets it again on unlock.
            app.resetCounter();
            Intent intent = new Intent().setClassName(app, "com.pelnezo.ivms8700.gesture.PatternLockActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }
    }
}
