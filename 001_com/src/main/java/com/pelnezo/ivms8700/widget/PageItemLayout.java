/*
 * Indicator item view: the constructor inflates page_item_layout straight into this FrameLayout,
 * so that layout's views become its children.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pelnezo.ivms8700.R;

/**
 * 分屏指示器的一项：背景块 + 页码文字（见 PageIndicatorsView）。
 */
public class PageItemLayout extends FrameLayout {

    public PageItemLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.page_item_layout, this, true);
    }
}
