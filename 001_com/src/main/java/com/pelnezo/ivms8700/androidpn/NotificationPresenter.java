/*
 * Posts a system notification for a parsed push message, gated by the app-wide push switch and
 * shaped by sound, vibrate and toast switches read from the "androidpn_preferences" shared
 * preferences. When push is off it only logs a warning. Each notification opens a message detail
 * screen carrying the Message object and gets a random id, so new notifications sit beside old
 * ones instead of replacing them.
 */
package com.pelnezo.ivms8700.androidpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.messages.MessageDetailActivity;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.msgnew.MsgDetailHomeActivity;
import com.pelnezo.ivms8700.util.Logger2;

import java.util.Random;

/**
 * This class is to notify the user of messages with NotificationManager.
 */
public class NotificationPresenter {

    /**
     * Shared by every instance; supplies both the pending-intent request code and the notification
     * id.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    
    /**
     * Tag name.
     */
    private final String tag = getClass().getSimpleName();
    
    private Context context;
    private SharedPreferences preferences;
    private NotificationManager notificationManager; 

    public NotificationPresenter(Context context) {
        this.context = context;
        // Holds the sound, vibrate and toast switches; keys never written fall back to the
        // defaults in the getters below.
        this.preferences = context.getSharedPreferences("androidpn_preferences", Context.MODE_PRIVATE);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public void show(final String notificationId, final String notificationApiKey, Message msg, final String notificationMessage) {
        if (isPushEnabled()) {
            if (isToastEnabled()) {
                // Shown in addition to the notification, only when the toast switch is set, which
                // defaults to off.
                Toast.makeText(context, notificationMessage, Toast.LENGTH_LONG).show();  
            }
            Notification.Builder builder = new Notification.Builder(context);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_notifier);
                builder.setColor(context.getResources().getColor(R.color.main_red_default));
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            // 设置通知提示闪光弹出
            int defaults = android.app.Notification.DEFAULT_LIGHTS; 
            // With sound unset (default false) and vibrate unset (default true), defaults ends as
            // LIGHTS | VIBRATE; with both on it is LIGHTS | SOUND | VIBRATE.
            if (isSoundEnabled()) {
            	defaults |= android.app.Notification.DEFAULT_SOUND;  
            }
            if (isVibrateEnabled()) {
                defaults |= android.app.Notification.DEFAULT_VIBRATE; 
            }
            builder.setDefaults(defaults);
            // 通知自动消失
            builder.setAutoCancel(true);
            // 设置通知公告时间
            builder.setWhen(System.currentTimeMillis());
            Intent intent;
            // Version 2.3 or higher opens the newer detail home screen, lower versions the older
            // detail screen.
            if (Double.valueOf(AppConfig.clientVersion) >= 2.3) {
                intent = new Intent(context, MsgDetailHomeActivity.class);
            } else {
                intent = new Intent(context, MessageDetailActivity.class);
            }
            intent.putExtra("Message",msg);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NO_HISTORY drops the screen once the user leaves it, EXCLUDE_FROM_RECENTS keeps its
            // task out of recents, and CLEAR_TOP with SINGLE_TOP reuses an existing instance
            // instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A fresh random request code keeps each notification's pending intent distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the Message extra of an earlier notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The title is the subtype description, which stays unset when the third ext field was
            // empty.
            builder.setContentTitle(msg.getSubTypeDescribe());
            builder.setContentText(notificationMessage);
            builder.setContentIntent(pendingIntent);

            android.app.Notification  notification= builder.getNotification();
    
            notificationManager.notify(random.nextInt(), notification);
        } else {
            Logger2.warn(tag, "Notificaitons disabled.");
        }
    }

    private boolean isPushEnabled() {
        return AppPreferences.getInstance().isMessagePush();
    }
    
    private boolean isSoundEnabled() {
        return preferences.getBoolean("SETTINGS_SOUND_ENABLED", false);
    }

    private boolean isVibrateEnabled() {
        return preferences.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
    }

    private boolean isToastEnabled() {
        return preferences.getBoolean("SETTINGS_TOAST_ENABLED", false);
    }

}
