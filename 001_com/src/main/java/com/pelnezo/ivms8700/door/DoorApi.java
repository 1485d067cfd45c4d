/*
 * Builds and sends the door-access requests. Each public method starts a parameter set with
 * newParams, adds its own IDs and hands it to send along with a URL pattern from AppConfig.Urls.
 * send fills the server address into the pattern and passes everything to HttpClientManager with a
 * synchronous client, so the work blocks the calling thread until the reply has been handled.
 */
package com.pelnezo.ivms8700.door;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.util.Logger2;

/**
 * 门禁接口。请求是同步的，回调在调用线程执行，须在后台线程（AsyncTask）调用。
 */
public class DoorApi {
	private static final String TAG = DoorApi.class.getSimpleName();

	/** 门禁点详情（含状态） */
	public void getDoorDetail(String doorId, TextHttpResponseHandler handler) {
		RequestParams params = newParams();
		params.put("doorID", doorId);
		send(AppConfig.Urls.doorInfoUrl, params, handler);
	}

	/** 门禁控制，controlType 0 常开/1 关门/2 开门/3 常关 */
	public void controlDoor(DoorDetail door, int controlType, TextHttpResponseHandler handler) {
		RequestParams params = newParams();
		// A null door is still sent, with empty ID and system code, instead of failing here.
		params.put("doorID", door != null ? door.getID() : "");
		params.put("doorSyscode", door != null ? door.getSysCode() : "");
		params.put("controlType", controlType);
		send(AppConfig.Urls.controlDoorUrl, params, handler);
	}

	/** 监控点信息 */
	public void getCameraInfo(String cameraId, TextHttpResponseHandler handler) {
		RequestParams params = newParams();
		params.put("cameraID", cameraId);
		send(AppConfig.Urls.cameraInfoUrl, params, handler);
	}

	/** 控制中心列表，parentId 为空时取根控制中心 */
	public void getControlUnits(String parentId, TextHttpResponseHandler handler) {
		RequestParams params = newParams();
		params.put("controlUnitID", parentId);
		send(AppConfig.Urls.controlUnitUrl, params, handler);
	}

	/** 控制中心下（regionId 为空）或区域下的区域列表 */
	public void getRegions(String controlUnitId, String regionId, TextHttpResponseHandler handler) {
		RequestParams params = newParams();
		params.put("controlUnitID", controlUnitId);
		params.put("regionID", regionId);
		send(AppConfig.Urls.regionUrl, params, handler);
	}

	/** 区域下的门禁点 */
	public void getDoors(String regionId, TextHttpResponseHandler handler) {
		RequestParams params = newParams();
		params.put("regionID", regionId);
		send(AppConfig.Urls.doorUrl, params, handler);
	}

	private RequestParams newParams() {
		RequestParams params = new RequestParams();
		// Every request carries the session ID held in preferences at call time, so the next
		// request after a new login uses the new session; the reply is asked for as JSON.
		params.put("sessionID", AppPreferences.getInstance().getSessionId());
		params.put("mimeType", "json");
		return params;
	}

	private void send(String urlFormat, RequestParams params, TextHttpResponseHandler handler) {
		// The pattern holds a format slot that String.format fills with the current server URL, so
		// a server change takes effect on the next call.
		String url = String.format(urlFormat, AppConfig.Urls.getServerUrl());
		Logger2.debug(TAG, "url--->" + url);
		// A new SyncHttpClient for each call makes the request blocking instead of queued.
		HttpClientManager.getInstance().sendRequest(url, params, handler, new SyncHttpClient());
	}
}
