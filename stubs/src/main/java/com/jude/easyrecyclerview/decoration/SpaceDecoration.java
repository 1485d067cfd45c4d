// Stand-in for EasyRecyclerView's SpaceDecoration (com.jude.easyrecyclerview.decoration): a fixed space between rows
// and after the last one (along the list's orientation), and before the first row if setPaddingStart. The space on
// the edge sides across the list (setPaddingEdgeSide) is not drawn by this stand-in.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private boolean paddingStart = true;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    /** Space on both edge sides across the list. */
    public void setPaddingEdgeSide(boolean paddingEdgeSide) {
    }

    /** Space before the first row. */
    public void setPaddingStart(boolean paddingStart) {
        this.paddingStart = paddingStart;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int before = position == 0 ? (paddingStart ? space : 0) : space;
        int after = position == count - 1 ? space : 0;
        boolean horizontal = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL;
        if (horizontal) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
