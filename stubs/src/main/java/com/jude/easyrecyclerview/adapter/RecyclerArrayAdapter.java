// Stand-in for EasyRecyclerView's RecyclerArrayAdapter (com.jude.easyrecyclerview.adapter): holds the items, item
// clicks, and a footer that loads more when it comes into view, or shows "no more".
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int FOOTER = Integer.MIN_VALUE + 1;
    private static final int MORE = 0, LOADING = 1, NO_MORE = 2;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** "No more" footer: onNoMoreShow() when shown, onNoMoreClick() when clicked. */
    public interface OnNoMoreListener {
        void onNoMoreShow();

        void onNoMoreClick();
    }

    /** Error footer (no caller shows it): onErrorShow() when shown, onErrorClick() when clicked. */
    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    protected final List<T> data = new ArrayList<T>();
    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener moreListener;
    private OnNoMoreListener noMoreListener;
    private int moreLayout, noMoreLayout;
    private int footerState = MORE;

    public RecyclerArrayAdapter(Context context) {
    }

    /** Creates the holder of a row. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setMore(int layoutRes, OnLoadMoreListener listener) {
        moreLayout = layoutRes;
        moreListener = listener;
    }

    public void setNoMore(int layoutRes, OnNoMoreListener listener) {
        noMoreLayout = layoutRes;
        noMoreListener = listener;
    }

    /**
     * Ignored in this stub, so no error footer ever appears; the library shows this layout as the
     * footer when loading more is paused.
     */
    public void setError(int layoutRes, OnErrorListener listener) {
    }

    /** Adds items; adding none while loading more shows the "no more" footer. */
    public void addAll(Collection<? extends T> items) {
        footerState = items == null || items.isEmpty() ? NO_MORE : MORE;
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Stops loading more and shows the "no more" footer. */
    public void stopMore() {
        footerState = NO_MORE;
        notifyDataSetChanged();
    }

    /** Loads more again the next time the footer comes into view. */
    public void resumeMore() {
        footerState = MORE;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** Removes all items. */
    public void clear() {
        data.clear();
        footerState = MORE;
        notifyDataSetChanged();
    }

    public int getCount() {
        return data.size();
    }

    public List<T> getAllData() {
        return data;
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
        // Every row gets type 0 here, so subclasses cannot mix row layouts; the library passes
        // rows to an overridable getViewType.
        return position == data.size() ? FOOTER : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(frame);
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == FOOTER) {
            bindFooter((FrameLayout) holder.itemView);
            return;
        }
        holder.setData(data.get(position));
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition();
                    if (p >= 0 && p < data.size()) {
                        itemClickListener.onItemClick(p);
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
                if (footerState == NO_MORE && noMoreListener != null) noMoreListener.onNoMoreClick();
            }
        });
        if (footerState == MORE && moreListener != null) {
            footerState = LOADING;
            frame.post(new Runnable() {
                @Override
                public void run() {
                    moreListener.onLoadMore();
                }
            });
        } else if (footerState == NO_MORE && noMoreListener != null) {
            noMoreListener.onNoMoreShow();
        }
    }
}
