package com.pelnezo.ivms8700.widget;

import android.support.v4.view.ViewPager;

/**
 * 页面切换监听
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
