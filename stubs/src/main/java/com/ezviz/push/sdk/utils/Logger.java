// Stand-in for the cloud push SDK's logger (device maker's push service, not rebuilt): writes to the Android log.
package com.ezviz.push.sdk.utils;

import android.util.Log;

public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
