/*
 * Shows the comments of one message, passed in as the "Message" intent extra, in a pull-to-refresh
 * list. An AsyncTask asks MsgBusiness for page mCurPage with a page size of 100 and parses the
 * response's "Params" JSON array with Gson. In onPostExecute the result replaces the contents of
 * the list the adapter is bound to, and the new count is broadcast. Both pull-to-refresh and a
 * "msg_new_detail_refresh" broadcast reload the list. onDestroy cancels the task and unregisters
 * the receiver that onCreate registered.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelnezo.ivms8700.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.home.BaseActivity;
import com.pelnezo.ivms8700.msgcentre.MsgBusiness;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.msgcentre.bean.MsgComment;
import com.pelnezo.ivms8700.util.JsonUtil;
import com.pelnezo.ivms8700.util.Logger2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCommentListActivity extends BaseActivity {
	
	private final String TAG = MsgCommentListActivity.class.getSimpleName();
	private MsgBusiness mMsgBusiness;
	private List<MsgComment> mCommentList;
	private MsgCommentAdapter mAdapter;
	private PullToRefreshListView mListView;
	private GetMsgCommentListTask mGetMsgCommentListTask;
	private Message mMessage;
	private View mHint;
	/**
	 * Page number sent with each request; pull-to-refresh sets it back to 1.
	 */
	private int mCurPage = 1;
	private MsgRefreshReceiver mRefreshReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_comment_list_activity);
		initData();
		intiView();
		getMsgCommentListTask();
		// Registered after the first load has started; unregistered in onDestroy.
		if (mRefreshReceiver != null) {
			registerReceiver(mRefreshReceiver, new IntentFilter("com.pelnezo.ivms8700.msg_new_detail_refresh"));
		}
	}
	
	private void initData() {
		mAdapter = new MsgCommentAdapter(this);
		mCommentList = new ArrayList<MsgComment>();
		mMsgBusiness = MsgBusiness.getInstance();
		mRefreshReceiver = new MsgRefreshReceiver();
		// A missing extra falls back to an empty Message, so getID can still be read when the
		// request is built.
		mMessage = (Message) getIntent().getSerializableExtra("Message");
		if (mMessage == null) {
			mMessage = new Message();
		}
	}
	
	private void intiView() {
		mListView = (PullToRefreshListView) findViewById(R.id.list_view);
		mHint = findViewById(R.id.tv_hint);
		// The adapter shares this exact list instance, which onPostExecute clears and refills in
		// place so that notifyDataSetChanged shows the new items.
		mAdapter.setCommentList(mCommentList);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(mHint);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurPage = 1;
				getMsgCommentListTask();
			}
		});
	}
	
	private void getMsgCommentListTask() {
		// Starts a task only when none exists or the last one is no longer RUNNING; a refresh or
		// broadcast that arrives during a run is ignored.
		if (mGetMsgCommentListTask == null || AsyncTask.Status.RUNNING != mGetMsgCommentListTask.getStatus()) {
			mGetMsgCommentListTask = new GetMsgCommentListTask();
			mGetMsgCommentListTask.execute();
		}
	}
	
	private void cancelGetMsgCommentListTask() {
		if (mGetMsgCommentListTask != null) {
			// cancel(true) may interrupt the background thread; clearing the field lets the next
			// load create a fresh task.
			mGetMsgCommentListTask.cancel(true);
			mGetMsgCommentListTask = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelGetMsgCommentListTask();
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
		}
	}
	
	class GetMsgCommentListTask extends AsyncTask<Void, Void, List<MsgComment>> {

		/**
		 * Each task gets its own empty list, so a task returns an empty list unless onSuccess
		 * replaces it.
		 */
		private List<MsgComment> list = new ArrayList<MsgComment>();
		
		public GetMsgCommentListTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MsgComment> doInBackground(Void... params) {
			// The message ID is turned into a String by concatenation; 100 is the page size.
			mMsgBusiness.getMsgCommnetList(mMessage.getID() + "", mCurPage, 100, new NetCallBackJson(MsgCommentListActivity.this){

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					super.onSuccess(statusCode, headers, response);
					Logger2.i(TAG, "GetMsgCommentListTask: onSuccess" + response);
					try {
						JSONObject obj = new JSONObject(response);
						// "" is the fallback passed to JsonUtil.getString, and a blank value
						// leaves list untouched.
						String params = JsonUtil.getString(obj, "Params", "");
						if (!StringUtil.isBlank(params)) {
							// A TypeToken keeps the generic element type, which is erased at
							// runtime, so Gson can build MsgComment objects rather than plain
							// maps.
							Type type = new TypeToken<LinkedList<MsgComment>>() {
								}.getType();
							Gson gson = new Gson();
							list.clear();
							list = gson.fromJson(params, type);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Logger2.e(TAG, "GetMsgCommentListTask: onFail" + e.getMessage());
					}
				}
				
			});
			// Returns whatever list refers to at this point; onSuccess may have swapped it for the
			// parsed list.
			return list;
		}

		@Override
		protected void onPostExecute(List<MsgComment> result) {
			super.onPostExecute(result);
			// Stops the pull-to-refresh indicator whatever the result contains.
			mListView.onRefreshComplete();
			if (mCommentList == null) {
				mCommentList = new ArrayList<MsgComment>();
			} else {
				mCommentList.clear();
			}
			// The result replaces the shown comments instead of being appended to them.
			mCommentList.addAll(result);
			mAdapter.notifyDataSetChanged();
			// Reports the new comment count under "CommentsSum" on the "msg_new_comments_refresh"
			// action.
			Intent intent = new Intent("com.pelnezo.ivms8700.msg_new_comments_refresh");
			intent.putExtra("CommentsSum", mCommentList.size());
			sendBroadcast(intent);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	private class MsgRefreshReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Intents without an action are ignored; only the detail-refresh action triggers a
			// reload.
			if (action != null) {
				if (action.equals("com.pelnezo.ivms8700.msg_new_detail_refresh")) {
					getMsgCommentListTask();
				}
			}
		}
	}


}
