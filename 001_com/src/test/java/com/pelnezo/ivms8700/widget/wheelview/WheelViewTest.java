/*
 * Checks how WheelView keeps its index when the adapter shrinks and when cyclic mode is on.
 */
package com.pelnezo.ivms8700.widget.wheelview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void dayStaysInTheMonthAndCyclicWheelsWrap() {
        WheelView day = new WheelView(RuntimeEnvironment.getApplication());
        day.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        day.setCurrentItem(30);
        day.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        // Index 30 (day 31) falls outside the 28 items, so it is pulled back to 27, the last one.
        assertEquals(27, day.getCurrentItem());
        day.setCurrentItem(40);
        assertEquals(27, day.getCurrentItem());

        day.setCyclic(true);
        day.setCurrentItem(28);
        // In cyclic mode, 28 wraps to 0 and -1 wraps to 27.
        assertEquals(0, day.getCurrentItem());
        day.setCurrentItem(-1);
        assertEquals(27, day.getCurrentItem());
    }
}
