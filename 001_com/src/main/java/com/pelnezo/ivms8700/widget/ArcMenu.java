/*
 * Menu whose items sit on an upward half circle inside an ArcLayout that fills the frame. addItem
 * wraps each item's click so that the menu closes before the caller's listener runs, and a tap on
 * the empty layout also closes it. Closing dismisses the dialog given through setAlertDialog and
 * makes visible again the view given through setFrameLayout. Both must be set before the menu
 * opens, or close leaves the matching part alone.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 弧形菜单：条目沿底部中心上方的半圆排开；点条目或空白处都收起菜单
 * （关掉承载它的对话框，并重新显示触发它的控制按钮）。
 */
public class ArcMenu extends FrameLayout {
    private final ArcLayout mArcLayout;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcLayout = new ArcLayout(context);
        // Filling the frame lets a tap anywhere outside an item land on the layout's own click
        // listener.
        addView(mArcLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ArcLayout getmArcLayout() {
        return mArcLayout;
    }

    public void addItem(View item, final OnClickListener listener) {
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and the trigger view shown again before the caller's
                // listener runs.
                mArcLayout.close();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // The order of adding sets each item's place on the arc, with the first item at the left
        // end and the last at the right end.
        mArcLayout.addView(item);
    }

    public static class ArcLayout extends ViewGroup {
        private Dialog dialog;
        private View frameLayout;

        public ArcLayout(Context context) {
            super(context);
            // Items consume their own clicks, so this listener fires only for taps on the empty
            // area.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }

        public void setAlertDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        public void setFrameLayout(View frameLayout) {
            this.frameLayout = frameLayout;
        }

        /**
         * Either reference may be null, in which case that step is skipped.
         */
        void close() {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (frameLayout != null) {
                frameLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // UNSPECIFIED lets each item take the size it asks for, while the layout itself takes
            // the size set by super.onMeasure.
            measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int n = getChildCount();
            // The centre lies at half the width and four fifths of the height, so the arc opens
            // upward from near the bottom.
            int cx = (r - l) / 2, cy = (b - t) * 4 / 5;
            // The radius is a third of the shorter side, e.g. 900 by 1200 gives a radius of 300
            // and a centre at (450, 960).
            int radius = Math.min(r - l, b - t) / 3;
            for (int i = 0; i < n; i++) {
                View child = getChildAt(i);
                // Angles spread evenly from 0 to π, e.g. three items get 0, π/2 and π, that is
                // left, top and right; a single item goes to the top.
                double angle = Math.PI * (n == 1 ? 0.5 : (double) i / (n - 1));
                // Subtracting sin moves points upward from the centre because screen y grows
                // downward.
                int x = cx - (int) (radius * Math.cos(angle));
                int y = cy - (int) (radius * Math.sin(angle));
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                // Centres the item on (x, y); an odd size gives its spare pixel to the right or
                // bottom edge, so a width of 45 spans x-22 to x+23 and keeps its measured size.
                child.layout(x - w / 2, y - h / 2, x + w / 2 + w % 2, y + h / 2 + h % 2);
            }
        }
    }
}
