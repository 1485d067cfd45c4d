/*
 * Plays back a camera's day of records in PlayBackActivity and works its controls: time-bar
 * seeking, the toolbar's pause, speed, zoom, sound, capture and record, and the record search
 * screen that picks another day and medium. Most tests open the screen through play(), which
 * builds the activity with the camera in its intent and waits until the play window reports
 * PLAYING. The controller is kept in a field so close() can tear the screen down after each test.
 * Toolbar taps idle the main looper so posted work has run before the assertions, and the file
 * checks count entries in the app's external files folders.
 */
package com.pelnezo.ivms8700.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.TimeBar;
import com.pelnezo.ivms8700.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Calendar;

public class PlaybackJobsTest extends VideoTestBase {
    /**
     * Null until play() runs; searchSkipsEmptyRecordPosition never sets it, so close() skips the
     * teardown there.
     */
    private ActivityController<PlayBackActivity> screen;

    @After
    public void close() {
        if (screen != null) {
            // JUnit runs this before VideoTestBase's own @After, so the looper idle there also
            // runs whatever the teardown posted.
            screen.pause().stop().destroy();
        }
    }

    /** Opens playback as the door and map screens do and waits until the day's records play. */
    private PlaybackFragment play(Camera camera) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayBackActivity.class).putExtra("Camera", camera);
        screen = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
        // The fragment is read straight from the activity's field once setup() has run create,
        // start and resume.
        final PlaybackFragment f = screen.get().playbackFragment;
        waitFor(() -> f.getPlayWindow().getPlayState() == PlayWindow.PlayState.PLAYING);
        return f;
    }

    private static void tap(PlaybackFragment f, Toolbar.ItemType item) {
        f.getToolbarController().getToolbar().getItemView(item).performClick();
        // Runs what the click posted to the main looper, so checks made right after a tap see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int files(String folder) {
        File[] list = new File(MyApplication.getInstance().getExternalFilesDir(null), folder).listFiles();
        // listFiles gives null when the folder does not exist yet, and that counts as zero, so a
        // count taken before the first capture or record still works.
        return list == null ? 0 : list.length;
    }

    /** The day's records are queried and shown on the time bar; a tap on the bar seeks, and play goes on from there. */
    @Test
    public void dayRecordsPlayAndTimeBarSeeks() throws Exception {
        final PlaybackFragment f = play(camera("101", "cam101", "东门枪机"));
        PlayWindow w = f.getPlayWindow();
        assertEquals(1, w.getChannel().getRemoteFileListWithClone().size());
        assertTrue(w.getContainer().getWindowInfoText().getText().toString().contains(f.getString(R.string.playing_back)));
        // Waits for a real playback position so the seek below is measured from it.
        waitFor(() -> f.getTimebarController().getPlaybackTime() > 0);

        TimeBar bar = f.getTimebarController().getTimeBar();
        // The bar is given a 400 by 60 box. An x of 300 then lies 100 px right of its 200 px
        // middle.
        bar.layout(0, 0, 400, 60);
        long before = f.getTimebarController().getPlaybackTime();
        // A down and an up at the same point form a tap with no drag.
        touch(bar, MotionEvent.ACTION_DOWN, 300);
        touch(bar, MotionEvent.ACTION_UP, 300);
        // a tap 100 of 400 px right of the middle is a quarter of the 2 hours shown: 30 minutes later
        waitFor(() -> f.getTimebarController().getPlaybackTime() >= before + 29 * 60 * 1000L
                && f.getPlayWindow().getPlayState() == PlayWindow.PlayState.PLAYING);
    }

    private static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // obtain takes down time, event time, action, x, y and meta state; a y of 30 is the middle
        // of the 60 px bar.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 30, 0));
    }

    /** Pause and resume, speed panel and speed, zoom, sound on, then a phone call mutes it. */
    @Test
    public void pauseSpeedSoundAndPhoneMute() throws Exception {
        PlaybackFragment f = play(camera("101", "cam101", "东门枪机"));
        PlayWindow w = f.getPlayWindow();
        Toolbar toolbar = f.getToolbarController().getToolbar();

        // The first tap pauses and selects the item, and the second resumes. Both are checked on
        // the window state and on the player for the same surface.
        tap(f, Toolbar.ItemType.PLAY_PAUSE);
        assertEquals(PlayWindow.PlayState.PAUSE, w.getPlayState());
        assertTrue(PlayerManager.getPreviewInstance().isPaused(w.getContainer().getSurfaceView()));
        assertTrue(toolbar.isItemSelected(Toolbar.ItemType.PLAY_PAUSE));
        tap(f, Toolbar.ItemType.PLAY_PAUSE);
        assertEquals(PlayWindow.PlayState.PLAYING, w.getPlayState());
        assertFalse(PlayerManager.getPreviewInstance().isPaused(w.getContainer().getSurfaceView()));

        // The speed item toggles the panel: it is shown after one tap and hidden after the next.
        tap(f, Toolbar.ItemType.PLAY_SPEED);
        assertTrue(f.isSpeedLayoutVisible());
        assertEquals(View.VISIBLE, f.getSpeedLayout().getVisibility());
        View doubleSpeed = f.getSpeedLayout().findViewById(R.id.playback_speed_double_img);
        doubleSpeed.performClick();
        assertTrue(doubleSpeed.isSelected());
        tap(f, Toolbar.ItemType.PLAY_SPEED);
        assertFalse(f.isSpeedLayoutVisible());

        tap(f, Toolbar.ItemType.ENLARGE);
        assertTrue(f.getToolbarController().getEnlargeController().isEnlarged());

        tap(f, Toolbar.ItemType.SOUND);
        assertTrue(w.getChannel().isAudioOpen());
        assertTrue(PlayerManager.getPreviewInstance().isSoundOn(w.getContainer().getSurfaceView()));
        // Idling delivers the phone-state broadcast; sound must then be off both on the toolbar
        // item and in the player.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.pelnezo.ivms8700.phone_state"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toolbar.isItemSelected(Toolbar.ItemType.SOUND));
        assertFalse(PlayerManager.getPreviewInstance().isSoundOn(w.getContainer().getSurfaceView()));
    }

    /** Capture writes a picture; record writes a file between start and stop. */
    @Test
    public void captureAndRecordWriteFiles() throws Exception {
        final PlaybackFragment f = play(camera("101", "cam101", "东门枪机"));
        PlayWindow w = f.getPlayWindow();
        waitFor(() -> f.getTimebarController().getPlaybackTime() > 0);
        int pictures = files("pictures");
        tap(f, Toolbar.ItemType.CAPTURE_PIC);
        // The picture appears only after the tap's work is done, so its count is polled.
        waitFor(() -> files("pictures") == pictures + 1);

        int records = files("records");
        tap(f, Toolbar.ItemType.RECORD);
        assertTrue(w.getChannel().isRecording());
        // The recording runs for 300 ms. The new file is counted right after the stopping tap,
        // with no wait.
        Thread.sleep(300);
        tap(f, Toolbar.ItemType.RECORD);
        assertFalse(w.getChannel().isRecording());
        assertEquals(records + 1, files("records"));
    }

    /** The search screen returns the chosen day and medium, and playback restarts on that day. */
    @Test
    public void searchReturnsDayAndPlaybackRestarts() throws Exception {
        final PlaybackFragment f = play(camera("101", "cam101", "东门枪机"));
        f.getView().findViewById(R.id.playback_right_button).performClick();
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The record positions go to the search screen as a comma list. Its medium group has one
        // button per entry, so "1,5" gives two.
        assertEquals("1,5", asked.getStringExtra("play_back_RecordPos"));

        Activity search = Robolectric.buildActivity(PlaybackSearchActivity.class, asked).setup().get();
        RadioGroup media = (RadioGroup) search.findViewById(R.id.rg_medium);
        assertEquals(2, media.getChildCount());
        // The second button gives medium 5 and guid index 1, the index of the chosen button.
        media.getChildAt(1).performClick();
        final Calendar day = Calendar.getInstance();
        // Yesterday. DatePicker takes a 0-based month, as Calendar supplies it.
        day.add(Calendar.DATE, -1);
        ((DatePicker) search.findViewById(R.id.playback_date)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE));
        search.findViewById(R.id.title_operation).performClick();
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(5, result.getIntExtra("play_back_medium", 0));
        assertEquals(1, result.getIntExtra("play_back_guid_index", -1));

        // The result sets the playback time to the chosen day at midnight; clearing the time
        // fields builds that expected value.
        shadowOf(screen.get()).receiveResult(asked, Activity.RESULT_OK, result);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), PlaybackState.playbackTime);
        assertEquals(5, PlaybackState.mediumType);
        // Play must restart inside that day: from midnight up to 86,400,000 ms (24 hours) later.
        waitFor(() -> f.getPlayWindow().getPlayState() == PlayWindow.PlayState.PLAYING
                && f.getTimebarController().getPlaybackTime() >= day.getTimeInMillis()
                && f.getTimebarController().getPlaybackTime() < day.getTimeInMillis() + 24 * 3600 * 1000L);
    }

    /** An empty entry in the record positions is skipped; the search screen opens with the other media. */
    @Test
    public void searchSkipsEmptyRecordPosition() throws Exception {
        Intent asked = new Intent(RuntimeEnvironment.getApplication(), PlaybackSearchActivity.class)
                .putExtra("play_back_RecordPos", "1,,5");
        Activity search = Robolectric.buildActivity(PlaybackSearchActivity.class, asked).setup().get();
        assertEquals(2, ((RadioGroup) search.findViewById(R.id.rg_medium)).getChildCount());
    }
}
