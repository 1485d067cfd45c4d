/*
 * Reports whether the device has an active network that is connected, treating a null context or a
 * missing connectivity service as offline.
 */
package com.pelnezo.ivms8700.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/** 当前是否有已连接的网络 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only a connected network counts; one that is still connecting reports false.
		return info != null && info.isConnected();
	}
}
