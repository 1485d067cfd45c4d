/*
 * Singleton that sends the message-centre HTTP requests. Each request method reads the session id
 * from AppPreferences and returns without a request when it is blank. Otherwise it builds
 * RequestParams, formats the endpoint template with the common base URL, logs the URL, and passes
 * the request to AsyncHttpExecute with a new SyncHttpClient. Results reach the caller only through
 * the TextHttpResponseHandler it supplies. The request methods are synchronized on the single
 * instance, so only one of them is entered at a time, and two helpers derive values from a list of
 * loaded messages.
 */
package com.pelnezo.ivms8700.msgcentre;

import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.constant.Constants.URL;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.util.Logger2;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

public class MsgBusiness {
	
	/**
	 * @Description:每次请求的消息条数
	 */
	private static int NUMBER = Constants.PAGENUM;
	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static MsgBusiness mInstance;

	/**
	 * 全部类型(用于日志的获取)
	 */
	public static int ALL_TYPE = 0;

	public static int CHAIN_APPLER_TYPE = 1179905 ;
	public static int CHAIN_VISIT_TYPE = 1179906 ;
	
	// 对于状态的两种定义
	public static final int STATE_0 = 0;
	public static final int STATE_1 = 1;
	
	// 动态二维码的三种登录状态:
	public static final int VERIFY_STATE_OUT_OF_TIME = 0 ;
	public static final int VERIFY_STATE_VERIFIED = 1 ;
	public static final int VERIFY_STATE_VERIFIED_BY_OTHER = 2 ;
	
	/**
	 * TAG
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * 私有构造函数
	 */
	private MsgBusiness() {

	}

	/**
	 * 返回单例对象
	 * @return
	 */
	public synchronized static MsgBusiness getInstance() {
		// The method is static synchronized, so concurrent first calls still create only one
		// instance.
		if (null == mInstance) {
			mInstance = new MsgBusiness();
		}
		return mInstance;
	}

	/**
	 * 获取未读消息数
	 * @param callBack
	 */
	public synchronized void getUnreadMsgCount(TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		// With a blank session the callback is never invoked, so callers get no success or failure
		// notice.
		if (StringUtil.isBlank(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionId);
		// The endpoint template takes the common base URL as its first format argument; the same
		// pattern is used in every request method.
		String url = String.format(URL.getUnreadMsgCount, URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}

	/**
	 * 获取消息列表
	 * 
	 * @param type
	 * @param callBack
	 */
	public synchronized void getMsgList(int type, TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		if (StringUtil.isBlank(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionId);
		params.put("type", type);
		// The page size for each request comes from Constants.PAGENUM.
		params.put("number", NUMBER);
		String url = String.format(URL.getMsgList, URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}

	/**
	 * @Title: getMsgHistoryList
	 * @Description:在上滑刷新时使用,获取指定消息之前的历史消息
	 * @param id
	 *            当前最后一条消息的id
	 * @param callBack
	 */
	public synchronized void getMsgHistoryList(int type, String id,
			TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		if (StringUtil.isBlank(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionId);
		params.put("type", type);
		params.put("number", NUMBER);
		// The history request adds the id of the current last message to the same type and page
		// size that getMsgList sends.
		params.put("msgID", id);
		String url = String.format(URL.getMsgHistoryList, URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}

	/**
	 * @Title: getMsgDetailList
	 * @Description:获取消息详情列表
	 * @param msgID
	 *            消息id
	 * @param callBack
	 */
	public synchronized void getMsgDetailList(String msgID,
			TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		if (StringUtil.isBlank(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionId);
		params.put("msgID", msgID);
		String url = String.format(URL.getMsgDetailList, URL.getCommon_url());
		Logger2.i(TAG, "getMsgDetailList:url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}

	/**
	 * @Title: checkMsg
	 * @Description: 消息阅读标记接口 设置用户改消息已读
	 * @param msgID
	 * @param callBack
	 */
	public synchronized void checkMsg(int msgID, int type, TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		if (StringUtil.isBlank(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionId);
		// A negative id sends the type instead of an id. For example, checkMsg(-1, 2, cb) sends
		// sessionID and type=2, while checkMsg(15, 2, cb) sends sessionID and msgID=15 with no
		// type.
		if (msgID < 0) {
			params.put("type", type);// 如果小于0则，应该是全部已读的th
		} else {
			params.put("msgID", msgID);

		}

		String url = String.format(URL.checkMsg, URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());

	}

	/**
	 * @Title: eventVerify
	 * @Description: 事件验证
	 * @param messageID
	 * @param eventDescription
	 * @param callBack
	 * void
	 */
	public synchronized void eventVerify(String messageID, String eventDescription,
			TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		if (StringUtil.isBlank(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionId);
		params.put("messageID", messageID);
		params.put("eventDescription", eventDescription);

		String url = String.format(URL.eventVerify, URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}
	/**
	 * @Title: getMsgLogList
	 * @Description: 获取消息日志列表
	 * @param type
	 * @param curPage
	 * @param pageNumber
	 * @param callBack
	 */
	public synchronized void getMsgLogList(int type, int curPage, int pageNumber, TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		if (StringUtil.isBlank(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionId);
		params.put("type",type);
		params.put("curPage",curPage);
		params.put("numPerPage",pageNumber);
		// This request asks for XML; getMsgNewDetail, addComment, markMsg and getMsgCommnetList
		// ask for JSON.
		params.put("mimeType","xml");
		String url = String.format(URL.getMsgLogList, URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}
	
	public synchronized void getMsgNewDetail(String msgID, TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		// From here on, a blank message id also ends the call without a request.
		if(StringUtil.isBlank(msgID) || StringUtil.isBlank(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams(); 
		params.put("sessionID", sessionId);
		params.put("msgID", msgID);
		params.put("mimeType", "json");
		String url = String.format(URL.getMsgNewDetail, URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}
	
	/**
	 * Sends the same parameters as markMsg; only the endpoint differs.
	 */
	public synchronized void addComment(String msgID, int state, String content,
			TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		if(StringUtil.isBlank(msgID) || StringUtil.isBlank(sessionId)) {
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionId);
		params.put("msgID", msgID);
		params.put("state",state);
		params.put("content", content);
		params.put("mimeType", "json");
		String url = String.format(URL.addComment, URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}
	
	
	public synchronized void markMsg(String msgID, int state, String content,
			TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		if(StringUtil.isBlank(msgID) || StringUtil.isBlank(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionId);
		params.put("msgID", msgID);
		params.put("state", state);
		params.put("content",content);
		params.put("mimeType", "json");
		String url = String.format(URL.markMsg, URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}
	
	/**
	 * Paging works as in getMsgLogList, with curPage and numPerPage, but the list is scoped to a
	 * single message id.
	 */
	public synchronized void getMsgCommnetList(String msgID, int curPage, int pageNumber,
			TextHttpResponseHandler callBack) {
		String sessionId = AppPreferences.getInstance().getSessionId();
		if(StringUtil.isBlank(msgID) || StringUtil.isBlank(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionId);
		params.put("msgID", msgID);
		params.put("curPage",curPage);
		params.put("numPerPage",pageNumber);
		params.put("mimeType","json");
		String url = String.format(URL.getMsgCommentList, URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}
	
	/**
	 * Starts from the current time and keeps the smallest createTime, so a time later than now is
	 * never returned. For example, with now=1000 and times [1200, 900, 950] the result is 900, and
	 * [1200] alone gives 1000. A null or empty list gives now.
	 */
	public long getEarliestTime(List<Message> datas) {
		long maxValue = System.currentTimeMillis();
		
		if(datas == null || datas.size() <= 0) {
			return maxValue;
		}

		for(int i = 0; i < datas.size(); i++) {
			if(datas.get(i).getCreateTime() < maxValue) {
				maxValue = datas.get(i).getCreateTime();
			}
		}
		return maxValue;
	}
	
	/**
	 * Returns the ID of the last element in list order, with no comparison of values. A null or
	 * empty list gives "1".
	 */
	public String getMinId (List<Message> datas) {
		if(datas == null || datas.size() <= 0) {
			return "1";
		}
		
		return datas.get(datas.size() - 1).getID();
	}
}
