/*
 * Saves captured frames to storage through one shared instance, either as the full-size JPEG or as
 * an 88x72 thumbnail. Both save methods first check that the SD card is mounted and that more than
 * MIN_FREE_SPACE_SIZE bytes are free; if not, they show a toast and return false. They then get
 * the target file and write it. On an exception they close the stream, delete the file and return
 * false. Only a successful save records its path for the getters, so a failure leaves the earlier
 * path in place.
 */
package com.pelnezo.ivms8700.component.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.FrameData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureBusiness implements ICaptureBusiness {
	/**
	 * 256 * 1024 * 1024 = 268,435,456 bytes, which fits in an int; free space of exactly this size
	 * is still refused because the checks use <=.
	 */
	public static final long MIN_FREE_SPACE_SIZE = 256 * 1024 * 1024;
	private static CaptureBusiness mSingleton;
	private static final int THUMBNAIL_PICTURE_WIDTH = 88;
	private static final int THUMBNAIL_PICTURE_HEIGHT = 72;
	private static final int PICTURE_QUALITY = 100;

	private String mFilePath, mThumbnailsFilePath;

	private CaptureBusiness() {
	}

	public synchronized static CaptureBusiness getInstance() {
		if (mSingleton == null) {
			mSingleton = new CaptureBusiness();
		}
		return mSingleton;
	}

	@Override
	public boolean createThumbnailsPicture(FrameData jpegData, String saveFile) {
		if (!SystemUtil.isSdCardMounted()) {
			ToastUtil.showLong(
					MyApplication.getInstance()
							.getApplicationContext(), R.string.sd_disable);// 请检查SD卡，插入后重试。
			return false;
		}
		if (SystemUtil.getAvailableStorage() <= MIN_FREE_SPACE_SIZE) {
			ToastUtil.showLong(
					MyApplication.getInstance()
							.getApplicationContext(),
					R.string.sd_insufficientspace);// 存储空间不足，清理后重试。
			return false;
		}
		File mfile = createNewFile(saveFile);
		if (mfile == null) {
			return false;
		}
		Bitmap thumbailBitmap = getThumbailBitmap(jpegData.data,
				jpegData.size, jpegData.width, jpegData.height);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mfile);
			// When the frame bytes could not be decoded the thumbnail is null, so this call throws
			// inside the try and the catch deletes the empty file and returns false.
			thumbailBitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY,
					fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			mfile.delete();
			return false;
		}

		mThumbnailsFilePath = saveFile;
		return true;
	}

	@Override
	public boolean createPicture(FrameData jpegData, String saveFile) {
		if (!SystemUtil.isSdCardMounted()) {
			ToastUtil.showLong(
					MyApplication.getInstance()
							.getApplicationContext(), R.string.sd_disable);// 请检查SD卡，插入后重试。
			return false;
		}
		if (SystemUtil.getAvailableStorage() <= MIN_FREE_SPACE_SIZE) {
			ToastUtil.showLong(
					MyApplication.getInstance()
							.getApplicationContext(),
					R.string.sd_insufficientspace);// 存储空间不足，清理后重试。
			return false;
		}
		File mFile = createNewFile(saveFile);
		if (mFile == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mFile);
			// Writes the first size bytes of the frame buffer unchanged, so the file holds the
			// JPEG bytes exactly as the frame carries them, with no re-encoding.
			fos.write(jpegData.data, 0, jpegData.size);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
			mFile.delete();
			return false;
		}

		mFilePath = saveFile;
		return true;
	}

	private File createNewFile(String saveFile) {
		File mFile = new File(saveFile);
		// An existing file is returned as is and then overwritten; null comes back only when
		// creating the file throws an IOException.
		if (!mFile.exists()) {
			try {
				mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				mFile = null;
			}
		}
		return mFile;
	}

	private Bitmap getThumbailBitmap(byte[] lpJpegBuffer, int dwJpegSize,
			int dwWidth, int dwHeight) {
		Bitmap sourceBitmap, thumbailBitmap;
		BitmapFactory.Options tempOptions = new BitmapFactory.Options();
		// Sample size near the square root of the frame-to-thumbnail area ratio: for 1920x1080,
		// 2073600 / 6336 = 327 by integer division, sqrt gives about 18.08, minus 0.5 is 17.58,
		// truncated to 17. An 88x72 frame gives 0, which the decoder treats as no subsampling.
		int sampleRatio = (int) Math.abs(Math.sqrt(dwWidth * dwHeight
				/ (THUMBNAIL_PICTURE_HEIGHT * THUMBNAIL_PICTURE_WIDTH))
				- 0.5);
		tempOptions.inSampleSize = sampleRatio;
		sourceBitmap = BitmapFactory.decodeByteArray(lpJpegBuffer, 0,
				dwJpegSize, tempOptions);
		if (sourceBitmap == null) {
			return null;
		}
		// Scales to exactly 88x72 whatever the source aspect ratio, so wider or taller frames are
		// stretched.
		thumbailBitmap = Bitmap.createScaledBitmap(sourceBitmap,
				THUMBNAIL_PICTURE_WIDTH, THUMBNAIL_PICTURE_HEIGHT, true);
		if (thumbailBitmap == null) {
			thumbailBitmap = null;
		}
		return thumbailBitmap;
	}

	/**
	 * Path of the last successful full-size save made by any caller of the shared instance, or
	 * null before the first one.
	 */
	public String getFilePath() {
		return mFilePath;
	}

	public String getThumbnailsFilePath() {
		return mThumbnailsFilePath;
	}
}
