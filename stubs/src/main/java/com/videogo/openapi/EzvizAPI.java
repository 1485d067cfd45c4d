// Stand-in for the cloud SDK's older account API (device maker's cloud and sign-in service, not rebuilt):
// sign-in by account, device lookup and the add-device call; devices added are kept per account for the run.
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.req.LoginInfo;
import com.videogo.openapi.bean.resp.CameraInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EzvizAPI {
    private static EzvizAPI instance;
    /** Serials added, by access token (one set per signed-in account). */
    private static final Map<String, Set<String>> DEVICES = new HashMap<String, Set<String>>();

    public static synchronized void init(Application application, String appKey) {
        if (instance == null) {
            instance = new EzvizAPI();
        }
        if (EZOpenSDK.getInstance() == null) {
            EZOpenSDK.initLib(application, appKey, "");
        }
    }

    public static EzvizAPI getInstance() {
        return instance;
    }

    /** Any account with a password signs in; the session token is derived from the account. */
    public boolean login(LoginInfo info) throws BaseException {
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getPassword())) {
            throw new BaseException("account or password empty", 10001);
        }
        // No password is checked; the token comes from the account name alone, so signing in again
        // with that account gives the same token and the same set of added devices.
        EZOpenSDK.getInstance().setAccessToken("at." + info.getAccount());
        return true;
    }

    public String getAccessToken() {
        EZAccessToken token = EZOpenSDK.getInstance() == null ? null : EZOpenSDK.getInstance().getEZAccessToken();
        return token == null ? null : token.getAccessToken();
    }

    public CameraInfo getCameraInfo(int type, String deviceSerial) throws BaseException {
        String token = getAccessToken();
        if (token == null) {
            throw new BaseException("not signed in", 10002);
        }
        if (deviceSerial == null || deviceSerial.length() != 9) {
            throw new BaseException("bad serial", 102007);
        }
        if (!devices(token).contains(deviceSerial)) {
            throw new BaseException("device not in account", 20002);
        }
        // Every device in the account gets the same fixed CameraInfo(1), with nothing read from
        // the device or the cloud, where the real SDK returns that camera's own details.
        return new CameraInfo(1);
    }

    /** Only "device/sdk/addDevice" is served: {"result":{"code":..,"msg":..}}. */
    public String transferAPI(String request) throws BaseException {
        try {
            JSONObject req = new JSONObject(request);
            JSONObject params = req.optJSONObject("params");
            int code;
            if (!"device/sdk/addDevice".equals(req.optString("method")) || params == null) {
                code = 10001;
            } else if (getAccessToken() == null || !getAccessToken().equals(params.optString("accessToken"))) {
                code = 10002;
            } else if (params.optString("deviceSerial").length() != 9) {
                code = 2007;
            } else if (devices(getAccessToken()).contains(params.optString("deviceSerial"))) {
                code = 5000;
            } else if (isEmpty(params.optString("validateCode"))) {
                code = 5002;
            } else {
                devices(getAccessToken()).add(params.optString("deviceSerial"));
                code = 200;
            }
            JSONObject result = new JSONObject().put("code", code).put("msg", code == 200 ? "ok" : "error " + code);
            return new JSONObject().put("result", result).toString();
        } catch (JSONException e) {
            throw new BaseException(e.getMessage(), 10001);
        }
    }

    private static synchronized Set<String> devices(String token) {
        Set<String> set = DEVICES.get(token);
        if (set == null) {
            set = new HashSet<String>();
            DEVICES.put(token, set);
        }
        return set;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
