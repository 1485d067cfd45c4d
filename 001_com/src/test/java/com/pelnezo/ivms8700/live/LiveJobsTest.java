/*
 * Opens the single-camera live preview for fake cameras through LiveTestBase, waits for the play
 * window to reach PLAYING, then drives toolbar items and panels. Each test checks the effect on
 * the channel, the window, saved files, toasts or the platform log. AppPreferences and
 * VersionManager are shared singletons: the preference switches are set inside try/finally and
 * reset, and some tests set a newer platform version first to turn on the log and fisheye
 * features. Camera 101 is a plain camera, 102 has a fisheye, 104 is a cloud device and 105 has two
 * talk channels.
 */
package com.pelnezo.ivms8700.live;

import static com.pelnezo.ivms8700.playback.VideoTestBase.camera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.ezviz.EzvizAccountManager;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.login.VersionManager;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.widget.DragTrafficWindow;
import com.pelnezo.ivms8700.widget.PTZPopFrame;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

import com.videogo.openapi.EZOpenSDK;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The single-camera live screen and its toolbar jobs. */
public class LiveJobsTest extends LiveTestBase {

    /**
     * Opens the camera in the preview, takes the current play window and blocks until it is
     * PLAYING.
     */
    private PlayWindow play(String id, String sysCode, String name) throws Exception {
        LivePreviewFragment f = open(camera(id, sysCode, name), true);
        PlayWindow w = current(f);
        waitState(w, PlayWindow.PlayState.PLAYING);
        return w;
    }

    private LivePreviewFragment fragment() {
        return screen.get().livePreview;
    }

    /**
     * ptzController is private in LivePreviewFragment, so it is read by reflection to check which
     * PTZ direction is held.
     */
    private com.pelnezo.ivms8700.live.controller.PtzController ptz() throws Exception {
        java.lang.reflect.Field field = LivePreviewFragment.class.getDeclaredField("ptzController");
        field.setAccessible(true);
        return (com.pelnezo.ivms8700.live.controller.PtzController) field.get(fragment());
    }

    /**
     * Lists a folder under the app's external files directory; listFiles gives null when the
     * folder does not exist yet, so an empty array is returned and counts start at 0.
     */
    private static File[] files(String folder) {
        File dir = new File(com.pelnezo.ivms8700.application.MyApplication.getInstance().getExternalFilesDir(null), folder);
        File[] list = dir.listFiles();
        return list == null ? new File[0] : list;
    }

    @Test
    public void singleCameraPlaysAfterCameraAndDeviceInfo() throws Exception {
        PlayWindow w = play("101", "cam101", "东门枪机");
        // The device code comes from the device info lookup, so this shows that play waited for
        // that second lookup.
        assertEquals("dev091", w.getLocalVideo().getIndexCode());
        // The OSD holds the camera name followed by " (" and a quality label.
        assertTrue(osd(w), osd(w).startsWith("东门枪机 ("));
        // One camera opens the preview in window mode 1.
        assertEquals(1, fragment().layoutController.getWindowGroup().getWindowMode());
    }

    @Test
    public void unknownCameraShowsErrorText() throws Exception {
        // An id the gateway does not know ends in PLAY_FAIL. The OSD then shows the network error
        // text and the refresh icon is shown so the user can retry.
        LivePreviewFragment f = open(camera("999", "nosuch", "不存在"), true);
        PlayWindow w = current(f);
        waitState(w, PlayWindow.PlayState.PLAY_FAIL);
        assertTrue(osd(w), osd(w).contains(f.getString(R.string.kErrorNetworkNotReachable)));
        assertEquals(View.VISIBLE, w.getContainer().getRefreshImageView().getVisibility());
    }

    @Test
    public void captureWritesPicture() throws Exception {
        final PlayWindow w = play("101", "cam101", "东门枪机");
        // the first frames have arrived
        waitFor(() -> PlayerManager.getInstance().getTraffic(w.getContainer().getSurfaceView()) > 0);
        int before = files("pictures").length;
        tap(fragment(), Toolbar.ItemType.CAPTURE_PIC);
        // Capture writes its file before tap returns, so the count is expected to grow by exactly
        // one with no waiting.
        assertEquals(before + 1, files("pictures").length);
    }

    @Test
    public void recordWritesFileAndNeedsStorage() throws Exception {
        PlayWindow w = play("101", "cam101", "东门枪机");
        tap(fragment(), Toolbar.ItemType.RECORD);
        assertTrue(w.getChannel().isRecording());
        // Leaves 300 ms between start and stop so that the single record file is not empty.
        Thread.sleep(300);
        tap(fragment(), Toolbar.ItemType.RECORD);
        assertFalse(w.getChannel().isRecording());
        File[] records = files("records");
        assertEquals(1, records.length);
        assertTrue(records[0].length() > 0);

        // With storage removed, a new record is refused: the channel stays idle and the storage
        // error toast is shown.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(fragment(), Toolbar.ItemType.RECORD);
        assertFalse(w.getChannel().isRecording());
        assertEquals(fragment().getString(R.string.kExternalStoragyDisable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundOpensAndCloses() throws Exception {
        PlayWindow w = play("101", "cam101", "东门枪机");
        Toolbar toolbar = fragment().layoutController.getToolbar();
        // The first tap opens audio and selects the toolbar item; the second tap closes audio
        // again.
        tap(fragment(), Toolbar.ItemType.SOUND);
        assertTrue(w.getChannel().isAudioOpen());
        assertTrue(toolbar.isItemSelected(Toolbar.ItemType.SOUND));
        tap(fragment(), Toolbar.ItemType.SOUND);
        assertFalse(w.getChannel().isAudioOpen());
    }

    @Test
    public void highQualityReplaysWindow() throws Exception {
        PlayWindow w = play("101", "cam101", "东门枪机");
        tap(fragment(), Toolbar.ItemType.QUALITY);
        assertEquals(View.VISIBLE, fragment().layoutController.getQualityFrame().getVisibility());
        // Choosing high quality sets stream type 1 on the channel at once, then the window
        // replays. The poll waits for PLAYING again with the high quality label in the OSD, and
        // the local video then reports the new stream type as well.
        fragment().findView(R.id.quality_high).performClick();
        assertEquals(1, w.getChannel().getStreamType());
        waitFor(() -> w.getState() == PlayWindow.PlayState.PLAYING
                && osd(w).equals("东门枪机 (" + fragment().getString(R.string.kQualityHigh) + ")"));
        assertEquals(1, w.getLocalVideo().getStreamType());
    }

    @Test
    public void digitalZoomRefusedInHardDecode() throws Exception {
        play("101", "cam101", "东门枪机");
        // With hard decoding on, zoom is refused with a toast. The preference is reset in finally,
        // and the same tap then zooms with soft decoding.
        AppPreferences.getInstance().setDecode(true);
        try {
            tap(fragment(), Toolbar.ItemType.ENLARGE);
            assertEquals(fragment().getString(R.string.decode_not_support), ShadowToast.getTextOfLatestToast());
            assertFalse(fragment().getQuickPlayController().isEnlarged());
        } finally {
            AppPreferences.getInstance().setDecode(false);
        }
        tap(fragment(), Toolbar.ItemType.ENLARGE);
        assertTrue(fragment().getQuickPlayController().isEnlarged());
    }

    @Test
    public void digitalZoomRefusedOnCloudDevice() throws Exception {
        Camera cloud = camera("104", "cam104", "前台云摄像机");
        // Marks the camera as a cloud device with a cloud camera id, so that playback goes through
        // the cloud SDK, which waitFor waits to be set up.
        cloud.setEzvizDevice(true);
        cloud.setEzvizCameraId("C12345678_1");
        // the cloud SDK is set up at the app's start
        EzvizAccountManager.getInstance().requestAccountsInBackground();
        waitFor(() -> EZOpenSDK.getInstance() != null);
        LivePreviewFragment f = open(cloud, true);
        waitState(current(f), PlayWindow.PlayState.PLAYING);
        tap(f, Toolbar.ItemType.ENLARGE);
        assertEquals(f.getString(R.string.ez_not_support_enlarge), ShadowToast.getTextOfLatestToast());
        assertFalse(f.getQuickPlayController().isEnlarged());
    }

    @Test
    public void trafficMonitorCountsBytes() throws Exception {
        AppPreferences.getInstance().setTrafficViewSet(true);
        try {
            PlayWindow w = play("101", "cam101", "东门枪机");
            // Waits up to 100 rounds of 50 ms, moving the main looper 1 s ahead each round so that
            // timed traffic updates run.
            for (int i = 0; i < 100 && w.getCurrentDataLength() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            }
            assertTrue(w.getCurrentDataLength() > 0);
            String text = DragTrafficWindow.getShowText().getText().toString();
            // The text must show a rate in KB/s or MB/s, two spaces, then a total in MB or GB.
            assertTrue(text, text.matches(".*(KB|MB)/s  [0-9.]+(MB|GB)"));
        } finally {
            AppPreferences.getInstance().setTrafficViewSet(false);
        }
    }

    @Test
    public void previewIsLoggedToOperationLog() throws Exception {
        // a platform newer than 2.81 keeps the operation log
        VersionManager.getInstance().parseSubSystemVersion("V2.9.0_20190101");
        play("101", "cam101", "东门枪机");
        // the log now holds the app's "开始预览" entry; one more entry makes two
        final String[] reply = new String[1];
        // Sends a log entry straight to the platform log URL with the current session id; the
        // reply is read as text, and a failure stores "failed" so the poll still ends.
        HttpClientManager.getInstance().sendRequest(String.format(AppConfig.Urls.appControlLogUrl, AppConfig.Urls.getServerUrl())
                + "?sessionID=" + AppPreferences.getInstance().getSessionId() + "&type=0&code=0&content=test", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                reply[0] = "failed";
            }
        });
        waitFor(() -> reply[0] != null);
        // A count of 2 shows that the preview itself wrote one entry before this request.
        assertTrue(reply[0], reply[0].contains("<LogCount>2</LogCount>"));
    }

    @Test
    public void ptzMovesWhileDragged() throws Exception {
        PlayWindow w = play("101", "cam101", "东门枪机");
        tap(fragment(), Toolbar.ItemType.PTZ);
        assertEquals(View.VISIBLE, fragment().layoutController.getPtzFrame().getVisibility());
        PTZPopFrame frame = w.getContainer().getPTZPopFrame();
        assertEquals(View.VISIBLE, frame.getVisibility());
        long t = SystemClock.uptimeMillis();
        // Presses at (100,100) and drags 60 px to the right at the same height; draining the
        // looper lets the move be handled, so the right direction is held until the finger is
        // lifted.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 160, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ptz().isRightSelected());
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 160, 100, 0));
        assertFalse(ptz().isRightSelected());
        // preset 3 is called up from the panel
        fragment().findView(R.id.ptz_preset_btn).performClick();
        View presets = fragment().layoutController.getPresetLayout();
        assertEquals(View.VISIBLE, presets.getVisibility());
        ((EditText) presets.findViewById(R.id.ptz_preset_edit)).setText("3");
        // Calls up the preset typed in the edit box through the panel's goto button.
        presets.findViewById(R.id.ptz_preset_goto_btn).performClick();
        // the gateway took every command: no error shown
        assertEquals(0, ShadowToast.shownToastCount());
        // Tapping PTZ again closes the panel and hides the pop frame.
        tap(fragment(), Toolbar.ItemType.PTZ);
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void voiceTalkStartsAndStops() throws Exception {
        final PlayWindow w = play("101", "cam101", "东门枪机");
        tap(fragment(), Toolbar.ItemType.VOICE_TALK);
        // Talk starts asynchronously, so the test polls for it, then checks the success toast; the
        // second tap stops it at once.
        waitFor(() -> w.isTalking());
        assertEquals(fragment().getString(R.string.open_voice_talk_success), ShadowToast.getTextOfLatestToast());
        tap(fragment(), Toolbar.ItemType.VOICE_TALK);
        assertFalse(w.isTalking());
    }

    @Test
    public void voiceTalkAsksForChannel() throws Exception {
        final PlayWindow w = play("105", "cam105", "巡逻车车载");
        tap(fragment(), Toolbar.ItemType.VOICE_TALK);
        // This camera has two talk channels, so the tap opens a dialog with one radio button per
        // channel, and the second one is chosen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup channels = (RadioGroup) dialog.findViewById(R.id.rg_channels);
        assertEquals(2, channels.getChildCount());
        channels.check(channels.getChildAt(1).getId());
        dialog.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> w.isTalking());
    }

    @Test
    public void voiceTalkConfirmWithoutChannelKeepsDialog() throws Exception {
        final PlayWindow w = play("105", "cam105", "巡逻车车载");
        tap(fragment(), Toolbar.ItemType.VOICE_TALK);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with no channel chosen keeps the dialog open and does not start talk.
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(w.isTalking());
    }

    @Test
    public void fishEyeModes() throws Exception {
        // Sets a newer platform version before playing, and expects the ALARM item to open the
        // fisheye frame for this camera.
        VersionManager.getInstance().parseSubSystemVersion("V2.9.0_20190101");
        PlayWindow w = play("102", "cam102", "大厅球机");
        tap(fragment(), Toolbar.ItemType.ALARM);
        assertEquals(View.VISIBLE, fragment().layoutController.getEfFrame().getVisibility());
        // fish eye type 1 offers no 180/360 view
        assertFalse(fragment().findView(R.id.ef_180).isEnabled());
        // The fisheye PTZ mode shows the PTZ pop frame and the original mode hides it.
        fragment().findView(R.id.ef_ptz).performClick();
        assertEquals(View.VISIBLE, w.getContainer().getPTZPopFrame().getVisibility());
        fragment().findView(R.id.ef_origin).performClick();
        assertEquals(View.GONE, w.getContainer().getPTZPopFrame().getVisibility());
        // the landscape buttons are the fisheye frame's
        assertTrue(fragment().findView(R.id.landscape_fec_origin_image).hasOnClickListeners());
        // Tapping ALARM again hides the fisheye frame.
        tap(fragment(), Toolbar.ItemType.ALARM);
        assertEquals(View.GONE, fragment().layoutController.getEfFrame().getVisibility());
    }
}
