/*
 * Turns a notification broadcast into a Message and hands it to the presenter. The ext extra is
 * split on commas into id, subtype, subtype description and creation time; with fewer than four
 * fields nothing further happens. A parsed message always triggers the unread-dots broadcast,
 * while the system notification is shown only when message push is enabled.
 */
package com.pelnezo.ivms8700.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;

/**
 * This class is to notify the user of messages with NotificationManager.
 */
public final class NotificationReceiver extends BroadcastReceiver {

    /**
     * Tag name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Created on first use and reused for later broadcasts delivered to this receiver instance.
     */
    private NotificationPresenter presenter;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug(tag, "NotificationReceiver.onReceive()...");

        String notificationId = intent.getStringExtra("NOTIFICATION_ID");
        String notificationApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
        String notificationExt = intent.getStringExtra("NOTIFICATION_EXT");
        String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
        Message msg = parseMessage(notificationExt);
        if (msg == null) {
            Logger2.debug(tag, "msg is null");
	    return;
        }
	//如果解析出来后msg为空则什么也不干直接返回
        
        Intent receIntent = new Intent("com.pelnezo.ivms8700.msg_unred_refresh");
        // Sent through Context.sendBroadcast rather than the local manager, so receivers
        // registered with the context see it.
        receIntent.putExtra("is_show_dots", true);
        context.sendBroadcast(receIntent);

        if (AppPreferences.getInstance().isMessagePush()) {
            Logger2.debug(tag, "notificationId=" + notificationId);
            Logger2.debug(tag, "notificationApiKey=" + notificationApiKey);
            Logger2.debug(tag, "notificationExt=" + notificationExt);
            Logger2.debug(tag, "notificationMessage=" + notificationMessage);

            if (presenter == null) {
                presenter = new NotificationPresenter(context);
            }
            presenter.show(notificationId, notificationApiKey, msg, notificationMessage);
        }
    }

    private Message parseMessage(String content) {
        if (StringUtil.isBlank(content)) {
            return null;
        }
        Logger2.info(tag, "msg paramString, paramString=" + content);
        // "12,3,Motion,t" yields ID "12", subtype 3, description "Motion" and creation time "t";
        // "12,3,Motion" has three fields and returns null, and so does "12,3,Motion," because
        // split drops trailing empty strings.
        String[] fields = content.split(",");
        if ((fields == null) || (fields.length < 4)) {
            return null;
        }
        Message msg = new Message();
        try {
            // If setID throws NumberFormatException the whole message is dropped; an empty first
            // field leaves the id unset and parsing continues.
            if (StringUtil.isNotEmpty(fields[0])) {
                msg.setID(fields[0]);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger2.info(tag, "msg.setID error, arrayOfString[0]=" + fields[0]);
            return null;
        }

        if (StringUtil.isNotEmpty(fields[1])) {
            Logger2.info(tag, "msgType, arrayOfString[1]=" + fields[1]);
            int subType = 0;
            // A non-numeric subtype is logged and not set, but unlike a bad id it does not drop
            // the message.
            try {
                subType = Integer.valueOf(fields[1]);
                msg.setSubType(subType);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.info(tag, "msgType error, arrayOfString[1]=" + fields[1]);
            }
        }

        if (StringUtil.isNotEmpty(fields[2])) {
            msg.setSubTypeDescribe(fields[2]);
        }

        if (StringUtil.isNotEmpty(fields[3])) {
            try {
                String createTime = fields[3];
                Logger2.info(tag, "dateStr  :" + createTime);
                msg.setCreateTime(createTime);
            } catch (Exception e) {
                e.printStackTrace();

                Logger2.info(tag, "arrayOfString[3] error, arrayOfString[3]=" + fields[3]);
            }
        }

        return msg;
    }

}
