/*
 * Pages that the title bar's edit icon asks to reload through refresh().
 */
package com.pelnezo.ivms8700.resource.newinterface.fragment;

/**
 * 标题栏编辑图标作用的页面（回放页：重新选择回放日期与存储介质）
 */
public interface RefreshableFragment {
	void refresh();
}
