/*
 * The contract a player component offers its callers: registering ready, time, stop and error
 * callbacks, starting and steering playback, preview and recording, sending ptz commands, and
 * querying state such as pause, mute, position, duration and picture size. Most actions report
 * success as a boolean, while failure detail comes from getErrorCode as an int.
 */
package com.pelnezo.ivms8700.component;

import com.pelnezo.ivms8700.component.event.EventSource.ErrorListener;
import com.pelnezo.ivms8700.widget.ZoomRect;

public interface PlayerControl {
	public boolean isReady();
	public void setReadyCallback(ReadyCallback callback);
	public void setTimeCallback(TimeCallback timeCallback);
	public void setStopCallback(StopCallback callback);
	public void setErrorCallback(ErrorListener errorListener);
	/**
	 * Takes the target file path and a password string, and reports success as a boolean.
	 */
	public boolean startRecord(String filePath, String password);
	/**
	 * Takes a reconnect flag and two separate regions, one for the player and one for the preview.
	 */
	public boolean switchStream(boolean reconnect, ZoomRect playerRegion,
			ZoomRect previewRegion);
	public boolean startPreview(boolean isLandScape, int rotation, int mode,
			boolean isBackCamera);
	public boolean setWindow(int codec, int ptz, boolean kbps);
	public boolean seekTo(long position);
	public void release();
	public void removeSurfaceCallback();
	public boolean isPaused();
	public boolean isMuted();
	public FrameData getPlayInfo();
	public boolean isRecording();
	public boolean isSoundOn();
	public boolean isFullScreen();
	public boolean isSeekable();
	public boolean isLive();
	public long getCurrentTime();
	public long getDuration();
	
	public int getWidth();
	public int getHeight();

	// start/stop/pause/resume/getErrorCode/controlPtz/startPtz/getPlayedTime: isReady/release/isSoundOn/isFullScreen/getHeight/startPreview/setWindow/getWidth
	public boolean start();
	public void stop();
	public boolean pause();
	public boolean resume();
	public int getErrorCode();
	public boolean controlPtz(boolean stop, int command, int speed, boolean preset);
	public boolean startPtz(int command, int speed, boolean preset);
	public int getPlayedTime();

	/**
	 * Single-method listener installed through setReadyCallback.
	 */
	public interface ReadyCallback {
		public void onReady();
	}

	/**
	 * Single-method listener installed through setStopCallback.
	 */
	public interface StopCallback {
		public void onStop();
	}
	
	/**
	 * Listener installed through setTimeCallback, which receives a long time value.
	 */
	public interface TimeCallback {
		public void onTime(long time);
	}
}
