/*
 * Writes captured frames to files from one shared instance, either as an 88x72 JPEG thumbnail or
 * as the raw frame bytes. Both save paths first check that the SD card is mounted and has enough
 * free space, showing a toast and returning false if not. They then create or reuse the target
 * file and write it, deleting the file again if writing throws. Only a finished write records its
 * path in lastImagePath or lastStreamPath and returns true.
 */
package com.pelnezo.ivms8700.component.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.FrameData;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaFileSaver {

	private static MediaFileSaver instance;
	/**
	 * Set only after a write completes without an exception, so a failed save leaves the earlier
	 * value.
	 */
	private String lastImagePath;
	private String lastStreamPath;

	public static synchronized MediaFileSaver getInstance() {
		if (instance == null) {
			instance = new MediaFileSaver();
		}
		return instance;
	}

	private MediaFileSaver() {

	}

	public boolean saveYuvSnapshot(FrameData frame, String path) {
		// If the bytes do not decode, decodeThumbnail returns null, and compress then throws
		// inside saveBitmap's try, so the file is deleted and false is returned.
		return saveBitmap(decodeThumbnail(frame.data, frame.size, frame.width, frame.height), path);
	}
	
	public boolean saveBitmap(Bitmap bitmap, String path) {
		boolean result = false;

		if (hasStorageSpace()) {
			File imageFile = createFile(path);
			if (imageFile == null) {
				return result;
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				imageFile.delete();
				return result;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			lastImagePath = path;
			result = true;
		}
		return result;
	}

	
	private boolean hasStorageSpace() {
		boolean hasSpace = false;
		if (!SystemUtil.isSdCardMounted()) {
			ToastUtil.showShort(MyApplication.getInstance().getApplicationContext(), "没有SD卡或SD卡不可用");
			return false;
		}
		// Free space equal to or below 256*1024*1024 (268,435,456) counts as too little, and the
		// save is refused.
		if (SystemUtil.getAvailableStorage() <= 256 * 1024 * 1024) {
			ToastUtil.showShort(MyApplication.getInstance().getApplicationContext(), "SD卡空间不足");
			return false;
		}
		hasSpace = true;
		return hasSpace;
	}

	public boolean saveRawStream(FrameData frame, String path) {
		boolean result = false;
		if (hasStorageSpace()) {
			File streamFile = createFile(path);
			if (streamFile == null) {
				return result;
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(streamFile);
				// Only the first frame.size bytes of the array are written, and anything past that
				// is ignored.
				fos.write(frame.data, 0, frame.size);
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				streamFile.delete();
				return result;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			lastStreamPath = path;
			result = true;
		}
		return result;
	}

	private File createFile(String path) {
		File file = new File(path);
		// An existing file is reused, and FileOutputStream then truncates it, so the old content
		// is replaced. Null is returned only when createNewFile throws.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				file = null;
			}
		}
		return file;
	}

	private Bitmap decodeThumbnail(byte[] bs, int length, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Chooses decode subsampling from the area ratio to 88x72. For example, 704x576 gives
		// 405504/6336 = 64, sqrt 8, minus 0.5 is 7.5, truncated to 7, which BitmapFactory rounds
		// down to the power of two 4. Frames smaller than 88x72 give 0, which BitmapFactory treats
		// as 1.
		opts.inSampleSize = (int) Math.abs(Math.sqrt(width * height / (88 * 72)) - 0.5);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, length, opts);
		if (bitmap == null) {
			return null;
		}
		// The subsampled bitmap is then stretched to exactly 88x72, whatever its aspect ratio.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 88, 72, true);
		return scaledBitmap == null ? null : scaledBitmap;
	}

}
