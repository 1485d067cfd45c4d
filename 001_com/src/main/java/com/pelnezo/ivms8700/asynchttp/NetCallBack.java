package com.pelnezo.ivms8700.asynchttp;

import android.app.Activity;

import com.pelnezo.ivms8700.http.JsonResponseHandler;

/**
 * 旧版接口的应答处理, 同JsonResponseHandler
 */
public class NetCallBack extends JsonResponseHandler {

	public NetCallBack(Activity activity) {
		super(activity);
	}

	public NetCallBack(Activity activity, boolean showError) {
		super(activity, showError);
	}
}
