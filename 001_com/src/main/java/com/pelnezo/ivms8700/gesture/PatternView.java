/*
 * Custom view that turns touches on a 3x3 grid into an ordered list of cell indices and draws the
 * trace. onTouchEvent builds the list over one gesture and, when the finger lifts, hands a copy to
 * the OnPatternListener. onDraw reads the same list, and clearPattern empties it. cellX and cellY
 * give the cell centres used by both hit testing and drawing.
 */
package com.pelnezo.ivms8700.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势绘制控件，格子编号0-8（行优先）
 */
public class PatternView extends View {

    public interface OnPatternListener {
        void onPatternDetected(List<Integer> pattern);
    }

    private final List<Integer> pattern = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private boolean stealthMode;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** 隐藏轨迹 */
    public void setInStealthMode(boolean stealthMode) {
        this.stealthMode = stealthMode;
    }

    /** 手势转为文本，如 "0,1,2,5" */
    public static String toText(List<Integer> pattern) {
        StringBuilder sb = new StringBuilder();
        for (Integer cell : pattern) {
            sb.append(sb.length() > 0 ? "," : "").append(cell);
        }
        return sb.toString();
    }

    public void clearPattern() {
        pattern.clear();
        invalidate();
    }

    private float cellX(int cell) {
        // Centres sit at 1/6, 3/6 and 5/6 of the width; cell 5 is in column 2, so its x is 5/6 of
        // the width.
        return getWidth() * (cell % 3 * 2 + 1) / 6f;
    }

    private float cellY(int cell) {
        return getHeight() * (cell / 3 * 2 + 1) / 6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture starts from an empty list; move and up events keep adding to it.
            pattern.clear();
        }
        // Every event, including up, is mapped to a grid cell; on a view 600 wide, x = 250 gives
        // column 1.
        int col = (int) (x * 3 / getWidth()), row = (int) (y * 3 / getHeight());
        if (col >= 0 && col < 3 && row >= 0 && row < 3) {
            int cell = row * 3 + col;
            // A cell counts only once, and only within a radius of width/8 around its centre,
            // which is larger than the drawn dot of width/14; at width 600 that is 75 against
            // about 43 pixels.
            if (!pattern.contains(cell) && Math.hypot(x - cellX(cell), y - cellY(cell)) < getWidth() / 8f) {
                pattern.add(cell);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !pattern.isEmpty() && listener != null) {
            // Passes a copy, because listeners call clearPattern before they read the cells.
            listener.onPatternDetected(new ArrayList<Integer>(pattern));
        }
        invalidate();
        // Consuming every event, including the down, keeps the move and up events coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 9; i++) {
            // In stealth mode every dot stays grey and no lines are drawn.
            paint.setColor(!stealthMode && pattern.contains(i) ? 0xFF1E6FD9 : 0xFFBBBBBB);
            canvas.drawCircle(cellX(i), cellY(i), getWidth() / 14f, paint);
        }
        if (!stealthMode) {
            paint.setColor(0xFF1E6FD9);
            for (int i = 1; i < pattern.size(); i++) {
                canvas.drawLine(cellX(pattern.get(i - 1)), cellY(pattern.get(i - 1)), cellX(pattern.get(i)), cellY(pattern.get(i)), paint);
            }
        }
    }
}
