package com.pelnezo.ivms8700.component.action;

/**
 * 点击后执行的动作
 */
public abstract class ClickAction {
	/**
	 * @return 是否需要再次执行
	 */
	public abstract boolean execute();
}
