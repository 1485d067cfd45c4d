/*
 * Shows the comments of one message in a pull-to-refresh list. handleIntent reads the "Message"
 * extra and starts a CommentListTask, which asks MessageManager.getMessagePage for the comments
 * and parses the reply's "Params" text with Gson. onPostExecute copies the result into the list
 * handed to the adapter in initViews and broadcasts the comment count under the "CommentsSum"
 * extra. A pull gesture or the "msg_new_detail_refresh" broadcast starts another load, and
 * startLoading runs at most one task at a time.
 */
package com.pelnezo.ivms8700.messages.msgnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.http.ActivityResponseHandler;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.bean.MsgComment;
import com.pelnezo.ivms8700.messages.MessageManager;
import com.pelnezo.ivms8700.util.JsonUtil;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 消息评论界面.
 * </p>
 */
public class MsgCommentListActivity extends BaseActivity {
    private final String                TAG = MsgCommentListActivity.class.getSimpleName();

    private PullToRefreshListView       listView;
    private MsgCommentAdapter           adapter;

    /**
     * Created in onCreate before initViews, so the adapter is given this same list; onPostExecute
     * refills it in place and only replaces it if it is null.
     */
    private List<MsgComment>            comments;

    private Message                     message;

    private MessageManager              msgService;

    private CommentListTask             loadTask;

    /**
     * Sent to getMessagePage as the page index, with a page size of 100; a pull-to-refresh sets it
     * back to 1.
     */
    private int                         page = 1;//页数

    private View                        emptyView;

    // 评论成功后刷新评论数量
    private RefreshReceiver             receiver;

    /**
     * The adapter and list must exist before initViews binds them to the view; handleIntent then
     * starts the first load, and the receiver is registered last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_comment_list_activity);
        adapter = new MsgCommentAdapter(this);
        comments = new ArrayList<>();
        msgService = MessageManager.getInstance();
        receiver = new RefreshReceiver();
        initViews();
        handleIntent(getIntent());
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            // 首页详情界面的刷新广播
            filter.addAction("com.pelnezo.ivms8700.msg_new_detail_refresh");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        emptyView = findViewById(R.id.tv_hint);
        adapter.setComments(comments);
        listView.setAdapter(adapter);

        // 设置“无数据”文本
        listView.setEmptyView(emptyView);

        /** set the listener for refresh */
        listView.setOnRefreshListener(new Pulplistener());
    }

    /**
     * A missing "Message" extra falls back to an empty Message, so the load still runs instead of
     * failing on a null message; a null intent starts nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            message = (Message) intent.getSerializableExtra("Message");
            if (message == null) {
                message = new Message();
            }
            startLoading();
        }
    }

    /**
     * A new task is created whenever the last one is not RUNNING, because an AsyncTask can execute
     * only once; a request made while a load is running is dropped rather than queued.
     */
    private void startLoading() {
        if (loadTask == null
                || AsyncTask.Status.RUNNING != loadTask.getStatus()) {
            loadTask = new CommentListTask();
            loadTask.execute();
        }
    }

    private void cancelLoading() {
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a load that
        // finishes after destruction does not touch the list view or send the count broadcast.
        cancelLoading();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    // 获取消息评论
    class CommentListTask extends AsyncTask<Void, Integer, List<MsgComment>> {
        /**
         * Per-task result list that hides the activity's field of the same name; doInBackground
         * returns it, and onPostExecute copies it into the activity's list.
         */
        private List<MsgComment> comments = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<MsgComment> doInBackground(Void... params) {
            // The returned list is whatever the handler has stored in the task's field by the time
            // getMessagePage returns; if the handler has not run by then, an empty list is
            // returned.
            msgService.getMessagePage("" +
                            message.getID(), page, 100, new ActivityResponseHandler(MsgCommentListActivity.this) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);

                            Logger2.debug(TAG, "GetMsgCommentListTask: onSuccess" + responseString);
                            try {
                                JSONObject json = new JSONObject(responseString);
                                // 评论列表
                                String msgListText = JsonUtil.getString(json, "Params", "");
                                if (!StringUtil.isBlank(msgListText)) {
                                    Type type = new TypeToken<LinkedList<MsgComment>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    comments.clear();
                                    // Gson builds a new LinkedList, which replaces the field; the
                                    // clear on the line above only empties the old list.
                                    comments = gson.fromJson(msgListText, type);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger2.error(TAG, "GetMsgCommentListTask: onFail" + e.getMessage());
                            }
                        }
                    });

            return comments;
        }

        @Override
        protected void onPostExecute(List<MsgComment> comments) {
            super.onPostExecute(comments);
            // Ends the pull-to-refresh indicator whether or not any comments came back.
            listView.onRefreshComplete();
            if (MsgCommentListActivity.this.comments == null) {
                MsgCommentListActivity.this.comments = new ArrayList<>();
            } else {
                MsgCommentListActivity.this.comments.clear();
            }
            MsgCommentListActivity.this.comments.addAll(comments);
            adapter.notifyDataSetChanged();
            // Sends the new count, for example 3 comments give CommentsSum 3, which
            // MsgDetailHomeActivity shows on its comments tab.
            Intent intent = new Intent("com.pelnezo.ivms8700.msg_new_comments_refresh");
            intent.putExtra("CommentsSum", MsgCommentListActivity.this.comments.size());
            sendBroadcast(intent);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /** Listener class for pull to refresh */
    class Pulplistener implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull always reloads from the first page before starting the task.
            page = 1;
            startLoading();
        }
    }

    //消息详情界面的刷新广播
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Only the detail-refresh action triggers a reload; that broadcast is sent after a
                // mark change or a comment is submitted, so a new comment appears in the list.
                if (true == action.equals("com.pelnezo.ivms8700.msg_new_detail_refresh")) {
                    startLoading();
                }
            }
        }
    }
}
