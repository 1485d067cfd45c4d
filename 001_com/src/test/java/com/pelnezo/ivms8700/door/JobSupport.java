/*
 * Shared base for the job tests. Before each test it logs in to the local platform server over
 * HTTP and stores the session the way the app's login does. After each test it tears down every
 * screen opened through open and waits out queued background tasks. Its static helpers find views
 * by visible text, tap list rows, collect texts and wait on conditions by running the main looper,
 * so the tests read like a user's steps. The list of opened controllers is static and shared, so
 * closeAll can reach only screens that open created.
 */
package com.pelnezo.ivms8700.door;

import com.pelnezo.ivms8700.AppStart;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.ServerTest;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.http.HttpClientManager;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Base and helpers of the job tests of doors, visitors, parking and alarms (login against the server stand-in, screens, lists). */
public abstract class JobSupport extends ServerTest {

    @Before
    public void signIn() throws Exception {
        login(server.getPort());
    }

    @After
    public void closeScreens() throws Exception {
        closeAll();
    }

    public static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so an older toast with the same text stops
                // counting once another one has shown.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** Clicks the nearest clickable view around the first visible text. */
    public static void clickText(View root, String text) {
        // find returns the first visible TextView with exactly this text, searching depth first.
        View v = find(root, text);
        assertNotNull(text, v);
        // Climbs the parents until one has a click listener, since rows and menu items often put
        // the listener on a container; if none has one, the topmost view is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View v, String text) {
        // A hidden view hides its whole subtree, so text inside a GONE or INVISIBLE parent is
        // never found.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    // ---- helpers shared by the job tests of doors, visitors, parking and alarms

    /** Server address and session stored as the login stores them (platform 2.6: new door interface). */
    public static void login(int port) throws Exception {
        // The address uses https on the local server's port; the user name stored here is the one
        // the favourite queries look up.
        AppPreferences.getInstance().setServerAddr("https://127.0.0.1:" + port);
        AppPreferences.getInstance().setName("admin");
        // A one-element array lets the anonymous handler pass the session id back out.
        final String[] sid = new String[1];
        RequestParams params = new RequestParams();
        params.put("userName", "admin");
        params.put("password", "Admin12345");
        params.put("mimeType", "json");
        HttpClientManager.getInstance().sendRequest(String.format(AppConfig.Urls.loginUrl, AppConfig.Urls.getServerUrl()), params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        try {
                            sid[0] = new JSONObject(response).getJSONObject("Params").getString("SessionID");
                        } catch (Exception e) {
                            throw new AssertionError(response, e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        throw new AssertionError("login failed: " + statusCode, error);
                    }
                }, new SyncHttpClient());
        assertNotNull(sid[0]);
        AppPreferences.getInstance().setSessionId(sid[0]);
        MyApplication.exitToLogin = true;
    }

    /**
     * Controllers of the screens created by open, in the order they were opened, so closeAll can
     * tear them down.
     */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Robolectric's setup runs create, start, postCreate, resume and visible, so the returned
        // activity is already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the opened screens (their polling stops) and lets the running background tasks end before the server stops. */
    public static void closeAll() throws Exception {
        // Closes the newest screen first, like a back stack; a screen that was already finished
        // throws and is skipped.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        opened.clear();
        final boolean[] drained = new boolean[1];
        // AsyncTask.SERIAL_EXECUTOR runs its tasks in order, so this marker runs only after the
        // background tasks queued before it have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                drained[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return drained[0];
            }
        });
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads): AppStart.waitFor. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        AppStart.waitFor(condition);
    }

    public static Callable<Boolean> shows(final View root, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains(text);
            }
        };
    }

    public static Callable<Boolean> shows(final Activity a, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return texts(a.getWindow().getDecorView()).contains(text);
            }
        };
    }

    /** The visible texts of a view tree. */
    public static List<String> texts(View v) {
        // Texts are collected depth first, so their order follows the view tree.
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only what a user could read.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Prints the visible texts under a label for reading in the test log; it asserts nothing.
     */
    public static void show(String name, View v) {
        System.out.println("[" + name + "] " + texts(v));
    }

    /** Taps the row of the list (by id) that shows the text. */
    public static void row(View root, int listId, String text) {
        // The list is looked up by id and then searched for an AdapterView below it; the test
        // fails if no row shows the text.
        if (!clickRow(root.findViewById(listId), AdapterView.class, text)) {
            fail("no row " + text);
        }
    }

    private static boolean clickRow(View v, Class<?> type, String text) {
        if (type.isInstance(v) && v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // A list that has never been laid out has no child views, so measuring it 480 wide and
            // at most 4000 high and laying it out makes the adapter create rows to search.
            if (list.getChildCount() == 0) {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 480, list.getMeasuredHeight());
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), text)) {
                    // The adapter position is the child index plus the first visible position:
                    // with row 5 first on screen, the third child (i = 2) is position 7.
                    int pos = list.getFirstVisiblePosition() + i;
                    // A row with its own listener gets a plain click; otherwise the list's item
                    // click is fired with the row's position and id, as a tap would.
                    if (list.getChildAt(i).hasOnClickListeners()) {
                        list.getChildAt(i).performClick();
                    } else {
                        list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                    return true;
                }
            }
        }
        // Views that are not lists, or lists without a matching row, have their children searched,
        // so root can be any ancestor of the list.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickRow(((ViewGroup) v).getChildAt(i), type, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike find, hasText ignores visibility, so a hidden TextView in a row still matches.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
