/*
 * Keeps one floating, draggable text window above other apps, held in static fields shared by
 * every caller. When the window is not shown, show builds a new view and layout params, removing
 * any earlier view first. hide only makes the view GONE, resume makes it VISIBLE again, and
 * dismiss removes it from the WindowManager. refreshPosition recomputes the default position for
 * the current orientation and applies it to the live view. While the window is shown, getShowText
 * returns its text view.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.framework.util.DensityUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;

/**
 * 拖拽弹框
 */
public class DragTrafficWindow {

	private static WindowManager windowManager;
	private static LayoutParams layoutParams;
	private static View view;
	/**
	 * True from show or resume until the next hide or dismiss; show does nothing while it is true.
	 */
	private static Boolean shown = false;

	public static void show(final Context context) {
		if (!shown) {
			shown = true;
			// A view left from an earlier show, such as one hidden by hide, is removed before the
			// new one is added, so only one view stays attached.
			if (windowManager != null && view != null) {
				windowManager.removeView(view);
				view = null;
			}
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);// 获得WindowManager对象

			// 设置LayoutParams(全局变量）相关参数
			layoutParams = new LayoutParams();
			// 窗口类型
			int currentApiVersion = Build.VERSION.SDK_INT;
			// API levels 19 to 24 get TYPE_TOAST; all other levels get TYPE_PHONE.
			if (currentApiVersion >= 19 && currentApiVersion <= 24) {
				layoutParams.type = LayoutParams.TYPE_TOAST;
			} else {
				layoutParams.type = LayoutParams.TYPE_PHONE;
			}
			// 设置像素格式
			layoutParams.format = PixelFormat.TRANSLUCENT;
			// The window takes no focus and lets touches outside it reach the windows behind.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			// 指定窗体宽度
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			// 指定窗体高度
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// 位置
			layoutParams.gravity = Gravity.TOP;

			// Must run after layoutParams is assigned, because updatePosition skips a null
			// layoutParams.
			updatePosition(context);

			LayoutInflater inflater = LayoutInflater.from(context);
			// 获取浮动窗口视图所在布局
			view = inflater.inflate(R.layout.layout_drag_traffic_view, null);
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

					if (moved == 0) {
						startX = layoutParams.x;
						startY = layoutParams.y;
					}

					if (action == MotionEvent.ACTION_DOWN) {
						downX = x;
						downY = y;
					} else if (action == MotionEvent.ACTION_MOVE) {
						// The finger's offset from the down point is divided by 3 before it moves
						// the window, so a 30 px offset shifts it 10 px per move event.
						layoutParams.x += (int) (x - downX) / 3;
						layoutParams.y += (int) (y - downY) / 3;
						moved = 1;
						if (view != null) {
							windowManager.updateViewLayout(view, layoutParams);
						}
					} else if (action == MotionEvent.ACTION_UP) {
						int endX = layoutParams.x;
						int endY = layoutParams.y;
						// moved returns to 0 only when the window ended more than 20 px from the
						// recorded start on either axis, so the next event records a new start;
						// shorter drags keep the old one.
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

	public static TextView getShowText() {
		return shown && view != null ? (TextView) view
				.findViewById(R.id.window_show_text) : null;
	}

	/** 切换至后台，再切换回来 重新显示 */
	public static void resume() {
		if (windowManager != null && view != null) {
			shown = true;
			view.setVisibility(View.VISIBLE);
		}

	}

	private static void updatePosition(Context context){
		//是否为横屏
		boolean isHorizontal = MyApplication.getInstance().getAppComponent().isLandscape();
		// In landscape, x is half of heightPixels and y is 0; in portrait, x is half of
		// widthPixels and y sits 40 dp below the action bar height.
		if( isHorizontal ) {
			//横屏显示
			if( layoutParams != null ) {
				layoutParams.x = context.getResources().getDisplayMetrics().heightPixels / 2;
				layoutParams.y = 0;
			}
		} else {
			//竖屏显示
			if ( layoutParams != null ) {
				layoutParams.x = context.getResources().getDisplayMetrics().widthPixels / 2;
				layoutParams.y = getActionBarHeight(context) + DensityUtil.dp2px(context,40);
			}
		}
	}

	public static void refreshPosition(Context context ){
		if( windowManager != null && view != null ) {
			updatePosition(context);
			windowManager.updateViewLayout(view, layoutParams);
		}
	}

	/**
	 * Resolves the theme's actionBarSize to pixels, or returns 0 when the theme does not define
	 * it.
	 */
	private static int getActionBarHeight( Context context ) {
		int actionbarSize = 0;
		TypedValue  typedValue = new TypedValue();
		boolean isResolve = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
		if( isResolve ) {
			actionbarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
		}
		return actionbarSize;
	}
}
