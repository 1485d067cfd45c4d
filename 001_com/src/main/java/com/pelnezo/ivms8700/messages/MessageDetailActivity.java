/*
 * Shows the detail of one message passed in as the serializable "Message" intent extra and lets
 * the user submit a confirmation remark for it. The message's create time is shown at once, then
 * LoadTask fetches the full detail and bindDetail fills in device, type, level, state, the picture
 * grid and the record count. Both AsyncTasks only start a presenter request; the response
 * callbacks store the parsed result in a field and post a numeric code to UiHandler, which closes
 * the progress dialog and updates the views. Tapping a picture opens a viewer fragment in an
 * overlay container, which Back hides.
 */
package com.pelnezo.ivms8700.messages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.bean.MsgDetail;
import com.pelnezo.ivms8700.messages.bean.MsgDetailBody;
import com.pelnezo.ivms8700.messages.bean.MsgEventVerifyBody;
import com.pelnezo.ivms8700.messages.bean.MsgEventVerifyParams;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.NetworkUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.HorizontalScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 消息列表详情界面
 */
public class MessageDetailActivity extends BaseFragmentActivity {
    private final String tag = getClass().getSimpleName();
    /**
     * Set in handleIntent from the intent extra; both tasks return false without sending a request
     * while it is null.
     */
    private Message message;
    /**
     * Assigned in handleIntent whenever the intent is non-null, before the Message extra is read.
     */
    private MessageManager presenter;

    private View backBtn;
    private TextView deviceNameText;
    private TextView msgTypeText;
    private TextView levelText;
    private TextView createTimeText;
    private TextView statusText;

    private TextView confirmInfoText;    //确认信息
    private TextView confirmNameTimeText;    //确认姓名和时间

    private View confirmLayout;
    private View verifyLayout;
    private EditText verifyEdit;
    private View sendButton;

    private HorizontalScrollGridView imageGrid;
    private GridView videoGrid;
    private TextView imgCountText;
    private TextView videoCountText;
    private View imgSection;
    private View imgHint;
    private View videoSection;
    private View videoHint;

    private ImageGridAdapter imageAdapter;

    /**
     * Public; collectImages clears and refills this same list on every bind, and the picture
     * adapter is first built from it.
     */
    public ArrayList<Image> imageList = new ArrayList<>();
    public ArrayList<Image> videoList = new ArrayList<>();
    /**
     * Written by LoadTask's success callback and read by bindDetail once code 3 reaches UiHandler.
     */
    private MsgDetail detail;
    /**
     * Public index of the last tapped picture, stored before the viewer fragment is added.
     */
    public int currentImageIndex = 0;

    private LinearLayout imgFragmentContainer;
    /**
     * Holds the most recent viewer instance; hideImgFragment removes whichever one is current.
     */
    private MessageDetailImageFragment imgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_msg_detail_activity);

        initTitleBar();
        initContentViews();

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void initTitleBar() {
        backBtn = findViewById(R.id.title_back);

        TextView titleText = (TextView) findViewById(R.id.title_title);
        titleText.setText(R.string.msg_detial);

        findViewById(R.id.title_operation).setVisibility(View.GONE);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemUtil.hideKeyboard(MessageDetailActivity.this);
                finish();
            }
        });
    }

    private void initContentViews() {
        verifyLayout = findViewById(R.id.event_verify_edt_layout);

        deviceNameText = (TextView) findViewById(R.id.tv_device_name);
        msgTypeText = (TextView) findViewById(R.id.tv_msg_type);
        levelText = (TextView) findViewById(R.id.tx_level);
        createTimeText = (TextView) findViewById(R.id.tv_creat_time);
        statusText = (TextView) findViewById(R.id.tv_status);
        confirmLayout = findViewById(R.id.msg_detail_queren_layout);
        confirmInfoText = (TextView) findViewById(R.id.msg_detail_queren_info);    //确认信息
        confirmNameTimeText = (TextView) findViewById(R.id.msg_detail_queren_name_time);    //确认姓名和时间

        imageGrid = (HorizontalScrollGridView) findViewById(R.id.gridView_imgs);
        videoGrid = (GridView) findViewById(R.id.gridView_video);
        imgCountText = (TextView) findViewById(R.id.tv_imgs_count);
        videoCountText = (TextView) findViewById(R.id.tv_videos_count);
        imgSection = findViewById(R.id.hs_msg_imgs);
        imgHint = findViewById(R.id.tv_hint_img);
        videoSection = findViewById(R.id.hs_msg_video);
        videoHint = findViewById(R.id.tv_hint_video);

        imgFragmentContainer = (LinearLayout) findViewById(R.id.msg_detail_img_fragment);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before showImgFragment runs, so it is already in place when
                // the new fragment is attached.
                currentImageIndex = position;

                showImgFragment();
            }
        });

        verifyEdit = (EditText) findViewById(R.id.msg_detail_queren_edt);
        sendButton = findViewById(R.id.msg_detail_queren_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the trimmed text, as VerifyTask does, so a remark of only spaces
                // is not sent.
                if (verifyEdit.getText().toString().trim().isEmpty()) {
                    Logger2.log(tag, "btnSend onClick:edtVerify is empty");
                    return;
                } else {
                    submitVerify();
                }
            }
        });
    }

    /**
     * Each tap builds a new fragment, and replace() drops any fragment already in the container,
     * so at most one viewer is attached at a time.
     */
    private void showImgFragment() {
        if (imgFragmentContainer.getVisibility() == View.GONE) {
            imgFragmentContainer.setVisibility(View.VISIBLE);
        }

        imgFragment = new MessageDetailImageFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.msg_detail_img_fragment, imgFragment).commit();
    }

    public void hideImgFragment() {
        if (imgFragmentContainer.getVisibility() == View.VISIBLE) {
            imgFragmentContainer.setVisibility(View.GONE);
        }
        // Removes the fragment as well as hiding the container, whereas onBackPressed only hides
        // the container and leaves the fragment attached.
        getSupportFragmentManager().beginTransaction().remove(imgFragment).commit();
        Logger2.log(tag, "hideImgVideoFragment called");
    }

    /**
     * onNewIntent also routes here, so a reused activity re-reads the extra, resets the time text
     * and reloads the detail.
     */
    private void handleIntent(Intent intent) {
        if (null != intent) {
            /** 初始化Presenter */
            presenter = MessageManager.getInstance();

            message = (Message) intent.getSerializableExtra("Message");
            if (null != message) {
                // From client version 2.7 up the time string is shown as delivered; below it, an
                // all-digit value is treated as milliseconds and shown as yyyy-MM-dd HH:mm:ss,
                // while a value such as "12:30" is shown unchanged.
                double clientVersion = Double.valueOf(AppConfig.clientVersion);
                if (clientVersion >= 2.7) {
                    createTimeText.setText(message.getCreateTime());
                } else {
                    if (!TextUtils.isEmpty(message.getCreateTime())){
                        if (message.getCreateTime().matches("^[0-9]*$")){
                            createTimeText.setText(formatTime(Long.parseLong(message.getCreateTime())));
                        } else {
                            createTimeText.setText(message.getCreateTime());
                        }
                    }
                }
                // The time set above is only provisional; bindDetail replaces it with the detail's
                // own create time.
                loadDetail();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first Back with the viewer open only hides its container; the next Back goes to the
        // default handling and closes the screen.
        if (imgFragmentContainer.getVisibility() == View.VISIBLE) {
            imgFragmentContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // cancel(true) stops the task if doInBackground is still running; since that method only
        // starts the request, any callback the request already has can still post to the handler.
        if (null != loadTask) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared ImageLoader's running and queued display tasks when this screen is
        // destroyed.
        ImageLoader.getInstance().stop();
    }

    private String formatTime(long msTimeStamp) {
        // Zero or a negative value falls back to the current time, so a missing timestamp shows
        // "now" rather than the epoch.
        if (0 >= msTimeStamp) {
            msTimeStamp = System.currentTimeMillis();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(msTimeStamp);
    }

    /**
     * These are constant variables (final with literal initializers), which is what allows them to
     * be used as case labels below.
     */
    private final int levelOne = 1;
    private final int levelTwo = 2;
    private final int levelThree = 3;
    private final int levelFour = 4;

    /**
     * Levels 1 to 4 each get their own label and background; any other value, including 0, gets
     * the default pair.
     */
    private void setLevelView(int level) {
        int resID;
        int resIcon;
        switch (level) {
            case levelOne:
                resID = R.string.msg_level_1;
                resIcon = R.drawable.msg_level_1;
                break;

            case levelTwo:
                resID = R.string.msg_level_2;
                resIcon = R.drawable.msg_level_2;
                break;

            case levelThree:
                resID = R.string.msg_level_3;
                resIcon = R.drawable.msg_level_3;
                break;

            case levelFour:
                resID = R.string.msg_level_4;
                resIcon = R.drawable.msg_level_4;
                break;

            default:
                resID = R.string.msg_level_default;
                resIcon = R.drawable.msg_level_default;
                break;
        }
        levelText.setText(resID);
        levelText.setBackgroundResource(resIcon);
    }

    /**
     * Runs on the main thread via UiHandler code 3; does nothing if the load left detail null.
     */
    private void bindDetail() {
        if (null != detail) {
            deviceNameText.setText(detail.getName());
            msgTypeText.setText(detail.getSubTypeDescribe());
            setLevelView(detail.getLevel());
            // The detail's timestamp passes through formatTime, so a value of 0 here shows the
            // current time.
            createTimeText.setText(formatTime(detail.getCreateTime()));
            // State 0 and unknown states only set the status text; state 1 also shows the
            // confirmation block and hides the remark input.
            switch (detail.getState()) {
                case 0:
                    statusText.setText(R.string.msg_state_0);
                    break;
                case 1:
                    if (View.GONE == confirmLayout.getVisibility()) {
                        confirmLayout.setVisibility(View.VISIBLE);
                    }
                    statusText.setText(R.string.msg_state_1);
                    String submitMsg = detail.getSubmitMessage();
                    // The remark and submitter line are filled only for a non-empty submit
                    // message; otherwise the block is shown with its layout text.
                    if (null != submitMsg && !submitMsg.isEmpty()) {
                        confirmInfoText.setText(submitMsg);
                        confirmNameTimeText.setText(String.format("%s %s", detail.getSubmitUser(),
                                detail.getSubmitTime()));
                    }
                    // The message is already confirmed, so the remark input is hidden and cannot
                    // be sent again.
                    verifyLayout.setVisibility(View.GONE);
                    break;
                default:
                    statusText.setText(R.string.msg_state_un);
                    break;
            }

            // collectImages returns null, or the shared imageList field after adding to it.
            // The list is cleared at the start of each call.
            ArrayList<Image> images = collectImages();
            // Both null and an empty list show a count of 0 with the hint in place of the grid.
            if (null == images || 0 == images.size()) {
                imgCountText.setText(getString(R.string.msg_img_count, 0));
                imgSection.setVisibility(View.GONE);
                imgHint.setVisibility(View.VISIBLE);
            } else {
                imgCountText.setText(getString(R.string.msg_img_count, images.size()));
                imgSection.setVisibility(View.VISIBLE);
                imgHint.setVisibility(View.GONE);
                setImageGrid(images);
            }

            // Only the number of record IDs is shown; the IDs themselves are not used here.
            String[] videos = collectRecordIds();
            if (null == videos || 0 == videos.length) {
                videoCountText.setText(getString(R.string.msg_record_count, 0));
                videoSection.setVisibility(View.GONE);
                videoHint.setVisibility(View.VISIBLE);
            } else {
                videoCountText.setText(getString(R.string.msg_record_count, videos.length));
                videoSection.setVisibility(View.VISIBLE);
                videoHint.setVisibility(View.GONE);
            }
        }
    }

    private void setImageGrid(List<Image> images) {
        // The adapter is made only on the first call and reused after that, being set on the grid
        // again each time.
        if (null == imageAdapter) {
            imageAdapter = new ImageGridAdapter(this, images, Image.ImageType.PICTURE);
        }
        imageGrid.setAdapter(imageAdapter);
    }

    /**
     * Example: a picture URL field of "u1,u2" yields two PICTURE images with paths u1 and u2,
     * returned as imageList; a blank field yields null.
     */
    private ArrayList<Image> collectImages() {
        imageList.clear();
        if (null != detail) {
            String picUrls = detail.getPictureUrl();
            if (!StringUtil.isBlank(picUrls)) {
                // String.split drops trailing empty pieces, so "a,b," gives two images, while ","
                // gives an empty array and the method returns null.
                String[] arrPicUrls = picUrls.split(",");
                if (null != arrPicUrls && 0 < arrPicUrls.length) {
                    for (String picUrl : arrPicUrls) {
                        Image img = new Image();
                        img.setImagePath(picUrl);
                        img.setType(Image.ImageType.PICTURE);
                        imageList.add(img);
                    }
                    return imageList;
                }
            }
        }
        return null;
    }

    /**
     * Example: "c1,c2" gives a two-element array and a record count of 2; a blank field gives null
     * and a count of 0.
     */
    private String[] collectRecordIds() {
        if (null != detail) {
            String videoIds = detail.getRecordCameraID();
            if (!StringUtil.isBlank(videoIds)) {
                String[] arrVideoIds = videoIds.split(",");
                return arrVideoIds;
            }
        }
        return null;
    }

    /**
     * 加载消息详情异步任务
     */
    private LoadTask loadTask;

    /**
     * When offline, a toast is shown and nothing is sent, so no progress dialog is opened either.
     */
    private void loadDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showLong(this, R.string.networkOffline);
            return;
        }
        // A new task starts only when none exists or the last one is not running; the dialog shown
        // here is closed only by UiHandler.
        if (null == loadTask || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            ProgressDialogUtil.show(this, R.string.dialog_loading);
            loadTask = new LoadTask();
            loadTask.execute();
        }
    }

    /**
     * doInBackground returns as soon as the request is issued; the result is delivered through the
     * callback, not through onPostExecute.
     */
    class LoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            if (null == message) {
                return false;
            }

            // The message ID is sent as a string; the callback runs wherever the response handler
            // delivers it, so it touches no views and only posts codes 3 or 4.
            presenter.getMsgDetailList(String.valueOf(message.getID()), new JsonResponseHandler(MessageDetailActivity.this) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Logger2.log(tag, "getMsgDetailList:onSuccess response--->" + response);
                    super.onSuccess(statusCode, headers, response);
                    /** 解析响应结果 */
                    MsgDetailBody msgDetailBody = HttpClientManager.getInstance().fromJson(response, MsgDetailBody.class);
                    // Only a parsed body with status 200 counts as success; a null body or any
                    // other status posts code 4.
                    if (null != msgDetailBody && msgDetailBody.getStatus() == 200) {
                        detail = msgDetailBody.getParams().getMessageDetail();
                        if (null != handler) {
                            // 加载详情完成
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        Logger2.log(tag, msgDetailBody == null ? "msgDetailBody is null" : "status = " + msgDetailBody.getStatus());
                        if (null != handler) {
                            // 加载详情失败
                            handler.sendEmptyMessage(4);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    Logger2.log(tag, "getMsgDetailList:onFailure, statusCode=" + statusCode);
                    if (null != handler) {
                        handler.sendEmptyMessage(4);
                    }
                }
            });
            // true means the request was issued, not that it succeeded.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Written by VerifyTask's success callback and read by onVerifyResult and refreshVerifyState.
     */
    private MsgEventVerifyParams verifyParams;

    private VerifyTask verifyTask;

    /**
     * Mirrors loadDetail: offline shows a toast, and a running VerifyTask blocks a second submit.
     */
    private void submitVerify() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showLong(this, R.string.networkOffline);
            return;
        }

        if (null == verifyTask || verifyTask.getStatus() != AsyncTask.Status.RUNNING) {
            ProgressDialogUtil.show(this, R.string.dialog_loading);
            verifyTask = new VerifyTask();
            verifyTask.execute();
        }
    }

    /**
     * Sends the remark and reports back through codes 1 (parsed with status 200) or 2 (anything
     * else, or request failure).
     */
    class VerifyTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            if (null == message) {
                Logger2.log(tag, "EventVerifyTask:mMessage == null");
                return false;
            }

            // The remark is read from the EditText on the background thread and trimmed, matching
            // the empty check on the send button.
            String remark = verifyEdit.getText().toString().trim();
            presenter.reportEvent(message.getID(), remark, new JsonResponseHandler(MessageDetailActivity.this, false) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Logger2.log(tag, "eventVerify:onSuccess response--->" + response);
                    super.onSuccess(statusCode, headers, response);
                    /** 解析响应结果 */
                    MsgEventVerifyBody msgEventVerifyBody = HttpClientManager.getInstance().fromJson(response, MsgEventVerifyBody.class);
                    // Success depends only on status 200; whether the event was actually confirmed
                    // is decided later from verifyParams.getState().
                    if (null != msgEventVerifyBody && msgEventVerifyBody.getStatus() == 200) {
                        verifyParams = msgEventVerifyBody.getParams();
                        if (null != handler) {
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        Logger2.log(tag, msgEventVerifyBody == null ? "msgEventVerifyBody is null" : "status = " + msgEventVerifyBody.getStatus());
                        if (null != handler) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                    Logger2.log(tag, "eventVerify:onFailure response--->" + responseString);
                    super.onFailure(statusCode, headers, responseString, error);
                    if (null != handler) {
                        handler.sendEmptyMessage(2);
                    }
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Becomes true only when the server returns state 1 for a submitted remark.
     */
    private boolean verifyDone = false;

    /**
     * Built during field initialisation, so it uses the Looper of the thread creating the
     * activity, and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private UiHandler handler = new UiHandler();

    /**
     * Codes: 1 verify reply parsed, 2 verify failed, 3 detail loaded, 4 detail failed; 2 and 4
     * reach the default branch.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every code closes the progress dialog first, so a failed request still ends the
            // loading state.
            ProgressDialogUtil.dismiss();
            switch (msg.what) {
                case 1:
                    onVerifyResult();
                    break;

                case 3:
                    bindDetail();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 校验返回结果
     */
    private void onVerifyResult() {
        // The state-1 string is the default, so a state other than 0, 1 or 2 also shows it without
        // refreshing the layout.
        int resId = R.string.msg_event_state_1;
        // With no parsed params no toast is shown at all.
        if (null == verifyParams) {
            Logger2.log(tag, "onPostExecute:null == mEventVerifyParams");
        } else {
            // State 1 refreshes the screen to the confirmed layout; states 0 and 2 only pick their
            // own toast text.
            switch (verifyParams.getState()) {
                case 1:
                    refreshVerifyState();
                    verifyDone = true;
                    break;
                case 0:
                    resId = R.string.msg_event_state_0;
                    break;
                case 2:
                    resId = R.string.msg_event_state_2;
                    break;
            }

            ToastUtil.showLong(MessageDetailActivity.this, resId);
        }
    }

    /**
     * 刷新校验界面
     */
    public void refreshVerifyState() {
        // Public; only state 1 changes the views, repeating bindDetail's confirmed branch with the
        // submitter data from the verify reply.
        if (null == verifyParams) {
            Logger2.log(tag, "updateEventVerifyState:null == mEventVerifyParams");
            return;
        }

        if (verifyParams.getState() == 1) {    // 已校验
            statusText.setText(getResources().getString(R.string.msg_state_1));

            if (View.GONE == confirmLayout.getVisibility()) {
                confirmLayout.setVisibility(View.VISIBLE);
            }
            confirmInfoText.setText(verifyParams.getSubmitMessage());    //确认信息
            confirmNameTimeText.setText(String.format("%s %s", verifyParams.getSubmitUser(),
                    verifyParams.getSubmitTime()));    //确认姓名和时间

            // Hides the remark input so a confirmed message cannot be submitted again.
            verifyLayout.setVisibility(View.GONE);
        }
    }
}
