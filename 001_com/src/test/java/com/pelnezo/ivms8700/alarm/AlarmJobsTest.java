/*
 * Drives the alarm main screen under Robolectric against the local platform server that ServerTest
 * starts, with the user signed in by JobSupport. The test waits for server data to appear in the
 * view tree, taps list rows by their text, and bypasses a zone through its dialog. It then opens a
 * second screen from the same intent, so the zone's new status can only come from what the server
 * kept. Every wait runs the main looper until the text shows, because HTTP replies arrive on other
 * threads.
 */
package com.pelnezo.ivms8700.alarm;

import static com.pelnezo.ivms8700.door.JobSupport.open;
import static com.pelnezo.ivms8700.door.JobSupport.row;
import static com.pelnezo.ivms8700.door.JobSupport.show;
import static com.pelnezo.ivms8700.door.JobSupport.shows;
import static com.pelnezo.ivms8700.door.JobSupport.texts;
import static com.pelnezo.ivms8700.door.JobSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.door.JobSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends JobSupport {
    /** Control unit with its subsystems → zones with status → bypass a zone; a fresh screen shows it kept. */
    @Test
    public void zoneBypassIsKept() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmMainActivity.class);
        Activity alarm = open(AlarmMainActivity.class, intent);
        View root = alarm.getWindow().getDecorView();
        // The control unit list loads asynchronously; tapping before its row exists would make row
        // fail with "no row".
        waitFor(shows(alarm, "一号楼周界"));
        show("报警", root);
        row(root, R.id.alarm_defence_list, "一号楼周界");
        waitFor(shows(alarm, "东围墙防区"));
        show("子系统", root);
        // These two checks pin the zone's starting state as alarming and without the
        // alarm_main_panglu text, so the later check shows a real change.
        assertTrue(texts(root).contains(alarm.getString(R.string.alarm_main_alarming)));
        assertFalse(texts(root).contains(alarm.getString(R.string.alarm_main_panglu)));
        row(root, R.id.alarm_defence_list, "东围墙防区");
        // Tapping the zone opens a dialog whose btn_panglu button sends the command; idling the
        // looper runs the work that the click queued.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_panglu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(shows(alarm, alarm.getString(R.string.alarm_main_panglu)));

        // A new activity from the same intent reloads from the server instead of reusing the first
        // screen's lists.
        Activity again = open(AlarmMainActivity.class, intent);
        View root2 = again.getWindow().getDecorView();
        waitFor(shows(again, "一号楼周界"));
        row(root2, R.id.alarm_defence_list, "一号楼周界");
        waitFor(shows(again, again.getString(R.string.alarm_main_panglu)));
        show("防区旁路后", root2);
    }
}
