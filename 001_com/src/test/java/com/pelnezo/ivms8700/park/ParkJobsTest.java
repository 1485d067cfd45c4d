/*
 * Drives the car-search screen and the plate-scanning screen, checking results through views,
 * dialogs, started intents and private fields read by reflection. The search test types a plate,
 * clicks search and reads the car dialog that comes up. The recognition test goes from the search
 * screen's camera icon to the scan screen, pushes camera preview frames by hand, and hands the
 * scan screen's result back to the search screen. The tests register the back camera before the
 * scan screen opens, and they run the surface callbacks themselves before any frame is fed.
 */
package com.pelnezo.ivms8700.park;

import static com.pelnezo.ivms8700.door.JobSupport.open;
import static com.pelnezo.ivms8700.door.JobSupport.show;
import static com.pelnezo.ivms8700.door.JobSupport.shows;
import static com.pelnezo.ivms8700.door.JobSupport.texts;
import static com.pelnezo.ivms8700.door.JobSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.door.JobSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ParkJobsTest extends JobSupport {
    /** A typed plate is searched; the car dialog shows the owner and dials the owner's phone. */
    @Test
    public void carSearchShowsTheCarAndDialsTheOwner() throws Exception {
        Activity search = open(CarSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarSearchActivity.class));
        ((EditText) search.findViewById(R.id.et_car_plate)).setText("浙a12345");
        search.findViewById(R.id.btn_car_search).performClick();
        // The dialog does not appear within the click itself, so the test polls until the latest
        // dialog is a showing CarInfoDialog.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof CarInfoDialog && d.isShowing();
            }
        });
        Dialog car = ShadowDialog.getLatestDialog();
        show("车辆信息", car.getWindow().getDecorView());
        assertTrue(texts(car.getWindow().getDecorView()).contains("张三"));
        assertTrue(texts(car.getWindow().getDecorView()).contains(search.getString(R.string.car_fix)));
        // The phone icon starts an activity from the application context, so the dial intent is
        // read from the application's shadow; its data must be the owner's number as a tel: URI.
        car.findViewById(R.id.img_phone).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:13800000001", dial.getDataString());
    }

    /** Plate recognition: the camera screen's frame goes to the recogniser stand-in; its plate comes back and is searched. */
    @Test
    public void recognisedPlateIsSearched() throws Exception {
        Activity search = open(CarSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarSearchActivity.class));
        search.findViewById(R.id.iv_car_camera).performClick();
        // The camera icon starts the scan screen for a result. Keeping the request lets the test
        // open the scan screen with the same intent and later deliver the result against it.
        ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera with the shadow so the scan screen finds a camera to
        // open; this must come before the scan screen is opened.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        final Activity scan = open(GetCarNumActivity.class, request.intent);
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // Each callback on the fake holder is run by hand: created, then changed to 640 by 480,
        // which matches the frame size built below.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
        }
        // The opened Camera sits in a private field, so reflection reaches it and its shadow can
        // push preview frames into the screen's callback.
        Field cameraField = GetCarNumActivity.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        final ShadowCamera camera = shadowOf((Camera) cameraField.get(scan));
        // 640 × 480 × 3 / 2 = 460800 bytes: a 307200-byte luma plane followed by 153600 chroma
        // bytes, which is the YUV 4:2:0 size at the preview size; every byte starts at zero.
        final byte[] frame = new byte[640 * 480 * 3 / 2];
        // a black frame carries no plate: its recognition ends and the screen stays
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(scan, "recognizeTask");
                // A frame is fed only while no recognition task exists and carNumberLib is set, so
                // it reaches a loaded recogniser and is not fed again once a task has started.
                if (task == null && ReflectionHelpers.getField(scan, "carNumberLib") != null) {
                    camera.invokePreviewCallback(frame);
                }
                return scan.isFinishing() || task != null && task.getStatus() == AsyncTask.Status.FINISHED;
            }
        });
        assertFalse(scan.isFinishing());
        // the plate a frame carries: GBK text, colour first, at the start of the luma plane, ended by a zero byte
        byte[] plate = "蓝浙B67890".getBytes("GBK");
        System.arraycopy(plate, 0, frame, 0, plate.length);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                camera.invokePreviewCallback(frame);
                return scan.isFinishing();
            }
        });
        // The returned plate drops the leading colour character of the frame's text.
        assertEquals("浙B67890", shadowOf(scan).getResultIntent().getStringExtra("CarNum"));
        // Delivering the scan result to the search screen for the original request makes it fill
        // the plate field and search, which the next poll checks through the dialog's owner name.
        shadowOf(search).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof CarInfoDialog && d.isShowing() && texts(d.getWindow().getDecorView()).contains("王芳");
            }
        });
        assertEquals("浙B67890", ((EditText) search.findViewById(R.id.et_car_plate)).getText().toString());
    }

    /** The scan screen goes to the background and comes back: its surface is made again and the camera reopens. */
    @Test
    public void scanResumesAfterBackground() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
        Activity scan = open(GetCarNumActivity.class, new Intent(RuntimeEnvironment.getApplication(), GetCarNumActivity.class));
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        // Created, destroyed and created again on each callback, as when the screen leaves and
        // returns; the camera field must be set after the second creation.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        assertTrue(ReflectionHelpers.getField(scan, "camera") != null);
    }
}
