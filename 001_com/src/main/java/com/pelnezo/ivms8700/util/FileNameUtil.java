package com.pelnezo.ivms8700.util;

import android.content.Context;

import com.pelnezo.ivms8700.application.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and places of captures, their thumbnails and records: "<name>_<time>" under the app's
 * pictures, thumbnails and records folders.
 */
public class FileNameUtil {

    /** The device name made safe for a file name, with the time appended after an underscore. */
    public static String getBaseName(String name) {
        String safe = name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        return safe + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static String getPicturePath(String baseName, boolean createFolder) {
        return path("pictures", baseName + ".jpg", createFolder);
    }

    public static String getThumbPath(String baseName, boolean createFolder) {
        return path("thumbnails", baseName + ".jpg", createFolder);
    }

    public static String getRecordPath(String baseName, boolean createFolder) {
        return path("records", baseName + ".mp4", createFolder);
    }

    /** Null when the folder is missing and cannot be made. */
    private static String path(String folderName, String fileName, boolean createFolder) {
        Context context = MyApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        File folder = new File(root != null ? root : context.getFilesDir(), folderName);
        if (!folder.exists() && !(createFolder && folder.mkdirs())) {
            return null;
        }
        return new File(folder, fileName).getAbsolutePath();
    }
}
