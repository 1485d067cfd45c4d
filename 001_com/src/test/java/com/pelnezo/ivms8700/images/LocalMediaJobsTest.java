/*
 * Records one picture and one video from a playing playback screen, then opens the picture screen
 * and checks that it lists both. The picture page must load a drawable and the video page must
 * play. VideoTestBase supplies the fake camera and waitFor; tap() and lay() move the UI forward in
 * the test thread. Closing the video with Back has to stop the file player and release its decoder
 * port.
 */
package com.pelnezo.ivms8700.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.PlaybackController;
import com.pelnezo.ivms8700.images.activity.PictureVideoActivity;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.playback.PlaybackFragment;
import com.pelnezo.ivms8700.playback.VideoTestBase;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

import org.MediaPlayer.PlayM4.Player;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Pictures and videos saved by the playback screen show in the picture screen; a picture opens, a video plays. */
public class LocalMediaJobsTest extends VideoTestBase {

    /**
     * Clicks the toolbar item and then drains the main looper so that work posted by the click
     * runs before the next step.
     */
    private static void tap(PlaybackFragment f, Toolbar.ItemType item) {
        f.getToolbarController().getToolbar().getItemView(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the view a fixed 480×800 size and layout so that adapter children, such as the grid
     * inside the list and the pager pages, exist before they are looked up.
     */
    private static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /** Taps the thumbnail of the given type and returns the page shown for it. */
    private static View open(GridView grid, View pager, Image.ImageType type) throws Exception {
        // Clicks the first thumbnail whose type matches, passing its position as the id as well,
        // and lays out the pager so that the page for that position is built. The touch view's
        // parent is taken as the page. An AssertionError is thrown if no thumbnail has the type.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Image) grid.getAdapter().getItem(i)).getType() == type) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                lay(pager);
                assertEquals(View.VISIBLE, pager.getVisibility());
                ImagePagerAdapter adapter = (ImagePagerAdapter) ((android.support.v4.view.ViewPager) pager).getAdapter();
                return (View) adapter.getTouchView(i).getParent();
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void capturesShowPictureOpensVideoPlays() throws Exception {
        // the picture screen was opened before anything was saved
        Robolectric.buildActivity(PictureVideoActivity.class).setup().pause().stop().destroy();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class).putExtra("Camera", camera("101", "cam101", "东门枪机"));
        ActivityController<PlayBackActivity> playback = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
        final PlaybackFragment f = (PlaybackFragment) playback.get().getSupportFragmentManager().findFragmentByTag(PlaybackFragment.class.getName());
        // Waits for both the PLAYING state and a positive playback time so that capture and record
        // have frames to work with.
        waitFor(() -> f.getPlayWindow().getPlayState() == PlayWindow.PlayState.PLAYING && f.getTimebarController().getPlaybackTime() > 0);
        tap(f, Toolbar.ItemType.CAPTURE_PIC);
        tap(f, Toolbar.ItemType.RECORD);
        // Leaves 300 ms between starting and stopping the record so that the record file holds
        // data.
        Thread.sleep(300);
        tap(f, Toolbar.ItemType.RECORD);
        playback.pause().stop().destroy();

        ActivityController<PictureVideoActivity> screen = Robolectric.buildActivity(PictureVideoActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.images_listview);
        lay(list);
        GridView grid = (GridView) list.findViewById(R.id.images_listview_image_gridview);
        // Exactly two items are expected: the captured picture and the recorded video.
        assertEquals(2, grid.getAdapter().getCount());
        View pager = screen.get().findViewById(R.id.images_viewpager);

        final View picture = open(grid, pager, Image.ImageType.PICTURE);
        // The picture is decoded off the test thread, so the test polls until the ImageView has a
        // drawable.
        waitFor(() -> ((android.widget.ImageView) picture.findViewById(R.id.images_view_imageview)).getDrawable() != null);

        View video = open(grid, pager, Image.ImageType.VIDEO);
        video.findViewById(R.id.images_view_play_btn).performClick();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.images_video_surface).getVisibility());
        final PlaybackController player = ReflectionHelpers.getField(screen.get(), "videoController");
        // the file player has opened the record and reports its length
        waitFor(() -> player.getDuration() > 0);
        // The port is read by reflection from the inner player field of the controller before Back
        // releases it.
        int port = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "player"), "port");
        screen.get().onBackPressed();
        // After Back the controller state must be 0.
        assertEquals(0, player.getState());
        // leaving the video closes the file and gives its player port back
        assertFalse(Player.getInstance().freePort(port));
        screen.pause().stop().destroy();
    }
}
