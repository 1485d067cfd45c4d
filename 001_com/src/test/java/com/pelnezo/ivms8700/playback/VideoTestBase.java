/*
 * Sets up what the video tests share. It provides a SurfaceView shadow whose holder returns a real
 * Surface, a login done before each test against the local server from ServerTest, and helpers to
 * build a Camera, poll a condition and tap a list row. Before each test, external storage is
 * mounted with free space, the server URL and address point at the local port, and the login
 * answer is stored as the app's session. After each test the main looper is idled.
 */
package com.pelnezo.ivms8700.playback;

import com.pelnezo.ivms8700.AppStart;
import static org.junit.Assert.assertEquals;
import static com.pelnezo.ivms8700.door.JobSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.ServerTest;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.login.bean.LoginBody;
import com.pelnezo.ivms8700.resource.bean.Camera;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.Callable;

/**
 * Video tests: the platform server stand-in, a login stored as the login screen stores it, shown surfaces for the
 * player stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTestBase.ShownSurface.class)
public abstract class VideoTestBase extends ServerTest {

    /** A shown surface: its holder has a valid Surface, as on a device. */
    @Implements(SurfaceView.class)
    public static class ShownSurface extends ShadowSurfaceView {
        /**
         * One holder per shadowed view, made with the shadow, so every getHolder call on that view
         * returns the same holder and Surface.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // Made once over a SurfaceTexture with texture name 0 and returned on each call.
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Before
    public void login() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a card with 4 GB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // The URL helper and the stored preferences both point at the local server's port, the
        // second as an https address; the login request below is built from the first.
        AppConfig.Urls.setServerUrl("127.0.0.1", String.valueOf(server.getPort()));
        AppPreferences.getInstance().setServerAddr("https://127.0.0.1:" + server.getPort());
        AppPreferences.getInstance().setName("admin");
        RequestParams params = new RequestParams();
        params.put("username", "admin");
        params.put("password", "Admin12345");
        params.put("mimeType", "json");
        // The one-element array lets the anonymous handler pass the parsed body out.
        // SyncHttpClient runs the request on this thread, so body[0] is set by the time its status
        // is checked.
        final LoginBody[] body = new LoginBody[1];
        HttpClientManager.getInstance().sendRequest(String.format(AppConfig.Urls.loginUrl, AppConfig.Urls.getServerUrl()), params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // the stand-in sends the authority list as text, the bean keeps a number: left out here
                        body[0] = HttpClientManager.getInstance().fromJson(response.replaceAll("\"UserAuthority\":\"[^\"]*\",?", ""),
                                LoginBody.class);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                        throw new AssertionError("login failed: " + statusCode, error);
                    }
                }, new SyncHttpClient());
        assertEquals(200, body[0].getStatus());
        // The saved login params and the session id in preferences let the screens under test find
        // a logged-in user.
        LoginInfoStore.getInstance().save(body[0].getParams());
        AppPreferences.getInstance().setSessionId(body[0].getParams().getSessionID());
        // With this flag set, HomeModels names PreviewPlaybackHomeActivity as the home screen; the
        // older-platform test clears it to get ResourceHomeActivity.
        MyApplication.exitToLogin = true;
    }

    @After
    public void idle() {
        // JUnit runs this after the subclasses' @After methods, so work posted by their teardowns
        // is run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Camera camera(String id, String sysCode, String name) {
        Camera c = new Camera();
        c.setID(id);
        c.setSysCode(sysCode);
        c.setName(name);
        // Every camera built here gets the same capability list.
        c.setUserCapability("1,2,3");
        return c;
    }

    /** Runs the main looper until the condition holds (HTTP answers and frames come from other threads): AppStart.waitFor. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        AppStart.waitFor(condition);
    }

    /** Taps the row of the list that shows the text. */
    protected static void clickRow(ListView list, String text) {
        // Measuring the list 480 px wide and at most 4000 px tall, then laying it out, creates the
        // row views to search. Only rows within that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                // Child indices count from the first visible row, so the adapter position adds
                // getFirstVisiblePosition: child 2 with first visible 3 is position 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no laid-out row shows the text.
        throw new AssertionError("no row " + text);
    }
}
