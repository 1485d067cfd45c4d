// Stand-in for the cloud SDK's player (device maker's cloud service, not rebuilt): live view of a cloud camera.
// Play results go to the caller's handler as the SDK's messages (102 play success, 103 play failure with the
// error code in arg1); a capture is a real picture of the current frame.
package com.videogo.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZRecordFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EZPlayer {
    static final int MSG_PLAY_SUCCESS = 102, MSG_PLAY_FAIL = 103;
    static final int ERROR_NO_TOKEN = 10002;
    private final String cameraId;
    private Handler handler;
    private SurfaceHolder holder;
    private EZConstants.EZVideoLevel level = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
    private volatile boolean playing;
    /** Start of the section played back; null in live view. */
    private Calendar playbackTime;
    private boolean sound;
    private boolean talking;

    EZPlayer(Context context, String cameraId) {
        this.cameraId = cameraId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder holder) {
        this.holder = holder;
        render();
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
        playing = sdk != null && sdk.getEZAccessToken() != null;
        render();
        send(playing ? MSG_PLAY_SUCCESS : MSG_PLAY_FAIL, playing ? 0 : ERROR_NO_TOKEN);
        return true;
    }

    /** Asks for playback of a recorded section; the result comes to the handler as for live view. */
    public boolean startPlayback(EZRecordFile file) {
        if (file == null) {
            return false;
        }
        playbackTime = file.getStartTime();
        return startRealPlay();
    }

    public boolean stopPlayback() {
        playbackTime = null;
        return stopRealPlay();
    }

    public boolean stopRealPlay() {
        playing = false;
        sound = false;
        stopVoiceTalk();
        return true;
    }

    public boolean openSound() {
        sound = playing;
        return sound;
    }

    public boolean closeSound() {
        sound = false;
        return true;
    }

    public boolean startVoiceTalk() {
        talking = playing;
        return talking;
    }

    public boolean stopVoiceTalk() {
        talking = false;
        return true;
    }

    /** The frame on show, as a new bitmap; null when not playing. */
    public Bitmap capturePicture() {
        return playing ? frame() : null;
    }

    void send(int what, int arg1) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(h.obtainMessage(what, arg1, 0));
        }
    }

    /** A frame of the stand-in camera: its id and the time (of the recording in playback) on a grey picture sized by the video level. */
    Bitmap frame() {
        int w = level == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD ? 1280 : level == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET ? 320 : 640;
        Bitmap bmp = Bitmap.createBitmap(w, w * 9 / 16, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.DKGRAY);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setTextSize(w / 24f);
        c.drawText(cameraId + "  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(playbackTime != null ? playbackTime.getTime() : new Date()), w / 20f, w / 10f, p);
        return bmp;
    }

    private void render() {
        SurfaceHolder h = holder;
        if (!playing || h == null) {
            return;
        }
        try {
            Canvas c = h.lockCanvas();
            if (c != null) {
                Bitmap f = frame();
                c.drawBitmap(f, null, h.getSurfaceFrame(), null);
                h.unlockCanvasAndPost(c);
                f.recycle();
            }
        } catch (RuntimeException e) {
            // no surface yet
        }
    }
}
