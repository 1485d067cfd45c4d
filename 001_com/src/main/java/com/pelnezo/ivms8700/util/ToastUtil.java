/*
 * Shows short or long toasts from a string resource id or from text, routing every public overload
 * into private helpers. When the caller is an Activity, the toast is posted through runOnUiThread
 * using the application context. Any other non-null Context shows the toast directly on the
 * calling thread. show, showToast and showInfo give short toasts, while showWarning uses the long
 * duration.
 */
package com.pelnezo.ivms8700.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Only a null activity is filtered out here; the resource id is passed on unchecked.
     */
    private static void showToast(final Activity activity, final int resId, final int duration) {
        if (activity != null) {
            final Context context = activity.getApplication();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, resId, duration).show();
                }
            });
        }
    }

    private static void showToast(final Activity activity, final String text, final int duration) {
        // Null or empty text is dropped silently, and no toast appears.
        if (activity != null && !TextUtils.isEmpty(text)) {
            final Context context = activity.getApplication();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }

    private static void showToast(final Context context, final String text, final int duration) {
        // Activities go to the runOnUiThread variant; other contexts show the toast on whatever
        // thread calls this.
        if (context instanceof Activity) {
            showToast((Activity) context, text, duration);
        } else if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, duration).show();
        }
    }

    public static void showLong(Activity activity, int resId) {
        showToast(activity, resId, Toast.LENGTH_LONG);
    }
    
    public static void showShort(Activity activity, int resId) {
        showToast(activity, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Activity activity, String text) {
        showToast(activity, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showShort(Activity activity, String text) {
        showToast(activity, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Resource-id counterpart of the Context text helper, with the same Activity routing but no
     * check on the id.
     */
    private static void toast(Context context, int resId, int duration) {
        if (context instanceof Activity) {
            showToast((Activity) context, resId, duration);
        } else if (context != null) {
            Toast.makeText(context, resId, duration).show();
        }
    }

    public static void showLong(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        showShort(context, resId);
    }

    public static void show(Context context, String text) {
        showShort(context, text);
    }

    public static void showToast(Context context, int resId) {
        showShort(context, resId);
    }

    public static void showToast(Context context, String text) {
        showShort(context, text);
    }

    public static void showInfo(Context context, int resId) {
        showShort(context, resId);
    }

    /**
     * Warnings use the long duration, unlike showInfo, which is short.
     */
    public static void showWarning(Context context, int resId) {
        showLong(context, resId);
    }

    public static void showWarning(Context context, String text) {
        showLong(context, text);
    }
}
