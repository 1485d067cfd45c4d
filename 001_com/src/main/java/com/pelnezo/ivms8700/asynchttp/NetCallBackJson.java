package com.pelnezo.ivms8700.asynchttp;

import android.app.Activity;

import com.pelnezo.ivms8700.http.JsonResponseHandler;

/**
 * 旧版接口的JSON应答处理, 同JsonResponseHandler
 */
public class NetCallBackJson extends JsonResponseHandler {

	public NetCallBackJson(Activity activity) {
		super(activity);
	}
}
