/*
 * Draws numbers from a NumericWheelAdapter around the current item and steps that item as the
 * finger drags. Drag distance collects in offset; each full item height of it steps currentItem by
 * one and fires onChanging. Lifting the finger clears the leftover offset and fires onChanged once
 * if any step happened. setCurrentItem moves directly and fires only onChanged. With cyclic set,
 * indices wrap modulo the item count; otherwise they stop at the ends.
 */
package com.pelnezo.ivms8700.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：中间一行为选中项（其后显示标签），上下拖动换项，松手对齐。
 * 循环模式下越过两端会绕回。
 */
public class WheelView extends View {
    /**
     * Also sets the default height: five rows.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private NumericWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    private float lastY;
    /**
     * Pixels of drag not yet turned into a step; after each move its magnitude stays below one
     * item height.
     */
    private float offset;
    /**
     * Set when a drag changed the item, so onChanged fires at most once per gesture and not for a
     * plain tap.
     */
    private boolean moved;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** 换数据时选中项保持在新范围内 */
    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // With an empty adapter, the clamp gives min(currentItem, -1) and then max(0, -1), which
        // is 0.
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 越界时：循环模式绕回，否则取最近端点；选中项变了则回调 onChanged */
    public void setCurrentItem(int index) {
        if (move(index)) {
            // Iterates over a copy, so a listener can add listeners during the callback without
            // breaking the loop.
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                l.onChanged(this);
            }
        }
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private boolean move(int index) {
        int n = count();
        if (n == 0) {
            return false;
        }
        // Cyclic: with 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11. Otherwise the index is
        // clamped to 0 through 11.
        index = cyclic ? ((index % n) + n) % n : Math.max(0, Math.min(index, n - 1));
        if (index == currentItem) {
            return false;
        }
        currentItem = index;
        invalidate();
        return true;
    }

    private float itemHeight() {
        // One row is 40 density-independent pixels.
        return 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 60dp wide and five rows high; resolveSize lets exact or at-most parent specs
        // limit both.
        setMeasuredDimension(resolveSize((int) (60 * getResources().getDisplayMetrics().density), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                moved = false;
                // Keeps an enclosing scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                while (Math.abs(offset) >= h) {
                    int step = offset > 0 ? -1 : 1;
                    // Dragging down (positive offset) goes to earlier items. For example, with
                    // 40px rows, an offset of 95 steps twice and leaves 15.
                    offset += step * h;
                    if (move(currentItem + step)) {
                        moved = true;
                        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                            l.onChanging(this);
                        }
                    } else {
                        // At an end in non-cyclic mode, the step fails. Dropping the offset stops
                        // the wheel from drawing past the end and ends the loop.
                        offset = 0;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The leftover partial drag is discarded, so the wheel snaps to the current item.
                offset = 0;
                invalidate();
                if (moved) {
                    for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                        l.onChanged(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) {
            return;
        }
        float h = itemHeight();
        float cy = getHeight() / 2f;
        paint.setTextSize(h * 0.45f);
        // Runs from -3 to 3: one extra row above and below the five visible rows, so rows sliding
        // in during a drag are drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            String text = adapter.getItem(index);
            // Only the center row carries the label.
            if (i == 0 && label != null) {
                text = text + label;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of descent plus ascent centers the glyphs on the row's middle;
            // offset shifts every row by the partial drag.
            float y = cy + i * h + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
        paint.setColor(Color.LTGRAY);
        // The two lines sit half a row above and below the center, bracketing the selected row.
        canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, paint);
        canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, paint);
    }
}
