/*
 * Retries the XMPP connection in the background with growing pauses. In a loop it sleeps, calls
 * XmppManager.connect (which only queues the connect, register and login tasks), and counts the
 * attempt, until it is interrupted.
 */
package com.pelnezo.ivms8700.androidpn;

import com.pelnezo.ivms8700.util.Logger2;

public class ReconnectThread extends Thread {

    private final String tag = getClass().getSimpleName();

    private final XmppManager xmppManager;
    private int attempts;

    ReconnectThread(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
        attempts = 0;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Logger2.d(tag, "Trying to reconnect in " + getReconnectDelay() + " seconds");
                Thread.sleep(getReconnectDelay() * 1000L);
                xmppManager.connect();
                attempts++;
            }
        } catch (InterruptedException e) {
            // An interrupt during the sleep posts reconnectionFailed on the manager's handler; one
            // arriving during connect only ends the loop.
            xmppManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    xmppManager.getConnectionListener().reconnectionFailed(e);
                }
            });
        }
    }

    /**
     * Attempts 0–7 wait 10 s, 8–13 wait 60 s, 14–20 wait 5 minutes, and 21 onward wait 10 minutes.
     */
    private int getReconnectDelay() {
        if (attempts > 20) {
            return 10 * 60; // 10 minutes
        }
        if (attempts > 13) {
            return 5 * 60; // 5 minutes
        }
        if (attempts > 7) {
            return 60; // 1 minute
        }
        return 10; // 10 seconds
    }

}
