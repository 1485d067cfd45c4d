package com.pelnezo.ivms8700;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pelnezo.ivms8700.util.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The build's generated R and packaged resources reach the app's own code under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void toastShowsStringFromGeneratedR() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastUtil.showShort(activity, R.string.app_name);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
    }
}
