package com.pelnezo.ivms8700.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.component.play.BasePlayer;
import com.pelnezo.ivms8700.component.play.PlayControl;
import com.pelnezo.ivms8700.component.play.PlayEvents;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.live.bean.LocalVideo;
import com.pelnezo.ivms8700.playback.VideoTestBase;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Live view through PlayerManager against the stream and player stand-ins: frames arrive, a capture is a JPEG file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTestBase.ShownSurface.class)
public class PlayerManagerTest {
    private HttpServer mag;

    @After
    public void tearDown() {
        if (mag != null) {
            mag.stop(0);
        }
    }

    @Test
    public void liveViewPlaysAndCaptureWritesPicture() throws Exception {
        // the media gateway stand-in serves a stream file for the camera's URL
        mag = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mag.createContext("/", ex -> {
            byte[] stream = new byte[32 * 1024];
            ex.sendResponseHeaders(200, stream.length);
            ex.getResponseBody().write(stream);
            ex.close();
        });
        mag.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        long start = System.currentTimeMillis() - 1000;

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayWindow window = new PlayWindow(new PlayItemContainer(activity));
        SurfaceView surface = window.getContainer().getSurfaceView();
        LocalVideo video = new LocalVideo();
        video.setName("cam1");
        video.setCamearID("1000001");
        video.setDeviceMAGIP("127.0.0.1");
        video.setDeviceMAGPort(mag.getAddress().getPort());
        video.setStreamType(1);

        final List<Boolean> results = new ArrayList<Boolean>();
        PlayControl manager = PlayerManager.getInstance();
        manager.setPlayerCallback(new PlayEvents.PlayListener() {
            @Override
            public void onPlayResult(boolean success, int errorCode, String errorDesc, BasePlayer player) {
                results.add(success);
            }
        });
        manager.startPlay(window, video, null);
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("[true]", results.toString());
        assertTrue(manager.isPlaying(surface));
        assertTrue(manager.getTraffic(surface) > 0);
        assertTrue(manager.play(surface));
        File picture = newestJpeg(start, activity.getExternalFilesDir(null), activity.getFilesDir(), Environment.getExternalStorageDirectory());
        assertNotNull(picture);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), size);
        assertEquals(704, size.outWidth);

        manager.stopPlay(surface, true);
    }

    private static File newestJpeg(long since, File... dirs) {
        List<File> found = new ArrayList<File>();
        for (File dir : dirs) {
            collect(dir, found);
        }
        File best = null;
        for (File f : found) {
            if (f.lastModified() >= since && f.length() > 0 && (best == null || f.length() > best.length())) {
                best = f;
            }
        }
        return best;
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.getName().endsWith(".jpg")) {
                out.add(f);
            }
        }
    }
}
