// Stand-in for EasyRecyclerView's array adapter under the shrunk name the app imports (com.jude.easyrecyclerview.a.d);
// adapter.RecyclerArrayAdapter extends it with the readable names. Holds the items, item clicks, and a footer that
// loads more when it comes into view, or shows "no more".
package com.jude.easyrecyclerview.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class d<T> extends RecyclerView.Adapter<a_2> {
    private static final int FOOTER = Integer.MIN_VALUE + 1;
    private static final int MORE = 0, LOADING = 1, NO_MORE = 2;

    /** Item click. */
    public interface c {
        void a(int position);
    }

    /** Load more. */
    public interface e {
        void c();
    }

    /** "No more" footer: a() when shown, b() when clicked. */
    public interface g {
        void a();

        void b();
    }

    /** Error footer (no caller shows it): a() when shown, b() when clicked. */
    public interface b {
        void a();

        void b();
    }

    protected final List<T> data = new ArrayList<T>();
    private c itemClickListener;
    private e moreListener;
    private g noMoreListener;
    private int moreLayout, noMoreLayout;
    private int footerState = MORE;

    public d(Context context) {
    }

    /** Creates the holder of a row. */
    public abstract a_2 b(ViewGroup parent, int viewType);

    public void a(c listener) {
        itemClickListener = listener;
    }

    public void a(int layoutRes, e listener) {
        moreLayout = layoutRes;
        moreListener = listener;
    }

    public void a(int layoutRes, g listener) {
        noMoreLayout = layoutRes;
        noMoreListener = listener;
    }

    public void a(int layoutRes, b listener) {
    }

    /** Adds items; adding none while loading more shows the "no more" footer. */
    public void a(Collection<? extends T> items) {
        footerState = items == null || items.isEmpty() ? NO_MORE : MORE;
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Stops loading more and shows the "no more" footer. */
    public void a() {
        footerState = NO_MORE;
        notifyDataSetChanged();
    }

    /** Loads more again the next time the footer comes into view. */
    public void b() {
        footerState = MORE;
    }

    public T b(int position) {
        return data.get(position);
    }

    /** Removes all items. */
    public void f() {
        data.clear();
        footerState = MORE;
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        return moreLayout != 0 && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == data.size() ? FOOTER : 0;
    }

    @Override
    public a_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new a_2(frame);
        }
        return b(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final a_2 holder, int position) {
        if (holder.getItemViewType() == FOOTER) {
            bindFooter((FrameLayout) holder.itemView);
            return;
        }
        holder.a(data.get(position));
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition();
                    if (p >= 0 && p < data.size()) {
                        itemClickListener.a(p);
                    }
                }
            });
        }
    }

    private void bindFooter(FrameLayout frame) {
        frame.removeAllViews();
        int layout = footerState == NO_MORE ? noMoreLayout : moreLayout;
        if (layout != 0) {
            LayoutInflater.from(frame.getContext()).inflate(layout, frame, true);
        }
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerState == NO_MORE && noMoreListener != null) noMoreListener.b();
            }
        });
        if (footerState == MORE && moreListener != null) {
            footerState = LOADING;
            frame.post(new Runnable() {
                @Override
                public void run() {
                    moreListener.c();
                }
            });
        } else if (footerState == NO_MORE && noMoreListener != null) {
            noMoreListener.a();
        }
    }
}
