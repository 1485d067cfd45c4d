// Stand-in for the cloud SDK's entry point (device maker's cloud and sign-in service, not rebuilt):
// keeps the app key and the access token the platform hands out (getEzvizToken), makes players, takes PTZ commands,
// hands a device the Wi-Fi to join (the device keeps the name and password it was given, by serial, for the run).
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZRecordFile;
import com.videogo.util.LocalInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EZOpenSDK {
    private static final long TOKEN_LIFE_MS = 7L * 24 * 3600 * 1000;
    private static EZOpenSDK instance;
    /** Wi-Fi {name, password} each device was given, by serial. */
    private static final Map<String, String[]> WIFI = new ConcurrentHashMap<String, String[]>();
    private String appKey;
    private EZAccessToken token;

    public static synchronized boolean initLib(Application application, String appKey, String libPath) {
        LocalInfo.getInstance().setContext(application);
        if (instance == null) {
            instance = new EZOpenSDK();
        }
        instance.appKey = appKey;
        return true;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public synchronized void setAccessToken(String accessToken) {
        token = accessToken == null || accessToken.length() == 0 ? null
                : new EZAccessToken(accessToken, System.currentTimeMillis() + TOKEN_LIFE_MS);
    }

    public synchronized EZAccessToken getEZAccessToken() {
        return token;
    }

    public EZPlayer createPlayer(Context context, String cameraId) {
        return cameraId == null || cameraId.length() == 0 ? null : new EZPlayer(context, cameraId);
    }

    /** 0 when the command is taken (a signed-in session and a camera), else -1. */
    public int controlPTZ(String cameraId, EZConstants.EZPTZCommand command, EZConstants.EZPTZAction action, int speed) {
        if (getEZAccessToken() == null || cameraId == null || command == null || action == null) {
            return -1;
        }
        Log.i("EZOpenSDK", "PTZ " + cameraId + " " + command + " " + action + " speed " + speed);
        return 0;
    }

    /** The device with this serial joins the Wi-Fi and keeps its name and password; false without a serial or name. */
    public boolean startConfigWifi(Context context, String deviceSerial, String ssid, String password) {
        if (deviceSerial == null || deviceSerial.length() == 0 || ssid == null || ssid.length() == 0) {
            return false;
        }
        WIFI.put(deviceSerial, new String[]{ssid, password});
        return true;
    }

    /** Ends the Wi-Fi hand-over; the stand-in's hand-over is done when startConfigWifi returns. */
    public boolean stopConfigWiFi() {
        return true;
    }

    /** The Wi-Fi {name, password} the device with this serial was given, or null. */
    public static String[] getDeviceWifi(String deviceSerial) {
        return WIFI.get(deviceSerial);
    }

    /**
     * The camera's recordings between start and end: the stand-in camera records the first 20 minutes of every
     * hour to its card and 5 minutes of every third hour to the cloud; only sections already over are listed.
     */
    public List<EZRecordFile> searchRecordFile(String cameraId, Calendar start, Calendar end, boolean cloud) throws BaseException {
        if (getEZAccessToken() == null) {
            throw new BaseException("not signed in", EZPlayer.ERROR_NO_TOKEN);
        }
        List<EZRecordFile> files = new ArrayList<EZRecordFile>();
        Calendar hour = (Calendar) start.clone();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        for (; hour.before(end); hour.add(Calendar.HOUR_OF_DAY, 1)) {
            if (cloud && hour.get(Calendar.HOUR_OF_DAY) % 3 != 0) {
                continue;
            }
            Calendar to = (Calendar) hour.clone();
            to.add(Calendar.MINUTE, cloud ? 5 : 20);
            if (!hour.before(start) && !to.after(end) && to.getTimeInMillis() <= now) {
                files.add(new EZRecordFile((Calendar) hour.clone(), to, cloud));
            }
        }
        return files;
    }
}
