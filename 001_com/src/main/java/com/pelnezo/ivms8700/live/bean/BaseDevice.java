/*
 * Holds the common fields of a device shown in a play window: the window index, a display name and
 * an integer device type, all mutable and defaulting to 0 or null until set.
 */
package com.pelnezo.ivms8700.live.bean;

import java.io.Serializable;

/**
 * 播放的设备：名称、类型和所在窗口
 */
public class BaseDevice implements Serializable {
	private int windowIndex;
	private String name;
	private int deviceType;

	public int getWindowIndex() {
		return windowIndex;
	}

	public void setWindowIndex(int windowIndex) {
		this.windowIndex = windowIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
}
