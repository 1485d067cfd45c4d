/*
 * Shows a drawable through three matrices. baseMatrix fits the image centered in the view,
 * zoomMatrix holds the pinch, double-tap and pan changes on top of it, and drawMatrix is their
 * product, set as the image matrix. Every change goes through applyMatrix, which maps the image
 * bounds and shifts both zoomMatrix and drawMatrix. That keeps the image centered along any side
 * shorter than the view and leaves no gap along a longer one. A new drawable or a size change
 * resets to the fitted view.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放图片：双指缩放、双击放大/还原、放大后拖动，单击回调。
 * 缩放以适屏大小为 1 倍，范围 1 到 MAX_SCALE 倍。
 */
public class ZoomImageView extends ImageView {
    static final float MAX_SCALE = 4f;
    static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Identity when there is nothing to fit; recomputed by fitBase.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds only uniform scales and translations, so its X scale is the zoom relative to the
     * fitted image.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnSingleTapListener singleTapListener;

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface SingleTapGestureListener extends OnSingleTapListener {
    }

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix is only applied in MATRIX scale type; calling super keeps any override
        // of setScaleType out of it.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, so it is multiplied by
                // the current scale; zoomTo then clamps the result.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 tolerance absorbs float error. Anything zoomed in returns to fit;
                // otherwise the image doubles around the tap point.
                zoomTo(getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The distances are the previous position minus the current one, so negating them
                // moves the image with the finger. applyMatrix then limits the pan.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public void setSingleTapListener(OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    /** 还原为适屏居中显示 */
    public void resetZoom() {
        zoomMatrix.reset();
        fitBase();
        applyMatrix();
    }

    public void initDefaultImgState() {
        resetZoom();
    }

    /** 当前倍数（适屏为 1） */
    float getScale() {
        float[] v = new float[9];
        zoomMatrix.getValues(v);
        // Starts at 1 after reset, because reset gives the identity matrix.
        return v[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress, the gesture detector sees nothing, so two-finger moves are
        // not also taken as pans or taps.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (getParent() != null) {
            // Only when zoomed in is the parent asked not to intercept, so drags pan the image; at
            // fit size, the parent may take the swipe.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Covers calls made while the superclass constructor runs, before the field initializers
        // have assigned zoomMatrix.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fitted base depends on the view size, so it is rebuilt here.
        resetZoom();
    }

    private void zoomTo(float scale, float x, float y) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        // The factor is relative to the current scale. For example, at 1.5 a request for 6 is
        // clamped to 4, so the factor is 4 / 1.5 ≈ 2.67. Scaling about (x, y) keeps that point
        // fixed.
        float factor = scale / getScale();
        zoomMatrix.postScale(factor, factor, x, y);
        applyMatrix();
    }

    private void fitBase() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        // The base stays identity for a missing drawable, an unmeasured view or a drawable without
        // an intrinsic size.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio and centers the image. For example, a 400x200 image in an
        // 800x800 view becomes 800x400 at top 200.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    /** 限制平移：图片比视图小的方向居中，大的方向不露边 */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(r);
            float dx = fix(r.left, r.right, getWidth()), dy = fix(r.top, r.bottom, getHeight());
            // The same correction goes into zoomMatrix, so the next gesture starts from the
            // limited position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private static float fix(float start, float end, float size) {
        if (end - start <= size) {
            // Centers a shorter side. For example, content 50 to 250 in a 500 view shifts by 150 -
            // 50 = 100, so it spans 150 to 350.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            // A gap at the start is closed by moving the content back to 0.
            return -start;
        }
        // A gap at the end is closed. For example, content -300 to 400 in a 500 view shifts by
        // 100; otherwise no shift is needed.
        return end < size ? size - end : 0;
    }
}
