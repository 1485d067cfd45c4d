/*
 * ViewPager adapter over a ready-made list of page views. Pages are never created here; they are
 * only attached to and detached from the pager container.
 */
package com.pelnezo.ivms8700.messages.msgnew;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 消息详情父界面的分页适配器：每页是一个内嵌 Activity 的窗口视图
 */
public class MsgPagerAdapter extends PagerAdapter {
    private ArrayList<View> pages = new ArrayList<View>();

    public void setPages(ArrayList<View> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list from setPages counts as zero pages.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent, so a page still attached elsewhere is detached first;
        // addView would throw otherwise.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in pages for reuse.
        container.removeView((View) object);
    }
}
