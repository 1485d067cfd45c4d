// Stand-in for the device maker's RTSP client SDK (native, no registry serves it). A plain stand-in for the media
// gateway connection: it reads the stream bytes from the URL it is given (rtsp://host:port/path is fetched as
// http://host:port/path; file: URLs and paths are read from disk) and hands them to the callback in packets, first a
// header (dataType 1) and then the data (dataType 2), one 4 KiB packet per 40 ms of video. The header is "PSTANDIN"
// and the stream's start time (8 bytes, ms; 0 for live), which the player stand-in reads for its clock. The bytes
// repeat: live until stopped, playback until the asked time span is sent, then message 256 (end of stream).
package com.hik.mcrsdk.rtsp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class RtspClient {
    private static final RtspClient instance = new RtspClient();
    /** 40 ms per packet at normal speed, 4 KiB per packet */
    private static final int PACKET_MS = 40, PACKET_SIZE = 4096;
    private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private int nextHandle = 0;
    private volatile int lastError = 0;

    public static RtspClient getInstance() {
        return instance;
    }

    public synchronized int createRtspClientEngine(RtspClientCallback callback, int type) {
        if (callback == null) {
            lastError = 1;
            return -1;
        }
        sessions.put(nextHandle, new Session(nextHandle, callback));
        return nextHandle++;
    }

    public boolean startRtspProc(int handle, String url, String user, String password) {
        return open(handle, url, 0, Long.MAX_VALUE);
    }

    public boolean playbackByTime(int handle, String url, String user, String password, ABS_TIME begin, ABS_TIME end) {
        long from = begin == null ? 0 : begin.toMillis();
        return open(handle, url, from, end == null ? 0 : end.toMillis() - from);
    }

    public String generatePlaybackUrl(PlaybackInfo info) {
        String path = info.getPlaybackUrl() == null ? "" : info.getPlaybackUrl();
        return path.startsWith("rtsp://") ? path : "rtsp://" + info.getMagIp() + ":" + info.getMagPort() + "/" + path;
    }

    public boolean stopRtspProc(int handle) {
        Session s = get(handle);
        if (s == null) {
            return false;
        }
        s.running = false;
        return true;
    }

    public synchronized boolean releaseRtspClientEngineer(int handle) {
        Session s = sessions.remove(handle);
        if (s != null) {
            s.running = false;
        }
        return s != null;
    }

    public boolean pause(int handle) {
        return set(handle, true, 0);
    }

    public boolean resume(int handle) {
        return set(handle, false, 0);
    }

    public boolean playbackFast(int handle) {
        return set(handle, null, 1);
    }

    public boolean playbackSlow(int handle) {
        return set(handle, null, -1);
    }

    public int getLastError() {
        return lastError;
    }

    private synchronized Session get(int handle) {
        Session s = sessions.get(handle);
        if (s == null) {
            lastError = 2;
        }
        return s;
    }

    private boolean set(int handle, Boolean paused, int speedStep) {
        Session s = get(handle);
        if (s == null || !s.running) {
            lastError = 3;
            return false;
        }
        if (paused != null) {
            s.paused = paused;
        }
        s.speedShift = Math.max(-4, Math.min(4, s.speedShift + speedStep));
        return true;
    }

    private boolean open(int handle, String url, long startTime, long spanMs) {
        Session s = get(handle);
        if (s == null || url == null) {
            return false;
        }
        byte[] body;
        try {
            body = read(url);
        } catch (Exception e) {
            lastError = 4;
            return false;
        }
        if (body.length == 0) {
            lastError = 5;
            return false;
        }
        s.start(body, startTime, spanMs);
        return true;
    }

    private static byte[] read(String url) throws Exception {
        InputStream in;
        if (url.startsWith("rtsp://") || url.startsWith("http://")) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + url.substring(url.indexOf("://") + 3)).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() != 200) {
                throw new Exception("HTTP " + c.getResponseCode());
            }
            in = c.getInputStream();
        } else {
            in = new FileInputStream(url.startsWith("file:") ? url.substring(5) : url);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static class Session {
        final int handle;
        final RtspClientCallback callback;
        volatile boolean running, paused;
        volatile int speedShift;

        Session(int handle, RtspClientCallback callback) {
            this.handle = handle;
            this.callback = callback;
        }

        void start(final byte[] body, final long startTime, final long spanMs) {
            running = true;
            Thread t = new Thread("rtsp-standin-" + handle) {
                @Override
                public void run() {
                    byte[] header = ByteBuffer.allocate(16).put("PSTANDIN".getBytes()).putLong(startTime).array();
                    callback.onDataCallBack(handle, 1, header, header.length, 0, 0, 0);
                    int packet = 0;
                    for (int off = 0; running && (long) packet * PACKET_MS < spanMs; ) {
                        if (!paused) {
                            int n = Math.min(PACKET_SIZE, body.length - off);
                            byte[] data = new byte[n];
                            System.arraycopy(body, off, data, 0, n);
                            callback.onDataCallBack(handle, 2, data, n, packet * PACKET_MS, ++packet, 0);
                            off = (off + n) % body.length;
                        }
                        sleep();
                    }
                    if (running) {
                        callback.onMessageCallBack(handle, 256, 0, 0, 0);
                    }
                }

                private void sleep() {
                    int shift = speedShift;
                    try {
                        Thread.sleep(shift >= 0 ? PACKET_MS >> shift : PACKET_MS << -shift);
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
            };
            t.setDaemon(true);
            t.start();
        }
    }
}
