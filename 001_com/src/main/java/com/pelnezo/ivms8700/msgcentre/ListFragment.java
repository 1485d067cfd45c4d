/*
 * Shows one type of message in a pull-to-refresh list and loads it through MsgBusiness. A
 * pull-down, or the fragment becoming visible, calls getMsgListTask(0), which replaces the list. A
 * pull-up calls getMsgListTask(1), which appends older items. Each load runs a GetMsgListTask
 * whose background step issues a request whose callback fills the shared mTempData buffer.
 * onPostExecute then merges that buffer into mData, sorts it newest first, rebinds the adapter and
 * copies the result into mSearchData.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.msgcentre.bean.MsgListBody;
import com.pelnezo.ivms8700.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

/**
 * 消息列表
 */
@SuppressLint("ValidFragment")
public class ListFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private View mView;
    private Activity mActivity;
    private View mHint;
	private MsgBusiness mMsgBusiness;
    private PullToRefreshListView mListView;
    private MsgListAdapter mAdapter;
    /**
     * The list the adapter displays; initData hands this same reference to the adapter.
     */
    private List<Message> mData = new ArrayList<Message>();
    /**
     * A copy of mData taken after every completed load, handed out through getSearchData.
     */
    private List<Message> mSearchData = new ArrayList<Message>();
    /**
     * Buffer written by the network callbacks and read by onPostExecute; every request path shares
     * it.
     */
    private List<Message> mTempData = new ArrayList<Message>();
    private int mType;
    private GetMsgListTask mGetMsgListTask;
    /**
     * Page number for getMsgLogList, starting at 1; a refresh resets it to 1 and each pull-up adds
     * one, so two pull-ups after a refresh request page 3.
     */
    private int mCurPage = 1;
    private MessageListFragment mMainListFragment;
    
    /**
     * Used when the framework recreates the fragment; mType then stays 0 and mMainListFragment
     * stays null.
     */
    public ListFragment() {
    	
    }
    
    /**
     * type picks the message category for every request, and the value 5 is routed to the
     * new/history calls in doInBackground.
     */
    public ListFragment(MessageListFragment mainListFragment, int type) {
		this.mMainListFragment = mainListFragment;
		this.mType = type;
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mMsgBusiness = MsgBusiness.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pelnezo_msg_list, container, false);
        mHint = mView.findViewById(R.id.hint);
        mListView = (PullToRefreshListView) mView.findViewById(R.id.list_view);
        // The hint view replaces the list while the adapter has no rows.
        mListView.setEmptyView(mHint);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMsgListTask(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMsgListTask(1);
			}
        	
        });
        
        // The adapter must exist before the first load, because onPostExecute writes into it.
        initData();
        // Covers a fragment that is already visible when its view is built; setUserVisibleHint
        // covers one that becomes visible later.
        if (getUserVisibleHint()) {
        	getMsgListTask(0);
        }
        return mView;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// Ends a running pull animation so it is not left spinning while the fragment is paused.
    	if (mListView != null && mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// mListView is null until onCreateView runs, so a hint that arrives earlier leaves the
    	// first load to onCreateView.
    	if (isVisibleToUser && mListView != null) {
        	getMsgListTask(0);
		}
    }

    private void initData() {
        mAdapter = new MsgListAdapter(mActivity);
        mAdapter.setData(mData);
        mListView.setAdapter(mAdapter);
    }
    
    public int getType() {
		return mType;
	}
    
    /**
     * Returns the live list, which is rebuilt after each load.
     */
    public List<Message> getSearchData() {
		return mSearchData;
	}
    
    public PullToRefreshListView getListView() {
		return mListView;
	}
    
    /**
     * Replaces only the reference; the adapter keeps showing its old list until the next
     * onPostExecute calls setData again.
     */
    public void setData(List<Message> data) {
    	this.mData = data;
    }
    
    public List<Message> getData() {
		return mData;
	}
    
    public MsgListAdapter getAdapter() {
		return mAdapter;
	}

    private void showLoadingProgress() {
        ProgressDialogUtil.show(mActivity, R.string.loading);
    }

    private void cancelProgress() {
    	ProgressDialogUtil.dismiss();
    }

    public void getMsgListTask(int newMsg) {
    	// An AsyncTask can run only once, so each load gets a new instance; a call made while a
    	// task is running is dropped, for example a pull-up during a refresh.
    	if (mGetMsgListTask == null || mGetMsgListTask.getStatus() != AsyncTask.Status.RUNNING) {
    		mGetMsgListTask = new GetMsgListTask();
    		mGetMsgListTask.setNewMsg(newMsg);
    		mGetMsgListTask.execute();
		}
    }
    
    private void getMsgLogList() {
    	
    	mMsgBusiness.getMsgLogList(mType, mCurPage,
    			Constants.PAGENUM,
    			new NetCallBack(mActivity) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						Logger2.i(TAG, "onSuccess response--->" + response);
						// A null parse result leaves mTempData as it was.
						MsgListBody msgListBody = (MsgListBody) AsyncHttpExecute.getIns().parser(response, MsgListBody.class);
						if (msgListBody != null) {
							mTempData.clear();
							// Only status 200 with a non-empty message list fills the buffer, and
							// only then is the unread broadcast sent with is_show_dots set to
							// false.
							if (msgListBody.getStatus() == 200 && 
									msgListBody.getParams() != null && msgListBody.getParams().getMessage().size() > 0) {
								mTempData.addAll(msgListBody.getParams().getMessage());
								Intent it = new Intent("com.pelnezo.ivms8700.msg_unred_refresh");
								it.putExtra("is_show_dots", false);
								mActivity.sendBroadcast(it);
							}
						} 
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable paramThrowable) {
						super.onFailure(statusCode, headers, response,
								paramThrowable);
						mTempData.clear();
					}


    	});
    	
    }
    
    
    private void getMsgNewList() {
    	mMsgBusiness.getMsgList(mType,  new NetCallBack(mActivity) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				super.onSuccess(statusCode, headers, response);
				Logger2.i(TAG, "onSuccess response--->" + response);
				MsgListBody msgListBody = (MsgListBody) AsyncHttpExecute.getIns().parser(response, MsgListBody.class);
				if (msgListBody != null) {
					mTempData.clear();
					if (msgListBody.getStatus() == 200 && 
							msgListBody.getParams() != null && msgListBody.getParams().getMessage().size() > 0) {
						mTempData.addAll(msgListBody.getParams().getMessage());
						Intent it = new Intent("com.pelnezo.ivms8700.msg_unred_refresh");
						it.putExtra("is_show_dots", false);
						mActivity.sendBroadcast(it);
					}
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable paramThrowable) {
				// Emptying the buffer means onPostExecute adds nothing after a failed request.
				mTempData.clear();
			}


	});
    }
    
    private void getMsgHistoryList(String id) {
    	mMsgBusiness.getMsgHistoryList(mType, id, new NetCallBack(mActivity) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String response) {
				super.onSuccess(statusCode, headers, response);
				Logger2.i(TAG, "onSuccess response--->" + response);
				MsgListBody msgListBody = (MsgListBody) AsyncHttpExecute.getIns().parser(response, MsgListBody.class);
				if (msgListBody != null) {
					mTempData.clear();
					if (msgListBody.getStatus() == 200 && 
							msgListBody.getParams() != null && msgListBody.getParams().getMessage().size() > 0) {
						// Unlike the new and log lists, the history path sends no unread
						// broadcast.
						mTempData.addAll(msgListBody.getParams().getMessage());
					}
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String response, Throwable paramThrowable) {
				mTempData.clear();
			}
		});
    }
    
    class GetMsgListTask extends AsyncTask<Void, Void, List<Message>> {
    	
    	/**
    	 * 0 means refresh and replace, 1 means load older items and append.
    	 */
    	private int newMsg; 
    	
    	public void setNewMsg(int newMsg) {
			this.newMsg = newMsg;
		}
		@Override
        protected void onPreExecute() {
			showLoadingProgress();
			// mMainListFragment is null when the fragment was built with the no-arg constructor.
			if (mMainListFragment != null) {
				mMainListFragment.setSearchKey();
			}
			super.onPreExecute();
        }
        @Override
        protected List<Message> doInBackground(Void... params) {
        	
        	// Constants.VERSION is parsed as a number; at 2.3 or above the paged or id-based calls
        	// are used, and the page counter is updated first.
        	if (Double.valueOf(Constants.VERSION) >= 2.3) {
        		if (newMsg == 1) {
            		mCurPage = mCurPage + 1;
        		} else {
            		mCurPage = 1;
				}
        		// Type 5 pages by id: a pull-up asks for history before the id that getMinId
        		// derives from mData, and a refresh fetches the newest list.
        		if (5 == getType()) {
        			if (newMsg == 1) {
        				getMsgHistoryList(mMsgBusiness.getMinId(mData));
					} else {
						getMsgNewList();
					}
				} else {
					getMsgLogList();
				}
        		// onPostExecute reads mTempData directly rather than this returned value.
        		return mTempData;
        	} else {
        		if (newMsg == 0) {
        			getMsgNewList();
        		} else {
        			// With nothing loaded there is no id to page from, so a pull-up falls back to
        			// the newest list.
        			if (mData != null && mData.size() > 0) {
        				getMsgHistoryList(mMsgBusiness.getMinId(mData));
            		} else {
            			getMsgNewList();
    				}
				}
        		return mTempData;
			}
        }

        @Override
        protected void onPostExecute(List<Message> result) {
            super.onPostExecute(result);
            mListView.onRefreshComplete();
            if (mGetMsgListTask != null) {
        		// The task has already finished, so cancel does not stop any work; clearing the
        		// field lets getMsgListTask start a fresh instance.
        		mGetMsgListTask.cancel(true);
        		mGetMsgListTask = null;
            }
            // A refresh replaces the contents, while a pull-up appends the buffer to what is
            // already shown.
            if (newMsg == 0) {
        		mData.clear();
			}
            mData.addAll(mTempData);
            Collections.sort(mData, new Comparator<Message>() {

				@Override
				public int compare(Message lhs, Message rhs) {
					//按创建时间降序排列
	                long aDate = lhs.getCreateTime();
	                long bDate = rhs.getCreateTime();
	                // Sorts in descending order: with lhs at 100 and rhs at 200 this returns 1, so
	                // the item created at 200 comes first.
	                return bDate > aDate ? 1 : (bDate == aDate ? 0 : -1);
				}
			});
            mAdapter.clearData();
            mAdapter.setData(mData);
            mAdapter.notifyDataSetChanged();
            mSearchData.clear();
            mSearchData.addAll(mData);
            cancelProgress();
        }
        
        @Override
        protected void onCancelled() {
        	super.onCancelled();
        	// Clears the field so later requests are not blocked, and dismisses the dialog shown
        	// in onPreExecute.
        	if (mGetMsgListTask != null) {
        		mGetMsgListTask.cancel(true);
        		mGetMsgListTask = null;
        		cancelProgress();
            }
        }
    }

}
