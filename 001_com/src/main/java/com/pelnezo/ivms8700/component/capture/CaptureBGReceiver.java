/*
 * A ClickAction whose execute starts playback on a SurfaceView through one of two PlayerManager
 * instances, chosen by a flag given at construction. Only the main-instance branch reports its
 * result, and only when a listener was supplied.
 */
package com.pelnezo.ivms8700.component.capture;

import android.view.SurfaceView;

import com.pelnezo.ivms8700.component.action.ClickAction;
import com.pelnezo.ivms8700.component.play.PlayerManager;

public class CaptureBGReceiver extends ClickAction {

	private SurfaceView mSurfaceView;
	/**
	 * Set from the constructor's isPlayback argument; true selects PlayerManager.getInstance(),
	 * false the preview instance.
	 */
	private boolean mIsLiveView = false;
	private OnBGCaptureListener mOnBGCaptureListener;

	public CaptureBGReceiver(SurfaceView sFView, boolean isPlayback) {
		this.mSurfaceView = sFView;
		this.mIsLiveView = isPlayback;
	}

	public CaptureBGReceiver(SurfaceView sFView, boolean isPlayback,
			OnBGCaptureListener mOnBGCaptureListener) {
		this.mSurfaceView = sFView;
		this.mIsLiveView = isPlayback;
		this.mOnBGCaptureListener = mOnBGCaptureListener;
	}

	@Override
	public boolean execute() {
		if (mIsLiveView) {
			boolean isSuccess = PlayerManager.getInstance().play(
					mSurfaceView);
			if (mOnBGCaptureListener != null) {
				mOnBGCaptureListener.onBGCaptureSucess(isSuccess);
			}
		} else {
			PlayerManager.getPreviewInstance().play(mSurfaceView);
		}
		// Returns false whichever branch ran, so the play outcome reaches callers only through the
		// listener.
		return false;
	}

	public interface OnBGCaptureListener {
		public void onBGCaptureSucess(boolean isSuccess);
	}

}
