/*
 * Drives the static-map screens under Robolectric against the test server. It signs in, opens the
 * map tree, waits until the MyMap view holds its marks, fires the marks' listeners directly, and
 * follows the intents those taps start into the building-floor and park screens. marks reads
 * MyMap's private list named marks by reflection, so every wait and tap here depends on that field
 * name. tapMark and touch build on it to play user input, and the assertions read screen texts and
 * the intents recorded by the shadow application.
 */
package com.pelnezo.ivms8700.map;

import static com.pelnezo.ivms8700.AppStart.click;
import static com.pelnezo.ivms8700.AppStart.follow;
import static com.pelnezo.ivms8700.AppStart.start;
import static com.pelnezo.ivms8700.map.MapGisJobsTest.field;
import static com.pelnezo.ivms8700.map.MapGisJobsTest.nextStarted;
import static com.pelnezo.ivms8700.map.MapGisJobsTest.text;
import static com.pelnezo.ivms8700.map.MapGisJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.GridView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.ServerTest;
import com.pelnezo.ivms8700.map.bean.FloorsBundle;
import com.pelnezo.ivms8700.map.bean.MarkObject;
import com.pelnezo.ivms8700.playback.PlayBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Static maps: the map tree with its picture and marks, floors of a building, and a park opened from the GIS map. */
@RunWith(RobolectricTestRunner.class)
public class MapStaticJobsTest extends ServerTest {

    @SuppressWarnings("unchecked")
    static List<MarkObject> marks(Activity a) {
        // With no iv_map_detail view the result is an empty list, so a waitFor polling
        // marks(...).size() keeps polling instead of failing on null; otherwise the list comes
        // from the reflective field read, hence the unchecked cast.
        MyMap map = (MyMap) a.findViewById(R.id.iv_map_detail);
        return map == null ? java.util.Collections.<MarkObject>emptyList() : (List<MarkObject>) field(map, "marks");
    }

    /** Taps the first mark of the type on the picture (what MyMap does for a tap on its icon). */
    static void tapMark(Activity a, int type) {
        // Only the first mark whose type matches is used, and its listener gets 0,0 as tap
        // coordinates.
        for (MarkObject mark : marks(a)) {
            if (mark.getType() == type) {
                mark.getMarkListener().onMarkClick(mark, 0, 0);
                // Idling the main looper runs whatever the listener posted, so the caller sees the
                // updated screen right after the call.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reaching here means no mark of that type was present, which fails the test with the type
        // in the message.
        throw new AssertionError("no mark of type " + type);
    }

    /** A finger event far from every mark, with one or two fingers down. */
    private static MotionEvent touch(int action, int fingers) {
        // Pointer i gets id i and sits at (5000+300i, 5000+300i), so one finger is at (5000,5000)
        // and a second at (5300,5300).
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 5000 + 300 * i;
            at[i].y = 5000 + 300 * i;
        }
        long now = SystemClock.uptimeMillis();
        // The trailing arguments are metaState 0, buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags all 0; downTime and eventTime are both the current
        // uptime.
        return MotionEvent.obtain(now, now, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void mapTreeShowsPictureWithMarksAndBuildingFloors() throws Exception {
        MapGisJobsTest.signIn(server.getPort(), "2");
        final Activity tree = MapGisJobsTest.openMapTile(MapStaticRootActivity.class);
        // The picture and its marks load in the background, so the test polls until five marks
        // exist before checking that the navigation bar has one entry.
        waitFor(() -> marks(tree).size() == 5);
        assertEquals(1, ((RecyclerView) tree.findViewById(R.id.view_top_navigation)).getAdapter().getItemCount());

        // Tapping the type-2 mark must fill the building name and the floor grid.
        tapMark(tree, 2);
        assertEquals("一号楼", text(tree, R.id.tv_building_name));
        // A pinch ends with one finger left: its release is no tap on the blank map, the building stays chosen.
        MyMap map = (MyMap) tree.findViewById(R.id.iv_map_detail);
        map.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        // ACTION_POINTER_DOWN ORed with index 1 shifted into the pointer-index bits (1 << 8)
        // reports the second finger going down; the matching POINTER_UP lifts it, leaving one
        // finger for the final ACTION_UP.
        map.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        map.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        map.onTouchEvent(touch(MotionEvent.ACTION_UP, 1));
        assertEquals("一号楼", text(tree, R.id.tv_building_name));
        GridView floors = (GridView) tree.findViewById(R.id.grid_building_floor);
        assertEquals(2, floors.getAdapter().getCount());
        // getView builds the first floor cell with its click listener, and clicking it starts the
        // floor screen; nextStarted reads that recorded intent, because the activity itself is not
        // launched.
        floors.getAdapter().getView(0, null, floors).performClick();
        Intent open = nextStarted();
        assertEquals("一号楼", ((FloorsBundle) open.getSerializableExtra("FloorsBundle")).getName());
        // start launches the recorded intent by hand, and the new screen's title must end with the
        // first floor's name.
        final Activity floor = start(open).get();
        assertTrue(text(floor, R.id.title_title).endsWith("1F"));
        waitFor(() -> marks(floor).size() == 4);

        // Tapping the floor name opens the picker inside the same activity; choosing index 1 must
        // switch the title and set mapId to f2.
        click(floor, R.id.lin_floor_name);
        GridView grid = (GridView) floor.findViewById(R.id.grid_building_floor);
        grid.getAdapter().getView(1, null, grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(floor, R.id.title_title).endsWith("2F"));
        assertEquals("f2", field(floor, "mapId"));
        // The second floor has no marks, and an empty list alone could also match before that
        // floor has loaded, so mapReady must be true as well.
        waitFor(() -> marks(floor).isEmpty() && (Boolean) field(floor, "mapReady"));
    }

    @Test
    public void parkMarkOnGisOpensItsMapWithMarks() throws Exception {
        // On the GIS map the type-1 mark opens MapDetailActivity for the park, which follow picks
        // up from the started intents.
        MapRootDetailActivity gis = MapGisJobsTest.openGis(server.getPort());
        MapGisJobsTest.tapMark(gis, 1);
        final Activity park = follow(MapDetailActivity.class).get();
        assertEquals("园区总图", text(park, R.id.title_title));
        waitFor(() -> marks(park).size() == 5);
        // The type-3 mark on the park fills the camera name, and its playback button must start
        // PlayBackActivity.
        tapMark(park, 3);
        assertEquals("东门枪机", text(park, R.id.tv_camera_name));
        click(park, R.id.ll_camera_playback);
        assertEquals(PlayBackActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mapPageWithoutMapClosesCleanly() throws Exception {
        // Starts the detail screen with no extras and takes it through pause, stop and destroy;
        // the test passes if none of these steps throws.
        start(new Intent(RuntimeEnvironment.getApplication(), MapDetailActivity.class)).pause().stop().destroy();
    }
}
