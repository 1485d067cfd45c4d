/*
 * Runs PatternLockUtils against a Robolectric activity sent to the background with pause and stop.
 * The test advances the main looper's clock, then calls onActivityResumed by hand and reads
 * started intents from the application's shadow.
 */
package com.pelnezo.ivms8700.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The gesture lock comes back only after the app stayed a while in the background, and only once. */
@RunWith(RobolectricTestRunner.class)
public class PatternLockUtilsTest {
    @Test
    public void lockShownAfterLongBackgroundOnly() {
        MyApplication app = MyApplication.getInstance();
        AppPreferences.getInstance().setName("admin");
        AppPreferences.getInstance().setSessionId("s1");
        PatternLockUtils.setPattern("0,1,2,5");
        assertTrue(PatternLockUtils.isPatternCorrect("0,1,2,5"));
        // A prefix of the stored sequence is rejected, so only the whole string matches.
        assertFalse(PatternLockUtils.isPatternCorrect("0,1,2"));

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        // The test treats 10 s as shorter than LOCK_TIMEOUT, so this resume must start nothing.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        screen.restart().resume();
        PatternLockUtils.onActivityResumed();
        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // is seen only once.
        assertNull(shadowOf(app).getNextStartedActivity());

        screen.pause().stop();
        // A background spell of exactly LOCK_TIMEOUT milliseconds is expected to be enough to
        // bring the lock back.
        ShadowLooper.idleMainLooper(MyApplication.LOCK_TIMEOUT, TimeUnit.MILLISECONDS);
        screen.restart().resume();
        PatternLockUtils.onActivityResumed();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals("com.pelnezo.ivms8700.gesture.PatternLockActivity", lock.getComponent().getClassName());
        // Resuming again with no new background spell must start nothing.
        PatternLockUtils.onActivityResumed();
        assertNull(shadowOf(app).getNextStartedActivity());

        PatternLockUtils.clearPattern();
        assertFalse(PatternLockUtils.hasPattern());
    }
}
