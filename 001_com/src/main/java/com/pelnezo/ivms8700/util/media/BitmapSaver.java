/*
 * Writes a bitmap to disk as a full-size JPEG, a small JPEG thumbnail, or both, each only when its
 * path is non-empty. saveBitmap opens one stream per path and hands the thumbnail scaling to
 * writeThumbnail. File and I/O failures, and a refused thumbnail, are all turned into
 * InnerException.
 */
package com.pelnezo.ivms8700.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.videogo.exception.InnerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    /**
     * Either path may be null or empty to skip that output; when both are empty, nothing is
     * written. Both images come from the same in-memory bitmap at JPEG quality 100.
     */
    public static void saveBitmap(String bigBmpPath,String smallBmpPath, Bitmap bitmap) throws InnerException {

        FileOutputStream fos = null;
        FileOutputStream thumbnailFos = null;
        try {
            if(!TextUtils.isEmpty(bigBmpPath)){
                File file = new File(bigBmpPath);
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
            if(!TextUtils.isEmpty(smallBmpPath)){
                File file = new File(smallBmpPath);
                thumbnailFos = new FileOutputStream(file);
                // The thumbnail stream is flushed and closed before the result is checked. Because
                // the only false return happens before any write, a refused thumbnail leaves an
                // empty file at smallBmpPath.
                boolean success = writeThumbnail(bitmap,bitmap.getWidth(),bitmap.getHeight(), thumbnailFos);
                thumbnailFos.flush();
                thumbnailFos.close();
                if(!success){
                    throw new InnerException(("decode thumbnail picture fail"));
                }
            }
        } catch (FileNotFoundException e) {
            throw new InnerException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new InnerException(e.getLocalizedMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(thumbnailFos!=null){
                try {
                    thumbnailFos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean writeThumbnail(Bitmap bmpSrc, int w,int h, FileOutputStream fileOutputStream) {
        // Rejects a null bitmap, a null stream or a negative size, so the caller can report the
        // failure.
        if (null == bmpSrc || w < 0 || h < 0 || fileOutputStream == null) {
            return false;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        int targetW = w, targetH = h;
        int sampleSize = 0;
        // Halves both sides together, keeping the aspect ratio, until the thumbnail fits in 120 by
        // 90; for example 1920x1080 goes to 960x540, 480x270, 240x135 and then 120x67.
        while (targetW > 120 || targetH > 90) {
            targetW /= 2;
            targetH /= 2;
            sampleSize += 2;
        }
        opts.inSampleSize = sampleSize;
        Bitmap bmpOut = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpOut);
        // Draws the whole source scaled into the smaller bitmap, which is then what gets
        // compressed into the stream.
        canvas.drawBitmap(bmpSrc, new Rect(0, 0, bmpSrc.getWidth(), bmpSrc.getHeight()),
                new Rect(0, 0, bmpOut.getWidth(), bmpOut.getHeight()), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        bmpOut.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        return true;
    }
}
