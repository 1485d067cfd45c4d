/*
 * Takes a pushed message as JSON text from the "UmengMsg" extra, rebuilds a UMessage from it, and
 * posts a system notification that opens a message detail screen. Before posting, the previously
 * shown message, kept in a static field shared across starts, is reported to the push library as
 * dismissed. After posting, a broadcast asks listeners to show unread-message dots. Any parse or
 * display failure is caught and only printed.
 */
package com.pelnezo.ivms8700.androidpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.messages.MessageDetailActivity;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.msgnew.MsgDetailHomeActivity;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import org.json.JSONObject;

public class MyNotificationService extends Service {
    private static final String umengServiceName = UmengNotificationService.class.getName();
    /**
     * Holds the latest message passed to showNotification; it is set even when push is disabled
     * and nothing is posted, so the next message still reports it as dismissed.
     */
    public static UMessage lastMessage = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String jsonMsg = intent.getStringExtra("UmengMsg");
        JSONObject json = null;
        try {
            // A missing extra or malformed JSON throws here and skips both the notification and
            // the refresh broadcast.
            json = new JSONObject(jsonMsg);
            UMessage msg = new UMessage(json);
            if (lastMessage != null) {
                UTrack.getInstance(getApplicationContext()).setClearPrevMessage(true);
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(lastMessage);
            }
            showNotification(msg);
            // Sent even when push is disabled, so the unread indicator updates regardless of the
            // notification switch.
            Intent refreshIntent = new Intent("com.pelnezo.ivms8700.msg_unred_refresh");
            refreshIntent.putExtra("is_show_dots", true);
            sendBroadcast(refreshIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void showNotification(UMessage message) {
        // Seeded from the clock on each call; its two draws give the pending-intent request code
        // and the notification id, so each message gets its own notification instead of replacing
        // the last one.
        Random r = new Random(System.currentTimeMillis());
        lastMessage = message;
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (isPushEnabled()) {
            // 定义Notification的各种属性
            android.app.Notification.Builder builder = new android.app.Notification.Builder(this);
            // Lollipop and later get a tinted small icon; earlier versions fall back to the
            // launcher icon.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_notifier);
                builder.setColor(getResources().getColor(R.color.main_red_default));
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setDefaults(android.app.Notification.DEFAULT_SOUND
                    | android.app.Notification.DEFAULT_VIBRATE
                    | android.app.Notification.DEFAULT_LIGHTS);
            builder.setAutoCancel(true);

            builder.setWhen(System.currentTimeMillis());
            Intent intent;
            // A client version of "2.5" opens the newer detail home screen and "2.2" the older
            // detail screen; a non-numeric version throws and is caught in onStartCommand.
            if (Double.valueOf(AppConfig.clientVersion) >= 2.3) {
                intent = new Intent(this, MsgDetailHomeActivity.class);
            } else {
                intent = new Intent(this, MessageDetailActivity.class);
            }
            Message msg = new Message();
            // Only the id from the "msgId" extra is carried over; the detail screen receives a
            // Message with no other fields set.
            msg.setID(message.extra.get("msgId"));
            intent.putExtra("Message", msg);
            // Needed because the activity is launched from a service context, outside any existing
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, r.nextInt(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(message.title);
            builder.setContentText(message.text);
            builder.setTicker(message.ticker);
            Notification notification = null;

            notification = builder.getNotification();

            nm.notify(r.nextInt(), notification);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private boolean isPushEnabled() {
        return AppPreferences.getInstance().isMessagePush();
    }
}
