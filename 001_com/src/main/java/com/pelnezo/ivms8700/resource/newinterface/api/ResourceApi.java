package com.pelnezo.ivms8700.resource.newinterface.api;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.util.Logger2;

/**
 * 新接口资源请求（根节点、子资源、搜索）。请求是同步的，回调在调用线程执行，须在后台线程调用。
 * resType：资源类型，2 门禁。
 */
public class ResourceApi {
	private static final String TAG = ResourceApi.class.getSimpleName();
	private static ResourceApi instance;

	public static synchronized ResourceApi getInstance() {
		if (instance == null) {
			instance = new ResourceApi();
		}
		return instance;
	}

	private ResourceApi() {
	}

	/** 获取根控制中心 */
	public void getRootControlUnit(int resType, TextHttpResponseHandler handler) {
		RequestParams params = newParams();
		params.put("resType", resType);
		send(AppConfig.Urls.rootNodeUrl, params, handler);
	}

	/** 获取节点下的子资源（控制中心、区域及资源） */
	public void getSubResources(int id, int nodeType, int resType, TextHttpResponseHandler handler) {
		RequestParams params = newParams();
		params.put("id", id);
		params.put("nodeType", nodeType);
		params.put("resType", resType);
		send(AppConfig.Urls.resourceFromRegionUrl, params, handler);
	}

	/** 按名称搜索门禁点 */
	public void searchResource(String keyword, TextHttpResponseHandler handler) {
		RequestParams params = newParams();
		params.put("keyWord", keyword);
		params.put("resType", 2);
		send(AppConfig.Urls.searchResourceUrl, params, handler);
	}

	private RequestParams newParams() {
		RequestParams params = new RequestParams();
		params.put("sessionID", AppPreferences.getInstance().getSessionId());
		params.put("mimeType", "json");
		return params;
	}

	private void send(String urlFormat, RequestParams params, TextHttpResponseHandler handler) {
		String url = String.format(urlFormat, AppConfig.Urls.getServerUrl());
		Logger2.debug(TAG, "url--->" + url);
		HttpClientManager.getInstance().sendRequest(url, params, handler, new SyncHttpClient());
	}
}
