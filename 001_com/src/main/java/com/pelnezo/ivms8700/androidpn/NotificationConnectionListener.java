/*
 * Receives the smack connection events and logs each one. Its only action is to ask XmppManager to
 * start reconnection after the connection closes on an error.
 */
package com.pelnezo.ivms8700.androidpn;

import com.pelnezo.ivms8700.util.Logger2;

import org.jivesoftware.smack.ConnectionListener;

/**
 * A listener class for monitoring connection closing and reconnection events.
 */
public class NotificationConnectionListener implements ConnectionListener {

    private final String tag = getClass().getSimpleName();

    private final XmppManager xmppManager;

    public NotificationConnectionListener(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void connectionClosed() {
        Logger2.d(tag, "connectionClosed()...");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Logger2.d(tag, "connectionClosedOnError()...");
        // connectionClosed, which handles a normal close, only logs. So reconnection starts only
        // from this error path.
        xmppManager.startReconnection();
    }

    @Override
    public void reconnectingIn(int seconds) {
        Logger2.d(tag, "reconnectingIn()...");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Logger2.d(tag, "reconnectionFailed()...");
    }

    @Override
    public void reconnectionSuccessful() {
        Logger2.d(tag, "reconnectionSuccessful()...");
    }
}
