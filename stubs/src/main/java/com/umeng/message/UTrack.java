// Stand-in for the push SDK's message tracker (a vendor push service, not rebuilt): logs what would be reported.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack instance;
    private boolean clearPrevMessage;

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void setClearPrevMessage(boolean clear) {
        clearPrevMessage = clear;
    }

    public void trackMsgDismissed(UMessage message) {
        Log.d("UTrack", "dismissed " + (message == null ? null : message.title) + " clear=" + clearPrevMessage);
    }
}
