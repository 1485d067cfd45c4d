/*
 * Keeps one error listener. fireError copies it to a local first, so a listener cleared between
 * the check and the call cannot cause a null call.
 */
package com.pelnezo.ivms8700.component.event;

/**
 * 可上报错误的事件源
 */
public class EventSource {
	private ErrorListener errorListener;

	public void setErrorListener(ErrorListener listener) {
		errorListener = listener;
	}

	protected void fireError(int errorCode) {
		ErrorListener l = errorListener;
		if (l != null) {
			l.onError(errorCode);
		}
	}

	public interface ErrorListener {
		void onError(int errorCode);
	}
}
