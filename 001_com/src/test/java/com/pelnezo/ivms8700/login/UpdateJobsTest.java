/*
 * Checks a forced update at start: the login screen is started only so setServer can store the
 * port, the server is told to announce version 2.7.0, and the splash screen is then started so
 * that its version check shows an UpdateDialog. The test confirms the dialog, waits for the
 * percent text to read 100% and checks the dialog's updateOk field.
 */
package com.pelnezo.ivms8700.login;

import static com.pelnezo.ivms8700.AppStart.setServer;
import static com.pelnezo.ivms8700.AppStart.start;
import static com.pelnezo.ivms8700.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest extends ServerTest {

    @Test
    public void forcedUpdateAtStartDownloadsWithProgressAndHidesCancel() throws Exception {
        setServer(start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), server.getPort());
        server.setLatestVersion("2.7.0", 1);
        start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
            }
        });
        final UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("2.7.0", ((TextView) dialog.findViewById(R.id.dialog_new_version_name)).getText().toString());
        // With cancel gone the user cannot dismiss the update.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_cancel_btn).getVisibility());
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
        // Progress goes to the percent text, so waiting for "100%" waits out the whole download.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "100%".equals(((TextView) dialog.findViewById(R.id.update_dialog_txt_percent)).getText().toString());
            }
        });
        assertTrue(dialog.updateOk);
    }
}
