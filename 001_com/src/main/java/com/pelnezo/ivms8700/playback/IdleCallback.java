/*
 * Single callback that restarts the landscape idle timer on each touch.
 */
package com.pelnezo.ivms8700.playback;

/**
 * 横屏下无操作计时：有触摸时调用onIdle重新开始计时，超时后隐藏控制栏
 */
public interface IdleCallback {
	void onIdle();
}
