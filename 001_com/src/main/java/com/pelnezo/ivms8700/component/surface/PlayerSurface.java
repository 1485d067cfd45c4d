package com.pelnezo.ivms8700.component.surface;

/**
 * 播放器的数据出口（云设备播放器由SDK自行显示，不经此处理码流）
 */
public class PlayerSurface {
}
