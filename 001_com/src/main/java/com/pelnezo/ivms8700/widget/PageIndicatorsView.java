/*
 * Row of page indicator items whose count, background and selection come from XML attributes or
 * from setters. A list of items mirrors the child views. In single-select mode, setSelectIndex
 * marks one item selected and can show its 1-based page number; changing the multi-select flag
 * clears the selection. The constructor applies multi-select, count, background and then
 * selection, since selection needs the items to exist and throws in multi-select mode.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 分屏指示器控件
 */
public class PageIndicatorsView extends LinearLayout {
	/**
	 * Drawable resource id for item backgrounds, -1 until setItemDrawable(int) is called; items
	 * created later reuse it.
	 */
	private int itemBackgroundRes = -1;
	/**
	 * -1 means nothing is selected; it is also reset whenever the multi-select flag changes.
	 */
	private int selectIndex = -1;
	private boolean multiSelectable;
	private boolean showPageNumber = false;

	private List<PageItemLayout> items = new ArrayList<PageItemLayout>();

	public PageIndicatorsView(Context context) {
		this(context, null);
	}

	public PageIndicatorsView(Context context, AttributeSet attrs) {
		// Wraps the context in the indicator style theme and passes the same style as the default,
		// so attribute defaults come from it.
		this(new ContextThemeWrapper(context,
				R.style.pageindicators_style), attrs,
				R.style.pageindicators_style);
	}

	public PageIndicatorsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		context.getTheme().applyStyle(R.style.pageindicators_style, true);

		// Attributes are read by index: 0 is the selected index, 1 the item count, 2 the
		// multi-select flag and 3 the item background. Missing ones fall back to 0, 0, false and
		// null.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator, defStyle, 0);

		int selectIndex = array.getInteger(0, 0);
		boolean multiSelectable = array.getBoolean(2, false);
		int itemCount = array.getInteger(1, 0);
		Drawable itemBackground = array.getDrawable(3);

		array.recycle();

		setMultiSelectable(multiSelectable);
		setItemCount(itemCount);
		setItemDrawable(itemBackground);
		if (!multiSelectable) {
			setSelectIndex(selectIndex);
		}

	}

	/**
	 * Stores the resource so items added later get it as well, and reskins the current items
	 * through SkinResourcesUtils.
	 */
	public void setItemDrawable(int drawable) {
		itemBackgroundRes = drawable;
		for (PageItemLayout item : items){
			RelativeLayout layout = (RelativeLayout) item.findViewById(R.id.liveview_pageindicator_item_layout);
			layout.setBackgroundDrawable(SkinResourcesUtils.getDrawable(drawable));
		}
	}

	/**
	 * Applies only to existing items, because the drawable is not stored for items added later.
	 */
	private void setItemDrawable(Drawable drawable){
		for (PageItemLayout item : items){
			RelativeLayout layout = (RelativeLayout) item.findViewById(R.id.liveview_pageindicator_item_layout);
			layout.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Only a real change of mode clears the selection; setting the same value keeps it.
	 */
	public void setMultiSelectable(boolean enable) {
		if (multiSelectable != enable) {
			for (PageItemLayout item : items) {
				item.setSelected(false);
			}
			selectIndex = -1;
			multiSelectable = enable;
		}
	}

	public int getTotalPage() {
		return items.size();
	}

	/**
	 * Adds items at the end or removes them from the end until the count matches; for example,
	 * going from 5 to 3 removes index 4 and then index 3.
	 */
	public void setItemCount(int count) throws IllegalArgumentException {
		if (count < 0) {
			throw new IllegalArgumentException(
					"count cannot be smaller than zero");
		}
		int itemsCount = items.size();
		if (count > itemsCount) {
			for (int i = itemsCount; i < count; i++) {
				PageItemLayout item = createItemLayout();
				items.add(item);
				addView(item);
			}
		} else if (count < itemsCount) {
			for (int i = itemsCount - 1; i >= count; i--) {
				PageItemLayout item = items.get(i);
				items.remove(i);
				removeView(item);
			}
		}
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int index) throws IllegalStateException {
		if (multiSelectable) {
			throw new IllegalStateException(
					"cannot get select index under multi-select mode");
		}
		int totalCount = items.size();
		// An out-of-range index, including -1, clears the selection instead of failing.
		if (index < 0 || index >= totalCount) {
			index = -1;
		}
		// Every item is deselected and its page number hidden first, so at most one number is
		// visible.
		for (PageItemLayout item : items) {
			item.setSelected(false);
			//隐藏分屏页码
			TextView pageNumberView = (TextView) item.findViewById(R.id.liveview_pageindicator_item_text);
			pageNumberView.setVisibility(View.GONE);
		}
		if (index >= 0) {
			//处理选中状态
			PageItemLayout selectedItemLayout = items.get(index);
			selectedItemLayout.setSelected(true);

			//显示页码
			if(isShowPageNumber()){
				TextView selectedPageNumView = (TextView) selectedItemLayout.findViewById(R.id.liveview_pageindicator_item_text);
				selectedPageNumView.setVisibility(View.VISIBLE);
				// Shows the 1-based position, so index 2 displays 3.
				selectedPageNumView.setText(index + 1 + "");
			}
		}
		selectIndex = index;
	}

	/**
	 * Built with this view's themed context; the stored background resource is applied only when
	 * one has been set.
	 */
	private PageItemLayout createItemLayout() {
		PageItemLayout item = new PageItemLayout(super.getContext());
		RelativeLayout layout = (RelativeLayout) item.findViewById(R.id.liveview_pageindicator_item_layout);
		if(-1 != itemBackgroundRes){
			layout.setBackgroundDrawable(SkinResourcesUtils.getDrawable(itemBackgroundRes));
		}
		return item;
	}

	/**
	 * Takes effect on the next setSelectIndex call; the number on the current item is not
	 * refreshed here.
	 */
	public void setIsShowPageNumber(boolean showPageNumber) {
		this.showPageNumber = showPageNumber;
	}

	public boolean isShowPageNumber() {
		return showPageNumber;
	}


}
