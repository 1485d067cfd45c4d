/*
 * Reserves a gap to the right of every item except the last in a horizontal RecyclerView and draws
 * the arrow drawable in that gap. So arrows appear between path items and never after the final
 * one.
 */
package com.pelnezo.ivms8700.alarm.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 导航栏各项之间画一个箭头图标（横向列表），padding 为箭头两侧的间距（像素）
 */
public class ArrowItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable arrow;
    private final int padding;
    private final int size;

    public ArrowItemDecoration(Context context, int drawableRes, int padding) {
        this.arrow = ContextCompat.getDrawable(context, drawableRes);
        this.padding = padding;
        int w = arrow.getIntrinsicWidth();
        // Falls back to 16dp when the drawable reports no intrinsic width, which is 32 px at
        // density 2.0. The arrow is drawn as a square, so this size also sets its height.
        this.size = w > 0 ? w : (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int last = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount() - 1;
        if (parent.getChildAdapterPosition(view) < last) {
            // The gap width is the arrow plus padding on both sides. With three items (last = 2),
            // only positions 0 and 1 get a gap.
            outRect.set(0, 0, size + 2 * padding, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int last = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Skips the last item so that no arrow trails the path.
            if (parent.getChildAdapterPosition(child) >= last) {
                continue;
            }
            int left = child.getRight() + padding;
            // Centers the arrow vertically: a 48 px child with a 32 px arrow gives top = child top
            // + 8.
            int top = child.getTop() + (child.getHeight() - size) / 2;
            arrow.setBounds(left, top, left + size, top + size);
            arrow.draw(c);
        }
    }
}
