// Stand-in for the QR scanner module's capture screen (project-local scanner module, not served; the camera is a device):
// when decoding runs it takes the camera stand-in's frame, decodes it with zxing core (QR codes, and barcodes when
// isSupportBarCode) and hands the text to decodeSuccess. A frame is decoded once, until it changes or a restart is asked.
package com.google.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public abstract class CaptureActivity extends Activity {
    private static final long DECODE_DELAY_MS = 300;
    protected boolean isSupportBarCode = true;
    protected SurfaceView scanSurfaceView;
    protected View scanContainer;
    protected View scanCropView;
    protected ImageView scanLine;
    private final CameraManager cameraManager = new CameraManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String lastFrame;
    private final Runnable decodeTask = new Runnable() {
        public void run() {
            decodeFrame();
        }
    };

    public abstract void decodeSuccess(String result);

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    protected void startScanLineAnimation() {
        if (scanLine != null) {
            TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.9f);
            a.setDuration(1500);
            scanLine.startAnimation(a);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager.openDriver();
        handler.postDelayed(decodeTask, DECODE_DELAY_MS);
    }

    @Override
    protected void onPause() {
        pauseDecode();
        cameraManager.closeDriver();
        super.onPause();
    }

    public void pauseDecode() {
        handler.removeCallbacks(decodeTask);
    }

    /** Decodes the current frame again after the delay, even if it has not changed. */
    public void restartPreviewAndDecode(long delayMs) {
        lastFrame = null;
        handler.removeCallbacks(decodeTask);
        handler.postDelayed(decodeTask, delayMs);
    }

    private void decodeFrame() {
        File f = cameraManager.frameFile(this);
        String stamp = f.getPath() + ':' + f.lastModified() + ':' + f.length();
        if (isFinishing() || stamp.equals(lastFrame)) {
            return;
        }
        Bitmap frame = cameraManager.readFrame(this);
        if (frame == null) {
            return;
        }
        lastFrame = stamp;
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (!isSupportBarCode) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        String text;
        try {
            text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            return;
        }
        decodeSuccess(text);
    }
}
