/*
 * Tests the GIS map screen against the local server. signIn logs in with a synchronous client and
 * loads the returned modules into HomeModelManager, openMapTile starts the home screen and taps
 * the map tile, and openGis waits until the map holds its seven markers. The other helpers reach
 * into views and private fields: all walks a view tree, clickRow lays out a RecyclerView so a row
 * exists, field and setField use reflection, and this class's own waitFor moves the main looper's
 * clock in 20 ms steps. Each test taps marks, then checks the menus, started intents, toasts and
 * replays that follow.
 */
package com.pelnezo.ivms8700.map;

import static com.pelnezo.ivms8700.AppStart.click;
import static com.pelnezo.ivms8700.AppStart.follow;
import static com.pelnezo.ivms8700.AppStart.start;
import static com.pelnezo.ivms8700.AppStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.pelnezo.ivms8700.AppStart;
import com.pelnezo.ivms8700.R;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.ServerTest;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.main.HomeModelManager;
import com.pelnezo.ivms8700.main.MainActivity;
import com.pelnezo.ivms8700.map.bean.BaseMarkInfo;
import com.pelnezo.ivms8700.map.bean.GPSDeviceRoute;
import com.pelnezo.ivms8700.map.bean.MarkObject;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.msgnew.MsgDetailHomeActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.widget.TrackDetailWindow;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/** The GIS map (home tile), its mark menus, search, mark messages and GPS track replay against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapGisJobsTest extends ServerTest {

    // ---- helpers (also used by MapStaticJobsTest)

    /**
     * Signs in as LoginPresenter stores it: server address, user, session and the platform's modules for the home
     * screen. mapFunction, when given, replaces the function code of the map module (10).
     */
    static void signIn(int port, String mapFunction) throws Exception {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setServerAddr("https://127.0.0.1:" + port);
        prefs.setName(AppStart.USER);
        // Sent as form parameters; mimeType json makes the body JSON, which is parsed below.
        RequestParams params = new RequestParams();
        params.put("username", AppStart.USER);
        params.put("password", AppStart.PASSWORD);
        params.put("mimeType", "json");
        final String[] body = new String[1];
        // Passing a SyncHttpClient makes the request finish before sendRequest returns, so body[0]
        // is already set on the next line without any waiting.
        HttpClientManager.getInstance().sendRequest(String.format(AppConfig.Urls.loginUrl, AppConfig.Urls.getServerUrl()), params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        body[0] = response;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
                        throw new AssertionError("login failed: " + statusCode, e);
                    }
                }, new SyncHttpClient());
        // The body must hold a "Params" object with SessionID, Model and PlatformId; a missing key
        // throws JSONException.
        JSONObject login = new JSONObject(body[0]).getJSONObject("Params");
        prefs.setSessionId(login.getString("SessionID"));
        String model = login.getString("Model");
        if (mapFunction != null) {
            // Model is itself a JSON string; the regex replaces the functionCode value that
            // directly follows "subSystemCode":10, e.g. "subSystemCode":10,"functionCode":"abc"
            // with "x" becomes "subSystemCode":10,"functionCode":"x". It needs that exact key
            // order with no spaces, and a $ or \ in mapFunction would be read as a group reference
            // or escape.
            model = model.replaceAll("(\"subSystemCode\":10,\"functionCode\":\")[^\"]*", "$1" + mapFunction);
        }
        // Loaded before the home screen is built, so its tiles come from this module list.
        HomeModelManager.getInstance().loadModels(login.getInt("PlatformId"), model);
    }

    /** The home screen after signIn; taps the map tile and returns the screen it opens. */
    static Activity openMapTile(Class<? extends Activity> expected) throws Exception {
        Activity home = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // The tile is found by its shown name.
        clickTile(home, home.getString(R.string.home_model_name_map_8700));
        // The tile must start the expected activity, which is then built and returned.
        return follow(expected).get();
    }

    /** Signs in, taps the map tile of the home screen and waits for the marks of getMapDetail. */
    static MapRootDetailActivity openGis(int port) throws Exception {
        signIn(port, null);
        final MapRootDetailActivity gis = (MapRootDetailActivity) openMapTile(MapRootDetailActivity.class);
        // Seven is the number of marks the server returns; this class's waitFor lets the clock run
        // so markers added by delayed posts appear.
        waitFor(() -> markers(gis).size() == 7);
        return gis;
    }

    static void clickTile(Activity home, String name) {
        for (GridView grid : all(home.getWindow().getDecorView(), GridView.class)) {
            ListAdapter adapter = grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each tile view is built fresh from the adapter without a convertView, so it need
                // not be the on-screen child; performItemClick relies on the position and id.
                View tile = adapter.getView(i, null, grid);
                // Tiles without any TextView are skipped, and the first tile whose text contains
                // the name wins, so a partial match is enough.
                if (!all(tile, TextView.class).isEmpty() && hasText(tile, name)) {
                    grid.performItemClick(tile, i, adapter.getItemId(i));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(MapRootDetailActivity gis) {
        // Reads the activity's private markers list; the cast is unchecked, so a field of another
        // type fails only when an element is used.
        return (List<Marker>) field(gis, "markers");
    }

    static MarkObject mark(Marker m) {
        return (MarkObject) m.getObject();
    }

    /** Taps the (first) mark of the given type: 1 park, 2 building, 3 camera, 4 door, 5 zone, 6 GPS. */
    static void tapMark(MapRootDetailActivity gis, int type) {
        for (Marker m : markers(gis)) {
            if (mark(m).getType() == type) {
                // Calls the activity's marker click handler directly, without any touch on the
                // map.
                gis.onMarkerClick(m);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no mark of type " + type);
    }

    static Object field(Object o, String name) {
        // Walks up from the runtime class so inherited fields are found; the first class that
        // declares the name wins, so a subclass field hides a superclass one of the same name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void setField(Object o, String name, Object value) throws Exception {
        // Unlike field, only the object's own class is searched, so an inherited field throws
        // NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Like AppStart.waitFor, but lets the main looper's clock run too (map animations are delayed posts). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 60 s of wall time; each round moves the looper's clock 20 ms before
        // checking and sleeps 20 ms after, so the condition is never checked before the first
        // step.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    static Intent nextStarted() {
        // Robolectric removes each recorded intent as it returns it, so calls consume started
        // activities in order and give null when none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, pre-order: the view itself comes first, then each child's subtree in child
     * order.
     */
    static <T extends View> List<T> all(View v, Class<T> cls) {
        List<T> out = new ArrayList<T>();
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), cls));
            }
        }
        return out;
    }

    static boolean hasText(View v, String text) {
        for (TextView t : all(v, TextView.class)) {
            if (t.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps row `position` of the first list (RecyclerView) under root, laying the views out first. */
    static void clickRow(View root, int position) {
        // A root never laid out (width 0, such as a dialog's content) is measured 1080 wide, at
        // most 1920 high, and placed at the origin.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
        }
        RecyclerView list = all(root, RecyclerView.class).get(0);
        // The list gets its own layout so a view holder exists for the position;
        // findViewHolderForAdapterPosition gives null for a row not laid out, and the click would
        // then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts after the match means a later identical toast must be a new one.
        ShadowToast.reset();
    }

    // ---- jobs

    @Test
    public void homeTileOpensGisMapWithMarksOfEveryType() throws Exception {
        MapRootDetailActivity gis = openGis(server.getPort());
        TreeSet<Integer> types = new TreeSet<Integer>();
        for (Marker m : markers(gis)) {
            types.add(mark(m).getType());
        }
        // The TreeSet sorts distinct types, so seven markers yielding exactly these six types
        // means one type appears twice.
        assertEquals("[1, 2, 3, 4, 5, 6]", types.toString());
        for (Marker m : markers(gis)) {
            // Every park mark must carry the expected name.
            if (mark(m).getType() == 1) {
                assertEquals("园区总图", mark(m).getName());
            }
        }
    }

    @Test
    public void tappingMarksOpensTheirMenus() throws Exception {
        final MapRootDetailActivity gis = openGis(server.getPort());
        // camera → live view of that camera
        tapMark(gis, 3);
        assertEquals("东门枪机", text(gis, R.id.tv_camera_name));
        click(gis, R.id.ll_camera_live);
        Intent live = nextStarted();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // The camera goes to LiveActivity as the serializable "Camera" extra; its sysCode
        // identifies it.
        assertEquals("cam101", ((Camera) live.getSerializableExtra("Camera")).getSysCode());
        // door → open (details and rights are fetched first)
        tapMark(gis, 4);
        assertEquals("一号楼东门", text(gis, R.id.tv_door_name));
        click(gis, R.id.ll_door_open);
        // The result comes only after HTTP replies, so the toast is awaited, not read at once.
        waitToast(gis.getString(R.string.control_door_success));
        // alarm zone → bypass, then restore
        tapMark(gis, 5);
        assertEquals("东围墙防区", text(gis, R.id.tv_alarm_name));
        click(gis, R.id.ll_panglu);
        waitToast(gis.getString(R.string.alarm_ctrl_success));
        // waitToast cleared the bypass toast, so this waits for a new one for the restore.
        click(gis, R.id.ll_panglu_backup);
        waitToast(gis.getString(R.string.alarm_ctrl_success));
        // GPS device → pick one of its cameras → live view
        tapMark(gis, 6);
        click(gis, R.id.ll_gps_device_live);
        // Waits for a showing dialog that contains the camera list, since the GPS device's cameras
        // come from a reply.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.map_cameras_recycler_view) != null);
        Dialog pick = ShadowDialog.getLatestDialog();
        // Picks row 0, then confirms; the chosen camera must reach LiveActivity.
        clickRow(pick.findViewById(R.id.map_cameras_recycler_view), 0);
        pick.findViewById(R.id.confirm).performClick();
        Intent gpsLive = nextStarted();
        assertEquals(LiveActivity.class.getName(), gpsLive.getComponent().getClassName());
        assertEquals("巡逻车车载", ((Camera) gpsLive.getSerializableExtra("Camera")).getName());
    }

    @Test
    public void searchFindsMarksFocusesOneAndKeepsHistory() throws Exception {
        final MapRootDetailActivity gis = openGis(server.getPort());
        click(gis, R.id.map_root_search_text);
        Intent open = nextStarted();
        // All seven marks are handed to the search screen.
        assertEquals(7, open.<BaseMarkInfo>getParcelableArrayListExtra("mapAllMarkList").size());
        Activity search = start(open).get();
        type(search, R.id.map_search_edit, "东");
        ((EditText) search.findViewById(R.id.map_search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        ArrayList<BaseMarkInfo> found = result.getParcelableArrayListExtra("map_search_result");
        assertEquals(3, found.size());

        // Hands the result back to the map screen as the answer to the search intent.
        shadowOf(gis).receiveResult(open, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        // The count is shown through the format string with "3".
        assertEquals(String.format(gis.getString(R.string.map_search_result_size), "3"), text(gis, R.id.select_num_txt));
        // a tap on a result row centres the map on it and opens its menu
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickRow(sheet.findViewById(R.id.search_result_list_view), 0);
        assertEquals("东门枪机", text(gis, R.id.tv_camera_name));

        // the keyword is kept in MAP_SEARCH_DATA and listed next time; a tap on it searches again
        Activity again = start(new Intent(gis, MapSearchActivity.class)
                .putParcelableArrayListExtra("mapAllMarkList", open.<BaseMarkInfo>getParcelableArrayListExtra("mapAllMarkList"))).get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.history_contain).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.no_history_tip_text).getVisibility());
        // Row 0 of the history list is the keyword just searched; tapping it fills the box and
        // searches, which finishes the screen.
        clickRow(again.findViewById(R.id.map_search_recycler), 0);
        assertEquals("东", text(again, R.id.map_search_edit));
        assertTrue(again.isFinishing());
    }

    @Test
    public void markMessagesOnOlderPlatforms() throws Exception {
        MapRootDetailActivity gis = openGis(server.getPort());
        // webVersion is a shared static; setting 2.81 chooses the older-platform path this test
        // covers.
        AppConfig.webVersion = "2.81";
        tapMark(gis, 5);
        assertEquals(View.VISIBLE, gis.findViewById(R.id.tv_alarm_detail).getVisibility());
        click(gis, R.id.tv_alarm_detail);
        Intent open = nextStarted();
        assertEquals(MapMsgListActivity.class.getName(), open.getComponent().getClassName());
        Activity msgs = start(open).get();
        ListView list = (ListView) msgs.findViewById(R.id.map_msg_listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(hasText(row, "周界入侵"));
        row.performClick();
        Intent detail = nextStarted();
        assertEquals(MsgDetailHomeActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the tapped message as the serializable "Message" extra.
        assertEquals("1003", ((Message) detail.getSerializableExtra("Message")).getID());
    }

    @Test
    public void gpsLocateMovesTheMarkToTheDevice() throws Exception {
        MapRootDetailActivity gis = openGis(server.getPort());
        tapMark(gis, 6);
        // The private selectedMarker holds the GPS marker just tapped.
        final Marker gps = (Marker) field(gis, "selectedMarker");
        final double startLat = gps.getPosition().latitude;
        click(gis, R.id.ll_gps_location);
        // Waits until the latitude moves away from where the marker started.
        waitFor(() -> gps.getPosition().latitude != startLat);
        // the route runs 120.150-120.155 E, 30.280-30.2825 N (WGS-84); GCJ-02 moves it by less than 0.01 degree
        assertEquals(30.28, gps.getPosition().latitude, 0.01);
        assertEquals(120.155, gps.getPosition().longitude, 0.01);
    }

    @Test
    public void gpsTrackIsReplayedAlongTheRoute() throws Exception {
        MapRootDetailActivity gis = openGis(server.getPort());
        tapMark(gis, 6);
        click(gis, R.id.ll_gps_track);
        Object dialog = field(gis, "controlDialog");
        long now = System.currentTimeMillis();
        // Writes the dialog's private time range directly, a four-minute window ending now, so no
        // picker UI is needed.
        setField(dialog, "startMillis", now - 4 * 60000);
        setField(dialog, "endMillis", now);
        ShadowDialog.getLatestDialog().findViewById(R.id.gis_track_start_playback_btn).performClick();
        Activity track = follow(GisTrackShowActivity.class).get();
        final ArrayList<GPSDeviceRoute.ParamsBean> route = track.getIntent().getParcelableArrayListExtra("GPSDeviceRouteList");
        // The replay needs at least four points on the route.
        assertTrue(route.size() >= 4);
        // The detail window starts on the first point's speed.
        assertEquals(track.getString(R.string.gis_track_speed, route.get(0).getSpeed()), TrackDetailWindow.getSpeedText().getText().toString());

        for (int i = 0; i < 3; i++) {
            click(track, R.id.gis_track_forward);
        }
        click(track, R.id.gis_track_play);
        // The time of the route's last point, in the same yyyy-MM-dd HH:mm:ss default-locale form,
        // is what the detail window shows once replay reaches the end.
        final String last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(route.get(route.size() - 1).getTime()));
        waitFor(() -> last.equals(TrackDetailWindow.getTimeText().getText().toString()));
        click(track, R.id.gis_track_back);
        // The back button finishes the track screen.
        assertTrue(track.isFinishing());
    }
}
