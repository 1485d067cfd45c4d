/*
 * Downloads a URL into dir/name over HttpURLConnection and returns OK or FAILED. download streams
 * the body in 8 KB chunks and reports whole percents to an optional listener. During the copy
 * progress stays within 0 to 99, so 100 is sent only once both streams are closed. On any
 * exception the target file is deleted and FAILED is returned.
 */
package com.pelnezo.ivms8700.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.pelnezo.ivms8700.http.HttpClientManager;

/**
 * HTTP文件下载, 按百分比回报进度
 */
public class FileDownloader {

	/** 下载成功 */
	public static final int OK = 0;
	/** 下载失败 */
	public static final int FAILED = -1;

	public interface ProgressListener {
		void onProgress(int progress);
	}

	private ProgressListener progressListener;

	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	/**
	 * 下载url到dir/name, 返回0表示成功; 进度变化时回调(完成时为100)
	 */
	public int download(String url, String dir, String name) {
		HttpURLConnection conn = null;
		File file = new File(dir, name);
		try {
			// The result of mkdirs is not checked; if the folder is missing, opening the output
			// stream throws and the catch returns FAILED.
			new File(dir).mkdirs();
			// 与HttpClientManager一样信任所有证书
			conn = HttpClientManager.trustAll((HttpURLConnection) new URL(url).openConnection());
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A status other than 200 returns FAILED before the output file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return FAILED;
			}
			// Is -1 when the server sends no length; progress then stays at 0 until the final 100.
			long total = conn.getContentLength();
			long done = 0;
			int last = -1;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				// The loop ends when read returns -1 at the end of the stream.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// Scaling by 99 keeps the copy from reporting 100, e.g. 4096 of 8192 bytes
					// gives 49; multiplying before dividing keeps precision, and the long type
					// prevents overflow.
					int percent = total > 0 ? (int) (done * 99 / total) : 0;
					// Only changes are passed on, so there is at most one callback per percent
					// however large the file is.
					if (percent != last) {
						last = percent;
						notifyProgress(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			notifyProgress(100);
			return OK;
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes whatever is at dir/name, including a partly written file.
			file.delete();
			return FAILED;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early FAILED return.
				conn.disconnect();
			}
		}
	}

	/**
	 * The listener runs on the thread that called download, so any UI update has to be posted from
	 * there.
	 */
	private void notifyProgress(int progress) {
		if (progressListener != null) {
			progressListener.onProgress(progress);
		}
	}
}
