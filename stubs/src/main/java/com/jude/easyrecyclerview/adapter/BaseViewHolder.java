// Stand-in for EasyRecyclerView's BaseViewHolder (com.jude.easyrecyclerview.adapter): readable names of the holder
// com.jude.easyrecyclerview.a.a_2.
package com.jude.easyrecyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.a.a_2;

public class BaseViewHolder<M> extends a_2<M> {

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V $(int id) {
        return (V) itemView.findViewById(id);
    }

    @Override
    public void a(M data) {
        setData(data);
    }

    public void setData(M data) {
    }
}
