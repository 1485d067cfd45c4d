/*
 * Logs in before each test, then runs the push services through Robolectric service controllers
 * and checks the notifications and broadcasts they leave. The XMPP test starts NotificationService
 * and keeps asking the server to push message 1001 until a notification appears. The reconnection
 * test stops the XMPP server and watches for the reconnection thread by name. The push-SDK test
 * feeds a JSON body to one service and replays the service intent that it starts. latest and
 * dotsShown read the shadow notification manager and the recorded broadcasts.
 */
package com.pelnezo.ivms8700.messages;

import static com.pelnezo.ivms8700.AppStart.loginFresh;
import static com.pelnezo.ivms8700.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelnezo.ivms8700.AppStart;
import com.pelnezo.ivms8700.ServerTest;
import com.pelnezo.ivms8700.androidpn.MyNotificationService;
import com.pelnezo.ivms8700.androidpn.NotificationService;
import com.pelnezo.ivms8700.androidpn.UmengNotificationService;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.msgnew.MsgDetailHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/** Jobs 6-7: the XMPP push channel against the push server stand-in, and the push SDK's message service. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends ServerTest {
    /**
     * Application context, used to reach the notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void login() throws Exception {
        loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD);
    }

    private Notification latest() {
        // Reducing with (a, b) -> b keeps the last of all posted notifications; with none posted
        // the result is null.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .reduce((a, b) -> b).orElse(null);
    }

    private boolean dotsShown() {
        // True once any unread-refresh broadcast carried is_show_dots true; the default false
        // means a broadcast without the extra does not count.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.pelnezo.ivms8700.msg_unred_refresh".equals(i.getAction()) && i.getBooleanExtra("is_show_dots", false));
    }

    @Test
    public void xmppNotificationBecomesMessageNotificationAndDot() throws Exception {
        // The service the home screen starts after the login (created, then its start command) registers the device,
        // learns the XMPP address and connects in the same session.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        // A push that comes between the XMPP login and the app's packet listener is lost, so the server sends again each second.
        final long[] nextPush = {0};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A push goes out only while no notification exists, the retry time has passed and
                // pushMessage returns more than zero; only a successful send moves the next try
                // one second ahead, so a failed send is retried on the next poll.
                if (latest() == null && System.currentTimeMillis() > nextPush[0] && server.pushMessage("1001") > 0) {
                    nextPush[0] = System.currentTimeMillis() + 1000;
                }
                return latest() != null;
            }
        });
        Notification n = latest();
        assertEquals("移动侦测", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent must open MsgDetailHomeActivity carrying message 1001.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MsgDetailHomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", ((Message) open.getSerializableExtra("Message")).getID());
        assertTrue(dotsShown());
        service.destroy();
    }

    private static boolean reconnecting() {
        // Scans every live thread for the exact name "Xmpp Reconnection Thread"; its presence is
        // taken as the sign that reconnection is running.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "Xmpp Reconnection Thread".equals(t.getName()));
    }

    @Test
    public void reconnectionWhilePushServerIsDownEndsWithTheService() throws Exception {
        // With the XMPP server stopped the service cannot connect, so a reconnection thread must
        // appear; after destroy the test waits until no thread of that name remains.
        server.getXmppServer().stop();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        waitFor(() -> reconnecting());
        service.destroy();
        waitFor(() -> !reconnecting());
    }

    @Test
    public void pushSdkMessageBecomesNotification() throws Exception {
        String web = AppConfig.webVersion;
        // webVersion is 2.9 only while the SDK service is built and started, and finally restores
        // it because AppConfig's static field outlives the test.
        AppConfig.webVersion = "2.9";
        try {
            // body.title must become the notification title and extra.msgId the Message id, as the
            // checks below confirm.
            String body = "{\"body\":{\"title\":\"周界入侵\",\"text\":\"东围墙防区\",\"ticker\":\"报警\"},\"extra\":{\"msgId\":\"1003\"}}";
            Robolectric.buildService(UmengNotificationService.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
        } finally {
            AppConfig.webVersion = web;
        }
        Intent started;
        // Skips recorded service starts that have no component or name another class until the one
        // for MyNotificationService, which is then run by hand because Robolectric only records
        // starts.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started.getComponent() == null || !MyNotificationService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(MyNotificationService.class, started).create().startCommand(0, 1);
        Notification n = latest();
        assertEquals("周界入侵", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1003", ((Message) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("Message")).getID());
        assertTrue(dotsShown());
        assertFalse(MyNotificationService.lastMessage == null);
    }
}
