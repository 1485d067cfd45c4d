/*
 * Starts the notification service on any broadcast it receives, but only while the message-push
 * preference is on; otherwise the broadcast is ignored.
 */
package com.pelnezo.ivms8700.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnezo.ivms8700.config.AppPreferences;

/**
 * Title: IvmsSetPushMsgReceiver
 * Description:
 * 开启消息推送时启动消息推送服务
 */
public class IvmsSetPushMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent arg1) {
	if (AppPreferences.getInstance().isMessagePush()) {
            Intent intent = NotificationService.createServiceIntent();
            intent.setAction("com.pelnezo.ivms8700.androidpn.NotificationService");
            // Setting the package makes the action-only intent explicit to this app, which
            // startService requires on newer Android versions.
            intent.setPackage(context.getPackageName());
            context.startService(intent);
        }
    }

}
