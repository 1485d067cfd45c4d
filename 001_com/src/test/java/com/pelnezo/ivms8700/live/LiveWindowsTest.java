/*
 * Tests the live fragment's multi-window grid by clicking split buttons and sending hand-built
 * MotionEvents to the WindowGroup. Each test first calls playGrid, which opens the live screen
 * with one camera, caches the fragment and its group in the fields that touch and center need, and
 * waits until the selected window plays. drag makes a long press by moving the main looper's clock
 * 800 ms between down and the moves, and the double-tap test sends two down/up pairs 150 ms apart.
 * Results are read back from the group (mode, page) and from the presenter (selection, window
 * order).
 */
package com.pelnezo.ivms8700.live;

import static com.pelnezo.ivms8700.playback.VideoTestBase.camera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.live.controller.LivePreviewPresenter;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.WindowGroup;

import org.junit.Test;

import java.time.Duration;

/** The multi-window grid of the live fragment: split, paging, double tap, drag to swap or delete, "+" of a window, stop all. */
public class LiveWindowsTest extends LiveTestBase {
    /**
     * Both fields are filled by playGrid; touch and the tests read group, so playGrid must run
     * first in every test.
     */
    private LivePreviewFragment f;
    private WindowGroup group;

    private PlayWindow playGrid() throws Exception {
        // Passes false for LiveInOne; the mode the grid then opens in is checked as 2 in
        // splitButtonsAndPaging.
        f = open(camera("101", "cam101", "东门枪机"), false);
        group = f.layoutController.getWindowGroup();
        PlayWindow w = current(f);
        waitState(w, PlayWindow.PlayState.PLAYING);
        return w;
    }

    private void touch(int action, long down, long at, float x, float y) {
        // down is the gesture's start time and at the event time; gesture detection measures taps
        // and long presses from these, and metaState is 0.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        // The event goes to the group itself, so the group's own touch handling chooses between
        // swipe, tap and drag; recycle returns it to the pool afterwards.
        group.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Center of the window's place in the grid. */
    private float[] center(PlayWindow w) {
        // Adds half the width and height to the container's left and top, e.g. a container at left
        // 540, top 0 sized 540×400 gives (810, 200).
        return new float[]{w.getContainer().getLeft() + w.getContainer().getWidth() / 2f,
                w.getContainer().getTop() + w.getContainer().getHeight() / 2f};
    }

    /** Long press on the window, then a drag through the given points, then release. */
    private void drag(PlayWindow w, float[]... points) {
        float[] c = center(w);
        // Every event of the gesture shares down time t, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, c[0], c[1]);
        // Moves the looper's clock 800 ms with the finger down, past Android's default 500 ms
        // long-press timeout, so the drag has started before the moves arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        long now = SystemClock.uptimeMillis();
        for (float[] p : points) {
            touch(MotionEvent.ACTION_MOVE, t, now, p[0], p[1]);
        }
        // Release happens at the last point, so that is the drop target; with no points the index
        // is -1 and this throws.
        touch(MotionEvent.ACTION_UP, t, now, points[points.length - 1][0], points[points.length - 1][1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splitButtonsAndPaging() throws Exception {
        playGrid();
        // The nine, sixteen and one buttons set modes 3, 4 and 1; 2 is the mode the grid opens in.
        assertEquals(2, group.getWindowMode());
        f.findView(R.id.liveview_page_nine_img).performClick();
        assertEquals(3, group.getWindowMode());
        f.findView(R.id.liveview_page_sixteen_img).performClick();
        assertEquals(4, group.getWindowMode());
        f.findView(R.id.liveview_page_one_img).performClick();
        assertEquals(1, group.getWindowMode());
        // In mode 1 the group reports four pages.
        assertEquals(4, group.getScreenCount());
        // swipe to the next page: its window becomes the selected one
        long t = SystemClock.uptimeMillis();
        // A right-to-left swipe at y 50: down 10 px from the right edge, a move to the middle 50
        // ms later, up 10 px from the left at 100 ms; the page turns to 1 and the selection
        // follows to window index 1.
        touch(MotionEvent.ACTION_DOWN, t, t, group.getWidth() - 10, 50);
        touch(MotionEvent.ACTION_MOVE, t, t + 50, group.getWidth() / 2f, 50);
        touch(MotionEvent.ACTION_UP, t, t + 100, 10, 50);
        assertEquals(1, group.getCurrentPage());
        assertEquals(1, f.getPreviewManager().getSelectedIndex());
    }

    @Test
    public void doubleTapTogglesOneWindow() throws Exception {
        PlayWindow w = playGrid();
        float[] c = center(w);
        // Round 0 expects the double tap to collapse the grid to mode 1, round 1 to bring back
        // mode 2.
        for (int round = 0; round < 2; round++) {
            long t = SystemClock.uptimeMillis();
            touch(MotionEvent.ACTION_DOWN, t, t, c[0], c[1]);
            touch(MotionEvent.ACTION_UP, t, t + 50, c[0], c[1]);
            // The second tap starts 150 ms after the first down, inside Android's default 300 ms
            // double-tap timeout.
            touch(MotionEvent.ACTION_DOWN, t + 150, t + 150, c[0], c[1]);
            touch(MotionEvent.ACTION_UP, t + 150, t + 200, c[0], c[1]);
            // Idling 500 ms lets any delayed single-tap or layout posts run before the mode is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(round == 0 ? 1 : 2, group.getWindowMode());
        }
    }

    @Test
    public void dragSwapsWindows() throws Exception {
        PlayWindow w = playGrid();
        LivePreviewPresenter p = f.getPreviewManager();
        PlayWindow second = p.getWindowList().get(1);
        // Drops the first window on the centre of the second; the same PlayWindow object must end
        // at index 1 with container serial 1 and still be playing.
        drag(w, center(second));
        assertSame(w, p.getWindowList().get(1));
        assertEquals(1, w.getContainer().getWindowSerial());
        assertEquals(PlayWindow.PlayState.PLAYING, w.getState());
    }

    @Test
    public void dragToDeleteIconStops() throws Exception {
        PlayWindow w = playGrid();
        float[] c = center(w);
        // Drags straight up by the whole group height, above the grid where the delete icon is;
        // dropping there stops the window.
        drag(w, new float[]{c[0], c[1] - group.getHeight()});
        waitState(w, PlayWindow.PlayState.IDLE);
        // After the stop the window holds no device and the player manager no longer reports its
        // surface as playing.
        assertNull(w.getDevice());
        assertFalse(PlayerManager.getInstance().isPlaying(w.getContainer().getSurfaceView()));
    }

    @Test
    public void addOnEmptyWindowPlaysPickedThere() throws Exception {
        PlayWindow w = playGrid();
        PlayWindow third = f.getPreviewManager().getWindowList().get(2);
        // The "+" of the third window marks it as the target for the next camera, so setCamera
        // plays there while the first window keeps its camera.
        third.getContainer().getAddChannelImageView().performClick();
        // the camera picked next, as the video home hands it over
        f.setCamera(camera("105", "cam105", "巡逻车车载"));
        waitState(third, PlayWindow.PlayState.PLAYING);
        assertEquals("东门枪机", w.getCamera().getName());
    }

    @Test
    public void stopAllWhenLeft() throws Exception {
        PlayWindow w = playGrid();
        // Only pause is called here; logout later finishes with stop and destroy.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        for (PlayWindow x : f.getPreviewManager().getWindowList()) {
            // Right after pause a window may still be stopping, so both idle and stop-requested
            // are accepted.
            assertTrue(x.getState() == PlayWindow.PlayState.IDLE || x.getState() == PlayWindow.PlayState.REQUEST_STOPING);
        }
        waitState(w, PlayWindow.PlayState.IDLE);
        assertFalse(PlayerManager.getInstance().isPlaying(w.getContainer().getSurfaceView()));
    }
}
