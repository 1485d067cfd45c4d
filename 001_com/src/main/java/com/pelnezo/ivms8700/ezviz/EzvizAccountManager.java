/*
 * Keeps one shared instance that holds the video SDK account for the app.
 * requestAccountsInBackground asks the app server, using the stored session id, for account
 * records. On a good reply it keeps the first account's user name and password, initialises the
 * EZOpenSDK and EzvizAPI libraries once, and then logs in on an AsyncTask through login.
 * requestAccounts sends the same request but leaves the reply to the caller's handler. The static
 * qrcodeDeviceInfo is where the scan and serial-input screens put the device to be added.
 */
package com.pelnezo.ivms8700.ezviz;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.api.AppConfig.Urls;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.ezviz.bean.EzvizAccountInfo;
import com.pelnezo.ivms8700.ezviz.bean.EzvizAccountInfoResponse;
import com.pelnezo.ivms8700.ezviz.bean.EzvizQrcodeDeviceInfo;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.req.LoginInfo;

import java.util.ArrayList;

import org.apache.http.Header;

import com.pelnezo.ivms8700.http.HttpClientManager;

public class EzvizAccountManager {
    private static final String TAG = EzvizAccountManager.class.getSimpleName();
    private static final EzvizAccountManager INSTANCE = new EzvizAccountManager();
    /**
     * Shared mutable state. Writers call clean() before filling it, so fields from a previous
     * device do not carry over.
     */
    public static EzvizQrcodeDeviceInfo qrcodeDeviceInfo = new EzvizQrcodeDeviceInfo();

    private String userName = "";
    private String password = "";
    /**
     * Set once the SDK libraries have been set up, so later successful replies skip that step.
     * setInitialized(false) makes it run again on the next reply.
     */
    private boolean initialized = false;
    private EzvizAccountInfoResponse accountInfoResponse;

    /**
     * 构造函数。
     */
    private EzvizAccountManager() {
    }

    /**
     * 获取单例。
     */
    public static EzvizAccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called from loginInBackground on an AsyncTask worker thread. The password is passed to the
     * SDK as an MD5 hex digest rather than as typed. If the SDK throws BaseException, the stack
     * trace is printed and false is returned; the token expiry is only logged.
     */
    public boolean login(String username, String password) {
        LoginInfo info = new LoginInfo();
        info.setAccount(username);
        info.setPassword(StringUtil.md5Hex(password));

        boolean loginReturn = false;
        try {
            loginReturn = EzvizAPI.getInstance().login(info);

            Logger2.debug(TAG, "loginReturn=" + loginReturn);

            EZAccessToken ezAccessToken = EZOpenSDK.getInstance().getEZAccessToken();
            if (null != ezAccessToken) {
                Logger2.debug(TAG, String.format("token expire=%d",
                        ezAccessToken.getExpire()));
            }
        } catch (BaseException e) {
            e.printStackTrace();
        }

        return loginReturn;
    }

    /**
     * With no stored session id it returns without sending anything, so responseHandler is never
     * called in that case. A new SyncHttpClient is handed to HttpClientManager for this request.
     */
    public synchronized void requestAccounts(TextHttpResponseHandler responseHandler) {
        String strSessionId = AppPreferences.getInstance().getSessionId();
        if(StringUtil.isBlank(strSessionId)){
            return;
        }
        RequestParams params = new RequestParams();
        params.put("sessionID", strSessionId);
        String url = String.format(Urls.ezvizAccountUrl, Urls.getServerUrl());
        Logger2.debug(TAG, "getEzvizAccount:url--->" + url);
        HttpClientManager.getInstance().sendRequest(url, params, responseHandler, new SyncHttpClient());
    }

    /**
     * Uses the same blank-session guard and request as requestAccounts, but handles the reply
     * itself and only logs failures.
     */
    public synchronized void requestAccountsInBackground() {
        String strSessionId = AppPreferences.getInstance().getSessionId();
        if (StringUtil.isBlank(strSessionId)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("sessionID", strSessionId);
        String url = String.format(Urls.ezvizAccountUrl, Urls.getServerUrl());
        Logger2.debug(TAG, "getEzvizAccount:url--->" + url);
        HttpClientManager.getInstance().sendRequest(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger2.debug(TAG, "getEzvizAccountInBackgroud failed.");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger2.info(TAG, "getEzvizAccount:onSuccess");
                accountInfoResponse = (EzvizAccountInfoResponse) HttpClientManager.getInstance().parseJson(responseString, EzvizAccountInfoResponse.class);

                // Stops quietly unless the parsed body exists, its status is 200, the params block
                // is present and the account list has at least one entry.
                if (accountInfoResponse == null || 200 != accountInfoResponse.getStatus()) {
                    return;
                }

                if (accountInfoResponse.getParams() == null) {
                    Logger2.debug(TAG, "mEzvizAccountInfoResponse.getParams = null");
                    return;
                }

                ArrayList<EzvizAccountInfo> accountList = (ArrayList<EzvizAccountInfo>) accountInfoResponse.getParams().getAccountList();

                if (accountList == null || accountList.size() <= 0) {
                    return;
                }

                // Only the first account is used; any others in the reply are ignored.
                EzvizAccountInfo accountInfo = accountList.get(0);
                userName = accountInfo.getUserName();
                password = accountInfo.getPassword();

                String appkey = accountInfo.getAppKey();

                if (!initialized) {
                    // 初始化萤石SDK
                    if (2.7 > Double.valueOf(AppConfig.clientVersion)) {
                        EZOpenSDK.initLib(MyApplication.getInstance(), MyApplication.appKey, "");
                        EzvizAPI.init(MyApplication.getInstance(), MyApplication.appKey);
                        AppPreferences.getInstance().setEzAppKey(MyApplication.appKey);
                    } else {
                        if (!TextUtils.isEmpty(appkey)) {
                            EZOpenSDK.initLib(MyApplication.getInstance(), appkey, "");
                            EzvizAPI.init(MyApplication.getInstance(), appkey);
                        }
                        AppPreferences.getInstance().setEzAppKey(TextUtils.isEmpty(appkey) ? "" : appkey);
                    }
                    initialized = true;
                }

                // Runs on every successful reply, including those that skip initialisation, so
                // each refresh logs in again with the latest credentials.
                loginInBackground();
            }
        });
    }

    /**
     * The task reads userName and password when it runs, not when it is created, and skips the
     * login if either is empty.
     */
    private void loginInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (!TextUtils.isEmpty(userName)
                        && !TextUtils.isEmpty(password)) {
                    login(userName, password);
                }

                return null;
            }
        }.execute();
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
