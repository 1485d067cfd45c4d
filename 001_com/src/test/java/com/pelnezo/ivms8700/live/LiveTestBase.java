/*
 * Sets up live-view tests: before each test it points the app at the local server held by
 * ServerTest, logs in over HTTP and keeps the answer where the login screen keeps it. After each
 * test it tears down whichever live screen was opened and resets the shared version fields.
 * Subclasses call open to start LiveActivity with a camera, then use current, waitState, tap and
 * osd to drive and read the selected play window. The helpers drain the main looper after acting,
 * because clicks, lifecycle steps and HTTP callbacks all arrive there as posts.
 */
package com.pelnezo.ivms8700.live;

import com.pelnezo.ivms8700.AppStart;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.ServerTest;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.login.bean.LoginBody;
import com.pelnezo.ivms8700.playback.VideoTestBase;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;

/**
 * Live view tests: the platform server stand-in, a login stored as the login screen stores it, the live screen opened
 * as the door, map and message screens open it, and the stream/player stand-ins playing into shown surfaces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTestBase.ShownSurface.class)
public abstract class LiveTestBase extends ServerTest {
    /**
     * Set by open and read by logout; it stays null in tests that never open the screen, so logout
     * then skips the lifecycle teardown.
     */
    protected ActivityController<LiveActivity> screen;

    @Before
    public void login() throws Exception {
        // Fakes a mounted card whose total, free and available block counts are each 1 << 20, so
        // any storage-state or free-space query made by the code under test sees room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Loopback plus the port of ServerTest's server; the preference copy is set from the same
        // value so both places name one address.
        AppConfig.Urls.setServerUrl("127.0.0.1", String.valueOf(server.getPort()));
        AppPreferences.getInstance().setServerAddr(AppConfig.Urls.getServerUrl());
        final LoginBody[] body = new LoginBody[1];
        // Credentials travel in the query string; the answer arrives asynchronously, so onSuccess
        // hands the parsed body back through the one-element array.
        HttpClientManager.getInstance().sendRequest(String.format(AppConfig.Urls.loginUrl, AppConfig.Urls.getServerUrl())
                + "?username=admin&password=Admin12345", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                body[0] = HttpClientManager.getInstance().fromJson(response, LoginBody.class);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // A failed login becomes an assertion error that carries the HTTP failure as its
                // cause.
                throw new AssertionError(throwable);
            }
        });
        // Polls until onSuccess has stored a body; the lines below assume it is non-null and has
        // params.
        waitFor(() -> body[0] != null);
        // as the login screen stores a successful login
        LoginInfoStore.getInstance().save(body[0].getParams());
        AppPreferences.getInstance().setSessionId(body[0].getParams().getSessionID());
        AppPreferences.getInstance().setName("admin");
    }

    @After
    public void logout() {
        if (screen != null) {
            // Pause, stop and destroy run in lifecycle order; pausing alone already stops the
            // windows, as stopAllWhenLeft shows.
            screen.pause().stop().destroy();
        }
        // Runs the posts left by teardown so they cannot run inside the next test.
        shadowOf(Looper.getMainLooper()).idle();
        // These statics are shared by every test, and some tests change them (MapGisJobsTest sets
        // webVersion), so they are put back here.
        AppConfig.clientVersion = "2.6";
        AppConfig.webVersion = "2.81";
    }

    // ---- helpers

    /** Opens the live screen as the door/map/message screens do. */
    LivePreviewFragment open(Camera camera, boolean inOne) {
        // The extra keys "Camera" and "LiveInOne" are the ones the screen is opened with
        // elsewhere, so they must match exactly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        intent.putExtra("Camera", camera);
        intent.putExtra("LiveInOne", inOne);
        // Robolectric's setup takes the activity through create, start, post-create, resume and
        // visible; the idle after it lets posted start-up work, such as the first play request,
        // run.
        screen = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get().livePreview;
    }

    static PlayWindow current(LivePreviewFragment f) {
        return f.getPreviewManager().getSelectedWindow();
    }

    static void waitState(final PlayWindow w, final PlayWindow.PlayState state) throws Exception {
        waitFor(() -> w.getState() == state);
    }

    /**
     * Clicks the toolbar item's own view, then drains the looper so whatever the click posts has
     * happened on return.
     */
    static void tap(LivePreviewFragment f, Toolbar.ItemType item) {
        f.layoutController.getToolbar().getItemView(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the on-screen text of the window container's info view.
     */
    static String osd(PlayWindow w) {
        return w.getContainer().getWindowInfoText().getText().toString();
    }

    /** Runs the main looper until the condition holds (HTTP answers and stream frames come from other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        AppStart.waitFor(condition);
    }
}
