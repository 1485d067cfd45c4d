/*
 * Declares a single int-to-int conversion for callers to supply.
 */
package com.pelnezo.ivms8700.widget;

/**
 * 数值转换
 */
public interface ValueMapper {
	public int convert(int i);
}
