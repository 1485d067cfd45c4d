package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.pelnezo.ivms8700.util.Logger2;

/**
 * toast
 */
public class CustomToast {
	/**
	 * One shared Toast. The first call's application context creates it and sets center gravity once. Later
	 * calls only change its text and duration.
	 */
	static Toast toast;

	public static void showToast(Context context, int str, int time) {
		//show时调用此方法，防止连续多次调用show，显示的时间叠加
		if (toast == null) {
			Logger2.log("CustomToast", "CustomToast makeText");
			toast = Toast.makeText(context.getApplicationContext(), str, time);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			Logger2.log("CustomToast", "CustomToast setText");
			toast.setText(str);
			toast.setDuration(time);
		}
		toast.show();
	}
	/**
	 * 重载
	 */
	public static void showToast(Context context, String text, int time) {
		//show时调用此方法，防止连续多次调用show，显示的时间叠加
		if (toast == null) {
			Logger2.log("CustomToast", "CustomToast makeText");
			toast = Toast.makeText(context.getApplicationContext(), text, time);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			Logger2.log("CustomToast", "CustomToast setText");
			toast.setText(text);
			toast.setDuration(time);
		}
		toast.show();
	}

	public static void showLong(Context context, int str) {
		showToast(context, str, Toast.LENGTH_LONG);
	}
}
