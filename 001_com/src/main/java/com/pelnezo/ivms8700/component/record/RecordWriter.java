/*
 * Writes a stream to a file. startRecord opens the file and writes the header, writeData appends
 * data, and stopRecord or stopRecording closes the file. A write failure closes the file and
 * reports its code through fireError. A second mode, used when the SDK writes the file itself,
 * only sets a capturing flag. isRecording counts either mode, so startRecord refuses while either
 * one is active.
 */
package com.pelnezo.ivms8700.component.record;

import com.pelnezo.ivms8700.component.event.EventSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录像写入：码流头+码流数据写入文件；写失败时停止录像并上报错误
 */
public class RecordWriter extends EventSource {
	/**
	 * Null while no file is open. close nulls it whenever it was open, so writeData calls after a
	 * stop or a failure are silently dropped.
	 */
	private FileOutputStream out;
	private boolean capturing = false;
	/**
	 * Holds the code of the last failure. A successful call does not reset it.
	 */
	private int errorCode = 0;

	/**
	 * @param password 码流密码（码流原样写入，不使用）
	 */
	public synchronized boolean startRecord(String path, byte[] header, int headerLength, String password) {
		if (isRecording()) {
			errorCode = 5607;
			return false;
		}
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			if (header != null && headerLength > 0) {
				out.write(header, 0, headerLength);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			close();
			errorCode = 5500;
			return false;
		}
	}

	public void writeData(byte[] data, int length) {
		boolean failed = false;
		synchronized (this) {
			if (out == null) {
				return;
			}
			try {
				out.write(data, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
				close();
				errorCode = 5501;
				failed = true;
			}
		}
		if (failed) {
			// Fired after leaving the synchronized block, so listener code runs without holding
			// this writer's lock.
			fireError(errorCode);
		}
	}

	public synchronized boolean stopRecord() {
		if (out == null) {
			errorCode = 5607;
			return false;
		}
		return close();
	}

	/** 停止录像（不论结果） */
	public synchronized void stopRecording() {
		close();
		capturing = false;
	}

	public synchronized boolean isRecording() {
		return out != null || capturing;
	}

	/** 由SDK自行写文件的录像开始/结束 */
	public synchronized void beginCapture() {
		capturing = true;
	}

	public synchronized void endCapture() {
		capturing = false;
	}

	public int getErrorCode() {
		return errorCode;
	}

	private boolean close() {
		boolean ok = true;
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				ok = false;
				errorCode = 5500;
			}
			out = null;
		}
		return ok;
	}
}
