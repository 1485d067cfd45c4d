/*
 * Turns EZPlayer status messages into PlayerEvents calls for one EzvizLivePlayer on the main
 * looper. Message 102 reports a successful start, 103 a failed start with arg1 turned into a
 * localized message, and 133 a stop; other codes are only logged. Messages that arrive once the
 * window's activity is finishing, or when there is no activity, are dropped.
 */
package com.pelnezo.ivms8700.component.play;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ezviz.push.sdk.utils.Logger;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.videogo.util.LogUtil;

public class PlayMessageHandler extends Handler {
    private final String tag = getClass().getSimpleName();
    private Activity activity = null;
    private PlayWindow window = null;
    private PlayerEvents events;
    private EzvizLivePlayer player;

    public PlayMessageHandler(PlayWindow window, PlayerEvents events, EzvizLivePlayer player) {
        // Binding to the main looper makes listener calls run on the UI thread, whichever thread
        // sends the message.
        super(Looper.getMainLooper());
        this.window = window;
        // The window's context must be an Activity, or this cast throws.
        this.activity = (Activity) window.getActivity();
        this.events = events;
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        Logger.i(tag, String.format("msg.what=%d, msg.arg1=%d, msg.arg2=%d", msg.what, msg.arg1, msg.arg2));
        switch (msg.what) {
            case 103:
                notifyResult(false, getErrorMessage(msg.arg1), player);
                break;
            case 133:
                notifyStopped(player);
                break;
            case 102:
                notifyResult(true, null, player);
                break;
            default:
                break;
        }
    }

    private void notifyResult(boolean success, String errorMessage, EzvizLivePlayer player) {
        if (events != null) {
            // The error code passed on is always 0; the SDK code only chooses the message.
            events.onStartFinished(success, 0, errorMessage, player);
        }
    }

    private void notifyStopped(EzvizLivePlayer player) {
        if (events != null) {
            events.onPlayerStopped(player);
        }
    }

    /**
     * Each group of codes picks one string. The group from 10002 to 380253 breaks without
     * assigning, so it keeps the generic play-fail string set first, as unknown codes do; for
     * example, 20004 and 99 both yield realplay_play_fail.
     */
    private String getErrorMessage(int errorCode) {
        String message = getString(R.string.realplay_play_fail);
        LogUtil.i(tag, "updateRealPlayFailUI: errorCode:" + errorCode);
        // handle error code.
        switch (errorCode) {
            case 2003:
            case 340404:
            case 380121:
            case 400003:
                // 设备不存在
                message = getString(R.string.realplay_fail_device_not_exist);
                break;
            case 2009:
                // 连接设备失败
                message = getString(R.string.realplay_fail_connect_device);
                break;
            case 10002:
            case 10003:
            case 20004:
            case 330001:
            case 330002:
            case 340412:
            case 380128:
            case 380253:
                break;
            case 120031:
                message = getString(R.string.realplay_disable_terminal_bound);
                break;
            case 330005:
            case 330426:
            case 340005:
            case 340410:
            case 380045:
                message = getString(R.string.remoteplayback_over_link);
                break;
            case 330409:
            case 340409:
                message = getString(R.string.realplay_set_fail_status);
                break;
            case 340411:
                message = getString(R.string.realplay_no_permission);
                break;
            case 340454:
                message = getString(R.string.realplay_share_time_over);
                break;
            case 340544:
                message = getString(R.string.realplay_play_no_video_source);
                break;
            default:
                message = getString(R.string.realplay_play_fail);
                break;
        }
        return message;
    }

    private String getString(int resId) {
        return MyApplication.getInstance().getApplicationContext().getResources().getString(resId);
    }
}
