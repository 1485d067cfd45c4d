package com.pelnezo.ivms8700.androidpn;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelnezo.ivms8700.util.Logger2;

/**
 * A listener class for monitoring changes in phone connection states: reconnects when data comes
 * back, and tells the players (broadcast "phone_state") when a call rings or is taken.
 */
public class PhoneStateChangeListener extends PhoneStateListener {

    private final String tag = getClass().getSimpleName();

    private final NotificationService notificationService;

    public PhoneStateChangeListener(NotificationService notificationService) {
        super();
        this.notificationService = notificationService;
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
        Logger2.d(tag, "onDataConnectionStateChanged()... state=" + state);
        if (state == TelephonyManager.DATA_CONNECTED) {
            notificationService.connect();
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            notificationService.sendBroadcast(new Intent("com.pelnezo.ivms8700.phone_state"));
        }
    }
}
