/*
 * Checks how HttpClientManager hands platform replies to a JsonResponseHandler, using a local JDK
 * HttpServer with four fixed routes: JSON login, XML login, HTTP 500 and a cut-off JSON body.
 * Capture extends the handler, calls the parent callbacks first, then records the parsed LoginBody
 * or the failure status and sets done. Three requests go through a SyncHttpClient and finish
 * before sendRequest returns; the last goes through request(), and the test polls done while
 * draining the main looper.
 */
package com.pelnezo.ivms8700.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.login.bean.LoginBody;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Platform replies go to the handler: JSON/XML parsed into beans, HTTP errors and garbage to the failure path. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientManagerTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the real port after the
        // server starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The login reply echoes the raw query into SessionID, so sending user=a gives "s-user=a",
        // which proves the parameters reached the server.
        reply("/login", 200, "{\"Status\":200,\"Params\":{\"SessionID\":\"s-\",\"PushServer\":{\"PushServerAddr\":\"127.0.0.1\",\"PushServerPort\":8443}}}");
        // An XML reply is served for the same LoginBody bean; the test expects fromJson to fill
        // Status and Description from it too.
        reply("/xml", 200, "<?xml version=\"1.0\"?><LoginBody><Status>231</Status><Description>bad</Description></LoginBody>");
        reply("/down", 500, "oops");
        reply("/garbled", 200, "{\"Status\":");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void reply(String path, final int code, String body) {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext(path, ex -> {
            String q = ex.getRequestURI().getRawQuery();
            // The rewrite applies only to /login when a query is present; every other route sends
            // its body bytes unchanged.
            byte[] out = path.equals("/login") && q != null
                    ? new String(bytes, StandardCharsets.UTF_8).replace("s-", "s-" + q).getBytes(StandardCharsets.UTF_8) : bytes;
            // The length header is the exact byte count, and closing the body stream in
            // try-with-resources ends the exchange.
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Records what arrived, and sets done on either path so the polling loop in the test can stop.
     */
    private static class Capture extends JsonResponseHandler {
        LoginBody body;
        Integer failed;
        boolean done;

        Capture(Activity a) {
            super(a);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            super.onSuccess(statusCode, headers, response);
            // For the cut-off body the test expects fromJson to return null instead of throwing.
            body = HttpClientManager.getInstance().fromJson(response, LoginBody.class);
            done = true;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
            super.onFailure(statusCode, headers, response, t);
            failed = statusCode;
            done = true;
        }
    }

    @Test
    public void repliesReachHandler() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpClientManager http = HttpClientManager.getInstance();
        RequestParams params = new RequestParams();
        params.put("user", "a");

        Capture ok = new Capture(activity);
        // SyncHttpClient runs the request and its callbacks on the calling thread, so the fields
        // can be asserted right after the call.
        http.sendRequest(base + "/login", params, ok, new SyncHttpClient());
        assertEquals(200, ok.body.getStatus());
        assertEquals("s-user=a", ok.body.getParams().getSessionID());
        assertEquals(8443, ok.body.getParams().getPushServer().getPushServerPort());

        Capture xml = new Capture(activity);
        http.sendRequest(base + "/xml", params, xml, new SyncHttpClient());
        assertEquals(231, xml.body.getStatus());
        assertEquals("bad", xml.body.getDescription());

        Capture garbled = new Capture(activity);
        http.sendRequest(base + "/garbled", params, garbled, new SyncHttpClient());
        assertTrue(garbled.done);
        assertNull(garbled.body);

        Capture down = new Capture(activity);
        // request() goes through the manager's own client, which is asynchronous. The loop waits
        // up to 250 × 20 ms = 5 s, draining the main looper each time so callbacks posted there
        // can run.
        http.request(base + "/down", params, down);
        for (int i = 0; i < 250 && !down.done; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Integer.valueOf(500), down.failed);
        assertNull(down.body);
        // The server error toast comes from the parent onFailure that Capture calls first.
        assertEquals(activity.getString(R.string.serverErr), ShadowToast.getTextOfLatestToast());
    }
}
