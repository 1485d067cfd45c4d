/*
 * Runs one Runnable on an android Handler: submit posts it at once, schedule re-posts it after a
 * delay while running, and cancel removes pending posts and drops the Handler so the next submit
 * starts over.
 */
package com.pelnezo.ivms8700.live;

import android.os.Handler;

/**
 * A simple task scheduler. Posts a task to a Handler and can re-post it after a delay.
 */
public class DelayedTaskScheduler {
	private Handler handler = null;
	private boolean running = false;
	private boolean paused = false;
	private Runnable task = null;
	private int delayMillis = 0;
	
	public void submit(Runnable task) {
		if (task == null) {
			return;
		}
		
		// The task is stored only when no Handler exists yet, so later submits re-post the first
		// task. new Handler() binds to the calling thread's Looper.
		if (handler == null) {
			handler = new Handler();
		
			this.task = task;
			this.running = true;
			this.paused = false;
		}
		
		handler.postDelayed(this.task, 0);			
	}
	
	public void schedule(int delay) {
		if (handler == null) {
			return;			
		}
		
		if (running) {
			if (!paused) {
				handler.postDelayed(task, delay);			
			}
		} else {
			handler.postDelayed(null, 0);			
		}
	}
	
	public void cancel() {
		running = false;
		
		if (handler != null) {
			handler.removeCallbacks(task);
			handler = null;
		}
	}	
}
