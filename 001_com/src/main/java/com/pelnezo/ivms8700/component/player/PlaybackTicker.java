/*
 * Runs one background thread that calls onTick on every registered listener after each sleep of
 * intervalMs milliseconds. Adding the first listener starts the thread, and removing the last one
 * asks the loop to stop and waits for the thread to exit, so a later add starts a fresh thread.
 * Ticks run on that worker thread, not on the caller's.
 */
package com.pelnezo.ivms8700.component.player;

import java.util.concurrent.CopyOnWriteArrayList;

class PlaybackTicker implements Runnable {

    public static int intervalMs = 1000; // interval time
    public static int batchSize = 30;

    private static PlaybackTicker instance = null; // PlaybackTicker Instance

    private Thread workerThread = null; // Work Thread
    private volatile boolean stopRequested = false; // Stop Flag

    /**
     * Copy-on-write iteration lets run walk a snapshot while listeners are added or removed on
     * other threads.
     */
    private final CopyOnWriteArrayList<TickListener> listeners = new CopyOnWriteArrayList<TickListener>();

    /**
     * Created lazily on first use and then shared by all callers.
     */
    public static PlaybackTicker getInstance() {

        if (null == instance) {
            instance = new PlaybackTicker();
        }
        return instance;
    }

    public synchronized void addListener(TickListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }

        if (null == workerThread) {
            stopRequested = false;
            workerThread = new Thread(this);
            workerThread.start();
        }
    }

    public synchronized void removeListener(TickListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }

        // Checked after removal, so the thread stops as soon as no listeners remain.
        if (listeners.isEmpty()) {
            stopRequested = true;
            try {
                if (null != workerThread) {
                    // join can block for up to one sleep interval plus a round of callbacks, since
                    // the loop checks stopRequested only after it wakes and notifies listeners.
                    workerThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            workerThread = null;
        }
    }

    @Override
    public void run() {
        while (!stopRequested) {

            try {
                // An interrupt is only logged; the tick still fires and the loop continues until
                // stopRequested is set.
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (TickListener listener : listeners) {
                listener.onTick();
            }
        }
    }

    public static interface TickListener {

        void onTick();

    }

}
