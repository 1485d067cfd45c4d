// Stand-in for the cloud SDK's player (device maker's cloud service, not rebuilt): plays a cloud camera through the
// player stand-in (org.MediaPlayer.PlayM4) like the other cameras. The cloud stream is stood in for by packets made
// here (a "PSTANDIN" header with the start time, then 4 KiB every 40 ms); results go to the caller's handler as the
// SDK's messages: 102 play success, 103 play failure (error code in arg1), 133 stopped (a played-back section ended).
// Capture is the player's JPEG picture; local recording writes the stream (header, then data) to the callback.
package com.videogo.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.hik.streamconvert.StreamConvertCB;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZRecordFile;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

import java.nio.ByteBuffer;

public class EZPlayer {
    static final int MSG_PLAY_SUCCESS = 102, MSG_PLAY_FAIL = 103, MSG_STOPPED = 133;
    static final int ERROR_NO_TOKEN = 10002, ERROR_PLAYER = 400003;
    private static final int PACKET_MS = 40, PACKET_SIZE = 4096;
    private final String cameraId;
    private Handler handler;
    private SurfaceHolder holder;
    private EZConstants.EZVideoLevel level = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
    private int port = -1;
    private byte[] header;
    private Thread feeder;
    private EZRecordFile section;
    private volatile StreamConvertCB.OutputDataCB recordCallback;
    private boolean talking;

    EZPlayer(Context context, String cameraId) {
        this.cameraId = cameraId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void setSurfaceHold(SurfaceHolder holder) {
        this.holder = holder;
        if (port >= 0) {
            Player.getInstance().setVideoWindow(port, 0, holder);
        }
    }

    public void setVideoLevel(EZConstants.EZVideoLevel level) throws BaseException {
        if (level == null) {
            throw new BaseException("no video level", 400002);
        }
        this.level = level;
    }

    /** Asks for live view; the result comes to the handler. Needs a signed-in session (an access token). */
    public boolean startRealPlay() {
        EZOpenSDK sdk = EZOpenSDK.getInstance();
        if (sdk == null || sdk.getEZAccessToken() == null) {
            send(MSG_PLAY_FAIL, ERROR_NO_TOKEN);
        } else {
            send(open() ? MSG_PLAY_SUCCESS : MSG_PLAY_FAIL, ERROR_PLAYER);
        }
        return true;
    }

    /** Asks for playback of a recorded section; the result comes to the handler as for live view. */
    public boolean startPlayback(EZRecordFile file) {
        if (file == null) {
            return false;
        }
        section = file;
        return startRealPlay();
    }

    public boolean stopPlayback() {
        return stopRealPlay();
    }

    public synchronized boolean stopRealPlay() {
        stopVoiceTalk();
        recordCallback = null;
        if (feeder != null) {
            feeder.interrupt();
            feeder = null;
        }
        if (port >= 0) {
            Player p = Player.getInstance();
            p.stop(port);
            p.closeStream(port);
            p.freePort(port);
            port = -1;
        }
        return true;
    }

    public synchronized boolean openSound() {
        return port >= 0 && Player.getInstance().playSound(port);
    }

    public synchronized boolean closeSound() {
        return port < 0 || Player.getInstance().stopSound();
    }

    public synchronized boolean startVoiceTalk() {
        talking = port >= 0;
        return talking;
    }

    public synchronized boolean stopVoiceTalk() {
        talking = false;
        return true;
    }

    /** The picture on show; null when nothing plays yet. */
    public synchronized Bitmap capturePicture() {
        if (port < 0) {
            return null;
        }
        Player p = Player.getInstance();
        Player.MPInteger w = new Player.MPInteger(), h = new Player.MPInteger(), size = new Player.MPInteger();
        if (!p.getPictureSize(port, w, h)) {
            return null;
        }
        byte[] jpeg = new byte[Math.max(w.value * h.value * 3 / 2, 1 << 16)];
        return p.getJPEG(port, jpeg, jpeg.length, size) ? BitmapFactory.decodeByteArray(jpeg, 0, size.value) : null;
    }

    /** The stream from now on, header first, goes to the callback until stopLocalRecord. */
    public synchronized boolean startLocalRecord(final StreamConvertCB.OutputDataCB callback) {
        if (port < 0 || callback == null || recordCallback != null) {
            return false;
        }
        callback.onOutputData(header, header.length, 1, null);
        recordCallback = callback;
        Player p = Player.getInstance();
        p.setPreRecordCallBack(port, new PlayerCallBack.PlayerPreRecordCB() {
            public void onPreRecord(int port, byte[] data, int length) {
                StreamConvertCB.OutputDataCB cb = recordCallback;
                if (cb != null) {
                    cb.onOutputData(data, length, 2, null);
                }
            }
        });
        return p.setPreRecordFlag(port, true);
    }

    public synchronized boolean stopLocalRecord() {
        if (recordCallback == null) {
            return false;
        }
        recordCallback = null;
        if (port >= 0) {
            Player.getInstance().setPreRecordFlag(port, false);
        }
        return true;
    }

    private synchronized boolean open() {
        stopRealPlay();
        Player p = Player.getInstance();
        port = p.getPort();
        header = ByteBuffer.allocate(16).put("PSTANDIN".getBytes()).putLong(section == null ? 0
                : section.getStartTime().getTimeInMillis()).array();
        if (port < 0 || !p.setStreamOpenMode(port, 0) || !p.openStream(port, header, header.length, 2 * 1024 * 1024)
                || !p.play(port, holder)) {
            stopRealPlay();
            return false;
        }
        final int playPort = port;
        final long packets = section == null ? Long.MAX_VALUE
                : (section.getEndTime().getTimeInMillis() - section.getStartTime().getTimeInMillis()) / PACKET_MS;
        final byte[] packet = new byte[PACKET_SIZE];
        feeder = new Thread("ezplayer-" + cameraId + "-" + level) {
            @Override
            public void run() {
                for (long i = 0; i < packets; i++) {
                    ByteBuffer.wrap(packet).putLong(i);
                    if (!Player.getInstance().inputData(playPort, packet, packet.length)) {
                        return;
                    }
                    try {
                        Thread.sleep(PACKET_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                send(MSG_STOPPED, 0);
            }
        };
        feeder.setDaemon(true);
        feeder.start();
        return true;
    }

    private void send(int what, int arg1) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(h.obtainMessage(what, what == MSG_PLAY_FAIL ? arg1 : 0, 0));
        }
    }
}
