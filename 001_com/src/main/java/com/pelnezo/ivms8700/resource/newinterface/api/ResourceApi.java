/*
 * Sends resource requests to the platform: the root control center, the children of a node, and a
 * name search. Every request carries the session ID and asks for JSON. Each request runs on its
 * own SyncHttpClient, so the response handler has already run when send returns. That lets parse
 * collect the decoded body and the load methods return plain values to callers on background
 * threads. loadRoot yields null on failure; loadSubResources and loadSearch yield an empty list.
 */
package com.pelnezo.ivms8700.resource.newinterface.api;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.newinterface.bean.ControlUnitBody;
import com.pelnezo.ivms8700.resource.newinterface.bean.SearchResourceResponse;
import com.pelnezo.ivms8700.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 新接口资源请求（根节点、子资源、搜索）。请求是同步的，回调在调用线程执行，须在后台线程调用。
 * resType：资源类型，2 门禁。
 */
public class ResourceApi {
	private static final String TAG = ResourceApi.class.getSimpleName();
	private static ResourceApi instance;

	/**
	 * Created lazily; the synchronized getter stops two threads from creating separate instances.
	 */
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
		// The one-argument form always searches resource type 2.
		searchResource(keyword, 2, handler);
	}

	/** 按名称搜索某类资源（1 监控点） */
	public void searchResource(String keyword, int resType, TextHttpResponseHandler handler) {
		RequestParams params = newParams();
		params.put("keyWord", keyword);
		params.put("resType", resType);
		send(AppConfig.Urls.searchResourceUrl, params, handler);
	}

	/** 同步取根控制中心（节点类型 1），失败为 null */
	public SubResourceNodeBean loadRoot(final int resType) {
		// The anonymous Request only decides which endpoint to call; parse supplies the handler
		// and returns the decoded body.
		ControlUnitBody body = parse(ControlUnitBody.class, new Request() {
			@Override
			public void send(TextHttpResponseHandler h) {
				getRootControlUnit(resType, h);
			}
		});
		// Any status other than 200, or a missing body or Params, counts as failure.
		if (body == null || body.getStatus() != 200 || body.getParams() == null) {
			return null;
		}
		SubResourceNodeBean root = new SubResourceNodeBean();
		root.setId(body.getParams().getId());
		root.setName(body.getParams().getName());
		// The platform's root carries only an id and a name, so the node type is set to the
		// control-unit constant.
		root.setNodeType(Constants.Resource.TYPE_CTRL_UNIT);
		return root;
	}

	/** 同步取子资源，失败为空表 */
	public List<SubResourceNodeBean> loadSubResources(final SubResourceNodeBean parent, final int resType) {
		SubResourceBody body = parse(SubResourceBody.class, new Request() {
			@Override
			public void send(TextHttpResponseHandler h) {
				getSubResources(parent.getId(), parent.getNodeType(), resType, h);
			}
		});
		// Unlike loadRoot, the status code is not checked here; only null body, Params or list
		// produce the empty list.
		return body == null || body.getParams() == null || body.getParams().getNodeList() == null
				? new ArrayList<SubResourceNodeBean>() : body.getParams().getNodeList();
	}

	/** 同步搜索，失败为空表 */
	public List<SubResourceNodeBean> loadSearch(final String keyword, final int resType) {
		SearchResourceResponse body = parse(SearchResourceResponse.class, new Request() {
			@Override
			public void send(TextHttpResponseHandler h) {
				searchResource(keyword, resType, h);
			}
		});
		return body == null || body.getParams() == null || body.getParams().getList() == null
				? new ArrayList<SubResourceNodeBean>() : body.getParams().getList();
	}

	/** 发出一个请求，应答交给 handler */
	private interface Request {
		void send(TextHttpResponseHandler handler);
	}

	private <T> T parse(final Class<T> type, Request request) {
		// A list holds the result because a local captured by the anonymous handler cannot be
		// reassigned.
		final List<T> out = new ArrayList<T>();
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// Whatever parseJson returns is stored, so a null from parsing also ends as a null
				// result.
				out.add(HttpClientManager.getInstance().parseJson(response, type));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				// A failure adds nothing, so parse returns null.
				Logger2.debug(TAG, "request failed " + statusCode);
			}
		};
		request.send(handler);
		// Reading out right after send relies on the synchronous client having run the callback
		// already.
		return out.isEmpty() ? null : out.get(0);
	}

	private RequestParams newParams() {
		RequestParams params = new RequestParams();
		// Every request carries the session ID and asks for a JSON reply.
		params.put("sessionID", AppPreferences.getInstance().getSessionId());
		params.put("mimeType", "json");
		return params;
	}

	private void send(String urlFormat, RequestParams params, TextHttpResponseHandler handler) {
		// The URL constant is a format string, and the server URL is substituted into it.
		String url = String.format(urlFormat, AppConfig.Urls.getServerUrl());
		Logger2.debug(TAG, "url--->" + url);
		// A new SyncHttpClient per request keeps each call blocking on the calling thread.
		HttpClientManager.getInstance().sendRequest(url, params, handler, new SyncHttpClient());
	}
}
