package com.pelnezo.ivms8700.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.http.HttpClientManager;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DoorJobsTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start(0);
        login(server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        closeAll();
        server.stop();
    }

    private static Intent detailOf(String id, String name) {
        Door door = new Door();
        door.setID(id);
        door.setName(name);
        return new Intent(RuntimeEnvironment.getApplication(), DoorDetailActivity.class).putExtra("Door", door);
    }

    /** The state the detail screen reports to the lists when left. */
    private static int stateOnExit(Activity detail) {
        detail.findViewById(R.id.title_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.pelnezo.ivms8700.door_status_refresh", last.getAction());
        return ((DoorDetail) last.getSerializableExtra("DoorDetail")).getState();
    }

    /** Detail polled from the server; "open" from the control menu; the door stays open when shown again. */
    @Test
    public void doorOpenedStaysOpen() throws Exception {
        Activity detail = open(DoorDetailActivity.class, detailOf("201", "一号楼东门"));
        waitFor(shows(detail, "一号楼东侧"));
        waitFor(shows(detail, "东门枪机"));
        show("门禁详情", detail.getWindow().getDecorView());
        detail.findViewById(R.id.control_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), detail.getString(R.string.door_open));
        waitFor(toast(detail.getString(R.string.control_door_success)));

        Activity again = open(DoorDetailActivity.class, detailOf("201", "一号楼东门"));
        waitFor(shows(again, "一号楼东侧"));
        assertEquals(1, stateOnExit(again));
    }

    /** Favourite on: kept in the DB and listed; favourite off: removed, and the open list follows the broadcast. */
    @Test
    public void favouriteOnAndOffInDb() throws Exception {
        Activity detail = open(DoorDetailActivity.class, detailOf("202", "大厅闸机"));
        waitFor(shows(detail, "一号楼大厅"));
        detail.findViewById(R.id.title_operation).performClick();
        assertEquals(detail.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        String[] args = {"202", "admin", AppPreferences.getInstance().getServerAddr()};
        assertEquals(1, DbService.getInstance().queryDoorCollects("where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", args).size());

        Activity collects = open(DoorCollectActivity.class, new Intent(RuntimeEnvironment.getApplication(), DoorCollectActivity.class));
        show("门禁收藏", collects.getWindow().getDecorView());
        assertTrue(texts(collects.getWindow().getDecorView()).contains("大厅闸机"));

        detail.findViewById(R.id.title_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DbService.getInstance().queryDoorCollects("where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", args).size());
        assertFalse(texts(collects.getWindow().getDecorView()).contains("大厅闸机"));
        assertTrue(texts(collects.getWindow().getDecorView()).contains(collects.getString(R.string.door_no_collect)));
    }

    /** Door home (new interface): tree of control centres/areas, an area's doors, then search with its history. */
    @Test
    public void doorHomeTreeAreaDoorsAndSearchHistory() throws Exception {
        // The home hosts the list as a child screen (LocalActivityManager); the simulator can launch it only
        // without the SDK-sandbox activity check.
        Field flags = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
        flags.setAccessible(true);
        com.android.sdksandbox.flags.FakeFeatureFlagsImpl fake = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl();
        fake.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        flags.set(null, fake);
        // the search icon is shown on platforms above 2.6
        AppConfig.clientVersion = "2.7";
        Activity home = open(DoorHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), DoorHomeActivity.class));
        View root = home.getWindow().getDecorView();
        waitFor(shows(home, "一号楼"));
        show("门禁（资源树）", root);
        clickText(root, "一号楼");
        waitFor(shows(home, "一号楼大厅"));
        clickText(root, home.getString(R.string.door_confirm));
        waitFor(shows(home, "一号楼东门"));
        show("门禁（区域）", root);
        assertTrue(texts(root).contains(home.getString(R.string.door_status_close)));
        clickText(root, "一号楼东门");
        assertEquals("201", ((Door) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("Door")).getID());

        home.findViewById(R.id.iv_search_door).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = (EditText) home.findViewById(R.id.et_search_door);
        search.setText("闸机");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(shows(home.findViewById(R.id.lv_search_data), "大厅闸机"));
        row(root, R.id.lv_search_data, "大厅闸机");
        assertEquals("202", ((Door) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("Door")).getID());
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        show("门禁搜索记录", root);
        assertTrue(texts(home.findViewById(R.id.lv_history_data)).contains("大厅闸机"));
    }

    /** Older platforms: control centres → regions → doors by the door_frag_add broadcasts of the old list. */
    @Test
    public void oldDoorListDrillsDown() throws Exception {
        Activity list = open(DoorListActivity.class, new Intent(RuntimeEnvironment.getApplication(), DoorListActivity.class));
        View root = list.getWindow().getDecorView();
        waitFor(shows(list, "总控中心"));
        row(root, R.id.lv_door, "总控中心");
        waitFor(shows(list, "一号楼"));
        row(root, R.id.lv_door, "一号楼");
        waitFor(shows(list, "一号楼东门"));
        show("门禁（旧列表）", root);
        row(root, R.id.lv_door, "一号楼东门");
        assertEquals("201", ((Door) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("Door")).getID());
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** Clicks the nearest clickable view around the first visible text. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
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
        AppPreferences.getInstance().setServerAddr("https://127.0.0.1:" + port);
        AppPreferences.getInstance().setName("admin");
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

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the opened screens (their polling stops) and lets the running background tasks end before the server stops. */
    public static void closeAll() throws Exception {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        opened.clear();
        final boolean[] drained = new boolean[1];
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

    /** Runs the main looper until the condition holds (HTTP answers come from other threads), at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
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
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static void show(String name, View v) {
        System.out.println("[" + name + "] " + texts(v));
    }

    /** Taps the home tile with the given name. */
    public static void openTile(Activity home, int nameRes) {
        if (!clickRow(home.getWindow().getDecorView(), GridView.class, home.getString(nameRes))) {
            fail("no tile " + home.getString(nameRes));
        }
    }

    /** Taps the row of the list (by id) that shows the text. */
    public static void row(View root, int listId, String text) {
        if (!clickRow(root.findViewById(listId), AdapterView.class, text)) {
            fail("no row " + text);
        }
    }

    private static boolean clickRow(View v, Class<?> type, String text) {
        if (type.isInstance(v) && v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (list.getChildCount() == 0) {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 480, list.getMeasuredHeight());
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), text)) {
                    int pos = list.getFirstVisiblePosition() + i;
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
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickRow(((ViewGroup) v).getChildAt(i), type, text)) {
                    return true;
                }
            }
        }
        return false;
    }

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
