/*
 * An immutable value: four floats set once in the constructor and returned unchanged by the
 * getters. Nothing here checks their sign or range.
 */
package com.pelnezo.ivms8700.widget;

/**
 * 电子放大的区域：画面在视图坐标中的位置和大小
 */
public class ZoomRect {
	private final float x;
	private final float y;
	private final float width;
	private final float height;

	public ZoomRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
