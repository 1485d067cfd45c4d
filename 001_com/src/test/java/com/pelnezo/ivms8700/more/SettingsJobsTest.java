package com.pelnezo.ivms8700.more;

import static com.pelnezo.ivms8700.AppStart.click;
import static com.pelnezo.ivms8700.AppStart.draw;
import static com.pelnezo.ivms8700.AppStart.follow;
import static com.pelnezo.ivms8700.AppStart.loginAs;
import static com.pelnezo.ivms8700.AppStart.loginFresh;
import static com.pelnezo.ivms8700.AppStart.show;
import static com.pelnezo.ivms8700.AppStart.start;
import static com.pelnezo.ivms8700.AppStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelnezo.ivms8700.AppStart;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.gesture.ConfirmPatternActivity;
import com.pelnezo.ivms8700.gesture.PatternLockActivity;
import com.pelnezo.ivms8700.gesture.PatternView;
import com.pelnezo.ivms8700.gesture.SetPatternActivity;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.login.SplashActivity;
import com.pelnezo.ivms8700.main.MainActivity;
import com.pelnezo.ivms8700.util.PatternLockUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private PlatformServer server;

    @Before
    public void startServer() {
        server = PlatformServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Home → 更多: the settings hub hosted by MoreActivity. */
    private static Activity openMore(Activity home) throws Exception {
        click(home, R.id.title_operation);
        Activity more = follow(MoreActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        return more;
    }

    @Test
    public void passwordChangeIsKeptByServerThenReLogin() throws Exception {
        Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        click(more, R.id.rl_account_layout);
        Activity account = follow(AccountActivity.class).get();
        show("账号", account);
        click(account, R.id.account_change_password);
        Activity change = follow(PasswordChangeActivity.class).get();
        type(change, R.id.edt_pswd_origin, AppStart.PASSWORD);
        type(change, R.id.edt_pswd_new, "Admin#2025xyz");
        type(change, R.id.edt_pswd_new_repeat, "Admin#2025xyz");
        show("修改密码", change);
        click(change, R.id.title_operation);
        ActivityController<Activity> login = follow(LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("isLogout", false));
        assertFalse(AppPreferences.getInstance().isAutoLogin());
        assertTrue(loginAs(login, AppStart.USER, "Admin#2025xyz").get() instanceof MainActivity);
    }

    @Test
    public void logoutClearsAutoLoginAndReturnsToLogin() throws Exception {
        Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        assertTrue(AppPreferences.getInstance().isAutoLogin());
        show("更多", more);
        click(more, R.id.btn_eixt);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(follow(LoginActivity.class).getIntent().getBooleanExtra("isLogout", false));
        assertFalse(AppPreferences.getInstance().isAutoLogin());
        assertEquals("", AppPreferences.getInstance().getSessionId());
    }

    @Test
    public void gestureOnLocksTheNextStartThenOff() throws Exception {
        Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        click(more, R.id.rl_gesture_set);
        ActivityController<Activity> gesture = follow(GestureSetActivity.class);
        click(gesture.get(), R.id.cb_gesture_open);
        Activity set = follow(SetPatternActivity.class).get();
        PatternView setView = (PatternView) set.findViewById(R.id.gesture_pattern_view);
        draw(setView, 0, 1, 2, 5, 8);
        draw(setView, 0, 1, 2, 5, 8);
        assertTrue(set.isFinishing());
        assertTrue(PatternLockUtils.hasPattern());

        start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Activity lock = follow(PatternLockActivity.class).get();
        show("手势解锁", lock);
        draw((PatternView) lock.findViewById(R.id.gesture_pattern_view), 0, 1, 2, 5, 8);
        follow(MainActivity.class);

        gesture.pause().resume();
        click(gesture.get(), R.id.cb_gesture_open);
        Activity confirm = follow(ConfirmPatternActivity.class).get();
        draw((PatternView) confirm.findViewById(R.id.gesture_pattern_view), 0, 1, 2, 5, 8);
        assertTrue(confirm.isFinishing());
        assertFalse(PatternLockUtils.hasPattern());
    }
}
