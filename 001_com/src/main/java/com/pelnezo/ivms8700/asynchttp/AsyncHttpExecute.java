package com.pelnezo.ivms8700.asynchttp;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.http.HttpClientManager;

/**
 * 旧版接口的请求入口, 交由HttpClientManager执行
 */
public class AsyncHttpExecute {

	private static final AsyncHttpExecute INS = new AsyncHttpExecute();

	public static AsyncHttpExecute getIns() {
		return INS;
	}

	public void execute(String url, RequestParams params, TextHttpResponseHandler handler) {
		HttpClientManager.getInstance().request(url, params, handler);
	}

	public void execute(String url, RequestParams params, TextHttpResponseHandler handler, SyncHttpClient client) {
		HttpClientManager.getInstance().sendRequest(url, params, handler, client);
	}

	public void execute(Context context, String url, int requestType, String xml, TextHttpResponseHandler handler) {
		HttpClientManager.getInstance().sendXmlRequest(context, url, requestType, xml, handler);
	}

	public Object parser(String response, Class<?> cls) {
		return HttpClientManager.getInstance().fromJson(response, cls);
	}
}
