/*
 * Message detail screen that hosts two embedded activities, MsgDetailNewActivity and
 * MsgCommentListActivity, as the two pages of a ViewPager kept in step with radio-button tabs. The
 * comment dialog and the mark dialog both go through updateMarkState, which starts a VerifyTask
 * calling MessageManager.updateMessageState with the message ID, a state and pendingComment. A
 * comment is sent as state 2, and a mark toggles the state between 0 and 1. On success the task
 * broadcasts "msg_new_detail_refresh", the comment list reloads and broadcasts its count, and
 * StateReceiver puts that count on the comments tab; StateReceiver also applies mark states sent
 * in "msg_new_state_refresh".
 */
package com.pelnezo.ivms8700.messages.msgnew;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.http.ActivityResponseHandler;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.MessageManager;
import com.pelnezo.ivms8700.util.JsonUtil;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.util.SystemUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 消息详情父界面.
 * </p>
 */
public class MsgDetailHomeActivity extends BaseActivity implements
        View.OnClickListener {
    private final String        TAG        = MsgDetailHomeActivity.class.getSimpleName();

    private Message             message;

    /**
     * Owns the embedded activities: it is created and dispatched in onCreate before handleIntent
     * starts any page, and its activities are removed in onDestroy.
     */
    private LocalActivityManager activityManager;

    private ViewPager           pager;

    /**
     * Decor views of the embedded activities; index 0 is the detail page and index 1 the comment
     * list, matching the positions used by onClick and onPageSelected.
     */
    private ArrayList<View>     pageViews;

    private MsgPagerAdapter     pagerAdapter;

    private RadioButton         detailTab;
    private RadioButton         commentsTab;

    private RadioButton         markTab;

    /**
     * The single mark or comment request in flight; updateMarkState will not start a second one
     * while this one is RUNNING.
     */
    private VerifyTask          submitTask;

    /**
     * Set only by the mark dialog's confirm button. onPostExecute writes it into the message after
     * a successful mark update.
     */
    private int                 targetState;// 设置或取消标记时，想要更改的结果状态

    private StateReceiver       receiver;

    private MessageManager      msgService;

    /**
     * Sent with every updateMessageState call; the comment path sets it before requesting state 2,
     * and the mark path resets it to "" so a mark request does not resend an earlier comment.
     */
    private String               pendingComment   = "";                        // 提交到服务器的评论

    // 评论对话框
    private CommentAddDialog     commentDialog;

    /**
     * The LocalActivityManager must receive dispatchCreate before handleIntent starts the
     * sub-activities; the receiver listens for the comment count and mark state broadcasts.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_home_activtiy);
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedInstanceState);
        receiver = new StateReceiver();
        msgService = MessageManager.getInstance();
        pagerAdapter = new MsgPagerAdapter();
        pageViews = new ArrayList<View>();
        setupTitleBar();
        bindViews();
        handleIntent(getIntent());
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnezo.ivms8700.msg_new_comments_refresh");// 评论成功后刷新评论数量
            filter.addAction("com.pelnezo.ivms8700.msg_new_state_refresh");// 设置标记消息状态，确定按钮点击后刷新标记状态
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void bindViews() {
        detailTab = (RadioButton) findViewById(R.id.tv_msg_detail);
        detailTab.setOnClickListener(this);

        commentsTab = (RadioButton) findViewById(R.id.tv_msg_comments);
        commentsTab.setOnClickListener(this);
        // The comments tab shows 0 until the embedded comment list broadcasts its real count.
        commentsTab.setText(getString(R.string.msg_comments, 0));

        RadioButton addComment = (RadioButton) findViewById(R.id.add_comment);
        addComment.setOnClickListener(this);

        markTab = (RadioButton) findViewById(R.id.mark_msg);
        markTab.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.msg_viewpage);
    }

    /**
     * Each new intent rebuilds both pages from the current message and returns the pager to the
     * detail page; without an extra, an empty Message is used.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            message = (Message) intent.getSerializableExtra("Message");
            if (message == null) {
                message = new Message();
            }
            pageViews.clear();
            Intent notify = new Intent(this, MsgDetailNewActivity.class);
            notify.putExtra("Message", message);
            pageViews.add(startSubActivity("MsgDetailNewActivity", notify));

            Intent comment = new Intent(this, MsgCommentListActivity.class);
            comment.putExtra("Message", message);
            pageViews.add(startSubActivity("MsgCommentListActivity", comment));// 消息评论界面

            pagerAdapter.setPages(pageViews);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(0);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the tabs in step with swiping; only positions 0 and 1 exist, so there
                    // is no default case.
                    switch (position) {
                        case 0:
                            detailTab.setChecked(true);
                            break;
                        case 1:
                            commentsTab.setChecked(true);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    private void setupTitleBar() {
        mBack = findViewById(R.id.title_back);
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.msg_detial);
        findViewById(R.id.title_operation).setVisibility(View.GONE);
        mBack.setOnClickListener(this);
    }

    /**
     * The keyboard is hidden before finishing so it does not stay open over the previous screen.
     */
    protected void goBack() {
        SystemUtil.hideKeyboard(this);
        finish();
    }

    /** 隐藏软键盘 */
    private void hideKeyboard() {
        if (commentDialog != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View focusView = commentDialog.getCurrentFocus();
            if (focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Embedded activities are removed before the host's own destruction, and the comment
        // dialog is dismissed so its window does not outlive the activity.
        activityManager.removeAllActivities();
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        dismissCommentDialog();
    }

    /**
     * The embedded activity's decor view becomes the pager page; the id lets the
     * LocalActivityManager tell the two sub-activities apart.
     */
    protected View startSubActivity(String id, Intent intent) {
        return activityManager.startActivity(id, intent).getDecorView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                goBack();
                break;
            case R.id.tv_msg_detail:
                pager.setCurrentItem(0);
                break;
            case R.id.tv_msg_comments:
                pager.setCurrentItem(1);
                break;
            case R.id.add_comment:
                showCommentDialog();
                break;
            case R.id.mark_msg:
                // The current state decides which prompt the mark dialog shows.
                showMarkDialog(message.getState());
                break;
            default:
                break;
        }
    }

    /** 设置评论对话框对象为null */
    private void dismissCommentDialog() {
        // The keyboard is hidden first, because it needs the dialog's focused view and the dialog
        // is cancelled and dropped right after.
        hideKeyboard();
        if (commentDialog != null) {
            commentDialog.cancel();
            commentDialog = null;
        }
    }

    // 评论对话框----------------------------------------------------------------------
    private void showCommentDialog() {
        // One dialog is reused while it exists; its listeners are set again on each call.
        if (commentDialog == null) {
            commentDialog = new CommentAddDialog(this);
        }
        commentDialog.setCancelListener(new CommentAddDialog.CancelListener() {
            @Override
            public void onCancel() {
                dismissCommentDialog();
            }
        });
        commentDialog.setCanceledOnTouchOutside(false);
        commentDialog.setSubmitListener(new CommentAddDialog.SubmitListener() {
            @Override
            public void onSubmit(String comment) {
                // A blank comment only shows a centered toast, and the dialog stays open so the
                // text can be corrected.
                if (StringUtil.isBlank(comment)) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.msg_comment_null, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.show();
                } else {
                    // VerifyTask reads the comment from this field rather than from a parameter,
                    // so it must be set before updateMarkState; state 2 marks the request as a
                    // comment.
                    pendingComment = comment;
                    updateMarkState(2);
                    dismissCommentDialog();
                }

            }
        });
        commentDialog.show();
        // The dialog is shown first so its window exists, then the soft keyboard is asked to
        // appear for the comment input.
        commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // 打开软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentDialog.getCurrentFocus(), 0);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 切换键盘显示与否状态
    }

    // 标记----------------------------------------------------------------------
    /**
     * 设置标记
     * 
     * @param state
     *            当前状态
     */
    private void showMarkDialog(int state) {
        // 构造对话框对象
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced with dialog_notice, so the
        // custom title, text and buttons can then be found on the window.
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        // 设置窗口内容
        window.setContentView(R.layout.dialog_notice);
        TextView titleTv = (TextView) window.findViewById(R.id.tv_title);
        TextView contentTv = (TextView) window.findViewById(R.id.tv_content);

        /**
         * ****************************************
         * **************设置对话框内容****************
         * *****************************************
         */
        if (state == 0) {
            titleTv.setText(getString(R.string.msg_mark_done));
            contentTv.setText(
                    getString(R.string.msg_mark_prompt, getString(R.string.msg_mark_prompt_done)) + "?");
        } else {
            titleTv.setText(getString(R.string.msg_mark_undone));
            contentTv.setText(getString(R.string.msg_mark_prompt, getString(R.string.msg_mark_prompt_undone))
                    + "?");
        }
        /**
         * ****************************************
         * ****************设置按钮响应****************
         * *****************************************
         */
        Button cancel = (Button) window.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

        Button confirm = (Button) window.findViewById(R.id.confirm_btn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the message's current state: 0 becomes 1, and any other value
                // becomes 0.
                if (message.getState() == 0) {
                    targetState = 1;
                } else {
                    targetState = 0;
                }
                pendingComment = "";
                updateMarkState(targetState);
                dlg.cancel();
            }
        });
    }

    /** 更新消息标记状态 */
    private void updateMarkState(int state) {
        // While a request is running, a new one is dropped; for example, a comment submitted
        // during a mark update is not sent, although pendingComment has already been overwritten.
        if (submitTask == null
                || AsyncTask.Status.RUNNING != submitTask.getStatus()) {
            submitTask = new VerifyTask();
            submitTask.execute(new Integer[] { state });
        }
    }

    class VerifyTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Written by the response handler and returned by doInBackground, so the result depends on
         * the handler having run before updateMessageState returns.
         */
        private boolean success;

        /**
         * Kept so onPostExecute can tell a comment request (2) from a mark change.
         */
        private int requestState;

        @Override
        protected Boolean doInBackground(Integer... params) {
            requestState = params[0];
            msgService.updateMessageState(""
                            + message.getID(),
                    params[0], pendingComment, new ActivityResponseHandler(MsgDetailHomeActivity.this) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            super.onSuccess(statusCode, headers, responseString);
                            try {
                                Logger2.debug(TAG, "EventVerifyTask: onSuccess" + responseString);
                                JSONObject json = new JSONObject(responseString);
                                // Success is judged by the "Status" field in the body, not by the
                                // HTTP code; a missing status reads as -1 and counts as failure.
                                int status = JsonUtil.getInt(json, "Status", -1);
                                success = (200 == status);
                                if (success) {
                                    ToastUtil.showLong(MsgDetailHomeActivity.this, R.string.submit_success);
                                }else {
                                    // On failure the server's "Description" is shown, or the
                                    // submit_fail text if the reply has none.
                                    ToastUtil.showLong(MsgDetailHomeActivity.this,
                                            JsonUtil.getString(json, "Description",
                                                    MsgDetailHomeActivity.this.getString(R.string.submit_fail)));
                                }
                            } catch (JSONException e) {
                                // An unparseable reply counts as failure but shows no toast.
                                success = false;
                                Logger2.debug(TAG, "EventVerifyTask: onFail" + responseString);
                                e.printStackTrace();
                            }
                        }

                    });
            // Still false if the handler has not run by the time updateMessageState returns.
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Applies targetState, the value last chosen in the mark dialog, then matches the
                // tab label to it. A comment request (state 2) leaves the mark state as it is.
                if (requestState != 2) {
                    message.setState(targetState);

                    if (targetState == 0) {
                        markTab.setText(R.string.msg_mark_done);
                    } else {
                        markTab.setText(R.string.msg_mark_undone);
                    }
                }

                // Makes the embedded comment list reload, so a new comment shows up and its count
                // flows back through StateReceiver.
                Intent statesync = new Intent("com.pelnezo.ivms8700.msg_new_detail_refresh");
                sendBroadcast(statesync);
            }
        }
    }

    // 评论消息状态更改广播--------------------------------------------------------------
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            } else {
                if (action.equals("com.pelnezo.ivms8700.msg_new_comments_refresh")) {
                    int num = intent.getIntExtra("CommentsSum", 0);
                    if (commentsTab != null) {
                        commentsTab.setText(getString(R.string.msg_comments, num));
                    }
                } else if (action.equals("com.pelnezo.ivms8700.msg_new_state_refresh")) {
                    // A missing MsgState extra counts as 0.
                    int state = intent.getIntExtra("MsgState", 0);
                    message.setState(state);
                    // The label offers the opposite action: state 0 shows "mark done" and 1 shows
                    // "undone"; any other value is shown like 0.
                    switch (state) {
                        case 0:
                            markTab.setText(R.string.msg_mark_done);
                            break;
                        case 1:
                            markTab.setText(R.string.msg_mark_undone);
                            break;
                        default:
                            markTab.setText(R.string.msg_mark_done);
                            break;
                    }
                }
            }
        }
    }
}
