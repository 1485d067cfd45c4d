/*
 * Tab strip for a ViewPager. It registers itself as the pager's page listener, builds one
 * equal-width tab per adapter page, and keeps the selected tab in step with the pager. A tab click
 * moves the pager, whose onPageSelected comes back here to mark the tab. All page events are also
 * passed on to the optional outside listener.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（标题 + 图标，图标取自实现 ValueMapper 的适配器），
 * 点标签翻页，再点当前标签回调 OnTabReselectedListener。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener reselectedListener;
    /**
     * Last selected tab index, kept across rebuilds and clamped to the new page count.
     */
    private int selectedIndex;

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With fillViewport the tab row stretches to the scroller's width, so the weighted tabs
        // share it.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        // Unhooks from the previous pager so it no longer drives this strip.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // view must be non-null. Tabs are built at once from its current adapter.
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Runs after the rebuild, so the tab for initialPosition already exists when it is marked.
        setCurrentItem(initialPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    /** 按适配器重建标签 */
    private void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            // Selected tabs show blue and other tabs grey. The empty state set is the fallback
            // match.
            tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{Color.rgb(0x21, 0x96, 0xf3), Color.GRAY}));
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            if (adapter instanceof ValueMapper) {
                // The mapper turns a page index into a drawable resource id. A value of 0 means no
                // icon; otherwise the icon is drawn above the title.
                int icon = ((ValueMapper) adapter).convert(i);
                if (icon != 0) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
                }
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares with the pager's page before the move, so only a click on the tab
                    // already shown counts as a reselect.
                    if (viewPager.getCurrentItem() == index && reselectedListener != null) {
                        reselectedListener.onTabReselected(index);
                    }
                    viewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 gives each tab an equal share of the row.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Clamps the kept index: selectedIndex 4 with 3 pages gives 2, and 0 pages gives 0.
        setCurrentItem(Math.min(selectedIndex, Math.max(0, count - 1)));
    }

    private void setCurrentItem(int item) {
        selectedIndex = item;
        // Skips the pager call when the pager is already on item, so the onPageSelected path back
        // into this method does not set it again.
        if (viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        // Only the child at item is marked selected, and the text color list turns that tab blue.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are synced first, then the outside listener sees the change.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
