/*
 * Loads pages of messages for a MessageView. refresh and loadMore each start a MessageLoadTask
 * whose mode, 0 or 1, later decides whether the view's list is replaced or appended. In the
 * background the task chooses a request by AppConfig.clientVersion: the paged resource list from
 * 2.3 on, or the older list and last-id requests below it. Response handlers parse JSON into
 * MsgListBody, and fillMessages rewrites the shared messages list. Empty and error states are
 * posted to the view through runOnUiThread, and onPostExecute hands the shared list to the view.
 */
package com.pelnezo.ivms8700.messages;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.bean.MsgListBody;
import com.pelnezo.ivms8700.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MessageListPresenter implements MessageContract.MessagePresenter {

    private MessageContract.MessageView view;
    private BaseActivity activity;
    private final String tag = getClass().getSimpleName();
    /**
     * One list shared by every task and response handler. fillMessages clears and refills it, and
     * the legacy load-more reads its last id from it.
     */
    private List<Message> messages = new ArrayList<>();

    public MessageListPresenter(@NonNull MessageContract.MessageView view, BaseActivity activity) {
        // get() returns the activity straight away, so the field holds an ordinary strong
        // reference.
        this.activity = (BaseActivity) new WeakReference<>(activity).get();
        this.view = view;
        // Registering with the view here means that creating the presenter is enough to connect
        // the two.
        view.setPresenter(this);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void refresh(int pageIndex, int pageSize, int msgType, String filterCode, String sysCode) {
        // Mode 0 marks a refresh; the page index passes through unchanged.
        new MessageLoadTask(pageIndex, pageSize, msgType, filterCode, 0, sysCode).execute();
    }

    @Override
    public void loadMore(int pageIndex, int pageSize, int msgType, String filterCode, String sysCode) {
        new MessageLoadTask(pageIndex, pageSize, msgType, filterCode, 1, sysCode).execute();
    }

    /**
     * 请求指定类型的消息
     */
    private void requestMessages(int msgType, int pageIndex, String filterCode, int pageSize, String sysCode) {
        // The arguments are passed in a different order from this method's own parameter list.
        MessageManager.getInstance().getResourceList(
                msgType,
                pageIndex,
                filterCode,
                pageSize,
                sysCode,
                new JsonResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger2.debug(tag, "onSuccess response--->" + response);
                        // The fromJson result is cast to MsgListBody; fillMessages treats a null
                        // result as an error.
                        MsgListBody body = (MsgListBody) HttpClientManager.getInstance()
                                .fromJson(response, MsgListBody.class);
                        fillMessages(body);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        super.onFailure(statusCode, headers, response, throwable);
                        onLoadFailed();
                    }
                });

    }


    /**
     * 请求指定类型的消息，针对旧版本（小于2.3）
     */
    private void requestMessagesLegacy(int msgType, String filterCode) {
        // The legacy refresh sends only the type and filter, with no paging or sysCode.
        MessageManager.getInstance().getMessageList(
                msgType,
                filterCode,
                new JsonResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger2.debug(tag, "onSuccess response--->" + response);
                        MsgListBody body = (MsgListBody) HttpClientManager.getInstance()
                                .fromJson(response, MsgListBody.class);
                        fillMessages(body);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        super.onFailure(statusCode, headers, response, throwable);
                        onLoadFailed();
                    }
                });
    }

    /**
     * 加载更多
     *
     * @param msgType 消息类型
     * @param lastId  最后一个ID
     */
    private void requestMoreMessagesLegacy(int msgType, String lastId) {
        // Legacy paging is based on the id of the last message already held, not on a page index.
        MessageManager.getInstance().getMsgDetailByType(
                msgType,
                lastId,
                new JsonResponseHandler(activity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger2.debug(tag, "onSuccess response--->" + response);
                        MsgListBody body = (MsgListBody) HttpClientManager.getInstance()
                                .fromJson(response, MsgListBody.class);
                        fillMessages(body);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        super.onFailure(statusCode, headers, response, throwable);
                        onLoadFailed();
                    }
                });
    }

    private void onLoadFailed() {
        // Posted to the UI thread because showError changes views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showError();
            }
        });
    }

    /**
     * The list is cleared before the status check, so an empty or failed response leaves it empty.
     * Only status 200 with a non-empty message list fills the list. Status 200 without params or
     * messages reports empty. Anything else, including JSON that parses to null, reports an error.
     */
    private void fillMessages(MsgListBody body) {
        // Locks the shared list, so clearing and refilling cannot interleave with other code that
        // synchronizes on it, such as onPostExecute.
        synchronized (messages) {
            messages.clear();
            if (body != null && body.getStatus() == 200) {
                if (body.getParams() != null && body.getParams().getMessage().size() > 0) {
                    messages.addAll(body.getParams().getMessage());
                } else {
                    onLoadEmpty();
                }
            } else {
                onLoadFailed();
            }
        }
    }

    private void onLoadEmpty() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.showEmpty();
            }
        });
    }

    /**
     * An AsyncTask can run only once, so a new task is built for every refresh or loadMore call.
     */
    private class MessageLoadTask extends AsyncTask<Void, Void, List<Message>> {
        private int mode;
        private String filterCode;
        private int msgType;
        private int pageIndex;
        private int pageSize;
        private String sysCode;
        /**
         * 任务参数
         *
         * @param mode    刷新模式，0为刷新，1为加载更多
         * @param msgType 消息类型
         */
        MessageLoadTask(int pageIndex, int pageSize, int msgType, String filterCode, int mode, String sysCode) {
            this.mode = mode;
            this.filterCode = filterCode;
            this.msgType = msgType;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            this.sysCode = sysCode;
        }

        @Override
        protected List<Message> doInBackground(Void... params) {
            // Only the request is started here; the response handlers fill messages later. The
            // method returns the shared list object itself.
            if (Double.valueOf(AppConfig.clientVersion) >= 2.3) {
                requestMessages(msgType, pageIndex, filterCode, pageSize, sysCode);
            } else {
                if (mode == 0) {
                    requestMessagesLegacy(msgType, filterCode);
                } else {
                    // The legacy load-more takes lastId from the messages currently held, through
                    // MessageManager.getLastMessageId.
                    requestMoreMessagesLegacy(msgType,
                            MessageManager.getInstance().getLastMessageId(messages));
                }
            }
            return messages;
        }

        @Override
        protected void onPostExecute(List<Message> messages) {
            super.onPostExecute(messages);
            // The parameter is the same shared list that doInBackground returned, so this locks
            // the same monitor as fillMessages.
            synchronized (messages) {
                // Mode 0 replaces the view's list and mode 1 appends to it; any other mode does
                // nothing.
                switch (mode) {
                    case 0:
                        view.setMessages(messages);
                        break;
                    case 1:
                        view.appendMessages(messages);
                        break;
                }
            }
        }
    }
}
