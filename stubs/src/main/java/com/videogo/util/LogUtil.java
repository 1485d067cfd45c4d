// Stand-in for the cloud SDK's logger (device maker's cloud service, not rebuilt): writes to the Android log.
package com.videogo.util;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
