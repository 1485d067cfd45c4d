// Stand-in for EasyRecyclerView's RecyclerArrayAdapter (com.jude.easyrecyclerview.adapter): the readable names of the
// adapter the app also reaches under its shrunk name com.jude.easyrecyclerview.a.d, which does the work.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.a.a_2;
import com.jude.easyrecyclerview.a.d;

import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends d<T> {

    public interface OnItemClickListener extends d.c {
        void onItemClick(int position);

        @Override
        default void a(int position) {
            onItemClick(position);
        }
    }

    public RecyclerArrayAdapter(Context context) {
        super(context);
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public a_2 b(ViewGroup parent, int viewType) {
        return OnCreateViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        a(listener);
    }

    public void addAll(Collection<? extends T> items) {
        a(items);
    }

    public void clear() {
        f();
    }

    public T getItem(int position) {
        return b(position);
    }

    public int getCount() {
        return data.size();
    }

    public List<T> getAllData() {
        return data;
    }
}
