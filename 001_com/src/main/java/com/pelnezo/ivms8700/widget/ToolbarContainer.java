/*
 * Wraps a horizontally scrolling Toolbar between a left and a right control view. initView must
 * run after the children are inflated, because it finds all three by id and makes this container
 * the click listener of both controls. A click on the left control scrolls the toolbar fully to
 * its start; a click on the right one scrolls it to its end.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;

/**
 * 工具栏容器（布局toolbar_container）：中间为工具栏，两侧的左右按钮把工具栏滚到头或尾
 */
public class ToolbarContainer extends LinearLayout implements View.OnClickListener {
	private Toolbar toolbar;
	private View leftControler;
	private View rightControler;

	public ToolbarContainer(Context context) {
		super(context);
	}

	public ToolbarContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 绑定子视图，使用前调用 */
	public void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_container_toolbar);
		leftControler = findViewById(R.id.toolbar_container_left);
		rightControler = findViewById(R.id.toolbar_container_right);
		leftControler.setOnClickListener(this);
		rightControler.setOnClickListener(this);
	}

	/**
	 * Does nothing beyond initView, so either call binds the children.
	 */
	public void init() {
		initView();
	}

	@Override
	public void onClick(View v) {
		// Any clicked view other than leftControler counts as the right control and scrolls to the
		// end.
		toolbar.fullScroll(v == leftControler ? HorizontalScrollView.FOCUS_LEFT : HorizontalScrollView.FOCUS_RIGHT);
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public View getToolBarLeftControler() {
		return leftControler;
	}

	public View getToolBarRightControler() {
		return rightControler;
	}
}
