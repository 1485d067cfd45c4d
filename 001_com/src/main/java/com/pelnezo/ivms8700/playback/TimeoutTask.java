/*
 * Background task that wakes every 500 ms and, on the main thread, calls the listener each time
 * more than 8000 ms have passed since recordStartTime. Calling recordStartTime again restarts the
 * count, and cancelling the task ends the loop.
 */
package com.pelnezo.ivms8700.playback;

import android.os.AsyncTask;

import java.util.Calendar;

public class TimeoutTask extends AsyncTask<Object, Object, Object> {
	private TimeoutListener listener;
	private long startTime = 0;
	 
	public TimeoutTask(TimeoutListener listener) {
		this.listener = listener;
	}
	
	public void recordStartTime() {
		startTime = Calendar.getInstance().getTimeInMillis();
	}
	
	@Override
	protected Object doInBackground(Object... params) {	
		recordStartTime();
		while (!isCancelled()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (isCancelled())
				break;
			publishProgress();		
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Example: with a start of 10,000 ms, the tick at 18,500 ms is 8,500 ms later and fires,
		// and every later tick fires too until the start is recorded again.
		if (currentTime - startTime > 8000) {
			if (listener != null)
				listener.onTimeout();
		}	
	}

	public interface TimeoutListener {
		public void onTimeout();
	}
	
}
