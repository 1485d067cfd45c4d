package com.pelnezo.ivms8700;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnezo.ivms8700.gesture.PatternView;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.login.SetServerActivity;
import com.pelnezo.ivms8700.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start: the manifest's launcher against the platform server stand-in, the server set in the app's own screen,
 * login with the data's user, home reached. Prints what each screen shows. Its static helpers serve the job tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends ServerTest {
    public static final String USER = "admin";
    public static final String PASSWORD = "Admin12345";

    @Test
    public void launcherToLoginToHome() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        show("启动页", start(launch).get());

        ActivityController<Activity> login = follow(LoginActivity.class);
        show("登录", login.get());
        setServer(login, server.getPort());
        show("登录（已设置服务器）", login.get());

        Activity home = loginAs(login, USER, PASSWORD).get();
        show("首页", home);
        assertTrue(texts(home).contains(home.getString(R.string.home_model_name_video_8700)));
    }

    // ---- helpers for the job tests

    /** Opens the server screen from the login screen, types address and port as a user does, saves. */
    public static void setServer(ActivityController<Activity> login, int port) throws Exception {
        click(login.get(), R.id.title_operation);
        login.pause();
        Activity set = follow(SetServerActivity.class).get();
        type(set, R.id.edt_adderss, "127.0.0.1");
        type(set, R.id.edt_port, String.valueOf(port));
        show("服务器设置", set);
        click(set, R.id.title_operation);
        assertTrue(set.isFinishing());
        login.resume();
    }

    /** Types user and password in the login screen, taps login and follows to the home screen. */
    public static ActivityController<Activity> loginAs(ActivityController<Activity> login, String user, String psw) throws Exception {
        type(login.get(), R.id.edt_login_name, user);
        type(login.get(), R.id.edt_login_psw, psw);
        click(login.get(), R.id.btn_login);
        return follow(MainActivity.class);
    }

    /** From a fresh start of the login screen: server set, logged in, home screen returned. */
    public static ActivityController<Activity> loginFresh(int port, String user, String psw) throws Exception {
        ActivityController<Activity> login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        setServer(login, port);
        return loginAs(login, user, psw);
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits for the next started screen, checks it is the expected one and starts it. */
    public static ActivityController<Activity> follow(Class<? extends Activity> expected) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return start(next[0]);
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads), at most 60 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Draws a pattern through the given cells (0-8, row by row). */
    public static void draw(PatternView v, int... cells) {
        if (v.getWidth() == 0) {
            v.layout(0, 0, 300, 300);
        }
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = v.getWidth() * (cells[i] % 3 * 2 + 1) / 6f, y = v.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of the screen's view tree. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<String>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0
                && !(((TextView) v).getTransformationMethod() instanceof PasswordTransformationMethod)) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static void show(String name, Activity a) {
        System.out.println("[" + name + "] " + a.getClass().getSimpleName() + ": " + texts(a));
    }
}
