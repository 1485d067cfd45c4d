/*
 * Shows one door's details, polls its state and lets the user control the door and save or remove
 * it as a favourite. refreshRunnable drives DoorStatusTask every 3 seconds, and that task fills
 * doorDetail and cameraIds. Only the first status load starts CameraLoadTask, which fetches each
 * camera by id into cameraInfos and then rebuilds the shared cameras list. Control commands pick a
 * controlType from the arc menu, check it against permissions parsed from doorDetail, and run
 * ControlDoorTask. Favourite state lives in DbService rows keyed by door id, user name and server
 * address. Changes are broadcast so other screens can refresh.
 */
package com.pelnezo.ivms8700.door;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.DoorCollect;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.door.bean.DoorDetailBody;
import com.pelnezo.ivms8700.live.bean.CameraInfo;
import com.pelnezo.ivms8700.live.bean.CameraInfoBody;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.widget.ArcMenu;
import com.pelnezo.ivms8700.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 门禁详情页面
 */
public class DoorDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Log tag for the Logger2 calls in the response handlers; it is the runtime simple class name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * 门禁状态效果图
     */
    private ImageView doorStatusImage;

    /**
     * 门禁名字
     */
    private TextView doorNameText;

    /**
     * 门禁位置
     */
    private TextView doorLocationText;

    /**
     * ALL CAMERAS
     */
    private TextView listNumText;

    /**
     * 主界面控制门禁布局
     */
    private FrameLayout controlLayout;

    /**
     * 相机列表显示
     */
    private ListView cameraList;

    /**
     * 监控点进度条
     */
    private ProgressBar progressBar;
    /**
     * The adapter is given the same cameras list object that refreshCameraList clears and refills,
     * so notifyDataSetChanged is enough to redraw it.
     */
    private CameraListAdapter adapter;
    private View emptyView;
    private LayoutInflater inflater;

    /**
     * door comes from the launching Intent and supplies the id to poll; doorDetail is the server's
     * latest answer and is what control commands and favourites use.
     */
    private Door door;
    private DoorDetail doorDetail;
    /**
     * Filled by CameraLoadTask callbacks and copied into cameras by refreshCameraList; the code
     * shown only ever appends to it.
     */
    private List<CameraInfo> cameraInfos = new ArrayList<>();
    private List<Camera> cameras = new ArrayList<>();
    private DbService dbService;
    private DoorApi doorApi;
    /**
     * Camera ids split from doorDetail.getCameraID(); null until a detail with a non-blank camera
     * id string arrives.
     */
    private String[] cameraIds;
    /**
     * True only for the first status request, which is the only one whose completion starts camera
     * loading.
     */
    private boolean firstRefresh = true;
    /**
     * Gates showing the control dialog; it becomes true when any status task finishes, even if
     * that task left doorDetail null.
     */
    private boolean detailLoaded = false;

    /**
     * 主界面控制门禁
     * 常开-0/关门-1/开门-2/常关-3
     */
    private int controlType;

    /**
     * 门禁控制权限项。
     * 1开门/2关门/3常开/4常关
     */
    private boolean openPermission = false;
    /**
     * These four flags are rebuilt from doorDetail's user capability string each time the control
     * menu opens.
     */
    private boolean closePermission = false;
    private boolean alwaysOpenPermission = false;
    private boolean alwaysClosePermission = false;

    /**
     * 是否收藏过（UI）
     */
    private boolean collected = false;

    /**
     * Created with the activity, so refreshRunnable and its re-posts run on the main thread, where
     * starting an AsyncTask is allowed.
     */
    private final Handler handler = new Handler();

    /**
     * 自动刷新相关
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The task is started before firstRefresh is cleared, so the first run executes with
            // true and every later run with false.
            startStatusTask();
            firstRefresh = false;
            // The runnable re-posts itself every 3000 ms until onDestroy removes it.
            handler.postDelayed(this, 3000);
        }
    };

    /*      数据加载 AsyncTask      */
    private DoorStatusTask statusTask;                  //门禁状态
    private CameraLoadTask cameraTask;                  //监控点
    private ControlDoorTask controlTask;                //控制门禁

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pelnezo_door_detail);

        initTitleBar();
        initViews();

        // Needs initTitleBar to have run first, because it sets mRightImg, a field not declared in
        // this class.
        loadCollectState();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing the pending runnable stops the polling loop; otherwise it would keep
            // starting status tasks every 3 seconds after the activity is gone.
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * 加载门禁收藏状态
     */
    private void loadCollectState() {
        try {
            Intent intent = getIntent();
            // With no "Door" extra, door stays null, so no polling starts and the favourite icon
            // keeps the default set in initTitleBar.
            door = (Door) intent.getSerializableExtra("Door");

            doorApi = new DoorApi();
            if (door != null) {
                // A delay of 0 posts the first status request to the next main-loop pass rather
                // than running it inline.
                handler.postDelayed(refreshRunnable, 0);

                dbService = DbService.getInstance();
                // A favourite row matches on door id, current user name and server address, so the
                // same door can be saved separately per user and server.
                String[] conditionArgs = {door.getID(), AppPreferences.getInstance().getName(),
                        AppPreferences.getInstance().getServerAddr()};
                List<DoorCollect> collects = dbService.queryDoorCollects(
                        "where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", conditionArgs);
                // Only the first matching row is used; an empty or null result means the door is
                // not saved.
                DoorCollect collect = collects != null && collects.size() > 0 ? collects.get(0) : null;
                if (collect == null) {
                    mRightImg.setImageResource(R.drawable.collect_no);
                    collected = false;
                } else {
                    mRightImg.setImageResource(R.drawable.collect_yes);
                    collected = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        TextView titleName = (TextView) findViewById(R.id.title_title);
        titleName.setText(R.string.tx_door_details);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_operation).setOnClickListener(this);
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightImg.setImageResource(R.drawable.collect_no);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.title_back:
                    exitWithStatus();
                    break;
                /**
                 * 收藏
                 */
                case R.id.title_operation:
                    // The title button toggles between the two states: removing looks up the saved
                    // row by door id, while saving builds the row from doorDetail, so saving needs
                    // at least one successful status load.
                    if (collected) {
                        //do cancel operation
                        if (dbService == null) {
                            ToastUtil.show(this, R.string.cancel_collect_failed);
                            // Each failure path breaks out of the switch, so no refresh broadcast
                            // is sent when nothing changed.
                            break;
                        }
                        if (door == null) {
                            ToastUtil.show(this, R.string.cancel_collect_failed);
                            break;
                        }

                        String[] conditionArgs = {door.getID(), AppPreferences.getInstance().getName(),
                                AppPreferences.getInstance().getServerAddr()};
                        List<DoorCollect> collects = dbService.queryDoorCollects(
                                "where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", conditionArgs);
                        DoorCollect collect = (collects != null && collects.size() > 0) ? collects.get(0) : null;
                        if (collect == null) {
                            ToastUtil.show(this, R.string.cancel_collect_failed);
                            break;
                        } else {
                            dbService.deleteDoorCollect(collect);
                            mRightImg.setImageResource(R.drawable.collect_no);
                            collected = false;
                            ToastUtil.show(this, R.string.cancel_collect_success);
                        }
                    } else {
                        //do collect operation
                        if (dbService == null) {
                            ToastUtil.show(this, R.string.collect_failed);
                            break;
                        }
                        if (doorDetail == null) {
                            ToastUtil.show(this, R.string.collect_failed);
                            break;
                        }
                        if (StringUtil.isBlank(doorDetail.getID())) {
                            ToastUtil.show(this, R.string.collect_failed);
                            break;
                        } else {
                            DoorCollect collect = new DoorCollect();
                            collect.setID(doorDetail.getID());
                            collect.setName(doorDetail.getName());
                            // isOnline and state are stored as strings, turned from numbers by
                            // concatenating with an empty string.
                            collect.setIsOnline(doorDetail.getIsOnline() + "");
                            collect.setPosition(doorDetail.getPosition());
                            collect.setState(doorDetail.getState() + "");
                            collect.setSysCode(doorDetail.getSysCode());
                            collect.setUserCapability(doorDetail.getUserCapability());
                            collect.setUserName(AppPreferences.getInstance().getName());
                            collect.setServerAddr(AppPreferences.getInstance().getServerAddr());

                            dbService.insertDoorCollect(collect);
                            mRightImg.setImageResource(R.drawable.collect_yes);
                            collected = true;
                            ToastUtil.show(this, R.string.collect_success);
                        }
                    }
                    /**
                     * 更改收藏后，发送广播，其它界面（门禁收藏列表）刷新收藏列表数据
                     */
                    Intent intent = new Intent("com.pelnezo.ivms8700.door_collect_list_refresh");
                    sendBroadcast(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void exitWithStatus() {
        //返回之前，将本地门禁状态与列表页面同步
        if (doorDetail != null) {
            Intent intent = new Intent("com.pelnezo.ivms8700.door_status_refresh");
            intent.putExtra("DoorDetail", doorDetail);
            sendBroadcast(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is handled here so it runs the same broadcast-and-finish path as the title back
        // button; returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithStatus();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initViews() {
        cameraList = (ListView) findViewById(R.id.camera_list);
        inflater = LayoutInflater.from(this);
        emptyView = findViewById(R.id.empty);
        doorStatusImage = (ImageView) findViewById(R.id.iv_door_open_status);
        doorNameText = (TextView) findViewById(R.id.tv_door_name);
        doorLocationText = (TextView) findViewById(R.id.tv_door_location);
        listNumText = (TextView) findViewById(R.id.tv_list_num);
        controlLayout = (FrameLayout) findViewById(R.id.control_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        /**
         * 点击控制按钮，加载arcmenu菜单布局，并初始化控制操作的权限接口
         */
        controlLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only shown once a status task has finished, but its window is
                // still set up on every tap.
                final AlertDialog dialog = new AlertDialog.Builder(DoorDetailActivity.this).create();
                if (detailLoaded) {
                    // controlLayout is hidden while the menu dialog is up, and a reference to it
                    // goes to the arc layout together with the dialog.
                    controlLayout.setVisibility(View.INVISIBLE);
                    dialog.show();
                }
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams param = window.getAttributes();
                // Full-screen size with a transparent background lets the arc menu layout overlay
                // the whole screen.
                param.width = WindowManager.LayoutParams.MATCH_PARENT;
                param.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(param);
                window.setBackgroundDrawableResource(R.color.transparent);
                window.setContentView(R.layout.activity_arcmenu_dialog);
                ArcMenu arcMenu = (ArcMenu) window.findViewById(R.id.arc_menu);
                arcMenu.getmArcLayout().setAlertDialog(dialog);
                arcMenu.getmArcLayout().setFrameLayout(controlLayout);
                showControlMenu(arcMenu);
            }
        });

        LinearLayout moreLayout = (LinearLayout) inflater.inflate(R.layout.pelnezo_common_list_footer, null);
        // A footer view is added before setAdapter, which older ListView versions require.
        cameraList.addFooterView(moreLayout, null, true);
        adapter = new CameraListAdapter(this);
        adapter.setCameras(cameras);
        cameraList.setAdapter(adapter);
    }

    /**
     * 刷新监控点列表
     */
    private void refreshCameraList() {
        // The list is rebuilt from every cameraInfos entry each time, converting each CameraInfo
        // to a Camera.
        cameras.clear();
        for (int i = 0; i < cameraInfos.size(); i++) {
            Camera camera = new Camera();
            camera.setCascadeFlag(cameraInfos.get(i).getCascadeFlag());
            camera.setCollectedFlag(cameraInfos.get(i).getCollectedFlag());
            camera.setGroupID(cameraInfos.get(i).getGroupID());
            camera.setID(cameraInfos.get(i).getID());
            camera.setIsOnline(cameraInfos.get(i).getIsOnline());
            camera.setName(cameraInfos.get(i).getName());
            camera.setSysCode(cameraInfos.get(i).getSysCode());
            camera.setType(cameraInfos.get(i).getType());
            camera.setUserCapability(cameraInfos.get(i).getUserCapability());
            // An ezviz flag of exactly 1 marks the camera as an Ezviz device; any other value,
            // such as 0 or 2, gives false.
            camera.setEzvizDevice((1 == cameraInfos.get(i).getEzvizFlag()) ? true : false);
            camera.setEzvizCameraId(cameraInfos.get(i).getEzvizCameraID());
            cameras.add(camera);
        }
        listNumText.setText(getString(R.string.door_camera_unm, cameras.size()));
        adapter.setCameras(cameras);
        adapter.notifyDataSetChanged();
        // With zero cameras the empty placeholder replaces the list, and the header text shows a
        // count of 0.
        if (cameras.size() > 0) {
            emptyView.setVisibility(View.GONE);
            cameraList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            cameraList.setVisibility(View.GONE);
        }
    }


    /**
     * 解析控制操作的权限接口
     * 1开门/2关门/3常开/4常关
     */
    private void parsePermissions() {
        if (doorDetail != null) {
            String user_capability = doorDetail.getUserCapability();
            // If the capability string is blank, the four flags keep whatever values they had
            // before and are not reset.
            if (!StringUtil.isBlank(user_capability)) {
                openPermission = false;
                closePermission = false;
                alwaysOpenPermission = false;
                alwaysClosePermission = false;

                //不存在逗号，只需要判断一次
                if (user_capability.indexOf(",") == -1) {
                    if (user_capability.equals("1")) {
                        openPermission = true;
                    } else if (user_capability.equals("2")) {
                        closePermission = true;
                    } else if (user_capability.equals("3")) {
                        alwaysOpenPermission = true;
                    } else if (user_capability.equals("4")) {
                        alwaysClosePermission = true;
                    }
                } else {
                    String[] capabilities = user_capability.split(",");
                    for (String capability : capabilities) {
                        if (capability.equals("1")) {
                            openPermission = true;
                        } else if (capability.equals("2")) {
                            closePermission = true;
                        } else if (capability.equals("3")) {
                            alwaysOpenPermission = true;
                        } else if (capability.equals("4")) {
                            alwaysClosePermission = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示控制菜单的按钮
     */
    private void showControlMenu(ArcMenu menu) {
        // The label order fixes the meaning of each menu index: 0 always closed, 1 close, 2 open,
        // 3 always open.
        final String[] labels = new String[]{getResources().getString(R.string.door_status_often_close),
                getResources().getString(R.string.door_close),
                getResources().getString(R.string.door_open),
                getResources().getString(R.string.door_status_often_open)};
        // Permissions are reparsed every time the menu is built, so they reflect the most recent
        // doorDetail.
        parsePermissions();

        for (int i = 0; i < labels.length; i++) {
            // A final copy of the loop index lets each click listener know which item it belongs
            // to.
            final int index = i;
            TextView textView = (TextView) inflater.inflate(R.layout.arcmenu_textview, null);
            textView.setText(labels[index]);
            textView.setTextColor(SkinResourcesUtils.getColor(R.color.color_door_arcmenu));
            menu.addItem(textView, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (index) {
                        //常关
                        case 0:
                            // Menu index 0 maps to controlType 3 (always closed), index 3 to
                            // controlType 0 (always open), following the field's 0-3 code list;
                            // these two modes go through a confirmation dialog first.
                            if (alwaysClosePermission) {
                                controlType = 3;
                                showConfirmDialog(labels, index);
                            } else {
                                ToastUtil.show(DoorDetailActivity.this, R.string.no_permission);
                            }
                            break;
                        //关门
                        case 1:
                            if (closePermission) {
                                // Plain close and open send the command at once, with controlType
                                // 1 and 2.
                                controlType = 1;
                                startControlTask();
                            } else {
                                ToastUtil.show(DoorDetailActivity.this, R.string.no_permission);
                            }
                            break;
                        //开门
                        case 2:
                            if (openPermission) {
                                controlType = 2;
                                startControlTask();
                            } else {
                                ToastUtil.show(DoorDetailActivity.this, R.string.no_permission);
                            }
                            break;
                        //常开
                        case 3:
                            if (alwaysOpenPermission) {
                                controlType = 0;
                                showConfirmDialog(labels, index);
                            } else {
                                ToastUtil.show(DoorDetailActivity.this, R.string.no_permission);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * 常开常关操作，需要弹窗确认
     *
     * @param labels label
     * @param index  index
     */
    private void showConfirmDialog(String[] labels, int index) {
        final AlertDialog alertDialog = new AlertDialog.Builder(DoorDetailActivity.this).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_notice);
        TextView titleText = (TextView) window.findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.prompt_title));
        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        // The message is ask_setting, then the chosen label, then ask_setting_end; the label is
        // looked up by the same menu index.
        tvContent.setText(getResources().getString(R.string.ask_setting)
                + labels[index]
                + getResources().getString(R.string.ask_setting_end));
        Button cancelBtn = (Button) window.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // controlType was already set by the menu click, so confirming only starts the
                // task.
                startControlTask();
                alertDialog.cancel();
            }
        });
    }

    /**
     * 切分各CameraID
     */
    private void parseCameraIds() {
        // A comma-separated id string such as "12,34" becomes {"12", "34"}; a blank string leaves
        // cameraIds unchanged.
        if (doorDetail != null) {
            if (!StringUtil.isBlank(doorDetail.getCameraID())) {
                cameraIds = doorDetail.getCameraID().split(",");
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Each running task is cancelled once the activity finishes.
        if (statusTask != null) {
            statusTask.cancel(true);
        }
        if (cameraTask != null) {
            cameraTask.cancel(true);
        }
        if (controlTask != null) {
            controlTask.cancel(true);
        }

    }

    private void startStatusTask() {
        // A new task object is created each time because an AsyncTask instance can execute only
        // once; a request is skipped while the previous one is still RUNNING.
        if ((statusTask == null) || (statusTask.getStatus() != AsyncTask.Status.RUNNING)) {
            statusTask = new DoorStatusTask();
            // firstRefresh is passed as the task's autoRefresh flag and is also handed to the
            // response handler.
            statusTask.execute(firstRefresh);
        }
    }

    private void startCameraTask() {
        if ((cameraTask == null) || (cameraTask.getStatus() != AsyncTask.Status.RUNNING)) {
            cameraTask = new CameraLoadTask();
            cameraTask.execute();
        }
    }

    private void startControlTask() {
        if ((controlTask == null) || (controlTask.getStatus() != AsyncTask.Status.RUNNING)) {
            controlTask = new ControlDoorTask(false);
            controlTask.execute();
        }
    }

    /**
     * 设置门禁状态   开门-1/关门-2/常开-3/常关-4/未知-0
     */
    private void setStatusIcon(int state) {
        switch (state) {
            case 0:
                doorStatusImage.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.door_status_unknowm));
                break;
            case 1:
                doorStatusImage.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.door_status_open));
                break;
            case 2:
                doorStatusImage.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.door_status_close));
                break;
            case 3:
                doorStatusImage.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.door_status_alwaysopen));
                break;
            case 4:
                doorStatusImage.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.door_status_alwaysclose));
                break;
            default:
                doorStatusImage.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.door_status_unknowm));
                break;
        }
    }

    private class ControlDoorTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the command result written by the response callback; the constructor's value is
         * used until that callback sets it.
         */
        private boolean success = false;

        public ControlDoorTask(boolean success) {
            this.success = success;
        }

        protected Boolean control(Void... params) {
            if (door == null) {
                return false;
            }

            // Sends the current doorDetail and controlType; a failure toast is shown only when a
            // response arrives without status 200.
            doorApi.controlDoor(doorDetail, controlType,
                    new JsonResponseHandler(DoorDetailActivity.this) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            Logger2.debug(tag, "onSuccess response--->" + responseBody);

                            DoorDetailBody body = (DoorDetailBody) HttpClientManager.getInstance().parseJson(responseBody, DoorDetailBody.class);
                            if (body != null && body.getStatus() == HttpStatus.SC_OK) {
                                success = true;
                            } else {
                                ToastUtil.show(DoorDetailActivity.this, R.string.control_door_fail);
                                success = false;
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            success = false;
                        }
                    });

            // The returned value is whatever success holds when control returns.
            return success;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return control(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onControlResult(result);
        }

        protected void onControlResult(Boolean result) {
            super.onPostExecute(result);
            if (success) {
                ToastUtil.show(DoorDetailActivity.this, R.string.control_door_success);
            }
            // The task clears itself with cancel(true) once it has shown its result.
            if (controlTask != null) {
                controlTask.cancel(true);
            }

            // Events are reported only when the server web version, parsed as a double, is above
            // 2.81 (for example 2.9) and the session is not a visitor login; a non-numeric version
            // string makes Double.valueOf throw NumberFormatException.
            if (Double.valueOf(AppConfig.webVersion) > 2.81 && !AppPreferences.getInstance().isVisitorLoginSuccess()) {
                // Each controlType sends its own event code with the door's name, and nothing is
                // sent if door is null.
                switch (controlType) {
                    case 0:
                        if (door != null) {
                            EventReporter.report("2", "440303", "[门常开]" + door.getName());
                        }
                        break;
                    case 1:
                        if (door != null) {
                            EventReporter.report("2", "440302", "[门关闭]" + door.getName());
                        }
                        break;
                    case 2:
                        if (door != null) {
                            EventReporter.report("2", "440301", "[门打开]" + door.getName());
                        }
                        break;
                    case 3:
                        if (door != null) {
                            EventReporter.report("2", "440304", "[门常关]" + door.getName());
                        }
                        break;
                }
            }

        }
    }

    private class DoorStatusTask extends AsyncTask<Boolean, Void, Boolean> {
        private boolean autoRefresh = true;

        protected Boolean loadStatus(Boolean... params) {
            if (door == null) {
                return false;
            }

            // Records the flag so onStatusResult can decide whether to start loading cameras.
            autoRefresh = params[0].booleanValue();
            doorApi.getDoorDetail(door.getID(), new JsonResponseHandler(DoorDetailActivity.this, params[0].booleanValue()) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Logger2.debug(tag, "onSuccess response--->" + responseBody);

                    DoorDetailBody detailBody = (DoorDetailBody) HttpClientManager.getInstance()
                            .parseJson(responseBody, DoorDetailBody.class);
                    // When parsing fails a toast is shown and the previous doorDetail is kept;
                    // otherwise it is replaced even if the new params are null.
                    if (detailBody == null) {
                        ToastUtil.show(DoorDetailActivity.this, R.string.door_detail_isnull);
                    } else {
                        doorDetail = detailBody.getParams();
                        if (doorDetail != null) {
                            // Camera ids are re-split on every successful poll so later camera
                            // loads use the latest id list.
                            parseCameraIds();
                        }
                    }
                }
            });

            // Returns true whenever door is non-null, whatever the request result.
            return true;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            return loadStatus(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onStatusResult(result);
        }

        protected void onStatusResult(Boolean result) {
            super.onPostExecute(result);
            detailLoaded = true;

            //开始拉取监控点数据
            if (autoRefresh) {
                startCameraTask();
            }

            if (doorDetail != null) {
                doorNameText.setText(doorDetail.getName());
                doorLocationText.setText(doorDetail.getPosition());
                setStatusIcon(doorDetail.getState());
            }

            if (statusTask != null) {
                statusTask.cancel(true);
                // Nulling the field lets the next startStatusTask create a fresh task.
                statusTask = null;
            }
        }
    }

    private class CameraLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible until onCamerasLoaded hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * 加载监控点列表
         */
        protected Void loadCameras(Void... params) {
            if (doorDetail != null) {
                if ((cameraIds != null) && (cameraIds.length > 0)) {
                    for (int i = 0; i < cameraIds.length; i++) {
                        // One request per camera id; each successful response with status 200 and
                        // non-null params adds one CameraInfo, and failures are only logged.
                        doorApi.getCameraInfo(cameraIds[i], new JsonResponseHandler(
                                DoorDetailActivity.this, false) {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);
                                Logger2.debug(tag, "onSuccess response--->" + responseBody);

                                CameraInfoBody infoBody = (CameraInfoBody) HttpClientManager.getInstance()
                                        .parseJson(responseBody, CameraInfoBody.class);
                                if (infoBody != null && infoBody.getStatus() == HttpStatus.SC_OK) {
                                    CameraInfo camera = infoBody.getParams();
                                    if (camera != null) {
                                        cameraInfos.add(camera);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                                Logger2.debug(tag, "onFailure response--->" + responseBody);
                                super.onFailure(statusCode, headers, responseBody, error);
                            }
                        });
                    }
                }
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadCameras(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onCamerasLoaded(result);
        }

        protected void onCamerasLoaded(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            // The list is rebuilt from whatever cameraInfos holds when this runs.
            refreshCameraList();

            if (cameraTask != null) {
                cameraTask.cancel(true);
                cameraTask = null;
            }
        }
    }
}
