/*
 * Receives packets from the XMPP connection and, for notification IQs in the androidpn
 * notification namespace, copies their id, API key, ext and message into an in-app broadcast. The
 * broadcast goes through LocalBroadcastManager with the connection manager's context, so only
 * receivers registered in this process, such as the one the notification service registers for
 * this action, see it.
 */
package com.pelnezo.ivms8700.androidpn;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnezo.ivms8700.util.Logger2;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * A class to listen for notification packets.
 */
public class NotificationPacketListener implements PacketListener {

    /**
     * Tag name.
     */
    private final String tag = getClass().getSimpleName();
    
    /**
     * Used only to obtain the context for the local broadcast.
     */
    private final XmppManager connectionManager;
    
    public NotificationPacketListener(XmppManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    @Override
    public void processPacket(Packet packet) {
        Logger2.debug(tag, "NotificationPacketListener.processPacket()...");
        Logger2.debug(tag, "packet.toXML()=" + packet.toXML());
        
        if (packet instanceof NotificationIq) {
            NotificationIq notification = (NotificationIq) packet;
            
            // A substring search on the serialized child element; packets of another type or
            // namespace produce no broadcast.
            if (notification.getChildElementXML().contains("androidpn:iq:notification")) {
                String notificationId = notification.getId();
                String notificationApiKey = notification.getApiKey();
                String notificationExt = notification.getExt();
                String notificationMessage = notification.getMessage();
                
                Intent intent = new Intent("org.androidpn.client.SHOW_NOTIFICATION");
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.putExtra("NOTIFICATION_API_KEY", notificationApiKey);
                intent.putExtra("NOTIFICATION_EXT", notificationExt);
                intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);
                LocalBroadcastManager.getInstance(connectionManager.getContext()).sendBroadcast(intent);
            }
        }
    }
    
}
