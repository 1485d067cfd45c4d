/*
 * Filled by the player component's getPlayInfo and handed to the picture and thumbnail savers in
 * BasePlayer.
 */
package com.pelnezo.ivms8700.component;

/**
 * 抓图数据：JPEG图片数据及其宽高
 */
public class FrameData {
	/** JPEG数据，有效长度为size */
	public byte[] data;
	public int size;
	public int width;
	public int height;
}
