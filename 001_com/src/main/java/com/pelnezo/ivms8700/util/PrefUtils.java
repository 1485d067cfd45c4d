/*
 * Reads and writes string and boolean settings in the app's default SharedPreferences, with the
 * context passed last on each call. Every call fetches the preferences object again from
 * PreferenceManager.
 */
package com.pelnezo.ivms8700.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small settings (search history, gesture track, last province) in the default preferences.
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key, String defValue, Context context) {
        // Returns the default when the key is absent; a key stored with a different type throws
        // ClassCastException.
        return prefs(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        // apply writes to disk in the background and returns at once, while the new value is
        // visible to the next read straight away.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
