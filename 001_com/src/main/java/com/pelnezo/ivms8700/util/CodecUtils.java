/*
 * Turns text into its UTF-8 bytes and then single-line Base64; null text gives an empty string.
 */
package com.pelnezo.ivms8700.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 用户名编码(UTF-8后Base64, 不换行), 用于推送服务器和流媒体网关的请求
 */
public final class CodecUtils {

	private CodecUtils() {
	}

	public static String encode(String text) {
		if (text == null) {
			return "";
		}
		// NO_WRAP keeps the result on one line, e.g. "ab" gives "YWI=".
		return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
