/*
 * Runs the door screens under Robolectric against the local platform server. The tests cover the
 * detail screen with its camera and control menu, the favourite toggle kept in the local database,
 * the newer home with its resource tree and search, and the older drill-down list. Each test opens
 * screens with JobSupport.open and waits for server data with waitFor. It then checks the outcome
 * in the visible texts, in the intents the app started or broadcast, or in DbService. JobSupport
 * signs in before each test and closes the opened screens after it.
 */
package com.pelnezo.ivms8700.door;

import static com.pelnezo.ivms8700.door.JobSupport.clickText;
import static com.pelnezo.ivms8700.door.JobSupport.open;
import static com.pelnezo.ivms8700.door.JobSupport.row;
import static com.pelnezo.ivms8700.door.JobSupport.show;
import static com.pelnezo.ivms8700.door.JobSupport.shows;
import static com.pelnezo.ivms8700.door.JobSupport.texts;
import static com.pelnezo.ivms8700.door.JobSupport.toast;
import static com.pelnezo.ivms8700.door.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.door.rebuild.DoorResourceFragment;
import com.pelnezo.ivms8700.door.rebuild.NewDoorListActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoorJobsTest extends JobSupport {
    /**
     * Only the ID and name are set on the Door put under the "Door" extra, so everything else the
     * detail screen shows has to come from the server.
     */
    private static Intent detailOf(String id, String name) {
        Door door = new Door();
        door.setID(id);
        door.setName(name);
        return new Intent(RuntimeEnvironment.getApplication(), DoorDetailActivity.class).putExtra("Door", door);
    }

    /** The state the detail screen reports to the lists when left. */
    private static int stateOnExit(Activity detail) {
        // Pressing back makes the screen send its refresh broadcast; idling the main looper
        // delivers it before the broadcast list is read.
        detail.findViewById(R.id.title_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast counts, so one from an earlier screen in the same test is
        // ignored; an empty list throws here.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.pelnezo.ivms8700.door_status_refresh", last.getAction());
        // The DoorDetail carried in the broadcast holds the state that the screen last had for the
        // door.
        return ((DoorDetail) last.getSerializableExtra("DoorDetail")).getState();
    }

    /** Detail polled from the server; "open" from the control menu; the door stays open when shown again. */
    @Test
    public void doorOpenedStaysOpen() throws Exception {
        Activity detail = open(DoorDetailActivity.class, detailOf("201", "一号楼东门"));
        // Waiting for both the area name and the camera name makes sure the detail and its camera
        // list have both come back from the server.
        waitFor(shows(detail, "一号楼东侧"));
        waitFor(shows(detail, "东门枪机"));
        show("门禁详情", detail.getWindow().getDecorView());
        // a door's camera opens live view with its sysCode, which the live screen asks the camera info by
        clickText(detail.getWindow().getDecorView(), "东门枪机");
        // btn_perview starts the live screen, and getNextStartedActivity takes the intent it
        // launched.
        detail.findViewById(R.id.btn_perview).performClick();
        Intent live = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cam101", ((Camera) live.getSerializableExtra("Camera")).getSysCode());
        // control_layout opens the control menu as a dialog, and the open item is found by its
        // text in that dialog's window.
        detail.findViewById(R.id.control_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), detail.getString(R.string.door_open));
        // The control result is seen only through the toast, which appears after the server
        // answers.
        waitFor(toast(detail.getString(R.string.control_door_success)));

        Activity again = open(DoorDetailActivity.class, detailOf("201", "一号楼东门"));
        waitFor(shows(again, "一号楼东侧"));
        // The second screen is a fresh load for door 201, so state 1 here comes from the server
        // and not from the first screen.
        assertEquals(1, stateOnExit(again));
    }

    /** Favourite on: kept in the DB and listed; favourite off: removed, and the open list follows the broadcast. */
    @Test
    public void favouriteOnAndOffInDb() throws Exception {
        Activity detail = open(DoorDetailActivity.class, detailOf("202", "大厅闸机"));
        waitFor(shows(detail, "一号楼大厅"));
        // title_operation toggles the favourite; the toast is checked right after the click, so
        // adding one shows collect_success without a wait.
        detail.findViewById(R.id.title_operation).performClick();
        assertEquals(detail.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        // The favourite row is keyed by door ID, user name and server address, the same user and
        // address that login stored.
        String[] args = {"202", "admin", AppPreferences.getInstance().getServerAddr()};
        assertEquals(1, DbService.getInstance().queryDoorCollects("where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", args).size());

        // The favourites screen is opened only after the row exists, so its list includes the door
        // from the start.
        Activity collects = open(DoorCollectActivity.class, new Intent(RuntimeEnvironment.getApplication(), DoorCollectActivity.class));
        show("门禁收藏", collects.getWindow().getDecorView());
        assertTrue(texts(collects.getWindow().getDecorView()).contains("大厅闸机"));

        // The second click removes the row; idling delivers the broadcast to the favourites
        // screen, which is still open, so it drops the door and shows door_no_collect.
        detail.findViewById(R.id.title_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DbService.getInstance().queryDoorCollects("where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", args).size());
        assertFalse(texts(collects.getWindow().getDecorView()).contains("大厅闸机"));
        assertTrue(texts(collects.getWindow().getDecorView()).contains(collects.getString(R.string.door_no_collect)));
    }

    /**
     * The door home (new interface) with its search icon (platforms above 2.6). The home hosts the list as a
     * child screen (LocalActivityManager); the simulator can launch it only without the SDK-sandbox activity check.
     */
    private Activity openDoorHome() throws Exception {
        // Reflection replaces the sandbox flags object with a fake that has the activity
        // SDK-context flag turned off, before the home starts its hosted list activity.
        Field flags = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
        flags.setAccessible(true);
        com.android.sdksandbox.flags.FakeFeatureFlagsImpl fake = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl();
        fake.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        flags.set(null, fake);
        // A client version above 2.6 selects the new door home with its search icon.
        AppConfig.clientVersion = "2.7";
        return open(DoorHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), DoorHomeActivity.class));
    }

    /** Door home (new interface): tree of control centres/areas, an area's doors, then search with its history. */
    @Test
    public void doorHomeTreeAreaDoorsAndSearchHistory() throws Exception {
        Activity home = openDoorHome();
        View root = home.getWindow().getDecorView();
        waitFor(shows(home, "一号楼"));
        show("门禁（资源树）", root);
        // the root load clicks its first node, whose own load must end before the tap (loadChildren drops a tap meanwhile)
        android.app.LocalActivityManager children = ReflectionHelpers.getField(home, "localActivityManager");
        final DoorResourceFragment tree = (DoorResourceFragment) ((NewDoorListActivity) children.getCurrentActivity())
                .getSupportFragmentManager().findFragmentByTag(DoorResourceFragment.class.getName());
        // The test polls the private loadTask field until it is null before it taps "一号楼".
        waitFor(() -> ReflectionHelpers.getField(tree, "loadTask") == null);
        clickText(root, "一号楼");
        waitFor(shows(home, "一号楼大厅"));
        // Confirming the chosen area loads that area's doors.
        clickText(root, home.getString(R.string.door_confirm));
        waitFor(shows(home, "一号楼东门"));
        show("门禁（区域）", root);
        // At least one listed door shows the door_status_close text, so the door status has been
        // turned into text.
        assertTrue(texts(root).contains(home.getString(R.string.door_status_close)));
        clickText(root, "一号楼东门");
        // Tapping a door row starts the detail screen with that Door, here ID 201.
        assertEquals("201", ((Door) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("Door")).getID());

        home.findViewById(R.id.iv_search_door).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = (EditText) home.findViewById(R.id.et_search_door);
        search.setText("闸机");
        // The search runs on the IME search action, not while typing, so the action is fired by
        // hand.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(shows(home.findViewById(R.id.lv_search_data), "大厅闸机"));
        // After the hit is tapped and door 202 opens, the same name has to appear in the search
        // history.
        row(root, R.id.lv_search_data, "大厅闸机");
        assertEquals("202", ((Door) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("Door")).getID());
        // Clearing the field brings the history list lv_history_data back into view.
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        show("门禁搜索记录", root);
        assertTrue(texts(home.findViewById(R.id.lv_history_data)).contains("大厅闸机"));
    }

    /** A search without hits shows the no-data notice; a history entry of a door named with a comma opens no crash. */
    @Test
    public void doorSearchWithoutHitsAndCommaInHistory() throws Exception {
        // the history as saved for the door "东门,北" (ID 201)
        PrefUtils.putString("searchHistory", "东门,北|201,", RuntimeEnvironment.getApplication());
        Activity home = openDoorHome();
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.iv_search_door).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "东门" and "北" must each show as a separate history row, or row fails; the tap that
        // follows has to start door 201.
        row(root, R.id.lv_history_data, "东门");
        row(root, R.id.lv_history_data, "北");
        assertEquals("201", ((Door) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("Door")).getID());
        EditText search = (EditText) home.findViewById(R.id.et_search_door);
        // A name with no match must leave tv_no_data visible with the noText string.
        search.setText("无此门");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final TextView noData = (TextView) home.findViewById(R.id.tv_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE && home.getString(R.string.noText).equals(noData.getText().toString()));
    }

    /** Older platforms: control centres → regions → doors by the door_frag_add broadcasts of the old list. */
    @Test
    public void oldDoorListDrillsDown() throws Exception {
        // Each tap on lv_door replaces its rows with the next level: a control centre, then a
        // region, then that region's doors.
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
}
