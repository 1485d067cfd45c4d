package com.pelnezo.ivms8700.park;

import static com.pelnezo.ivms8700.door.DoorJobsTest.closeAll;
import static com.pelnezo.ivms8700.door.DoorJobsTest.login;
import static com.pelnezo.ivms8700.door.DoorJobsTest.open;
import static com.pelnezo.ivms8700.door.DoorJobsTest.show;
import static com.pelnezo.ivms8700.door.DoorJobsTest.texts;
import static com.pelnezo.ivms8700.door.DoorJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.pelnezo.ivms8700.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ParkJobsTest {
    private PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start(0);
        login(server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        closeAll();
        server.stop();
    }

    /** A typed plate is searched; the car dialog shows the owner and dials the owner's phone. */
    @Test
    public void carSearchShowsTheCarAndDialsTheOwner() throws Exception {
        Activity search = open(CarSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), CarSearchActivity.class));
        ((EditText) search.findViewById(R.id.et_car_plate)).setText("浙a12345");
        search.findViewById(R.id.btn_car_search).performClick();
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
        car.findViewById(R.id.img_phone).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:13800000001", dial.getDataString());
    }
}
