/*
 * A ClickAction that tells its listener a capture happened, if a listener was given, and returns
 * false in every case.
 */
package com.pelnezo.ivms8700.component.capture;

import com.pelnezo.ivms8700.component.action.ClickAction;

public class CaptureUIReceiver extends ClickAction {

	private OnCaptureListener mListener;

	public CaptureUIReceiver(OnCaptureListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public boolean execute() {
		if (mListener != null) {
			mListener.onCaptureSucess();
		}
		return false;
	}

	public interface OnCaptureListener {
		public void onCaptureSucess();
	}

}
