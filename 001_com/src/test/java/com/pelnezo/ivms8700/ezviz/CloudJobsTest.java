/*
 * Exercises the cloud-device features against the local platform server through LiveTestBase. It
 * covers setting up the cloud SDK at login, live view with sound, capture, recording and PTZ, and
 * playback from the list and from an alarm message. It also covers adding a device by serial
 * number and by QR code. signedIn asks EzvizAccountManager for accounts and waits until EZOpenSDK
 * holds an access token. Multi-screen flows move on with AppStart.follow, and preference flags set
 * for one test are turned off again in finally blocks.
 */
package com.pelnezo.ivms8700.ezviz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.AppStart;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.ezvizplayback.EzvizPlaybackFragment;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.live.LivePreviewFragment;
import com.pelnezo.ivms8700.live.LiveTestBase;
import com.pelnezo.ivms8700.live.controller.PtzController;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.msgnew.MsgDetailNewActivity;
import com.pelnezo.ivms8700.login.SplashActivity;
import com.pelnezo.ivms8700.main.MainActivity;
import com.pelnezo.ivms8700.playback.EzvizPlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.VerifyCodeDialog;
import com.videogo.openapi.EZOpenSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

/** Cloud devices: SDK set-up at the start, cloud live, cloud playback (also from an alarm), adding a device. */
public class CloudJobsTest extends LiveTestBase {

    /**
     * The camera is marked as a cloud device and given a cloud camera ID, so the live and playback
     * screens use the cloud SDK; only the fields listed here are set.
     */
    private static Camera cloudCamera() {
        Camera c = new Camera();
        c.setID("104");
        c.setSysCode("cam104");
        c.setName("前台云摄像机");
        c.setUserCapability("1,2,3");
        c.setEzvizDevice(true);
        c.setEzvizCameraId("C12345678_1");
        return c;
    }

    private void signedIn() throws Exception {
        EzvizAccountManager.getInstance().requestAccountsInBackground();
        // The wait needs both an SDK instance and its token, because the account request runs in
        // the background.
        AppStart.waitFor(() -> EZOpenSDK.getInstance() != null && EZOpenSDK.getInstance().getEZAccessToken() != null);
    }

    /**
     * The field is looked up on cls and not on the object's runtime class, so a private field
     * declared in a superclass can be reached.
     */
    private static <T> T field(Object o, Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        @SuppressWarnings("unchecked") T t = (T) f.get(o);
        return t;
    }

    private static void tap(LivePreviewFragment f, Toolbar.ItemType item) throws Exception {
        Object layout = field(f, LivePreviewFragment.class, "layoutController");
        ((Toolbar) layout.getClass().getMethod("getToolbar").invoke(layout)).getItemView(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int files(String folder) {
        File[] list = new File(MyApplication.getInstance().getExternalFilesDir(null), folder).listFiles();
        // listFiles returns null for a folder that does not exist yet, and that counts as 0 files.
        return list == null ? 0 : list.length;
    }

    @Test
    public void startSetsUpCloudSdkOnce() throws Exception {
        // Marking the account manager as not initialized makes the fresh login below do the SDK
        // set-up that is under test.
        EzvizAccountManager.getInstance().setInitialized(false);
        // a login typed on the login screen sets up the SDK
        AppStart.loginFresh(server.getPort(), AppStart.USER, AppStart.PASSWORD);
        AppStart.waitFor(() -> MyApplication.appKey.equals(AppPreferences.getInstance().getEzAppKey())
                && EZOpenSDK.getInstance().getEZAccessToken() != null);
        assertEquals("cloud_admin", EzvizAccountManager.getInstance().getUserName());
        // the auto-login of the next start signs in again but leaves the SDK as set up
        AppPreferences.getInstance().setEzAppKey("kept");
        EZOpenSDK.getInstance().setAccessToken(null);
        AppStart.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        AppStart.follow(MainActivity.class);
        AppStart.waitFor(() -> EZOpenSDK.getInstance().getEZAccessToken() != null);
        assertEquals("kept", AppPreferences.getInstance().getEzAppKey());
    }

    @Test
    public void cloudCameraLiveSoundCaptureRecordPtz() throws Exception {
        // Direct preview is switched on for this test only; the finally block turns it off again.
        AppPreferences.getInstance().setEzPreviewDirect(true);
        try {
            signedIn();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                    .putExtra("Camera", cloudCamera()).putExtra("LiveInOne", true);
            screen = Robolectric.buildActivity(LiveActivity.class, intent).setup();
            LivePreviewFragment f = field(screen.get(), LiveActivity.class, "livePreview");
            final PlayWindow w = f.getPreviewManager().getSelectedWindow();
            // The stream starts asynchronously, so the test waits for the selected window to reach
            // PLAYING.
            AppStart.waitFor(() -> w.getState() == PlayWindow.PlayState.PLAYING);
            assertTrue(w.getEzPlayer() != null);
            tap(f, Toolbar.ItemType.SOUND);
            assertTrue(w.getChannel().isAudioOpen());
            tap(f, Toolbar.ItemType.SOUND);
            assertFalse(w.getChannel().isAudioOpen());
            // Counting before and after the capture checks for exactly one new picture, whatever
            // earlier tests left behind.
            int pictures = files("pictures");
            tap(f, Toolbar.ItemType.CAPTURE_PIC);
            assertEquals(pictures + 1, files("pictures"));
            tap(f, Toolbar.ItemType.RECORD);
            assertTrue(w.getChannel().isRecording());
            // The pause lets the recording run for 300 ms before it is stopped.
            Thread.sleep(300);
            tap(f, Toolbar.ItemType.RECORD);
            assertFalse(w.getChannel().isRecording());
            // Unlike pictures, the records count is checked as an absolute 1, not as a growth.
            assertEquals(1, files("records"));
            tap(f, Toolbar.ItemType.PTZ);
            long t = SystemClock.uptimeMillis();
            // A press at (100,100) and a move to (160,100) on the PTZ frame is a drag 60 pixels to
            // the right, which the controller has to mark as right selected.
            w.getContainer().getPTZPopFrame().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            w.getContainer().getPTZPopFrame().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 160, 100, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((PtzController) field(f, LivePreviewFragment.class, "ptzController")).isRightSelected());
            // The up event at t + 500 ends the drag.
            w.getContainer().getPTZPopFrame().dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 160, 100, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // every command went to the cloud SDK: no error shown
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            AppPreferences.getInstance().setEzPreviewDirect(false);
        }
    }

    @Test
    public void cloudPlaybackListsPlaysAndCaptures() throws Exception {
        signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EzvizPlayBackActivity.class).putExtra("Camera", cloudCamera());
        FragmentActivity a = Robolectric.buildActivity(EzvizPlayBackActivity.class, intent).setup().get();
        EzvizPlaybackFragment f = (EzvizPlaybackFragment) a.getSupportFragmentManager().findFragmentByTag(EzvizPlaybackFragment.class.getName());
        // yesterday has all its sections over
        f.setPlaybackTime(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        // The section list fills asynchronously after refresh.
        f.refresh();
        final ListView list = (ListView) a.findViewById(R.id.ezviz_playback_list);
        AppStart.waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        TextView status = (TextView) a.findViewById(R.id.ezviz_playback_status);
        // Playing the first section sets the status text to ezviz_playback_playing, formatted with
        // that section.
        assertEquals(a.getString(R.string.ezviz_playback_playing, list.getAdapter().getItem(0)), status.getText().toString());
        // The pause gives the playback 300 ms to run before the capture.
        Thread.sleep(300);
        int pictures = files("pictures");
        a.findViewById(R.id.ezviz_playback_capture).performClick();
        assertEquals(a.getString(R.string.ezviz_playback_capture_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(pictures + 1, files("pictures"));
    }

    @Test
    public void alarmCloudRecordingPlaysDirect() throws Exception {
        AppPreferences.getInstance().setEzPlaybackDirect(true);
        try {
            signedIn();
            Message m = new Message();
            m.setID("1004");
            // Only the message ID is set; the detail screen loads message 1004 from the server,
            // and the video grid gets its adapter once that load ends.
            Activity detail = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MsgDetailNewActivity.class).putExtra("Message", m)).get();
            final GridView videos = (GridView) detail.findViewById(R.id.gridView_video);
            AppStart.waitFor(() -> videos.getAdapter() != null);
            // Clicks grid position 1 with id 1 without passing a view.
            videos.performItemClick(null, 1, 1);
            Activity a = AppStart.follow(EzvizPlayBackActivity.class).get();
            final ListView list = (ListView) a.findViewById(R.id.ezviz_playback_list);
            AppStart.waitFor(() -> list.getAdapter().getCount() > 0);
            // The playback date has to be the fixed day checked here, not today, so it comes from
            // the alarm and not from the default date.
            assertEquals("2025-01-05", ((TextView) a.findViewById(R.id.ezviz_playback_date)).getText().toString());
        } finally {
            AppPreferences.getInstance().setEzPlaybackDirect(false);
        }
    }

    /** The account list of the add-device flow: accounts loaded, the first picked, login tapped. */
    private Activity pickAccount() throws Exception {
        // Follows the activity that the previous screen started, and returns it so the caller can
        // read its strings once the add finishes.
        Activity list = AppStart.follow(EzvizAccountListActivity.class).get();
        final ListView accounts = (ListView) list.findViewById(R.id.listview_ezviz_accounts);
        AppStart.waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 0);
        shadowOf(accounts).performItemClick(0);
        AppStart.click(list, R.id.btn_login_to_ezviz_account);
        return list;
    }

    @Test
    public void addDeviceBySerialWithVerifyCode() throws Exception {
        AppConfig.clientVersion = "2.7";
        Activity input = Robolectric.buildActivity(EzvizSerialNoInputActivity.class).setup().get();
        AppStart.type(input, R.id.et_search_info, "D87654321");
        // Next starts the account list, which pickAccount follows.
        AppStart.click(input, R.id.btnNext);
        Activity list = pickAccount();
        // the loading dialog of the token request shows first; the code dialog comes after the device lookup
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VerifyCodeDialog && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.verify_code_input)).setText("ABCDEF");
        dialog.findViewById(R.id.verify_code_confirm).performClick();
        AppStart.waitFor(() -> list.getString(R.string.added_camera_success_txt).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A keyboard that composes words replaces the whole word with the grown one on each key. */
    @Test
    public void serialTypedByComposingKeyboard() throws Exception {
        Activity input = Robolectric.buildActivity(EzvizSerialNoInputActivity.class).setup().get();
        android.text.Editable text = ((TextView) input.findViewById(R.id.et_search_info)).getEditableText();
        for (int i = 1; i <= 9; i++) {
            // Each pass replaces the whole text with one more character of the serial; the field
            // must then hold exactly that prefix, with nothing dropped or doubled.
            text.replace(0, text.length(), "D87654321".substring(0, i));
            assertEquals("D87654321".substring(0, i), text.toString());
        }
    }

    @Test
    public void addDeviceByQrcodeThroughWifiSetup() throws Exception {
        EzvizQrcodeScanActivity scan = Robolectric.buildActivity(EzvizQrcodeScanActivity.class).setup().get();
        // The decoded text has four CRLF-separated lines; after it the scan screen finishes and
        // VCODE1 is kept as the device's verify code.
        scan.decodeSuccess("www.example.cn\r\nD11223344\r\nVCODE1\r\nCS-C6-31WFR");
        assertTrue(scan.isFinishing());
        assertEquals("VCODE1", EzvizAccountManager.qrcodeDeviceInfo.getSerialVerifyCode());
        pickAccount();
        Activity wifi = AppStart.follow(AutoWifiNetConfigActivity.class).get();
        // The Wi-Fi name and password typed here are the ones the SDK must later hold for device
        // D11223344.
        AppStart.type(wifi, R.id.ezviz_wifi_ssid, "office");
        AppStart.type(wifi, R.id.ezviz_wifi_password, "wifi1234");
        AppStart.click(wifi, R.id.btnNext);
        Activity intro = AppStart.follow(EzvizConnectIntreduceActivity.class).get();
        // The reset guide is a side trip: its reset button finishes it, and the flow goes on from
        // the intro screen.
        AppStart.click(intro, R.id.wifi_net_config_intro_reset);
        Activity reset = AppStart.follow(ResetIntroduceActivity.class).get();
        AppStart.click(reset, R.id.btnReset);
        assertTrue(reset.isFinishing());
        AppStart.click(intro, R.id.btnNext);
        final Activity connecting = AppStart.follow(AutoWifiConnectingActivity.class).get();
        final TextView status = (TextView) connecting.findViewById(R.id.ezviz_wifi_status);
        // The connecting screen reports success in its status text once configuration ends.
        AppStart.waitFor(() -> connecting.getString(R.string.added_camera_success_txt).equals(status.getText().toString()));
        assertEquals("office", EzvizAccountManager.qrcodeDeviceInfo.getSsid());
        assertArrayEquals(new String[]{"office", "wifi1234"}, EZOpenSDK.getDeviceWifi("D11223344"));
    }
}
