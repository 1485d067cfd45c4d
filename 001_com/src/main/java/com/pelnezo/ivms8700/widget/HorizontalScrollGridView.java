/*
 * Lays every adapter item out in a single row of fixed-width columns, measured wide enough for an
 * enclosing horizontal scroller to scroll across them.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 单行 GridView：全部条目排成一行，放在 HorizontalScrollView 中横向滚动。
 */
public class HorizontalScrollGridView extends GridView {

    public HorizontalScrollGridView(Context context) {
        super(context);
    }

    public HorizontalScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // One column per item, and at least one column even for a null or empty adapter, so the
        // column count is never zero.
        setNumColumns(adapter == null ? 1 : Math.max(1, adapter.getCount()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        int column = getRequestedColumnWidth() > 0 ? getRequestedColumnWidth()
                : (int) (80 * getResources().getDisplayMetrics().density);
        // Full row width, for example 5 items of 160px with 10px spacing give 5*160 + 4*10 = 840px
        // plus padding. An EXACTLY spec lets the row exceed its parent.
        int width = count * column + Math.max(0, count - 1) * getRequestedHorizontalSpacing()
                + getPaddingLeft() + getPaddingRight();
        setNumColumns(Math.max(1, count));
        setColumnWidth(column);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
