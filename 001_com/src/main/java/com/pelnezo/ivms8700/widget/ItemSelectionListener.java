package com.pelnezo.ivms8700.widget;

/**
 * 窗口选中状态监听接口
 */
public interface ItemSelectionListener {

	/**
	 * 选中
	 */
	public void onItemSelected(PlayWindow playWindow);
	/**
	 * 取消选中
	 */
	public void onItemDeselected(PlayWindow playWindow);
}
