/*
 * Reads a serialized Message from the launch or new intent and fetches its detail through
 * MessageManager inside an AsyncTask. The response callback parses the detail, then posts code 3
 * or 4 to DetailHandler, which fills the views or shows an error toast. showDetail formats times,
 * level and state, broadcasts the state, and rebuilds the picture, live-preview and recording
 * lists into public fields. The click listeners index into those same fields by position. Before
 * each permission check, the click handlers clear the two permission flags.
 */
package com.pelnezo.ivms8700.messages.msgnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.http.ActivityResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.messages.ImageGridAdapter;
import com.pelnezo.ivms8700.messages.MessageManager;
import com.pelnezo.ivms8700.messages.bean.ChainPreview;
import com.pelnezo.ivms8700.messages.bean.ChainRecord;
import com.pelnezo.ivms8700.messages.bean.Message;
import com.pelnezo.ivms8700.messages.bean.MsgNewDetail;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.messages.msgnew.palyback.MsgPlayBackActivity;
import com.pelnezo.ivms8700.playback.EzvizPlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.JsonUtil;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.NetworkUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.HorizontalScrollGridView;
import com.pelnezo.ivms8700.widget.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one alarm message's detail: basic info, level, state, linked pictures, linked live
 * previews and linked recordings. It reloads when the "com.pelnezo.ivms8700.msg_new_detail_refresh"
 * broadcast arrives and reports the loaded state through
 * "com.pelnezo.ivms8700.msg_new_state_refresh".
 */
public class MsgDetailNewActivity extends BaseFragmentActivity {

    private final static String TAG = MsgDetailNewActivity.class.getSimpleName();

    /**
     * Activity reference used as the Context inside the anonymous listeners, the task and the
     * handler, for toasts, intents and the progress dialog.
     */
    private MsgDetailNewActivity self = this;


    /**
     * Created in onCreate and set to null in onDestroy after unregistering, so the null check
     * there lets it be unregistered at most once.
     */
    private RefreshReceiver refreshReceiver;

    private TextView deviceNameText;

    private TextView msgTypeText;

    private TextView levelText;

    private TextView createTimeText;

    private TextView endTimeText;

    private TextView statusText;

    private NoScrollListView livesList;

    private HorizontalScrollGridView picturesGrid;

    private HorizontalScrollGridView videosGrid;

    private TextView picturesCountText;

    private TextView videosCountText;

    private View picturesContainer;

    private View picturesHint;

    private View videosContainer;

    private View videosHint;

    private View livesContainer;

    private View livesHint;

    /**
     * Built during field initialization, so it is bound to the looper of the thread that creates
     * the activity; showDetail and the error toast run on that looper.
     */
    private DetailHandler handler = new DetailHandler();

    /**
     * Kept so that loadDetail can avoid starting a second task while one is RUNNING, and so that
     * finish can cancel it.
     */
    private LoadDetailTask detailTask;

    /**
     * Replaced by every intent that handleIntent reads; the task takes its ID for the request.
     */
    private Message message;

    /**
     * Written by the response callback after a successful parse and read by showDetail and the
     * picture and recording click handlers; null until the first successful load.
     */
    private MsgNewDetail detail;

    /**
     * collectPictures refills this list in place, while showDetail replaces chainPreviews and
     * chainRecords with the lists from detail on each load.
     */
    public ArrayList<Image> pictures = new ArrayList<>();

    public ArrayList<ChainPreview> chainPreviews = new ArrayList<>();

    public ArrayList<ChainRecord> chainRecords = new ArrayList<>();

    private ChainPreviewAdapter chainPreviewAdapter;

    private ImageGridAdapter pictureAdapter;

    private ImageGridAdapter videoAdapter;

    // message manager
    private MessageManager messageManager;

    // 判断是否有预览权限
    private boolean hasPreviewPermission;

    // 判断是否有回放权限
    private boolean hasPlaybackPermission;

    /***************************************************************************
     * lifecycle event handling
     **************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_detail_new_activity);

        refreshReceiver = new RefreshReceiver();
        messageManager = MessageManager.getInstance();

        initContentViews();
        // Starts the first load only if the intent carries a Message; the receiver is registered
        // after this call.
        handleIntent(getIntent());

        // broadcast receiver
        if(null != refreshReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnezo.ivms8700.msg_new_detail_refresh");
            registerReceiver(refreshReceiver, filter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the new Message here and reloads; if the previous task is still
        // RUNNING, loadDetail starts no new task.
        handleIntent(intent);
    }

    private void initContentViews() {
        deviceNameText = (TextView) findViewById(R.id.tv_device_name);
        msgTypeText = (TextView) findViewById(R.id.tv_msg_type);
        levelText = (TextView) findViewById(R.id.tx_level);
        createTimeText = (TextView) findViewById(R.id.tv_creat_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        statusText = (TextView) findViewById(R.id.tv_status);

        livesList = (NoScrollListView) findViewById(R.id.list_lives);
        picturesGrid = (HorizontalScrollGridView) findViewById(R.id.gridView_imgs);
        videosGrid = (HorizontalScrollGridView) findViewById(R.id.gridView_video);

        picturesCountText = (TextView) findViewById(R.id.tv_imgs_count);
        videosCountText = (TextView) findViewById(R.id.tv_videos_count);

        // 对应容器的视图变量
        picturesContainer = findViewById(R.id.hs_msg_imgs);
        picturesHint= findViewById(R.id.tv_hint_img);

        videosContainer = findViewById(R.id.hs_msg_video);
        videosHint = findViewById(R.id.tv_hint_video);

        livesContainer = findViewById(R.id.hs_msg_live);
        livesHint = findViewById(R.id.tv_hint_live);

        // 联动监控列表
        livesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes chainPreviews, which showDetail sets to the same list it gives
                // chainPreviewAdapter, so rows and entries line up.
                ChainPreview chainPreview = chainPreviews.get(position);
                if(chainPreview != null){
                    // checkPermission only ever sets flags to true, so the flag is cleared first;
                    // otherwise a grant from an earlier row would carry over.
                    hasPreviewPermission = false;

                    checkPermission(chainPreview.getUserCapability());

                    if (!hasPreviewPermission) {
                        ToastUtil.showLong(self, R.string.no_permission);
                        return;
                    }
                    Camera camera = new Camera();
                    camera.setSysCode(chainPreview.getSysCode());
                    camera.setID(chainPreview.getCameraID());
                    camera.setName(chainPreview.getName());
                    camera.setUserCapability(chainPreview.getUserCapability());
                    camera.setIsOnline(chainPreview.getIsOnline());
                    // Only an ezviz flag of exactly 1 marks an ezviz device; 0 or any other value
                    // maps to false.
                    camera.setEzvizDevice(1 == chainPreview.getEzvizFlag() ? true : false);
                    camera.setEzvizCameraId(chainPreview.getEzvizCameraID());

                    Intent intent = new Intent(self, LiveActivity.class);
                    intent.putExtra("LiveInOne", true);
                    intent.putExtra("Camera",camera);
                    startActivity(intent);

                    //友盟统计事件
                    HashMap<String,String> map = new HashMap<>();
                    map.put("platform_version", AppConfig.clientVersion);
                    MobclickAgent.onEvent(self,"preview",map);
                }
            }
        });

        // 大图预览
        picturesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                Intent intent = new Intent(self, MsgImagesViewActivity.class);
                // pos is a valid index into the chain picture array because collectPictures builds
                // the grid's images from that array in the same order; if detail is null, the
                // extra is null.
                intent.putExtra(MsgImagesViewActivity.CUR_INDEX_KEY, pos);
                intent.putExtra(MsgImagesViewActivity.IMAGE_LIST_KEY, null == detail ? null : detail.getChainPictures());
                startActivity(intent);
            }
        });

        // 历史回放
        videosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                // pos maps one to one onto chainRecords, since showDetail builds one video tile
                // per record in record order.
                ChainRecord chainRecord = chainRecords.get(pos);

                Class c;

                if (chainRecord != null) {

                    // The checks run in this order: an empty camera ID is reported as a deleted
                    // device before permission is checked, and detail is required only after that,
                    // for the time fields.
                    if (TextUtils.isEmpty(chainRecord.getCameraID())) {
                        ToastUtil.showLong(self, R.string.device_is_delete);
                        return;
                    }

                    hasPlaybackPermission = false;
                    checkPermission(chainRecord.getUserCapability());
                    if (!hasPlaybackPermission) {
                        ToastUtil.showLong(self, R.string.no_permission);
                        return;
                    }

                    if (detail == null) {
                        ToastUtil.showLong(self, R.string.getDataErr);
                        return;
                    }

                    // From client version 2.7 on (for example "2.7" or "3.0"), create time is a
                    // formatted string passed to parseTime: empty gives the current time and an
                    // unparseable value such as "abc" gives 0. Both start and end are set to the
                    // alarm's create time.
                    if (Double.valueOf(AppConfig.clientVersion) >= 2.7) {

                        chainRecord.setStartTime(parseTime(detail.getCreateTime()));
                        chainRecord.setEndTime(parseTime(detail.getCreateTime()));
                    } else {
                        if (!TextUtils.isEmpty(detail.getCreateTime())) {
                            try {
                                // Older versions may send raw milliseconds. An all-digit string
                                // such as "1234" becomes 1234 ms; anything else goes through
                                // parseTime. A digit string too long for a long throws
                                // NumberFormatException, which is caught, and the record keeps its
                                // earlier times.
                                if (detail.getCreateTime().matches("^[0-9]*$")) {
                                    chainRecord.setStartTime(Long.parseLong(detail.getCreateTime()));
                                    chainRecord.setEndTime(Long.parseLong(detail.getCreateTime()));
                                } else {
                                    chainRecord.setStartTime(parseTime(detail.getCreateTime()));
                                    chainRecord.setEndTime(parseTime(detail.getCreateTime()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // An empty create time gives the current time for both start and end.
                            chainRecord.setStartTime(parseTime(""));
                            chainRecord.setEndTime(parseTime(""));
                        }
                    }

                    // EzvizPlayBackActivity opens only for an ezviz record (flag 1) with the
                    // direct-playback preference on; every other case opens MsgPlayBackActivity.
                    if (1 == chainRecord.getEzvizFlag()) {
                        if (AppPreferences.getInstance().isEzPlaybackDirect()) {
                            c = EzvizPlayBackActivity.class;
                        } else {
                            c = MsgPlayBackActivity.class;
                        }
                    } else {
                        c = MsgPlayBackActivity.class;
                    }

                    Intent intent = new Intent(self, c);
                    intent.putExtra("ext_chainrecord", chainRecord);
                    startActivity(intent);

                    HashMap<String,String> map = new HashMap<>();
                    map.put("platform_version", AppConfig.clientVersion);
                    MobclickAgent.onEvent(self,"playback",map);
                }
            }
        });
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // The extra key is the Message class's simple name. If the extra is missing, message
            // becomes null and no load starts; a later refresh broadcast then runs a task that
            // returns false without a request.
            message = (Message) intent.getSerializableExtra(Message.class.getSimpleName());

            if (message != null) {
                loadDetail();
            }
        }
    }



    @Override
    public void finish() {
        super.finish();

        // Cancels a task still in progress when the screen closes; a null task means no load was
        // ever started.
        if (detailTask != null) {
            detailTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops ImageLoader's running image loads once this screen is destroyed.
        ImageLoader.getInstance().stop();

        // broadcast receiver
        if(null != refreshReceiver) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * parse time string to milliseconds, current time if empty
     */
    private long parseTime(String time) {

        long timeStamp;
        // Null or empty input yields the current time. A string that doesn't match yyyy/MM/dd
        // HH:mm:ss, such as "abc", prints the ParseException and yields 0.
        if (TextUtils.isEmpty(time)) {
            timeStamp = System.currentTimeMillis();
        } else {
            // A fresh SimpleDateFormat is built on each call; with no time zone set, it parses in
            // the device's default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
            Date date = null;
            try {
                date = df.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeStamp = date == null ? 0 : date.getTime();
        }
        return timeStamp;
    }

    private String formatTime(long timeStamp) {
        // Zero or negative input, for example the 0 that parseLong gives for "0", is shown as the
        // current time rather than the epoch.
        if (timeStamp <= 0) {
            timeStamp = System.currentTimeMillis();
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(timeStamp);
    }

    /**
     * show level
     */
    private void showLevel(int level) {

        int resId;
        int bgColor;
        int DEDEDF = Color.parseColor("#DEDEDF");
        // Levels 1, 2 and 3 each get their own label and background color; any other value, such
        // as 0 or 4, gets the default label on the DEDEDF background.
        switch (level) {
            case 1:
                resId = R.string.msg_level_new_1;
                bgColor = Color.parseColor("#E74955");
                break;

            case 2:
                resId = R.string.msg_level_new_2;
                bgColor = Color.parseColor("#F9B429");
                break;

            case 3:
                resId = R.string.msg_level_new_3;
                bgColor = Color.parseColor("#A5D16C");
                break;

            default:
                resId = R.string.msg_level_new_default;
                bgColor = DEDEDF;
                break;
        }
        levelText.setText(resId);
        levelText.setBackgroundColor(bgColor);
    }

    private void showDetail() {
        // Runs from DetailHandler on message 3; with no parsed detail it changes nothing.
        if (null != detail) {

            //报警详情基本信息
            deviceNameText.setText(detail.getName());//报警名称
            msgTypeText.setText(detail.getSubTypeDescribe());//报警类型
            showLevel(detail.getLevel());//报警等级

            // Version 2.7 and later is shown as-is. Earlier versions may send epoch milliseconds
            // as digits, which formatTime renders in the same yyyy/MM/dd HH:mm:ss pattern;
            // non-digit strings are shown unchanged.
            if (Double.valueOf(AppConfig.clientVersion) >= 2.7) {
                createTimeText.setText(detail.getCreateTime());
                endTimeText.setText(detail.getEndTime());
            } else {
                try {
                    if (!TextUtils.isEmpty(detail.getCreateTime())) {
                        // If create time is all digits but end time is empty or not numeric,
                        // parseLong throws after createTimeText is already set, so only the end
                        // time keeps its previous text.
                        if (detail.getCreateTime().matches("^[0-9]*$")) {
                            createTimeText.setText(formatTime(Long.parseLong(detail.getCreateTime())));//报警时间
                            endTimeText.setText(formatTime(Long.parseLong(detail.getEndTime())));//处理时间
                        } else {
                            createTimeText.setText(detail.getCreateTime());
                            endTimeText.setText(detail.getEndTime());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // 处理状态
            switch (detail.getState()) {
                case 0:
                    statusText.setText(R.string.msg_comment_undone);//警报状态:1表示已处理,0表示未处理
                    break;

                case 1:
                    statusText.setText(R.string.msg_comment_done);
                    break;

                default:
                    statusText.setText(R.string.msg_state_un);
                    break;
            }

            //发送广播刷新处理状态
            Intent intentForRefresh = new Intent("com.pelnezo.ivms8700.msg_new_state_refresh");
            intentForRefresh.putExtra("MsgState",detail.getState());
            sendBroadcast(intentForRefresh);

            // 联动图片
            collectPictures();
            if (null == pictures || 0 == pictures.size()) {//如果详情接口返回的图片地址列表为空则显示暂无数据
                picturesCountText.setText(getString(R.string.msg_img_count, 0));
                picturesContainer.setVisibility(View.GONE);
                picturesHint.setVisibility(View.VISIBLE);
            } else {
                picturesCountText.setText(getString(R.string.msg_img_count, pictures.size()));
                picturesContainer.setVisibility(View.VISIBLE);
                picturesHint.setVisibility(View.GONE);
                // pictureAdapter is built once with this same list object, which collectPictures
                // keeps and refills, so later loads reattach the existing adapter.
                showPictures(pictures);
            }

            // 联动预览
            chainPreviews = detail.getChainPreviews();
            if (null == chainPreviews || 0 == chainPreviews.size()) {
                livesContainer.setVisibility(View.GONE);
                livesHint.setVisibility(View.VISIBLE);
            } else {
                livesContainer.setVisibility(View.VISIBLE);
                livesHint.setVisibility(View.GONE);
                // The adapter is created on the first non-empty load and given the new list on
                // each later one.
                if(chainPreviewAdapter == null) {
                    chainPreviewAdapter = new ChainPreviewAdapter(self);
                }
                chainPreviewAdapter.setPreviews(chainPreviews);
                livesList.setAdapter(chainPreviewAdapter);
            }

            // 历史回放：视频
            chainRecords = detail.getChainRecords();
            if (null == chainRecords || 0 == chainRecords.size()) {
                videosCountText.setText(getString(R.string.msg_record_count, 0));
                videosContainer.setVisibility(View.GONE);
                videosHint.setVisibility(View.VISIBLE);
            } else {
                videosCountText.setText(getString(R.string.msg_record_count, chainRecords.size()));
                videosContainer.setVisibility(View.VISIBLE);
                videosHint.setVisibility(View.GONE);
                // Each record becomes a VIDEO tile with an empty image path and the record's name,
                // in record order; the videos click handler relies on this order for indexing.
                List<Image> videos = new ArrayList<Image>();
                for (int i = 0, size = chainRecords.size(); i < size; ++i) {
                    Image video = new Image();
                    video.setImagePath("");
                    video.setType(Image.ImageType.VIDEO);//类型
                    video.setName(chainRecords.get(i).getName());//名称
                    videos.add(video);
                }
                showVideos(videos);
            }
        }
    }

    /**
     * check permission
     */
    private void checkPermission(String uc) {
        // uc holds capability codes: "1" grants preview and "2" grants playback, alone or
        // comma-separated. For example, "1,2" sets both and "1,3" sets only preview. Tokens are
        // compared exactly, so " 2" in "1, 2" grants nothing. A blank string sets nothing, and
        // flags are never cleared here.
        if (!StringUtil.isBlank(uc)) {
            // 可能是以","分隔的多个权限
            if (-1 == uc.indexOf(",")) {
                if (uc.equals("1")) {
                    hasPreviewPermission = true;
                } else if (uc.equals("2")) {
                    hasPlaybackPermission = true;
                }
            } else {
                String[] ucs = uc.split(",");
                for (String u : ucs) {
                    if (u.equals("1")) {
                        hasPreviewPermission = true;
                    } else if (u.equals("2")) {
                        hasPlaybackPermission = true;
                    }
                }
            }
        }
    }

    /**
     * picture
     */
    private void showPictures(List<Image> pictures) {
        // The adapter is built only on the first call, from the list passed in, and simply
        // reattached on later calls.
        if(null == pictureAdapter) {
            pictureAdapter = new ImageGridAdapter(self, pictures, Image.ImageType.PICTURE);
        }
        picturesGrid.setAdapter(pictureAdapter);
    }

    /**
     * collect pictures
     */
    private ArrayList<Image> collectPictures() {//报警联动图片URL,字符串数组
        // Returns the pictures field when at least one URL exists, and null otherwise, including
        // when detail is null; the list is cleared only when detail is non-null.
        ArrayList<Image> result = null;
        if(null != detail) {
            String[] picArray = detail.getChainPictures();
            // Recreated if null so that clear and add can't fail on a missing list; normally this
            // is the list created with the field.
            if (null == pictures) {
                pictures = new ArrayList<Image>();
            }
            pictures.clear();
            if (null != picArray && 0 < picArray.length) {
                for (String picUrl : picArray) {
                    Image pic = new Image();
                    pic.setImagePath(picUrl);
                    pic.setType(Image.ImageType.PICTURE);
                    pictures.add(pic);
                }
                result = pictures;
            }
        }
        return result;
    }

    /**
     * video
     */
    private void showVideos(List<Image> videos) {
        // Unlike pictures, the adapter is rebuilt from each new list so the tiles match
        // chainRecords.
        videoAdapter = new ImageGridAdapter(self, videos, Image.ImageType.VIDEO);
        videosGrid.setAdapter(videoAdapter);
    }

    /**
     * 加载报警消息详情
     */
    private void loadDetail() {
        // With no network, only a toast is shown and no task starts; any detail already on screen
        // stays.
        if(!NetworkUtils.isNetworkAvailable(self)) {
            ToastUtil.showLong(self, R.string.networkOffline);
            return;
        }
        // A new task starts only when none exists or the last one is no longer RUNNING, so a
        // refresh or new intent arriving mid-run is dropped, not queued; the progress dialog is
        // shown only when a task starts.
        if (detailTask == null || detailTask.getStatus() != AsyncTask.Status.RUNNING) {
            ProgressDialogUtil.show(self, R.string.dialog_loading);
            detailTask = new LoadDetailTask();
            detailTask.execute();
        }
    }

    class LoadDetailTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... param) {
            // Returns false only when there is no message; the outcome of the request reaches
            // DetailHandler as message 3 or 4 from the callbacks, not through this result.
            boolean result = true;
            if(null == message) {
                result = false;
            } else {
                // The outcome is reported through the handler: 3 for a parsed detail and 4 for any
                // failure. A JSON parse error is printed and also sends 4.
                messageManager.getMessageInfo(message.getID(), new ActivityResponseHandler(self) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Logger2.debug(TAG, "getMsgDetailList:onSuccess response--->" + responseString);
                        super.onSuccess(statusCode, headers, responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // The body's own Status field must be 200; a missing field reads as -1
                            // and counts as a failure.
                            int status = JsonUtil.getInt(jsonObject, "Status", -1);
                            if (200 != status) {
                                handler.sendEmptyMessage(4);
                                return;
                            }

                            // Params carries the detail JSON as a string; a blank or missing value
                            // counts as a failure.
                            String data = JsonUtil.getString(jsonObject, "Params", "");
                            if(StringUtil.isBlank(data)) {
                                handler.sendEmptyMessage(4);
                                return;
                            }

                            Gson gson = new Gson();
                            // detail is assigned before message 3 is sent, so showDetail reads the
                            // new value.
                            detail = gson.fromJson(data, MsgNewDetail.class);
                            if(null == detail) {
                                handler.sendEmptyMessage(4);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(4);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        Logger2.debug(TAG, "getMsgDetailList:onFailure, statusCode="+statusCode);
                        handler.sendEmptyMessage(4);
                    }

                });
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // DetailHandler also dismisses the progress dialog when a result message arrives.
            ProgressDialogUtil.dismiss();
        }
    }

    private class DetailHandler extends Handler{
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message closes the progress dialog, including codes other than 3 and 4, which
            // do nothing else.
            ProgressDialogUtil.dismiss();

            switch(msg.what) {
                case 3:
                    showDetail();
                    break;

                case 4:
                    ToastUtil.showShort(self, R.string.getDataErr);
                    break;
            }
        }
    }

    /**
     * refresh broadcast receiver
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(null != action) {
                // Reloads the current message through loadDetail, so the reload shows a toast when
                // the network is down and is skipped while a task is RUNNING.
                if(true == action.equals("com.pelnezo.ivms8700.msg_new_detail_refresh")) {
                    loadDetail();
                }
            }
        }
    }
}
