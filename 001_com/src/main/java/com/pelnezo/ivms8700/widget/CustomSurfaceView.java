/*
 * SurfaceView that passes touches to an optional GestureDetector. While a zoom listener is set,
 * two fingers zoom between 1x and 8x and one finger pans. The state is the scale plus the top-left
 * offset of the enlarged picture, in view pixels. notifyZoom clamps each change so the picture
 * covers the view, then reports the view rectangle and the enlarged picture rectangle. Setting the
 * listener, including to null, resets the view to the whole picture.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

/**
 * 播放画面：可设置手势监听；设置放大监听后，双指缩放、单指拖动画面，
 * 每次变化通知onZoom(视图区域, 放大后的画面区域)。
 */
public class CustomSurfaceView extends SurfaceView {
	/** 最大放大倍数 */
	private static final float MAX_SCALE = 8f;

	public interface OnZoomListener {
		void onZoom(ZoomRect oldRect, ZoomRect newRect);
	}

	private GestureDetector gestureDetector;
	private OnZoomListener zoomListener;
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f, offsetX, offsetY, lastX, lastY;

	public CustomSurfaceView(Context context) {
		this(context, null);
	}

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale is clamped to the range 1 to 8, e.g. scale 2 with a factor of 5 gives
				// 8, not 10.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				// 以双指中心为缩放中心
				float fx = detector.getFocusX(), fy = detector.getFocusY();
				// Keeps the picture point under the fingers fixed, e.g. going from scale 1 to 2 at
				// focus x 100 with offset 0 gives -100, and -100 + 100*2 puts that point back at
				// 100.
				offsetX = fx - (fx - offsetX) * newScale / scale;
				offsetY = fy - (fy - offsetY) * newScale / scale;
				scale = newScale;
				notifyZoom();
				return true;
			}
		});
	}

	public void setGestureDetector(GestureDetector detector) {
		gestureDetector = detector;
	}

	/** null结束放大并恢复整幅画面的位置 */
	public void setOnZoomListener(OnZoomListener listener) {
		// Scale and offsets reset whether a listener is set or cleared, so each zoom session
		// starts from the full picture; the reset sends no onZoom.
		zoomListener = listener;
		scale = 1f;
		offsetX = 0;
		offsetY = 0;
	}

	public boolean isZooming() {
		return zoomListener != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (gestureDetector != null) {
			handled = gestureDetector.onTouchEvent(event);
		}
		// Without zoom, the event counts as handled whenever a detector is set, so the view keeps
		// getting the rest of the gesture after ACTION_DOWN.
		if (zoomListener == null) {
			return handled || gestureDetector != null;
		}
		// The scale detector sees each event before the switch, so isInProgress below already
		// reflects this event.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning needs a single finger, no pinch in progress and a scale above 1; at
				// scale 1 the clamp would pin both offsets to 0 anyway.
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > 1f) {
					offsetX += event.getX() - lastX;
					offsetY += event.getY() - lastY;
					notifyZoom();
				}
				// The last point is updated on every move, even without panning, so the next delta
				// starts from here.
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 抬起的手指若为第一个，后续以剩下的手指为准
				int keep = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(keep);
				lastY = event.getY(keep);
				break;
			default:
				break;
		}
		// Every event is consumed while zooming, so touches do not reach the views underneath.
		return true;
	}

	private void notifyZoom() {
		// Each offset is clamped to the range size - size*scale to 0, e.g. with a width of 1000 at
		// scale 2, x stays between -1000 and 0, so no picture edge shows inside the view.
		int w = getWidth(), h = getHeight();
		// 放大后的画面须盖满视图
		offsetX = Math.min(0, Math.max(w - w * scale, offsetX));
		offsetY = Math.min(0, Math.max(h - h * scale, offsetY));
		// The report is skipped before layout, while the width or height is still 0.
		if (zoomListener != null && w > 0 && h > 0) {
			zoomListener.onZoom(new ZoomRect(0, 0, w, h), new ZoomRect(offsetX, offsetY, w * scale, h * scale));
		}
	}
}
