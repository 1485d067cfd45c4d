/*
 * Keeps one floating, draggable window that shows track playback speed, latitude and longitude,
 * and time, held in static fields shared by all callers. When the window is not shown, show builds
 * it at a fixed 145 by 65 dp size, offset by a fifteenth of the screen width and height. hide
 * makes it GONE, resume makes it VISIBLE again, and dismiss removes it. The three getters return
 * its text views only while it is shown, and null otherwise.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.framework.util.DensityUtil;
import com.pelnezo.ivms8700.R;

/**
 * 拖拽弹框
 * 轨迹回放
 */
public class TrackDetailWindow {

	private static WindowManager windowManager;
	private static LayoutParams layoutParams;
	private static View view;
	private static Boolean shown = false;

	public static void show(final Context context) {
		if (!shown) {
			// A leftover view, such as one hidden by hide, is removed first so that a single view
			// stays attached.
			if (view != null) {
				windowManager.removeView(view);
				view = null;
			}
			shown = true;
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);// 获得WindowManager对象

			// 设置LayoutParams(全局变量）相关参数
			layoutParams = new LayoutParams();
			// 窗口类型
			int currentApiVersion = Build.VERSION.SDK_INT;
			// API levels 19 to 24 use TYPE_TOAST; all other levels use TYPE_PHONE.
			if (currentApiVersion >= 19 && currentApiVersion <= 24) {
				layoutParams.type = LayoutParams.TYPE_TOAST;
			} else {
				layoutParams.type = LayoutParams.TYPE_PHONE;
			}
			// 设置像素格式
			layoutParams.format = PixelFormat.TRANSLUCENT;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			// 指定窗体宽度
			layoutParams.width = DensityUtil.dp2px(context, 145);
			// 指定窗体高度
			layoutParams.height = DensityUtil.dp2px(context, 65);
			// 位置
			layoutParams.gravity = Gravity.TOP;
			// 横向偏移
			layoutParams.x = context.getResources().getDisplayMetrics().widthPixels / 15;
			// 纵向偏移
			layoutParams.y = context.getResources().getDisplayMetrics().heightPixels / 15;

			LayoutInflater inflater = LayoutInflater.from(context);
			// 获取浮动窗口视图所在布局
			view = inflater.inflate(R.layout.include_gis_track_detail, null);
			// 拖动窗口
			view.setOnTouchListener(new View.OnTouchListener() {
				float downX, downY;
				int startX, startY;
				int moved = 0;

				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					final int action = ev.getAction();
					float x = ev.getX();
					float y = ev.getY();

					// The start position is captured only while moved is 0.
					if (moved == 0) {
						startX = layoutParams.x;
						startY = layoutParams.y;
					}

					if (action == MotionEvent.ACTION_DOWN) {
						downX = x;
						downY = y;
					} else if (action == MotionEvent.ACTION_MOVE) {
						// The finger's offset from the down point is divided by 3, so an offset of
						// 30 px moves the window 10 px per move event.
						layoutParams.x += (int) (x - downX) / 3;
						layoutParams.y += (int) (y - downY) / 3;
						moved = 1;
						if (view != null) {
							windowManager.updateViewLayout(view, layoutParams);
						}
					} else if (action == MotionEvent.ACTION_UP) {
						int endX = layoutParams.x;
						int endY = layoutParams.y;
						// moved resets to 0 only when the window ended more than 20 px from the
						// recorded start on either axis.
						if (Math.abs(startX - endX) > 20
								|| Math.abs(startY - endY) > 20) {
							moved = 0;
						}
					}
					return true;
				}
			});

			windowManager.addView(view, layoutParams);
		}
	}

	public static void hide() {
		if (shown && view != null) {
			shown = false;
			view.setVisibility(View.GONE);
		}
	}

	public static void dismiss() {
		if (view != null) {
			windowManager.removeView(view);
			shown = false;
			view = null;
		}
	}

	public static TextView getSpeedText() {
		return shown && view != null ? (TextView) view
				.findViewById(R.id.gis_track_speed_txt) : null;
	}

	public static TextView getLatLonText() {
		return shown && view != null ? (TextView) view
				.findViewById(R.id.gis_track_lat_and_lon_txt) : null;
	}

	public static TextView getTimeText() {
		return shown && view != null ? (TextView) view
				.findViewById(R.id.gis_track_time_txt) : null;
	}

	/** 切换至后台，再切换回来 重新显示 */
	public static void resume() {
		if (windowManager != null && view != null) {
			shown = true;
			view.setVisibility(View.VISIBLE);
		}

	}
}
