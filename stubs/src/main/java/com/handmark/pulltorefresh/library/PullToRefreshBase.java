// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), not served by any registry:
// a header above the refreshable view; pulling down from the top past a threshold starts refreshing and calls the
// listener, onRefreshComplete ends it; setRefreshing starts one as a pull does. Only members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pull-down / pull-up listener. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * Never called in this stub, which has no pull-up; the library calls it when the list is
         * pulled up from its end.
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** First-load hook: called once, at the view's first layout. */
    public interface OnFirstAutoLoadListener {
        void onFirstAutoLoad();
    }

    private final TextView header;
    private final T refreshableView;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private boolean refreshing;
    private float downY;
    private boolean pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children from XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Ignored here, so only pull-down from the top starts a refresh; in the library the mode
     * chooses which pull directions are allowed.
     */
    public void setMode(Mode mode) {
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    public void setFirstAutoLoadListener(final OnFirstAutoLoadListener listener) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onFirstAutoLoad();
            }
        });
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh unless one runs: shows the indicator and calls the listener. */
    public void setRefreshing(boolean doScroll) {
        // doScroll is ignored in this stub: the header jumps straight to the threshold height,
        // while the library uses the flag to decide whether to scroll the header into view.
        if (refreshing) return;
        refreshing = true;
        setHeader(threshold, "正在刷新...");
        if (listener != null) {
            listener.onRefresh(this);
        } else if (listener2 != null) {
            listener2.onPullDownToRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeader(0, "");
    }

    private void setHeader(int height, String text) {
        header.setText(text);
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && ev.getY() - downY > touchSlop && !refreshableView.canScrollVertically(-1)) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        int pull = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeader(pull, pull >= threshold ? "松开刷新" : "下拉刷新");
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (pull >= threshold) {
                    setRefreshing(true);
                } else {
                    setHeader(0, "");
                }
                break;
        }
        return true;
    }
}
