/*
 * Holds the start-up parameters for the plate-recognition library: frame size, view size, screen
 * size, orientation, density and a start offset. The class has setters but no getters. The class
 * comment says the library reads these values by field name, so renaming any field would break
 * that lookup.
 */
package com.pelnezo.ivms8700.park.bean;

/**
 * 车牌识别库的初始化参数（字段名由识别库按名称读取）
 */
public class RegParam {
	private float density;
	private int frameHeight;
	private int frameWidth;
	private int height;
	private int width;
	private int orientation;
	private int screenHeight;
	private int screenWidth;
	private int startX;
	private int startY;

	public void setDensity(float density) {
		this.density = density;
	}

	public void setFrameHeight(int frameHeight) {
		this.frameHeight = frameHeight;
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}
}
