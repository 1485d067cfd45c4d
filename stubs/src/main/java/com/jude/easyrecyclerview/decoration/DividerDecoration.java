// Stand-in for EasyRecyclerView's DividerDecoration (com.jude.easyrecyclerview.decoration): a line of the given
// colour and height under each row of a vertical list, inset left and right.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    private final int paddingLeft;
    private final int paddingRight;
    private boolean drawLastItem = true;

    public DividerDecoration(int color, int height, int paddingLeft, int paddingRight) {
        paint.setColor(color);
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public void setDrawLastItem(boolean drawLastItem) {
        this.drawLastItem = drawLastItem;
    }

    /**
     * The footer row counts as an item here, so with a footer the last data row keeps its divider;
     * the library skips header and footer rows unless told to draw them.
     */
    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position >= 0 && (drawLastItem || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                int top = child.getBottom();
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
