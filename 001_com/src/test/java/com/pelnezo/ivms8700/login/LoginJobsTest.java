/*
 * Drives the server-address and login screens with AppStart's start, type and click helpers
 * against the local server. The address test needs no network: it checks the toast shown for each
 * refused input. The login test counts toasts to tell one refused password from the next, since
 * each shows the same text, then follows the captcha path, where captchaDialog waits for each new
 * VerifyCodeDialog and the right code is read from the server.
 */
package com.pelnezo.ivms8700.login;

import static com.pelnezo.ivms8700.AppStart.click;
import static com.pelnezo.ivms8700.AppStart.setServer;
import static com.pelnezo.ivms8700.AppStart.start;
import static com.pelnezo.ivms8700.AppStart.type;
import static com.pelnezo.ivms8700.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.AppStart;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.ServerTest;
import com.pelnezo.ivms8700.main.MainActivity;
import com.pelnezo.ivms8700.widget.VerifyCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends ServerTest {

    @Test
    public void serverScreenRefusesBadAddressAndPort() throws Exception {
        Activity set = start(new Intent(RuntimeEnvironment.getApplication(), SetServerActivity.class)).get();
        type(set, R.id.edt_adderss, "127.0.0.1");
        // 70000 is above the TCP maximum of 65535, so the port check refuses it even though the
        // address is valid; blanking the address then reaches the empty-address check.
        type(set, R.id.edt_port, "70000");
        click(set, R.id.title_operation);
        assertEquals(set.getString(R.string.server_port_format_err), ShadowToast.getTextOfLatestToast());
        type(set, R.id.edt_adderss, "");
        click(set, R.id.title_operation);
        assertEquals(set.getString(R.string.server_address_empty), ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen.
        assertFalse(set.isFinishing());
    }

    @Test
    public void emptyAndWrongPasswordsRefusedThenCaptchaCodeLogsIn() throws Exception {
        // setServer gives the login screen the local server's port before any attempt.
        ActivityController<Activity> login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        setServer(login, server.getPort());
        final Activity a = login.get();
        type(a, R.id.edt_login_name, AppStart.USER);
        type(a, R.id.edt_login_psw, "");
        // Checked without waiting, so the empty-password refusal is immediate.
        click(a, R.id.btn_login);
        assertEquals(a.getString(R.string.tx_psw_isnull), ShadowToast.getTextOfLatestToast());

        type(a, R.id.edt_login_psw, "Wrong12345");
        // The empty-password toast was number 1, so the three wrong attempts must bring the count
        // to 2, 3 and 4; matching the exact count keeps an earlier identical toast from passing
        // for a new one.
        for (int i = 2; i <= 4; i++) {
            click(a, R.id.btn_login);
            // A final copy of i for the anonymous Callable to read.
            final int shown = i;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.shownToastCount() == shown
                            && a.getString(R.string.pswErr).equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }
        AppStart.show("登录（密码错误）", a);
        // No activity was started, so the wrong passwords never got past the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // after three wrong passwords the server asks for the captcha
        type(a, R.id.edt_login_psw, AppStart.PASSWORD);
        click(a, R.id.btn_login);
        // With null, any showing captcha dialog counts as the first.
        Dialog d = captchaDialog(a, null);
        // a wrong code is refused: a new picture and dialog, no home screen
        ((TextView) d.findViewById(R.id.verify_code_input)).setText("code");
        d.findViewById(R.id.verify_code_confirm).performClick();
        // Passing the old dialog makes the wait need a different one, which proves the wrong code
        // brought a fresh dialog.
        d = captchaDialog(a, d);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((TextView) d.findViewById(R.id.verify_code_input)).setText(server.lastCaptcha());
        d.findViewById(R.id.verify_code_confirm).performClick();
        // The right code must lead to MainActivity being started next.
        AppStart.follow(MainActivity.class);
    }

    /** Waits for a captcha dialog other than the given one, with the captcha picture shown on the login screen. */
    private static Dialog captchaDialog(final Activity a, final Dialog before) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requires the latest dialog to be a captcha dialog that differs from before and
                // is showing, so a dismissed or reused dialog does not count.
                return d instanceof VerifyCodeDialog && d != before && d.isShowing();
            }
        });
        // The captcha picture must also be on the login screen's own view.
        assertNotNull(((ImageView) a.findViewById(R.id.iv_captcha)).getDrawable());
        return ShadowDialog.getLatestDialog();
    }
}
