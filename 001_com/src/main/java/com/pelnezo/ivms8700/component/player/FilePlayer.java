/*
 * Plays a local media file through the PlayM4 Player singleton onto the host's SurfaceHolder,
 * keeping a PlayState and a decoder port shared with BasePlayer. start() waits for the surface,
 * then acquires a port, configures it, opens the file and plays it, undoing the steps already done
 * if a later one fails. stop() releases the port and unregisters this player from the surface.
 * Pause, resume, seek and the time queries act only while a port is held and the state is past
 * START; otherwise they set error 5607 and return a failure value. Recording, PTZ and the
 * event-callback setters do nothing for file playback.
 */
package com.pelnezo.ivms8700.component.player;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.PlayerControl;
import com.pelnezo.ivms8700.component.params.PlaybackHost;
import com.pelnezo.ivms8700.component.params.PlaybackParamsLive;
import com.pelnezo.ivms8700.component.event.EventSource;
import com.pelnezo.ivms8700.config.AppPreferences;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * DESP : 文件播放器
 */
public class FilePlayer extends BasePlayer {

	/**
	 * Passed to setFileRefCB in startPlayback; created by initCallbacks from the constructor.
	 */
	private PlayerCallBack.PlayerFileRefCB fileRefCallback = null;

	public FilePlayer(PlaybackHost view) {
		super(view);
		// Must run before start(), because startPlayback hands fileRefCallback to the library and
		// it would still be null otherwise.
		initCallbacks();
	}

	@Override
	public boolean start() {
		// The result of super.start() is ignored; only startPlayback, run under the shared lock,
		// decides the outcome.
		super.start();
		synchronized (lock) {
			return startPlayback();
		}
	}

	@Override
	public void stop() {
		synchronized (lock) {
			// STOP is set before the port is released, so pause, seekTo and the time queries
			// refuse from this point on.
			state = PlayState.STOP;
			if (port >= 0) {
				stopAndRelease();
				// Undoes the addCallback of a successful startPlayback; skipped when no port is
				// held, because a failed start has already removed it.
				getParams().getSurfaceHolder().removeCallback(this);
			}
		}
	}

	@Override
	public boolean pause() {
		boolean result = false;
		// Only a port in PLAY can be paused; a second pause, or one before start, sets 5607
		// instead.
		if (-1 != port && PlayState.PLAY == state) {
			// Flag 1 pauses and 0 (in resume) continues; on failure the port's last library error
			// is recorded and the state stays as it was.
			if (!Player.getInstance().pause(port, 1)) {
				setCodedError(Player.getInstance().getLastError(port));
			} else {
				state = PlayState.PAUSE;
				result = true;
			}
		} else {
			setErrorCode(5607);
		}
		return result;
	}

	@Override
	public boolean resume() {
		boolean result = false;
		// Mirror of pause: only the PAUSE state can resume.
		if (-1 != port && PlayState.PAUSE == state) {
			if (!Player.getInstance().pause(port, 0)) {
				setCodedError(Player.getInstance().getLastError(port));
			} else {
				state = PlayState.PLAY;
				result = true;
			}
		} else {
			setErrorCode(5607);
		}
		return result;
	}

	@Override
	public boolean seekTo(long time) {
		boolean result = false;
		// Seeking works by frame number, so it needs an opened file, meaning state PLAY or PAUSE.
		if (-1 == port || PlayState.STOP == state || PlayState.START == state) {
			setErrorCode(5607);
		} else {
			long duration = getDuration();
			// A duration of 0 or -1 skips the seek and returns false; getDuration may already have
			// set an error code.
			if (duration > 0) {
				// Maps the time proportionally onto the frame range: time 25 with duration 100 and
				// 2500 total frames gives frame 625.
				int frame = (int) (((double) time / (double) duration) * getTotalFrames());
				if (!Player.getInstance().setCurrentFrameNum(port, frame)) {
					setCodedError(Player.getInstance().getLastError(port));
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public long getDuration() {
		long duration = -1;
		if (-1 == port || PlayState.STOP == state || PlayState.START == state) {
			setErrorCode(5607);
		} else {
			// -1 from getFileTime is a library failure; its error is recorded and the -1 is still
			// returned.
			duration = Player.getInstance().getFileTime(port);
			if (-1 == duration) {
				setCodedError(Player.getInstance().getLastError(port));

			}
		}
		return duration;
	}

	@Override
	public int getPlayedTime() {
		int position = -1;
		if (-1 == port || PlayState.STOP == state || PlayState.START == state) {
			setErrorCode(5607);
		} else {
			position = Player.getInstance().getPlayedTime(port);
			if (-1 == position) {
				setCodedError(Player.getInstance().getLastError(port));

			}
		}
		return position;
	}

	@Override
	public boolean startRecord(String filePath, String password) {
		// File playback has no recording, so this always reports false.
		return false;
	}

	@Override
	public void setErrorCallback(EventSource.ErrorListener callback) {

	}

	@Override
	public void setStopCallback(PlayerControl.StopCallback callback) {

	}

	@Override
	public void setTimeCallback(PlayerControl.TimeCallback callback) {

	}

	@Override
	public boolean isRecording() {
		return false;
	}

	@Override
	public boolean controlPtz(boolean releaseStateControl, int deviceId, int controlFlag, boolean ptzKey) {
		// PTZ does not apply to a file; both PTZ entry points return false without setting an
		// error.
		return false;
	}

	@Override
	public boolean startPtz(int deviceId, int controlFlag, boolean ptzKey) {
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	protected PlaybackHost getHost() {
		// Sends the base class's host lookup through the narrowing cast, so every caller gets the
		// PlaybackParamsLive view.
		return getParams();
	}

	@Override
	protected void initCallbacks() {
		fileRefCallback = new FileRefCallback();
	}

	protected PlaybackParamsLive getParams() {
		// Casts the host given to the constructor; a host of another type fails here with
		// ClassCastException.
		return (PlaybackParamsLive) super.getHost();
	}

	private int getTotalFrames() {
		// -1 means either a wrong state (error 5607) or a library failure (the library error is
		// recorded).
		int totalFrames = -1;
		if (-1 == port || PlayState.STOP == state || PlayState.START == state) {
			setErrorCode(5607);
		} else {
			totalFrames = Player.getInstance().getFileTotalFrames(port);
			if (-1 == totalFrames) {
				setCodedError(Player.getInstance().getLastError(port));
			}
		}
		return totalFrames;
	}

	private boolean startPlayback() {
		boolean status = false;
		PlaybackParamsLive video = getParams();
		// 等待SurfaceView创建
		if (!waitForSurface()) {
			// If the surface never becomes ready, port and state stay untouched and only 5606 is
			// set.
			setErrorCode(5606);
		} else if (-1 != port) {
			// A port already held means playback is running, so a second start is refused with
			// 5607.
			setErrorCode(5607);
		} else {
			// START covers the span between taking a port and playing, during which seek and the
			// time queries still refuse.
			state = PlayState.START;
			//addCallback
			video.getSurfaceHolder().addCallback(this);
			
			// Each later failure branch must free this port and reset it to -1, so that a new
			// start can run.
			port = Player.getInstance().getPort();

			if (-1 == port) {
				state = PlayState.STOP;
				setCodedError(Player.getInstance().getLastError(port));
			} else if (!Player.getInstance().setFileRefCB(port, fileRefCallback)) {
				state = PlayState.STOP;
				setCodedError(Player.getInstance().getLastError(port));

				Player.getInstance().freePort(port);
				port = -1;
			} else {
				// The smart-detail preference picks which private-data types the decoder draws:
				// six are switched off when it is off and two switched on when it is on; the
				// return values are not checked.
				if (!AppPreferences.getInstance().isShowSmartDetail()) {
					Player.getInstance().renderPrivateData(port, 1, 0);
					Player.getInstance().renderPrivateData(port, 2, 0);
					Player.getInstance().renderPrivateData(port, 4, 0);
					Player.getInstance().renderPrivateData(port, 8, 0);
					Player.getInstance().renderPrivateData(port, 16, 0);
					Player.getInstance().renderPrivateData(port, 32, 0);
				}else {
					Player.getInstance().renderPrivateData(port, 1, 1);
					Player.getInstance().renderPrivateData(port, 2, 1);
				}

				// Open file
				if (!Player.getInstance().openFile(port, video.getFilePath())) {
					state = PlayState.STOP;
					setCodedError(Player.getInstance().getLastError(port));
					Player.getInstance().freePort(port);
					port = -1;
				} else {
					// Play
					if (!Player.getInstance().play(port, video.getSurfaceHolder())) {
						state = PlayState.STOP;
						setCodedError(Player.getInstance().getLastError(port));
						// Cleanup runs in reverse order of setup: the file is closed before the
						// port is freed.
						Player.getInstance().closeFile(port);
						Player.getInstance().freePort(port);
						port = -1;
					} else {
						// fileEndCallback comes from BasePlayer and is set only after play
						// succeeds, so a failure here must also stop the playback.
						if (!Player.getInstance().setFileEndCB(port, fileEndCallback)) {
							state = PlayState.STOP;
							setCodedError(Player.getInstance().getLastError(port));
							Player.getInstance().stop(port);
							Player.getInstance().closeFile(port);
							Player.getInstance().freePort(port);
							port = -1;
						} else {
							state = PlayState.PLAY;
							status = true;
						}
					}
				}
			}
			// Each failing branch above ends here, so the surface callback added at the start is
			// removed even though stop() skips removal when port is -1.
			if (!status) {
				video.getSurfaceHolder().removeCallback(this);
			}
		}
		return status;
	}

	/**
	 * Needed only to satisfy setFileRefCB; the completion event is ignored.
	 */
	private class FileRefCallback implements PlayerCallBack.PlayerFileRefCB {
		@Override
		public void onFileRefDone(int port) {
		}
	}
}
