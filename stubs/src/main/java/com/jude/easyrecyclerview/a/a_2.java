// Stand-in for EasyRecyclerView's view holder under the shrunk name the app imports (com.jude.easyrecyclerview.a.a_2);
// adapter.BaseViewHolder is the same holder under its readable names.
package com.jude.easyrecyclerview.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class a_2<M> extends RecyclerView.ViewHolder {

    public a_2(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    protected a_2(View itemView) {
        super(itemView);
    }

    /** Finds a view of the row. */
    public View a(int id) {
        return itemView.findViewById(id);
    }

    /** Binds the row to its item. */
    public void a(M data) {
    }

    /** The row's context. */
    public Context a() {
        return itemView.getContext();
    }
}
