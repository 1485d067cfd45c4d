// Stand-in for EasyRecyclerView's space decoration under the shrunk name the app imports (com.jude.easyrecyclerview.b.b):
// a fixed space between rows (along the list's orientation), optionally before the first and after the last row.
package com.jude.easyrecyclerview.b;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class b extends RecyclerView.ItemDecoration {
    private final int space;
    private boolean edgeStart;
    private boolean edgeEnd;

    public b(int space) {
        this.space = space;
    }

    /** Space before the first row. */
    public void a(boolean edgeStart) {
        this.edgeStart = edgeStart;
    }

    /** Space after the last row. */
    public void b(boolean edgeEnd) {
        this.edgeEnd = edgeEnd;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        int before = position == 0 ? (edgeStart ? space : 0) : space;
        int after = position == count - 1 && edgeEnd ? space : 0;
        boolean horizontal = parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL;
        if (horizontal) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }
}
