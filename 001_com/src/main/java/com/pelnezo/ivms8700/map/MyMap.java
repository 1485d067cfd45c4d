/*
 * Draws a bitmap map with marks on a SurfaceView and handles drag, pinch zoom, double-tap zoom and
 * taps on marks or blank areas. The layout state is mapBitmap, scale (screen pixels per bitmap
 * pixel) and mapCenter (the screen point where the bitmap's centre is drawn). Every change redraws
 * through drawMap, which renders on a new thread. Mark positions mapX and mapY are fractions of
 * the bitmap's width and height. setBitmap clears marks, so marks must be added after it, followed
 * by refreshMarks.
 */
package com.pelnezo.ivms8700.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.MarkObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyMap extends SurfaceView implements SurfaceHolder.Callback {

	private Bitmap mapBitmap;// 地图图片
	private float scale; // 缩放比
	private float minScale;// 最小缩放比
	private float maxScale;// 最大缩放比
	private PointF lastPoint;// 上一次触屏点
	private PointF mapCenter;// 地图中心位置
	/**
	 * Scale when the current pinch began; it is updated from scale whenever a finger lifts.
	 */
	private float zoomFactor = 0.35f; // 缩放比，当前屏幕计算时从该值基础上开始计算
	private Paint paint;// 画笔
	/**
	 * Finger distance at pinch start; the default of 1 avoids division by zero.
	 */
	private float startDistance = 1; // 初始距离
	private float screenWidth;// 屏幕宽度
	/**
	 * Computed from the display height minus the status bar and header, not from the surface's
	 * real size.
	 */
	private float viewHeight;// surface高度
	// 拖动时的偏移量
	private float deltaX;
	private float deltaY;
	// 上次按下的时间，用于判断双击
	private long lastClickTime;
	/**
	 * True when the bitmap is relatively wider than the view area, so at minScale its width fills
	 * the screen.
	 */
	private boolean fitWidth = true;// 是否充满宽度
	/**
	 * Synchronized because drawMap reads it on a worker thread while touches and callers change
	 * it.
	 */
	private List<MarkObject> marks = Collections.synchronizedList(new ArrayList<MarkObject>());// 标点集合
	private MapListener listener;// 非标点监听

	public void clearMarks() {
		marks.clear();
	}

	public void setMapListener(MapListener l) {
		this.listener = l;
	}

	public interface MapListener {
		void onBlankClick();
	}

	private enum TouchMode { // 触摸模式
		NONE, ZOOM, DRAG
	}

	private TouchMode mode = TouchMode.NONE;

	public MyMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MyMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MyMap(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		getHolder().addCallback(this);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// e.g. display height 1920, status bar 75 and header 150 give 1695.
		viewHeight = getResources().getDisplayMetrics().heightPixels
				- getStatusBarHeight()
				- getResources().getDimension(R.dimen.head_height);
		paint = new Paint();
		lastPoint = new PointF();
		mapCenter = new PointF();
	}

	public void setBitmap(Bitmap map) {
		if (map != null) {
			mapBitmap = map;
			// Fit-to-view scale, e.g. a 2000x1000 bitmap on a 1080-wide screen with 1695 height
			// gives min(1.695, 0.54) = 0.54 and a maxScale of 3.24. The x centre of 540 puts the
			// left edge at 0.
			minScale = Math.min(viewHeight / (float) mapBitmap.getHeight(),
					screenWidth / (float) mapBitmap.getWidth());
			scale = minScale;
			maxScale = minScale * 6; // 定义最大缩放比为6倍
			mapCenter.set(mapBitmap.getWidth() * scale / 2,
					viewHeight / 2);
			fitWidth = (float) mapBitmap.getHeight()
					/ (float) mapBitmap.getWidth() <= (viewHeight / screenWidth);
			marks.clear();
			drawMap();
		}
	}

	// 新加标志点

	public void addMark(MarkObject mark) {
		marks.add(mark);
	}

	// 新增、更新标志点后刷新

	public void refreshMarks() {
		// Redraws only when a bitmap is set and at least one mark exists.
		if (mapBitmap != null && marks != null && marks.size() >= 1) {
			drawMap();
		}
	}

	// 放大1.5倍，不超过最大缩放比

	public void zoomIn() {
		// Zooms about the current mapCenter without edge clamping; e.g. 0.54 becomes 0.81.
		scale *= 1.5;
		if (scale > maxScale) {
			scale = maxScale;
		}
		drawMap();
	}

	// 拖动

	private void onDrag(MotionEvent ev) {
		PointF currentPoint = new PointF();
		currentPoint.set(ev.getX(), ev.getY());
		deltaX = currentPoint.x - lastPoint.x;
		deltaY = currentPoint.y - lastPoint.y;
		if (mapBitmap == null) {
			return;
		}
		// Each axis move is cancelled entirely if it would pull a bitmap edge inside the view.
		// e.g. scaled width 1080 centred at 540: dragging right by 20 gives 560 - 540 = 20 > 0, so
		// deltaX becomes 0.
		if (deltaX > 0 && (mapCenter.x + deltaX - mapBitmap.getWidth() * scale
				/ 2) > 0) {
			deltaX = 0;
		}
		if (deltaX < 0
				&& (mapCenter.x + deltaX + mapBitmap.getWidth() * scale / 2) < screenWidth) {
			deltaX = 0;
		}
		if (deltaY > 0 && (mapCenter.y + deltaY - mapBitmap.getHeight() * scale
				/ 2) > 0) {
			deltaY = 0;
		}
		if (deltaY < 0
				&& (mapCenter.y + deltaY + mapBitmap.getHeight() * scale / 2) < viewHeight) {
			deltaY = 0;
		}
		mapCenter.x += deltaX;
		mapCenter.y += deltaY;
		drawMap();
		lastPoint = currentPoint;
	}

	// 缩放

	private void onZoom(MotionEvent ev) {
		float currentDistance = fingerDistance(ev);
		if (currentDistance > 10f) { // 手指距离>10px
			// Scale follows the finger-distance ratio from the pinch start, e.g. 0.54 × 400/200 =
			// 1.08, then is clamped to [minScale, maxScale].
			scale = zoomFactor * (currentDistance / startDistance);
			if (scale < minScale) {
				scale = minScale;
			} else if (scale > maxScale) {
				scale = maxScale;
			}
			// In fitWidth mode the left and right edges are kept at or beyond the screen sides,
			// and the centre may not sit below the view's middle.
			if (fitWidth) {
				if ((mapCenter.x - mapBitmap.getWidth() * scale / 2) > 0) {
					mapCenter.x = mapBitmap.getWidth() * scale / 2;
				} else if ((mapCenter.x + mapBitmap.getWidth() * scale / 2) < screenWidth) {
					mapCenter.x = screenWidth - mapBitmap.getWidth() * scale
							/ 2;
				}
				if ((mapCenter.y - viewHeight / 2) > 0) {
					mapCenter.y = viewHeight / 2;
				}
			} else {
				if ((mapCenter.y - viewHeight / (float) 2) > 0) {
					mapCenter.y = viewHeight / 2;
				} else if ((mapCenter.y + viewHeight) < viewHeight) {
					mapCenter.y = viewHeight - viewHeight / 2;
				}
				if ((mapCenter.x - mapBitmap.getWidth() * scale / 2) > 0) {
					mapCenter.x = mapBitmap.getWidth() * scale / 2;
				}
			}
		}
		drawMap();
	}

	// 点击

	private void handleClick(MotionEvent ev) {
		// Uses the same placement formula as drawMap, so markX and markY are the mark's top-left
		// corner. The hit box reaches one mark width or height on each side of that corner, and
		// the first hit in list order wins.
		int clickX = (int) ev.getX();
		int clickY = (int) ev.getY();
		int clickMark = -1; // 点击的标点位置
		for (int i = 0; i < marks.size(); i++) {
			Bitmap mapMark = marks.get(i).getmBitmap();
			int markX = (int) ((mapCenter.x - mapMark.getWidth() / 2 - mapBitmap
					.getWidth() * scale / 2) + marks.get(i).getMapX()
					* mapBitmap.getWidth() * scale);
			int markY = (int) ((mapCenter.y - mapMark.getHeight() / 2 - mapBitmap
					.getHeight() * scale / 2) + marks.get(i).getMapY()
					* mapBitmap.getHeight() * scale);
			if (((markX - mapMark.getWidth()) < clickX)
					&& ((markX + mapMark.getWidth()) > clickX)
					&& ((markY + mapMark.getHeight()) > clickY)
					&& ((markY - mapMark.getHeight()) < clickY)) {
				clickMark = i;
				if (marks.get(i).getMarkListener() != null) {
					marks.get(i).getMarkListener()
							.onMarkClick(marks.get(i), clickX, clickY);
				}
				break;
			}
		}
		// On a blank tap the listener is told, and the first pressed mark is reset.
		if (-1 == clickMark) { // 点击非标点区域
			if (listener != null) {
				listener.onBlankClick();
			}
			for (int i = 0; i < marks.size(); i++) {
				if (marks.get(i).isPress()) {
					resetMarkBitmap(i);
					break;
				}
			}
		} else {
			// On a mark tap, only the first other pressed mark is reset.
			for (int i = 0; i < marks.size(); i++) { // 将其他高亮的标点恢复
				if ((marks.get(i).isPress()) && i != clickMark) {
					resetMarkBitmap(i);
					break;
				}
			}
		}
		drawMap();
	}

	// 恢复标点的默认图标并取消按下状态

	private void resetMarkBitmap(int ix) {
		// Types other than 3 (camera), 5 (alarm) and 2 (building) keep their current icon but still lose the pressed state.
		switch (marks.get(ix).getType()) {
		case 3:
			if (marks.get(ix).isHasAlarm()) {
				marks.get(ix).setmBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_camera_alarm_def));
			} else {
				marks.get(ix).setmBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_camera_def));
			}
			break;
		case 5:
			if (marks.get(ix).isHasAlarm()) {
				marks.get(ix).setmBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_alarm_alarm_def));
			} else {
				marks.get(ix).setmBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_alarm_def));
			}
			break;
		case 2:
			if (marks.get(ix).isHasAlarm()) {
				marks.get(ix).setmBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_build_alarm_def));
			} else {
				marks.get(ix).setmBitmap(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_build_def));
			}
			break;
		}
		marks.get(ix).setPress(false);
	}

	// 获取两指间距离

	private float fingerDistance(MotionEvent ev) {
		// Uses pointers 0 and 1 only, e.g. (0,0) and (300,400) give 500.
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 绘制地图和标点

	private void drawMap() {
		// Each call starts a new thread. lockCanvas gives null before the surface exists, so
		// nothing is drawn then, and surfaceCreated redraws.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Canvas canvas = getHolder().lockCanvas();
				if (canvas != null && mapBitmap != null) {
					// The whole frame is filled first so earlier frames do not show around the
					// bitmap.
					canvas.drawColor(0xFFC0C0C0);
					Matrix matrix = new Matrix();
					// 基于中心点缩放（放大、缩小）
					matrix.setScale(scale, scale, mapBitmap.getWidth() / 2,
							mapBitmap.getHeight() / 2);
					// 基于该中心点移动照片
					matrix.postTranslate(
							mapCenter.x - mapBitmap.getWidth() / 2,
							mapCenter.y - mapBitmap.getHeight() / 2);
					canvas.drawBitmap(mapBitmap, matrix, paint);
					// The marks are changed on the UI thread; the list's lock keeps them still while drawn.
					synchronized (marks) {
						for (int i = 0; i < marks.size(); i++) {
							Bitmap mark = marks.get(i).getmBitmap();
							matrix.setScale(1, 1);
							// Centres the mark on its point, e.g. centre 540, width 40, scaled
							// width 1080 and mapX 0.5 give 540-20-540+540 = 520, so the mark spans
							// 520 to 560.
							float x = mapCenter.x - mark.getWidth() / 2
									- mapBitmap.getWidth() * scale / 2
									+ marks.get(i).getMapX()
									* mapBitmap.getWidth() * scale;
							float y = mapCenter.y - mark.getHeight() / 2
									- mapBitmap.getHeight() * scale / 2
									+ marks.get(i).getMapY()
									* mapBitmap.getHeight() * scale;
							matrix.postTranslate(x, y);
							canvas.drawBitmap(mark, matrix, paint);
						}
					}
				}
				if (canvas != null) {
					getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 触屏
			if (ev.getPointerCount() == 1) {
				// Two downs within 300 ms zoom in. lastClickTime is updated on every down, so each
				// further quick tap zooms again.
				if (ev.getEventTime() - lastClickTime < 300) { // 双击
					zoomIn();
				} else {
					lastPoint.set(ev.getX(), ev.getY());
					mode = TouchMode.DRAG;
				}
			}
			lastClickTime = ev.getEventTime();
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 二指或多指触屏，缩放
			float currentDistance = fingerDistance(ev);
			// A pinch starts only when the fingers are over 10 px apart, which also keeps
			// startDistance from being tiny.
			if (currentDistance > 10f) { // 手指距离>10px
				mode = TouchMode.ZOOM;
				startDistance = currentDistance;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP: // 多指中的一指离开
			// Saving the scale here lets the next pinch continue from it. A pinch stays ZOOM until
			// the last finger lifts, so that release is not taken for a tap.
			zoomFactor = scale;
			if (mode != TouchMode.ZOOM) {
				mode = TouchMode.NONE;
			}
			break;
		// Any release that is not part of a pinch, including the end of a drag, is handled as a
		// click.
		case MotionEvent.ACTION_UP: // 单指
			if (mode != TouchMode.ZOOM) {
				handleClick(ev);
			}
			zoomFactor = scale;
			mode = TouchMode.NONE;
			break;
		case MotionEvent.ACTION_MOVE:// 滑动
			if (mode == TouchMode.DRAG) {
				onDrag(ev);
			} else if (mode == TouchMode.ZOOM && ev.getPointerCount() > 1) {
				onZoom(ev);
			}
			break;
		}
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Earlier drawMap calls may have found no canvas, so the first frame is drawn here.
		drawMap();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// 回收位图

	public void releaseBitmaps() {
		// mapBitmap stays referenced after recycling, so drawMap must not run again until
		// setBitmap supplies a new bitmap.
		if (mapBitmap != null) {
			mapBitmap.recycle();
		}
		for (int i = 0; i < marks.size(); i++) {
			if (marks.get(i).getmBitmap() != null) {
				marks.get(i).getmBitmap().recycle();
			}
		}
		System.gc();
	}

	// 获取状态栏高度

	private int getStatusBarHeight() {
		// Reads the system status_bar_height dimension id by reflection and converts it to pixels;
		// if any step throws, the 75 px fallback is returned.
		int statusBarHeight = 75;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object obj = clazz.newInstance();
			Field field = clazz.getField("status_bar_height");
			int temp = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
}
