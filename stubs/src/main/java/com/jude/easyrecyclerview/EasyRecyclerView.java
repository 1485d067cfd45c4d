// Stand-in for the EasyRecyclerView list library (com.jude.easyrecyclerview), not served by any registry:
// a support RecyclerView inside a SwipeRefreshLayout, with progress / empty / error states. Only members the app calls.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EasyRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final ProgressBar progressView;
    private final TextView stateView;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * attrs reach only the FrameLayout here; in the library, XML attributes choose the progress,
     * empty and error layouts, while this stub uses a plain spinner and one fixed text view.
     */
    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setEnabled(false);
        recyclerView = new RecyclerView(context);
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(context);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        stateView = new TextView(context);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        show(null);
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // An adapter that drops to zero items leaves the current state here; the library's
                // data observer switches to the empty view when the count reaches zero.
                if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                    showRecycler();
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }
        });
        show(null);
    }

    /** Shows a progress spinner until the adapter gets data. */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
        if (adapter.getItemCount() == 0) {
            show(progressView);
        }
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        if (recyclerView != null) recyclerView.setVerticalScrollBarEnabled(enabled);
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        if (recyclerView != null) recyclerView.setHorizontalScrollBarEnabled(enabled);
    }

    /** Error state. */
    public void showError() {
        stateView.setText("加载失败");
        show(stateView);
    }

    /** Empty state. */
    public void showEmpty() {
        stateView.setText("暂无数据");
        show(stateView);
    }

    /** Shows the list and ends a running refresh. */
    public void showRecycler() {
        refreshLayout.setRefreshing(false);
        show(null);
    }

    private void show(View state) {
        progressView.setVisibility(state == progressView ? VISIBLE : GONE);
        stateView.setVisibility(state == stateView ? VISIBLE : GONE);
        recyclerView.setVisibility(state == null ? VISIBLE : INVISIBLE);
    }
}
