/*
 * Declares what a player component offers: start, stop and release, pause and speed changes, PTZ
 * and preset control, audio on and off, frame capture into JpegData, recording to a given path and
 * file name, display region, traffic and time queries. Calls answer with booleans or values.
 * Asynchronous events such as OSD time, end of playback and playback exceptions reach callers
 * through the three nested listener interfaces, each set with its matching setter.
 */
package com.pelnezo.ivms8700.component;

import com.pelnezo.ivms8700.component.param.p.PCRect;
import com.pelnezo.ivms8700.component.record.IRecordComponent;

public interface IPlayComponent {
	public boolean start();

	public void stop();

	public void release();

	public boolean pause();

	public boolean resume();

	public boolean slowForward();

	public boolean fastForward();

	public boolean ptzCtrl(boolean dwStart, int cmd, int dwStop, boolean speed);

	public boolean ptzPresetCtrl(int cmd, int index, boolean set);

	public boolean openAudio();

	public boolean closeAudio();

	public void setOnOSDTimeListener(OnOSDTimePCListener OSDTimeListener);

	public JpegData capture();

	public boolean startRecordWithFilePath(String filePath, String fileName);

	public boolean stopRecord();

	public void setOnRecordExceptionListener(
			IRecordComponent.IRecordStatusListener mOnRecordExceptionListener);

	public int getLastError();

	/**
	 * 设置显示区域比例
	 * 
	 * @param on
	 *            开关
	 * @param SrcPCRect
	 *            侦宽比
	 * @param DstPCRect
	 *            屏幕比
	 * @return true
	 */
	public boolean setDisplayRegion(boolean on, PCRect SrcPCRect,
			PCRect DstPCRect);

	public long getTraffic();

	public void setOnEndPlayListener(OnEndPlayPCListener endPlayListener);

	public void setOnPlayBackExceptionListener(
			PlayBackExceptionPCListener PlayBackListener);

	public interface PlayBackExceptionPCListener {
		public void onPlayBackExceptionBG();
	}

	public interface OnEndPlayPCListener {
		public void onPlayEndBG();
	}

	public interface OnOSDTimePCListener {
		public void onOSDTimeBG(long time);
	}

	/**
	 * setPlayTime takes a long but getPlayTime returns an int, so callers moving a value between
	 * them must allow for the narrower type.
	 */
	public boolean setPlayTime(long time);

	public int getPlayTime();

	public long getTotalTime();
}
