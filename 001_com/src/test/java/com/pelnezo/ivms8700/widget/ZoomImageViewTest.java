/*
 * Sends synthetic taps to a ZoomImageView laid out at 200 by 200 with a 100 by 50 bitmap. One tap
 * pair must zoom to DOUBLE_TAP_SCALE, and a later pair must bring the scale back to 1.
 */
package com.pelnezo.ivms8700.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageViewTest {

    /**
     * Down and up land on the same point 50 ms apart, and both events share the down time.
     */
    private static void tap(ZoomImageView view, long down) {
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void doubleTapZoomsInThenBackToFit() {
        ZoomImageView view = new ZoomImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 200, 200);
        long t = SystemClock.uptimeMillis();

        tap(view, t);
        // This down comes 100 ms after the first tap's up.
        tap(view, t + 150);
        assertEquals(ZoomImageView.DOUBLE_TAP_SCALE, view.getScale(), 0.01f);

        tap(view, t + 1000);
        tap(view, t + 1150);
        assertEquals(1f, view.getScale(), 0.01f);
    }
}
