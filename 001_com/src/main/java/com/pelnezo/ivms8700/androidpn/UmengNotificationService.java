/*
 * Receives push messages from the Umeng library and forwards the raw message body to the
 * notification-showing service, but only when the configured web version is above 2.81.
 */
package com.pelnezo.ivms8700.androidpn;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelnezo.ivms8700.api.AppConfig;

import com.umeng.message.UmengMessageService;

public class UmengNotificationService extends UmengMessageService {

    private static final String tag = UmengNotificationService.class.getSimpleName();

    @Override
    public void onMessage(Context context, Intent intent) {
        // A web version of "2.9" forwards the message, while "2.81" or "2.5" drops it; an empty or
        // missing body is dropped as well.
        if (Double.valueOf(AppConfig.webVersion) > 2.81) {
            String message = intent.getStringExtra("body");
            Log.d(tag, "onMessage : " + message);
            if (!TextUtils.isEmpty(message)) {
                Intent startServiceIntent = new Intent();
                startServiceIntent.setClass(context, MyNotificationService.class);
                startServiceIntent.putExtra("UmengMsg", message);
                context.startService(startServiceIntent);
            }
        }

    }

}
