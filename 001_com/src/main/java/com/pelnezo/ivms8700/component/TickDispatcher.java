/*
 * Runs one background thread that calls every registered TickListener about every 300 ms. The
 * thread starts with the first listener and is stopped and joined once the list becomes empty.
 */
package com.pelnezo.ivms8700.component;

import java.util.LinkedList;

public class TickDispatcher implements Runnable {
	private static TickDispatcher instance = null;

	public static TickDispatcher getInstance() {
		if (instance == null) {
			instance = new TickDispatcher();
		}
		return instance;
	}

	private Thread thread = null;
	private LinkedList<TickListener> listeners = new LinkedList<TickListener>();
	private volatile boolean stopped = false;
	
	public synchronized void addListener(TickListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
		// A thread is created only while none exists, so later listeners share the running one.
		if (thread == null) {
			stopped = false;
			thread = new Thread(this);
			thread.start();
		}
	}

	public synchronized void removeListener(TickListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
		if (this.listeners.isEmpty()) {
			stopped = true;
			// Joining from the tick thread itself would never return, so in that case the field is
			// only cleared and the loop exits on its own.
			if (thread != null && thread != Thread.currentThread()) {
				try {
					thread.join();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Clearing the reference lets the next addListener start a fresh thread.
			thread = null;
		}
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Listeners run on this thread while the list lock is held, so a slow onTick delays
			// adds and removes.
			synchronized (listeners) {
				for (TickListener listener : listeners) {
					listener.onTick();
				}
			}
		}
	}

	public interface TickListener {
		public void onTick();
	}
}
