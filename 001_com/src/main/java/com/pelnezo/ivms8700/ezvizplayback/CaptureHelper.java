/*
 * Writes stream output to a file and saves bitmaps. getInstance gives one shared helper, and
 * createOutputCallback builds a StreamConvertCB.OutputDataCB that writes each chunk in order to
 * the named file, truncating it when first opened. saveBitmap hands a bitmap to BitmapSaver and
 * then frees it. Each callback keeps its own stream and failure flag, so each file needs its own
 * callback.
 */
package com.pelnezo.ivms8700.ezvizplayback;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.hik.streamconvert.StreamConvertCB;
import com.pelnezo.ivms8700.util.media.BitmapSaver;
import com.videogo.exception.InnerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裸流录像与图片保存辅助
 */
public class CaptureHelper {

    private CaptureHelper() {
    }

    /**
     * INSTANCE is built when InstanceHolder is first loaded, which is on the first getInstance
     * call, and class loading makes that a single instance across threads.
     */
    public static CaptureHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final CaptureHelper INSTANCE = new CaptureHelper();
    }

    public StreamConvertCB.OutputDataCB createOutputCallback(String fileName) {

        // An empty or null name gives null, so callers must check the result before registering
        // it.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        return new FileOutputCallback(fileName);
    }

    private static class FileOutputCallback implements StreamConvertCB.OutputDataCB {
        private String filePath;
        private FileOutputStream outputStream;
        private boolean writeFailed;

        public FileOutputCallback(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void onOutputData(byte[] data, int size, int dataType, byte[] userInfo) {
            if (writeFailed) {
                return;
            }
            // The file is opened on the first chunk, not in the constructor. If opening fails the
            // stream stays null, that chunk is dropped and the next chunk tries again.
            if (outputStream == null) {
                /** 获取指定文件对应的文件输出流 **/
                File file = new File(filePath);

                try {
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream == null) {
                return;
            }

            try {
                // Only the first size bytes of data are written. A write error is printed, the file
                // is closed and later chunks are ignored.
                outputStream.write(data, 0, size);
            } catch (IOException e1) {
                e1.printStackTrace();
                writeFailed = true;
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存图片
     */
    public void saveBitmap(Bitmap bitmap, String strDirName, String picName) {
        if (null == bitmap) {
            return;
        }
        try {
            BitmapSaver.saveBitmap(strDirName, picName, bitmap);
        } catch (InnerException e) {
            e.printStackTrace();
        } finally {
            // recycle runs even when saving fails, so the caller must not use the bitmap after
            // this call.
            bitmap.recycle();
        }
    }
}
