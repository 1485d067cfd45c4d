/*
 * Walks the settings pages reached from the home screen's title button, with each test starting
 * from a fresh login and openMore. Each step clicks a view, follows the activity it started and
 * checks the page's text, AppPreferences, or the next recorded activity or service. Several checks
 * read the newest dialog or toast from Robolectric's shadows. The push-switch and default-start
 * tests flip their setting back at the end because preferences persist across tests.
 */
package com.pelnezo.ivms8700.more;

import static com.pelnezo.ivms8700.AppStart.click;
import static com.pelnezo.ivms8700.AppStart.draw;
import static com.pelnezo.ivms8700.AppStart.follow;
import static com.pelnezo.ivms8700.AppStart.loginAs;
import static com.pelnezo.ivms8700.AppStart.loginFresh;
import static com.pelnezo.ivms8700.AppStart.show;
import static com.pelnezo.ivms8700.AppStart.start;
import static com.pelnezo.ivms8700.AppStart.type;
import static com.pelnezo.ivms8700.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.AppStart;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.ServerTest;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.gesture.ConfirmPatternActivity;
import com.pelnezo.ivms8700.gesture.PatternLockActivity;
import com.pelnezo.ivms8700.gesture.PatternView;
import com.pelnezo.ivms8700.gesture.SetPatternActivity;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.login.SplashActivity;
import com.pelnezo.ivms8700.login.UpdateDialog;
import com.pelnezo.ivms8700.main.HomeModelManager;
import com.pelnezo.ivms8700.main.WorkshopModelInfo;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.main.MainActivity;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.widget.PasswordLevelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends ServerTest {

    /** Home → 更多: the settings hub hosted by MoreActivity. */
    private static Activity openMore(Activity home) throws Exception {
        // title_operation on the home opens MoreActivity; idling the main looper runs work posted
        // while it started, before the caller clicks on it.
        click(home, R.id.title_operation);
        Activity more = follow(MoreActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        return more;
    }

    @Test
    public void passwordChangeIsKeptByServerThenReLogin() throws Exception {
        Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        click(more, R.id.rl_account_layout);
        Activity account = follow(AccountActivity.class).get();
        show("账号", account);
        click(account, R.id.account_change_password);
        Activity change = follow(PasswordChangeActivity.class).get();
        type(change, R.id.edt_pswd_origin, AppStart.PASSWORD);
        // symbols only are graded dangerous, like digits or letters only
        type(change, R.id.edt_pswd_new, "@#$%^&*(");
        assertEquals(PasswordLevelView.LevelInfo.DANGEROUS.levelName, ((TextView) change.findViewById(R.id.txt_level_pswd_name)).getText().toString());
        type(change, R.id.edt_pswd_new, "Admin#2025xyz");
        type(change, R.id.edt_pswd_new_repeat, "Admin#2025xyz");
        show("修改密码", change);
        // Saving must log out: LoginActivity opens with isLogout true and auto login off, and
        // logging in with the new password must reach MainActivity, which shows the server kept
        // it.
        click(change, R.id.title_operation);
        ActivityController<Activity> login = follow(LoginActivity.class);
        assertTrue(login.getIntent().getBooleanExtra("isLogout", false));
        assertFalse(AppPreferences.getInstance().isAutoLogin());
        assertTrue(loginAs(login, AppStart.USER, "Admin#2025xyz").get() instanceof MainActivity);
    }

    @Test
    public void logoutClearsAutoLoginAndReturnsToLogin() throws Exception {
        Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        // Auto login is on right after loginFresh; confirming the exit dialog must turn it off and
        // clear the stored session id.
        assertTrue(AppPreferences.getInstance().isAutoLogin());
        show("更多", more);
        click(more, R.id.btn_eixt);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(follow(LoginActivity.class).getIntent().getBooleanExtra("isLogout", false));
        assertFalse(AppPreferences.getInstance().isAutoLogin());
        assertEquals("", AppPreferences.getInstance().getSessionId());
    }

    @Test
    public void gestureOnLocksTheNextStartThenOff() throws Exception {
        Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        click(more, R.id.rl_gesture_set);
        ActivityController<Activity> gesture = follow(GestureSetActivity.class);
        // Checking cb_gesture_open starts SetPatternActivity; the same five-dot pattern is drawn
        // twice, once to enter it and once to confirm it, after which the screen finishes with a
        // pattern stored.
        click(gesture.get(), R.id.cb_gesture_open);
        Activity set = follow(SetPatternActivity.class).get();
        PatternView setView = (PatternView) set.findViewById(R.id.gesture_pattern_view);
        draw(setView, 0, 1, 2, 5, 8);
        draw(setView, 0, 1, 2, 5, 8);
        assertTrue(set.isFinishing());
        assertTrue(PatternLockUtils.hasPattern());

        // A new SplashActivity must now route to the pattern lock, and drawing the stored pattern
        // there lets MainActivity open.
        start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Activity lock = follow(PatternLockActivity.class).get();
        show("手势解锁", lock);
        draw((PatternView) lock.findViewById(R.id.gesture_pattern_view), 0, 1, 2, 5, 8);
        follow(MainActivity.class);

        // Pausing and resuming lets the gesture page pick up the new state; unchecking then asks
        // for the pattern, and a correct draw must remove it.
        gesture.pause().resume();
        click(gesture.get(), R.id.cb_gesture_open);
        Activity confirm = follow(ConfirmPatternActivity.class).get();
        draw((PatternView) confirm.findViewById(R.id.gesture_pattern_view), 0, 1, 2, 5, 8);
        assertTrue(confirm.isFinishing());
        assertFalse(PatternLockUtils.hasPattern());
    }

    @Test
    public void checkUpdateSaysNoNewVersionThenOffersTheNewOne() throws Exception {
        final Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        click(more, R.id.rl_check_update);
        // The first check must toast update_no_new_version; after setLatestVersion the second
        // check must show an UpdateDialog with its cancel button visible.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return more.getString(R.string.update_no_new_version).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        server.setLatestVersion("2.7.0", 0);
        click(more, R.id.rl_check_update);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
            }
        });
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).getVisibility());
    }

    @Test
    public void pushSwitchDecidesWhetherHomeStartsThePushService() throws Exception {
        Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        // Home starts the push service after login; getNextStartedService removes the record it
        // returns, so this wait also consumes that start and a later null means nothing new
        // started.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null;
            }
        });
        click(more, R.id.switch_is_push);
        assertFalse(AppPreferences.getInstance().isMessagePush());
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The 300 ms sleep gives any background start from the new MainActivity time to be
        // recorded before the check that none was.
        Thread.sleep(300);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        click(more, R.id.switch_is_push); // the preferences outlive a test in this JVM
    }

    @Test
    public void videoStreamAndDecodeChoicesAreStoredAndShown() throws Exception {
        Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        click(more, R.id.rl_stream);
        ActivityController<Activity> video = follow(VideoSettingActivity.class);
        click(video.get(), R.id.videoQualityLayout);
        Activity stream = follow(StreamSelectActivity.class).get();
        // rb_high and rb_hard_decode each finish their picker on click; the settings page is then
        // paused and resumed before its stored values and labels are checked.
        click(stream, R.id.rb_high);
        assertTrue(stream.isFinishing());
        click(video.get(), R.id.videoDecodeLayout);
        Activity decode = follow(SetVideoDecodeActivity.class).get();
        click(decode, R.id.rb_hard_decode);
        assertTrue(decode.isFinishing());
        video.pause().resume();
        assertEquals(1, AppPreferences.getInstance().getStreamType());
        assertTrue(AppPreferences.getInstance().isDecode());
        assertEquals(more.getString(R.string.kQualityHigh), ((TextView) video.get().findViewById(R.id.video_set_default_quality_txt)).getText().toString());
        assertEquals(more.getString(R.string.decode_hard), ((TextView) video.get().findViewById(R.id.video_set_default_decode_txt)).getText().toString());
    }

    @Test
    public void defaultStartPageIsOpenedFirstByHome() throws Exception {
        Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        click(more, R.id.rl_default_start_set);
        Activity set = follow(DefaultStartSettingActivity.class).get();
        // With the box checked, picking the last module's row by position must store that module's
        // id as the default start type.
        click(set, R.id.default_start_set_cb);
        ListView list = (ListView) set.findViewById(R.id.default_plug_listview);
        List<WorkshopModelInfo> models = HomeModelManager.getInstance().getModelInfoList();
        int pick = models.size() - 1;
        list.performItemClick(null, pick, pick);
        assertEquals(models.get(pick).getId(), AppPreferences.getInstance().getDefaultStartType());
        // Clearing the recorded starts makes the next one read come from the new MainActivity,
        // which must open the chosen module's activity directly.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertEquals(models.get(pick).getActivityClass().getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        click(set, R.id.default_start_set_cb); // the preferences outlive a test in this JVM
    }

    @Test
    public void sendLogsZipsTheLogFolderIntoAMail() throws Exception {
        Activity more = openMore(loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD).get());
        // External storage is reported as mounted before the logs page opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(more, R.id.rl_check_logs);
        Activity logs = follow(SendLogsActivity.class).get();
        click(logs, R.id.cb_log_type_set);
        assertTrue(AppPreferences.getInstance().isLogCheck());
        // With the log check on, one line is written through Logger2; the email row must start an
        // intent whose EXTRA_INTENT is an ACTION_SEND with a non-empty file in EXTRA_STREAM.
        Logger2.info("SettingsJobsTest", "a line at the chosen level");
        click(logs, R.id.rl_email_log);
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
