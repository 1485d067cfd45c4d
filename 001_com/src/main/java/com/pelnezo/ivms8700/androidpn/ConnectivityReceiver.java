/*
 * Reacts to each broadcast it receives by checking the active network, then tells the
 * NotificationService to connect or disconnect. It keeps no state of its own, so the service
 * decides what a repeated connect or disconnect does.
 */
package com.pelnezo.ivms8700.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnezo.ivms8700.util.Logger2;

/**
 * A broadcast receiver to handle the changes in network connection states.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final String tag = getClass().getSimpleName();

    private final NotificationService notificationService;

    public ConnectivityReceiver(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.d(tag, "ConnectivityReceiver.onReceive()...");
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as unavailable. A network that exists but is not connected
        // also leads to disconnect.
        if (networkInfo != null && networkInfo.isConnected()) {
            Logger2.d(tag, "Network connected");
            notificationService.connect();
        } else {
            Logger2.d(tag, "Network unavailable");
            notificationService.disconnect();
        }
    }
}
