/*
 * Sends alarm requests. Each call builds form parameters from the stored session ID, its own
 * values and mimeType=json, then formats an endpoint template with the server URL. The two control
 * calls go through HttpClientManager.request. The four queries share syncRequest, which hands a
 * blocking client to sendRequest. One lazily created instance serves all callers.
 */
package com.pelnezo.ivms8700.alarm.service;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.util.Logger2;

/**
 * 报警接口
 */
public class AlarmService {
    private static final String TAG = AlarmService.class.getSimpleName();
    /**
     * Created on the first getInstance call. The synchronized method keeps concurrent first calls
     * from creating two instances.
     */
    private static AlarmService instance;

    public static synchronized AlarmService getInstance() {
        if (instance == null) {
            instance = new AlarmService();
        }
        return instance;
    }

    private AlarmService() {
    }

    /**
     * 防区控制，type 1 恢复(退出旁路)，2 旁路
     */
    public void controlZone(String sysCode, int type, TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("sessionID", AppPreferences.getInstance().getSessionId());
        params.put("sysCode", sysCode);
        // type is sent as a number, with the meanings listed above.
        params.put("type", type);
        params.put("mimeType", "json");
        // The endpoint template is formatted with the server URL as its only argument.
        String url = String.format(AppConfig.Urls.controlZoneUrl, AppConfig.Urls.getServerUrl());
        Logger2.debug(TAG, "controlZone url--->" + url);
        // Control calls use request() rather than the blocking path that the query methods use.
        HttpClientManager.getInstance().request(url, params, handler);
    }

    /**
     * 子系统控制，type 1 布防，2 撤防，3 消除报警
     */
    public void controlSubsystem(String sysCode, int type, TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("sessionID", AppPreferences.getInstance().getSessionId());
        params.put("sysCode", sysCode);
        params.put("type", type);
        params.put("mimeType", "json");
        String url = String.format(AppConfig.Urls.controlSubsystemUrl, AppConfig.Urls.getServerUrl());
        Logger2.debug(TAG, "controlSubsystem url--->" + url);
        HttpClientManager.getInstance().request(url, params, handler);
    }

    /** 控制中心下的子系统（同步请求，须在后台线程调用，下同） */
    public void getSubsystemFromControlUnit(String controlUnitId, TextHttpResponseHandler handler) {
        syncRequest(AppConfig.Urls.subsystemFromControlUnitUrl, "controlUnitID", controlUnitId, handler);
    }

    /** 子系统下的防区 */
    public void getZoneFromSubsystem(String subsystemSysCode, TextHttpResponseHandler handler) {
        syncRequest(AppConfig.Urls.zoneFromSubsystemUrl, "sysCode", subsystemSysCode, handler);
    }

    /** 区域下的防区 */
    public void getZoneFromRegion(String regionId, TextHttpResponseHandler handler) {
        syncRequest(AppConfig.Urls.zoneFromRegionUrl, "regionID", regionId, handler);
    }

    /** 按编码（逗号分隔）查询子系统/防区状态 */
    public void getStatusBySyscode(String sysCodes, TextHttpResponseHandler handler) {
        syncRequest(AppConfig.Urls.statusBySyscodeUrl, "sysCodes", sysCodes, handler);
    }

    /**
     * Adds the same session and mimeType parameters as the control calls, plus one key-value pair.
     * Each query method then only names its endpoint and parameter.
     */
    private void syncRequest(String urlFormat, String key, String value, TextHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("sessionID", AppPreferences.getInstance().getSessionId());
        params.put(key, value);
        params.put("mimeType", "json");
        String url = String.format(urlFormat, AppConfig.Urls.getServerUrl());
        Logger2.debug(TAG, "url--->" + url);
        // A fresh SyncHttpClient is made for every call. With this android-async-http client, the
        // request blocks the calling thread until the handler has run.
        HttpClientManager.getInstance().sendRequest(url, params, handler, new com.loopj.android.http.SyncHttpClient());
    }
}
