package com.pelnezo.ivms8700.util;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.http.HttpClientManager;

import org.apache.http.Header;

/**
 * Sends the user's operations (login, preview, door control, ...) to the platform's operation log
 * (addAppControlLog): type is the subsystem, code the operation, content its description.
 */
public class EventReporter {
    private static final String TAG = "EventReporter";
    private static Context context;
    private static boolean toastOnFailure;

    /** Set by the screens that report; failures are toasted there only if asked. */
    public static void init(Context ctx, boolean showFailure) {
        context = ctx;
        toastOnFailure = showFailure;
    }

    public static void report(String type, String code, String content) {
        String url = String.format(AppConfig.Urls.appControlLogUrl, AppConfig.Urls.getServerUrl());
        RequestParams params = new RequestParams();
        params.put("sessionID", AppPreferences.getInstance().getSessionId());
        params.put("type", type);
        params.put("code", code);
        params.put("content", content);
        HttpClientManager.getInstance().sendRequest(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger2.debug(TAG, "reported " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger2.warn(TAG, "report failed: " + statusCode);
                if (toastOnFailure && context != null) {
                    ToastUtil.showShort(context, "操作日志上报失败");
                }
            }
        });
    }
}
