// Stand-in for the cloud SDK's UI helper (device maker's cloud service, not rebuilt): shows a toast.
package com.videogo.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {
    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
