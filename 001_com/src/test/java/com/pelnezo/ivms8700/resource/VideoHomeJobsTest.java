/*
 * Works the video home screens against the local server, using the login from VideoTestBase. It
 * covers the live/playback home with its resource tree, favourites kept in the database and name
 * search, and the older list-style home that starts live or playback screens. home() builds the
 * newer home after checking that HomeModels chooses it, then waits for the tree's first level.
 * Tests then tap views found by their text, idle the main looper, and poll for rows that come
 * later. The controller kept in screen is torn down after each test, and the home-choosing flag is
 * set back.
 */
package com.pelnezo.ivms8700.resource;

import static com.pelnezo.ivms8700.door.JobSupport.find;
import static com.pelnezo.ivms8700.door.JobSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.live.LivePreviewFragment;
import com.pelnezo.ivms8700.main.HomeModels;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.playback.PlaybackFragment;
import com.pelnezo.ivms8700.playback.PlaybackSearchActivity;
import com.pelnezo.ivms8700.playback.VideoTestBase;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.newinterface.PreviewPlaybackHomeActivity;
import com.pelnezo.ivms8700.widget.PlayWindow;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VideoHomeJobsTest extends VideoTestBase {
    /**
     * Holds the controller of whichever home screen the test built, of either class, for close().
     */
    private ActivityController<?> screen;

    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Sets back the flag that olderPlatformListOpensLiveOrPlayback clears.
        MyApplication.exitToLogin = true;
    }

    private PreviewPlaybackHomeActivity home() throws Exception {
        // With the flag that login sets, HomeModels must name this class as the home screen.
        assertEquals(PreviewPlaybackHomeActivity.class, HomeModels.getHomeActivityClass());
        ActivityController<PreviewPlaybackHomeActivity> c = Robolectric.buildActivity(PreviewPlaybackHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewPlaybackHomeActivity.class)).setup();
        screen = c;
        final View root = c.get().getWindow().getDecorView();
        // the resource tree opens on the root control unit's children
        waitFor(() -> find(root, "一号楼") != null);
        return c.get();
    }

    private static Fragment fragment(PreviewPlaybackHomeActivity home, Class<?> cls) {
        // Fragments are found by a tag equal to their class name; the result is null if the screen
        // added none under that tag.
        return home.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    private static void tap(View root, String text) {
        find(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] collectArgs(String id) {
        // Values in the order of the where clause's three placeholders: camera ID, the user name
        // set at login and the stored server address.
        return new String[] {id, "admin", AppPreferences.getInstance().getServerAddr()};
    }

    /** The video tile's screen starts on live; the title tabs switch to playback and back. */
    @Test
    public void homeSwitchesLiveAndPlayback() throws Exception {
        PreviewPlaybackHomeActivity home = home();
        Fragment live = fragment(home, LivePreviewFragment.class);
        assertTrue(live.isVisible());
        home.findViewById(R.id.tv_tab02).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The playback tab sets the screen's mode field, shows the playback fragment and hides
        // live.
        assertEquals(PreviewPlaybackHomeActivity.ViewMode.PLAYBACK, home.mode);
        Fragment playback = fragment(home, PlaybackFragment.class);
        assertTrue(playback.isVisible());
        assertFalse(live.isVisible());
        assertTrue(texts(playback.getView()).toString().contains(home.getString(R.string.choose_camera_to_playback)));
        // with the menu closed, the edit icon opens the record search of the playback page
        home.findViewById(R.id.review_playback_camera_name).performClick();
        home.findViewById(R.id.title_ic_right).performClick();
        assertEquals(PlaybackSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // the search screen covers the home screen and is left again
        screen.pause().resume();
        home.findViewById(R.id.tv_tab01).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isVisible());
        // Playback is hidden, not removed, so the same fragment instance is checked.
        assertTrue(playback.isHidden());
    }

    /** Tree: a region is no camera; a camera plays in live; Collect keeps it in the DB; favourites play and cancel it. */
    @Test
    public void treePlayCollectAndFavourites() throws Exception {
        final PreviewPlaybackHomeActivity home = home();
        final View menu = home.findViewById(R.id.layout_res_function);
        tap(menu, "一号楼");
        waitFor(() -> find(menu, "东门枪机") != null);
        home.findViewById(R.id.layout_bottom_btn_play).performClick();
        // With only a region selected, play is refused with a toast asking for one camera.
        assertEquals(home.getString(R.string.choose_one_camera), ShadowToast.getTextOfLatestToast());

        tap(menu, "东门枪机");
        home.findViewById(R.id.layout_bottom_btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playing a camera hides the menu and passes the camera to the live fragment; its ID is
        // that of the tapped row.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        Camera shown = ((LivePreviewFragment) fragment(home, LivePreviewFragment.class)).getCurrentCamera();
        assertEquals("101", shown.getID());

        home.findViewById(R.id.layout_bottom_btn_operation).performClick();
        // The operation button collects the selected camera; exactly one DB row must then match
        // its ID, user and server.
        assertEquals(home.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        String where = "where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?";
        assertEquals(1, DbService.getInstance().queryCameraCollects(where, collectArgs("101")).size());

        // the camera name bar opens the menu again
        home.findViewById(R.id.review_playback_camera_name).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewPager) home.findViewById(R.id.vp_content)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // On the favourites page, page 1 of the pager, the operation button offers cancel.
        assertTrue(texts(menu).contains(home.getString(R.string.collect_cancel)));
        ListView favourites = (ListView) ((ViewPager) home.findViewById(R.id.vp_content)).getChildAt(1).findViewById(R.id.lv_resource);
        // The favourites list is taken from the pager's child 1.
        clickRow(favourites, "东门枪机");
        home.findViewById(R.id.layout_bottom_btn_play).performClick();
        // the favourite is refreshed from the camera info before it plays
        waitFor(() -> ((LivePreviewFragment) fragment(home, LivePreviewFragment.class)).getCurrentCamera().getName().equals("东门枪机")
                && menu.getVisibility() == View.INVISIBLE);
        home.findViewById(R.id.review_playback_camera_name).performClick();
        // Selecting the favourite again and pressing the operation button cancels it; the row must
        // then be gone from both the DB and the list.
        clickRow(favourites, "东门枪机");
        home.findViewById(R.id.layout_bottom_btn_operation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.cancel_collect_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DbService.getInstance().queryCameraCollects(where, collectArgs("101")).size());
        assertFalse(texts(favourites).contains("东门枪机"));
    }

    /** Search by name on the platform; the hit plays in playback mode with its day's records. */
    @Test
    public void searchHitPlaysBack() throws Exception {
        final PreviewPlaybackHomeActivity home = home();
        home.findViewById(R.id.tv_tab02).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_content);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The search page is the pager's child 2 once page 2 is selected and the looper has idled.
        View page = pager.getChildAt(2);
        EditText keyword = (EditText) page.findViewById(R.id.et_resource_search);
        keyword.setText("球机");
        // The IME search action starts the search as the keyboard key would. The list is then
        // polled until its adapter holds exactly one hit.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = (ListView) page.findViewById(R.id.lv_resource);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        clickRow(results, "大厅球机");
        home.findViewById(R.id.layout_bottom_btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final PlaybackFragment playback = (PlaybackFragment) fragment(home, PlaybackFragment.class);
        waitFor(() -> playback.getPlayWindow().getPlayState() == PlayWindow.PlayState.PLAYING);
        // In playback mode the hit plays in the playback fragment, which holds the searched
        // camera.
        assertEquals("102", playback.getCamera().getID());
    }

    /** Older platforms: the list goes control unit → regions → cameras; a camera opens live, or playback on that tab. */
    @Test
    public void olderPlatformListOpensLiveOrPlayback() throws Exception {
        // Clearing the flag makes HomeModels choose the older list-style home; close() sets it
        // back.
        MyApplication.exitToLogin = false;
        assertEquals(ResourceHomeActivity.class, HomeModels.getHomeActivityClass());
        ActivityController<ResourceHomeActivity> c = Robolectric.buildActivity(ResourceHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResourceHomeActivity.class)).setup();
        screen = c;
        final View root = c.get().getWindow().getDecorView();
        waitFor(() -> find(root, "总控中心") != null);
        // Each level is tapped by its text, and the next level is polled for because its rows
        // appear only after a wait.
        clickRow((ListView) root.findViewById(R.id.lv_resource), "总控中心");
        waitFor(() -> find(root, "一号楼") != null);
        clickRow((ListView) root.findViewById(R.id.lv_resource), "一号楼");
        waitFor(() -> find(root, "东门枪机") != null);
        // The path view shows the levels walked so far, joined by " > ".
        assertTrue(texts(root).contains("总控中心 > 一号楼"));

        clickRow((ListView) root.findViewById(R.id.lv_resource), "东门枪机");
        // On this home a camera row starts an activity: LiveActivity in live mode, carrying the
        // tapped camera in its Camera extra.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("101", ((Camera) started.getSerializableExtra("Camera")).getID());

        c.get().findViewById(R.id.tv_tab02).performClick();
        // After the playback tab, the same camera row starts PlayBackActivity instead.
        clickRow((ListView) root.findViewById(R.id.lv_resource), "东门枪机");
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getSerializableExtra("Camera"));

        root.findViewById(R.id.tv_resource_path).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a tap on the path view, the list must come to show this entry.
        waitFor(() -> find(root, "停车场") != null);
    }
}
