/*
 * Sends a set of session-bound requests to the server, each to its own endpoint from
 * AppConfig.Urls. Each request method is synchronized on the one shared instance and reads the
 * session id from AppPreferences. When that id is blank, the method returns without sending
 * anything or calling the handler. Otherwise it fills RequestParams, formats the endpoint URL with
 * the server URL, logs the full URL with its parameters and passes both to HttpClientManager with
 * a new SyncHttpClient. Results reach the caller only through the TextHttpResponseHandler it
 * supplied.
 */
package com.pelnezo.ivms8700.messages;

import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.api.AppConfig.Urls;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

public class MessageManager {

	private final String tag = getClass().getSimpleName();

	/**
	 * Shared page size, sent as number by getMessageList and getMsgDetailByType; getResourceList
	 * and getMessagePage take their page size from the caller instead.
	 */
	private static int pageSize = Constants.PAGENUM;

	private static MessageManager instance = null;
	private MessageManager(){}
	/**
	 * Creates the single instance lazily; the synchronization keeps two first callers from each
	 * making one.
	 */
	public synchronized static MessageManager getInstance(){
		if(instance == null){
			instance = new MessageManager();
		}
		return instance;
	}
	public synchronized void getMessageList( int nLastMsgID,String scrollId,TextHttpResponseHandler mTextHttpResponseHandler) {
		String mSessionId = AppPreferences.getInstance().getSessionId() ;
		if (!StringUtil.isBlank(mSessionId)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", mSessionId);
			// The nLastMsgID argument is sent under the type key.
			params.put("type", nLastMsgID);
			params.put("number", pageSize);
			// The keyword parameter is added only when the configured client version parses to 2.6
			// or more. For example, "2.5" omits it, while "2.6" or "3.0" includes it, and a
			// version string that is not a number throws NumberFormatException here.
			if(Double.valueOf(AppConfig.clientVersion) >= 2.6){
				params.put("keyword", scrollId);
			}
			String url = String.format(Urls.msgListUrl, Urls.getServerUrl());
			Logger2.log( tag, "url--->" + url + "?" + params.toString());
			// A fresh SyncHttpClient is created for every request rather than shared between
			// calls.
			HttpClientManager.getInstance().request(url, params, mTextHttpResponseHandler, new SyncHttpClient());
		}
	}
	public synchronized void getMsgDetailByType(int type,String msgID,TextHttpResponseHandler mTextHttpResponseHandler){
		String mSessionId = AppPreferences.getInstance().getSessionId() ;
		if (!StringUtil.isBlank(mSessionId)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", mSessionId);
			params.put("type", type);
			params.put("number", pageSize);
			params.put("msgID", msgID);
			String url = String.format(Urls.msgHistoryListUrl, Urls.getServerUrl());
			Logger2.log( tag, "url--->" + url + "?" + params.toString());
			HttpClientManager.getInstance().request(url, params, mTextHttpResponseHandler, new SyncHttpClient());
		}
	}

	public synchronized void getMsgDetailList(String eventID,TextHttpResponseHandler mTextHttpResponseHandler){
		String mSessionId = AppPreferences.getInstance().getSessionId() ;
		if (!StringUtil.isBlank(mSessionId)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", mSessionId);
			// The eventID argument is sent under the msgID key.
			params.put("msgID", eventID);
			String url = String.format(Urls.msgDetailUrl, Urls.getServerUrl());
			Logger2.log( tag, "getMsgDetailList:url--->" + url + "?" + params.toString());
			HttpClientManager.getInstance().request(url, params, mTextHttpResponseHandler, new SyncHttpClient());
		}
	}
	/**
	 * 事件验证
	 */
	public synchronized void reportEvent(String eventID,String desc,TextHttpResponseHandler mTextHttpResponseHandler){
		String mSessionId = AppPreferences.getInstance().getSessionId() ;
		if (!StringUtil.isBlank(mSessionId)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", mSessionId);
			// Here the id goes under messageID, unlike the msgID key used by the other calls.
			params.put("messageID", eventID);
			params.put("eventDescription", desc);
			String url = String.format(Urls.eventVerifyUrl, Urls.getServerUrl());
			Logger2.log( tag, "url--->" + url + "?" + params.toString());
			HttpClientManager.getInstance().request(url, params, mTextHttpResponseHandler, new SyncHttpClient());
		}
	}


	/**
	 * 获取资源列表
	 * @param uuid 资源列表
	 */
	public synchronized void getResourceList(int type, int curPage, String keyWord, int numPerPage, String uuid,TextHttpResponseHandler mTextHttpResponseHandler){
		String mSessionId = AppPreferences.getInstance().getSessionId() ;
		if (!StringUtil.isBlank(mSessionId)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", mSessionId);
			params.put("type", type);
			params.put("curPage", curPage);
			params.put("numPerPage", numPerPage);
			// Same version gate as in getMessageList, except that a null keyWord is also left out.
			if(Double.valueOf(AppConfig.clientVersion) >= 2.6){
				if(keyWord != null){
					params.put("keyWord", keyWord);
				}
			}
			params.put("resourceUuids", uuid);
			// This call asks for xml, while the other calls that set a mime type ask for json.
			params.put("mimeType", "xml");
			String url = String.format(Urls.logListUrl, Urls.getServerUrl());
			Logger2.log( tag, "url--->" + url + "?" + params.toString());
			HttpClientManager.getInstance().request(url, params, mTextHttpResponseHandler, new SyncHttpClient());
		}
	}
	public synchronized void getMessageInfo(String msgID,TextHttpResponseHandler mTextHttpResponseHandler) {
		String mSessionId = AppPreferences.getInstance().getSessionId() ;
		// This method and the two below also skip the request when the message id is blank.
		if (!StringUtil.isBlank(msgID) && !StringUtil.isBlank(mSessionId)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", mSessionId);
			params.put("msgID", msgID);
			params.put("mimeType","json");
			String url = String.format(Urls.eventInfoUrl, Urls.getServerUrl());
			Logger2.log( tag, "url--->" + url + "?" + params.toString());
			HttpClientManager.getInstance().request(url, params, mTextHttpResponseHandler, new SyncHttpClient());
		}
	}
	public synchronized void updateMessageState(String mActionId, int nState,String mRemarks,TextHttpResponseHandler mTextHttpResponseHandler) {
		String mSessionId = AppPreferences.getInstance().getSessionId() ;
		if (!StringUtil.isBlank(mActionId) && !StringUtil.isBlank(mSessionId)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", mSessionId);
			params.put("msgID", mActionId);
			params.put("state", nState);
			// The remarks text is sent under the content key.
			params.put("content", mRemarks);
			params.put("mimeType","json");
			String url = String.format(Urls.markStateUrl, Urls.getServerUrl());
			Logger2.log( tag, "url--->" + url + "?" + params.toString());
			HttpClientManager.getInstance().request(url, params, mTextHttpResponseHandler, new SyncHttpClient());
		}
	}
	public synchronized void getMessagePage(String mActionId,  int nPage,int nNumber,TextHttpResponseHandler mTextHttpResponseHandler) {
		String mSessionId = AppPreferences.getInstance().getSessionId() ;
		if (!StringUtil.isBlank(mActionId) && !StringUtil.isBlank(mSessionId)) {
			RequestParams params = new RequestParams();
			params.put("sessionID", mSessionId);
			params.put("msgID", mActionId);
			params.put("curPage", nPage);
			params.put("numPerPage", nNumber);
			params.put("mimeType", "json");
			String url = String.format(Urls.handleOpinionListUrl, Urls.getServerUrl());
			Logger2.log( tag, "url--->" + url + "?" + params.toString());
			HttpClientManager.getInstance().request(url, params, mTextHttpResponseHandler, new SyncHttpClient());
		}
	}
	/**
	 * Returns the ID of the list's last element by position, whatever the order of the IDs; for
	 * messages with IDs 5, 9 and 12 in that order it gives "12". A null or empty list gives the
	 * string "1".
	 */
	public String getLastMessageId(List<Message> messages){
		if(messages != null && messages.size() > 0){
			return messages.get(messages.size() -1).getID();
		}
		return "1";
	}
}
