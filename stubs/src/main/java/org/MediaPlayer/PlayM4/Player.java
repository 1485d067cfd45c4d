// Stand-in for the device maker's player SDK (native decoder, no registry serves it). A plain stand-in for a decoder:
// it does not decode, it counts what it is fed. Every data packet given to inputData counts as one frame of 704x576
// and is reported to the display callback (and, while pre-record is on, to the pre-record callback); the end mark
// (null, -1) reports the play end. Its clock runs from the start time in a "PSTANDIN" stream header (the RTSP
// stand-in's), else from when the stream was opened, at the play speed, and stops while paused. A capture (getJPEG)
// is a real JPEG picture of the picture size. Files (openFile) play for 1 s per 64 KiB.
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Player {
    public static class MPInteger {
        public int value;
    }

    public static class MPFloat {
        public float fValue;
    }

    public static class MPRect {
        public int left, top, right, bottom;
    }

    public static class MPSystemTime {
        public int year, month, day, hour, min, sec;
    }

    public static class PTZ_PARAM {
        public float ptzPositionX, ptzPositionY;
    }

    public static class CYCLE_PARAM {
        public float radiusLeft, radiusTop, radiusRight, radiusBottom;
    }

    public static class FISHEYE_PARAM {
        public int updateType;
        public float zoom, wideScanOffset;
        public PTZ_PARAM ptzParam;
        public CYCLE_PARAM cycleParam;
    }

    private static final int WIDTH = 704, HEIGHT = 576, MAX_PORTS = 32;
    private static final int ERR_PARA = 2, ERR_ORDER = 3, ERR_PORT = 5, ERR_BUF = 11, ERR_FILE = 16;
    private static final Player instance = new Player();
    private final Map<Integer, Port> ports = new HashMap<Integer, Port>();
    private int lastError = 0;

    public static Player getInstance() {
        return instance;
    }

    private static class Port {
        byte[] header;
        String file;
        long fileMs;
        boolean playing, paused, sound, preRecord;
        int speedShift;
        long baseTime, playedMs, lastTick;
        int frames;
        PlayerCallBack.PlayerDisplayCB display;
        PlayerCallBack.PlayerPlayEndCB end;
        PlayerCallBack.PlayerPreRecordCB pre;
        int error;

        synchronized long position() {
            long now = System.currentTimeMillis();
            if (playing && !paused && lastTick > 0) {
                long d = now - lastTick;
                playedMs += speedShift >= 0 ? d << speedShift : d >> -speedShift;
            }
            lastTick = now;
            return playedMs;
        }
    }

    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORTS; i++) {
            if (!ports.containsKey(i)) {
                ports.put(i, new Port());
                return i;
            }
        }
        lastError = ERR_PORT;
        return -1;
    }

    public synchronized boolean freePort(int port) {
        return ports.remove(port) != null;
    }

    public synchronized int getLastError(int port) {
        Port p = ports.get(port);
        return p != null ? p.error : lastError;
    }

    private synchronized Port port(int port) {
        Port p = ports.get(port);
        if (p == null) {
            lastError = ERR_PORT;
        }
        return p;
    }

    private static boolean fail(Port p, int error) {
        p.error = error;
        return false;
    }

    public boolean setStreamOpenMode(int port, int mode) {
        return port(port) != null;
    }

    public boolean openStream(int port, byte[] header, int length, int bufferSize) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (header == null || length <= 0) {
            return fail(p, ERR_PARA);
        }
        p.header = new byte[length];
        System.arraycopy(header, 0, p.header, 0, length);
        long start = 0;
        if (length >= 16 && "PSTANDIN".equals(new String(header, 0, 8))) {
            start = ByteBuffer.wrap(header, 8, 8).getLong();
        }
        p.baseTime = start > 0 ? start : System.currentTimeMillis();
        return true;
    }

    public boolean closeStream(int port) {
        Port p = port(port);
        if (p != null) {
            p.header = null;
        }
        return p != null;
    }

    public boolean openFile(int port, String path) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        File f = path == null ? null : new File(path);
        if (f == null || !f.isFile()) {
            return fail(p, ERR_FILE);
        }
        p.file = path;
        p.fileMs = Math.max(1000, f.length() * 1000 / 65536);
        p.baseTime = f.lastModified();
        return true;
    }

    public boolean closeFile(int port) {
        Port p = port(port);
        if (p != null) {
            p.file = null;
        }
        return p != null;
    }

    /**
     * The surface holder is never used: nothing is drawn on it, unlike the player SDK, which
     * renders the decoded picture onto that surface.
     */
    public boolean play(int port, SurfaceHolder holder) {
        final Port p = port(port);
        if (p == null) {
            return false;
        }
        if (p.header == null && p.file == null) {
            return fail(p, ERR_ORDER);
        }
        p.position();
        p.playing = true;
        if (p.file != null) {
            playFile(port, p);
        }
        return true;
    }

    private void playFile(final int port, final Port p) {
        Thread t = new Thread("player-standin-file-" + port) {
            @Override
            public void run() {
                while (p.playing && p.file != null && p.position() < p.fileMs) {
                    if (!p.paused) {
                        frame(port, p, null, 0);
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (p.playing && p.end != null) {
                    p.end.onPlayEnd(port);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public boolean stop(int port) {
        Port p = port(port);
        if (p != null) {
            p.playing = false;
            p.sound = false;
        }
        return p != null;
    }

    public boolean pause(int port, int pause) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        p.position();
        p.paused = pause != 0;
        return true;
    }

    public boolean fast(int port) {
        return speed(port, 1);
    }

    public boolean slow(int port) {
        return speed(port, -1);
    }

    private boolean speed(int port, int step) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        p.position();
        p.speedShift = Math.max(-4, Math.min(4, p.speedShift + step));
        return true;
    }

    public boolean playSound(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        synchronized (this) {
            for (Port o : ports.values()) {
                o.sound = false;
            }
        }
        p.sound = true;
        return true;
    }

    public synchronized boolean stopSound() {
        for (Port o : ports.values()) {
            o.sound = false;
        }
        return true;
    }

    public boolean inputData(int port, byte[] data, int length) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        if (data == null && length == -1) {
            if (p.end != null) {
                p.end.onPlayEnd(port);
            }
            return true;
        }
        if (data == null || length <= 0 || length > data.length) {
            return fail(p, ERR_PARA);
        }
        if (p.preRecord && p.pre != null) {
            p.pre.onPreRecord(port, data, length);
        }
        frame(port, p, data, length);
        return true;
    }

    private void frame(int port, Port p, byte[] data, int length) {
        p.frames++;
        PlayerCallBack.PlayerDisplayCB cb = p.display;
        if (cb != null) {
            cb.onDisplay(port, data, length, WIDTH, HEIGHT, (int) p.position(), 0, 0);
        }
    }

    /**
     * Only checks the port. The decode mode is ignored because nothing is decoded here, unlike the
     * player SDK, which switches between hardware and software decoding.
     */
    public boolean setHardDecode(int port, int decode) {
        return port(port) != null;
    }

    public boolean renderPrivateData(int port, int type, int on) {
        return port(port) != null;
    }

    /**
     * The key is ignored and no data is ever decrypted, unlike the player SDK, which uses the key
     * to decrypt an encrypted stream.
     */
    public boolean setSecretKey(int port, int type, byte[] key, int bits) {
        return port(port) != null;
    }

    public int getDecoderType(int port) {
        return 0;
    }

    /**
     * A fixed value in this stub, not the version of any installed decoder library.
     */
    public int getSdkVersion() {
        return 0x07030000;
    }

    public boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB cb) {
        Port p = port(port);
        if (p != null) {
            p.display = cb;
        }
        return p != null;
    }

    public boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB cb) {
        Port p = port(port);
        if (p != null) {
            p.end = cb;
        }
        return p != null;
    }

    public boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB cb) {
        return port(port) != null;
    }

    public boolean setPreRecordFlag(int port, boolean on) {
        Port p = port(port);
        if (p != null) {
            p.preRecord = on;
        }
        return p != null;
    }

    public boolean setPreRecordCallBack(int port, PlayerCallBack.PlayerPreRecordCB cb) {
        Port p = port(port);
        if (p != null) {
            p.pre = cb;
        }
        return p != null;
    }

    public boolean setDisplayRegion(int port, int region, MPRect rect, SurfaceHolder holder, int enable) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (rect != null && (rect.right <= rect.left || rect.bottom <= rect.top)) {
            return fail(p, ERR_PARA);
        }
        return true;
    }

    /**
     * The holder is ignored and no video is shown, unlike the player SDK, which displays the
     * picture on the given surface.
     */
    public boolean setVideoWindow(int port, int region, SurfaceHolder holder) {
        return port(port) != null;
    }

    public boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (p.frames == 0) {
            return fail(p, ERR_ORDER);
        }
        width.value = WIDTH;
        height.value = HEIGHT;
        return true;
    }

    /** The picture on show as a JPEG: a grey picture with the player's time. */
    public boolean getJPEG(int port, byte[] buffer, int size, MPInteger jpegSize) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (p.frames == 0) {
            return fail(p, ERR_ORDER);
        }
        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(28);
        c.drawText(String.format("%tF %<tT", p.baseTime + p.position()), 20, 50, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bmp.recycle();
        byte[] jpeg = out.toByteArray();
        if (buffer == null || jpeg.length > Math.min(size, buffer.length)) {
            return fail(p, ERR_BUF);
        }
        System.arraycopy(jpeg, 0, buffer, 0, jpeg.length);
        jpegSize.value = jpeg.length;
        return true;
    }

    public boolean getSystemTime(int port, MPSystemTime time) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(p.baseTime + p.position());
        time.year = c.get(Calendar.YEAR);
        time.month = c.get(Calendar.MONTH) + 1;
        time.day = c.get(Calendar.DAY_OF_MONTH);
        time.hour = c.get(Calendar.HOUR_OF_DAY);
        time.min = c.get(Calendar.MINUTE);
        time.sec = c.get(Calendar.SECOND);
        return true;
    }

    /** seconds */
    public long getFileTime(int port) {
        Port p = port(port);
        return p == null || p.file == null ? -1 : p.fileMs / 1000;
    }

    /** milliseconds */
    public int getPlayedTime(int port) {
        Port p = port(port);
        return p == null ? -1 : (int) p.position();
    }

    public int getFileTotalFrames(int port) {
        Port p = port(port);
        return p == null || p.file == null ? -1 : (int) (p.fileMs / 40);
    }

    public boolean setCurrentFrameNum(int port, int frame) {
        Port p = port(port);
        if (p == null || p.file == null) {
            return false;
        }
        synchronized (p) {
            p.position();
            p.playedMs = frame * 40L;
        }
        return true;
    }

    /**
     * These fisheye methods only check the port and, in some cases, their arguments. No correction
     * is done, unlike the player SDK, which dewarps fisheye video.
     */
    public boolean enableFEC(int port) {
        return port(port) != null;
    }

    public boolean disableFEC(int port) {
        return port(port) != null;
    }

    /**
     * For any known port this always gives fisheye port 1, whatever width and height are passed.
     */
    public int getPortFEC(int port, int width, int height) {
        return port(port) != null ? 1 : -1;
    }

    public boolean delPortFEC(int port, int fecPort) {
        return port(port) != null;
    }

    public boolean setWnd(int port, int fecPort, SurfaceHolder holder) {
        return port(port) != null;
    }

    public boolean setParamFEC(int port, int fecPort, FISHEYE_PARAM param) {
        return port(port) != null && param != null;
    }

    /**
     * Reports a fixed PTZ position at the centre (0.5, 0.5) rather than the current fisheye view.
     * All other fields are left as passed.
     */
    public boolean getParamFEC(int port, int fecPort, FISHEYE_PARAM param) {
        if (port(port) == null || param == null) {
            return false;
        }
        if (param.ptzParam != null) {
            param.ptzParam.ptzPositionX = 0.5f;
            param.ptzParam.ptzPositionY = 0.5f;
        }
        return true;
    }

    public boolean setPTZ2Window(int port, int fecPort, PTZ_PARAM ptz, PTZ_PARAM window, PTZ_PARAM point, MPFloat x, MPFloat y) {
        if (port(port) == null || point == null || x == null || y == null) {
            return false;
        }
        x.fValue = point.ptzPositionX;
        y.fValue = point.ptzPositionY;
        return true;
    }
}
