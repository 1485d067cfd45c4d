// Stand-in for the QR scanner module's camera manager (project-local scanner module, not served; the camera is a device):
// opens the device camera if there is one (for the torch), and reads the "frame" the scanner sees from an image file:
// the path in the system property "camera.frame", else camera_frame.png in the app's files folder.
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import java.io.File;

public class CameraManager {
    private Camera camera;

    public void openDriver() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean turnLightOn() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean turnLightOff() {
        return setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private boolean setFlashMode(String mode) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(mode);
            camera.setParameters(p);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public File frameFile(Context context) {
        String path = System.getProperty("camera.frame");
        return path != null ? new File(path) : new File(context.getFilesDir(), "camera_frame.png");
    }

    public Bitmap readFrame(Context context) {
        File f = frameFile(context);
        return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }
}
