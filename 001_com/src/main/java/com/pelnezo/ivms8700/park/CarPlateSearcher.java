/*
 * Sends a license-plate lookup with the stored session id to the server's car info endpoint, and
 * hands the reply to the caller's text handler. One shared instance is created lazily by
 * getInstance.
 */
package com.pelnezo.ivms8700.park;

import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 车牌号码查询操作类
 */
public class CarPlateSearcher {
	private static final String TAG = CarPlateSearcher.class.getSimpleName();
	private static CarPlateSearcher instance;
	
	private CarPlateSearcher() {
	}

	/**
	 * 创建实例方法
	 */
	public static CarPlateSearcher getInstance() {
		if (instance == null) {
			instance = new CarPlateSearcher();
		}
		return instance;
	}
	
	/**
	 * 进行车牌号码查询的方法
	 */
	public void searchCar(String carPlate,TextHttpResponseHandler responseHandler) {
		String session = AppPreferences.getInstance().getSessionId();
		// Without a session no request is sent, so the handler is never called.
		if(StringUtil.isBlank(session)) {
			return;
		}
	
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("sessionID", session);
		requestParams.put("licensePlate", carPlate);
		requestParams.put("mimeType", "json");
		String url = String.format(AppConfig.Urls.carInfoUrl, AppConfig.Urls.getServerUrl());
		Logger2.debug(TAG, "url--->"+url);
		// Each search passes a new loopj SyncHttpClient, which blocks the thread that runs the
		// request.
		HttpClientManager.getInstance().sendRequest(url, requestParams, responseHandler, new SyncHttpClient());
	}
}
