/*
 * Shows a map picture with clickable building, camera, alarm-zone and door marks, and lets the
 * user act on the selected mark. Startup reads a MapListItem from the intent and builds the views.
 * MapImageTask then fetches the picture; once it is shown, mapReady is set and MapRefreshTask asks
 * the MapHandle for mark data. MapHandle was built with the shared handler, whose message 1 passes
 * a MapDetailInfo to showMapDetail, where the add*Marks methods turn each entry into a MarkObject
 * with its own tap listener. Tapping a mark swaps its icon and fills one reusable menu view per
 * mark kind. Door actions take two tasks: DoorInfoTask loads the door and its rights into the door
 * field, and DoorOperateTask then sends the command, while zone bypass and restore go straight to
 * AlarmService.
 */
package com.pelnezo.ivms8700.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.alarm.service.AlarmService;
import com.pelnezo.ivms8700.alarm.bean.AlarmCtrlResponse;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.door.DoorApi;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.door.bean.DoorDetailBody;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.map.adapter.FloorAdapter;
import com.pelnezo.ivms8700.map.bean.AlarmMarkInfo;
import com.pelnezo.ivms8700.map.bean.CameraMarkInfo;
import com.pelnezo.ivms8700.map.bean.DoorMarkInfo;
import com.pelnezo.ivms8700.map.bean.FloorMarkInfo;
import com.pelnezo.ivms8700.map.bean.MapDetailInfo;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.pelnezo.ivms8700.map.bean.MarkObject;
import com.pelnezo.ivms8700.map.tree.MapHandle;
import com.pelnezo.ivms8700.messages.MessageCentreActivity;
import com.pelnezo.ivms8700.playback.EzvizPlayBackActivity;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Description: 地图页面
 */
public class MapDetailActivity extends BaseActivity implements MyMap.MapListener {
    /**
     * Log tag for the Logger2 calls in the zone and door response callbacks.
     */
    private static String TAG = MapDetailActivity.class.getSimpleName();
    /**
     * The four can* flags are written only by parseDoorPermissions, which clears all of them
     * before each parse. They are read only in DoorInfoTask.onPostExecute to allow or refuse the
     * requested door operation.
     */
    private boolean canCloseDoor = false;
    private boolean canOftenCloseDoor = false;

    private boolean canOftenOpenDoor = false;

    private boolean canOpenDoor = false;

    protected FloorAdapter floorAdapter;
    /**
     * Door loaded by the latest DoorInfoTask. controlDoor clears it before each lookup.
     * DoorOperateTask sends this object with the command and puts its name in the reported event.
     */
    protected DoorDetail door;
    /**
     * mapName is URL-decoded and shown as the title, mapUrl is appended to the picture request,
     * and mapId selects the marks to load and is stored as the last map opened.
     */
    protected String mapName, mapUrl, mapId;
    /**
     * Built once in initViews and used for every picture load of this screen.
     */
    protected DisplayImageOptions imageOptions;
    protected Activity activity;
    protected Bitmap mapBitmap;
    /**
     * DoorInfoTask and DoorOperateTask each allow only one running instance; a new request is
     * dropped while the current one has RUNNING status.
     */
    protected DoorInfoTask doorInfoTask;
    /**
     * Map size from the last MapDetailInfo. Every add*Marks method scales mark x and y against
     * these values, so they must be set before showMapDetail runs, as handler case 1 does.
     */
    protected int mapWidth, mapHeight;
    protected DoorOperateTask doorOperateTask;
    /**
     * Mark whose menu is showing or was shown last. A tap on a different mark resets this one to
     * its default icon first. It is not cleared by a second tap or a blank tap, and resetMarkImage
     * ignores null, so the very first tap needs no special case.
     */
    protected MarkObject selectedMark;
    protected View loadingView, loadFailView;
    /**
     * menuContainer holds at most one of the four menu views at a time. Each menu is inflated once
     * and reused for every mark of its kind, with its texts and listeners rewritten on each
     * selection.
     */
    protected LinearLayout menuContainer, cameraMenu, alarmMenu, buildingMenu, doorMenu;
    protected MyMap map;
    /**
     * Created on first use by either door task and then shared by both.
     */
    protected DoorApi doorService;
    protected LinearLayout cameraLiveButton, cameraPlaybackButton, doorOftenOpenButton, doorOpenButton, doorCloseButton, doorOftenCloseButton, zoneBypassButton, zoneRestoreButton;
    protected TextView doorDetailText, doorNameText, cameraDetailText, cameraNameText, alarmNameText, alarmDetailText, buildingNameText;
    protected GridView floorGrid;
    /**
     * Screen density, used to turn the 164 dp floor-grid cap into pixels.
     */
    protected float density;
    /**
     * Loads mark data for mapId. It is built with the handler below so that its results reach the
     * UI. Because it is set just before the receiver is registered, onDestroy uses it as proof
     * that registration took place.
     */
    protected MapHandle mapLoader;
    /**
     * When false, building marks are skipped and the floor adapter is built with false.
     */
    protected boolean showBuildings = true;

    /**
     * Picture load and mark refresh run as separate tasks, and each allows one running instance at
     * a time.
     */
    protected MapImageTask mapImageTask;
    protected MapRefreshTask mapRefreshTask;
    /**
     * True only while the map picture is on screen. Broadcasts and activity results refresh the
     * marks only while it holds, and the image task sets it before starting the first refresh.
     */
    protected boolean mapReady = false;

    /**
     * Passed unchanged with mapId to MapHandle.getMapDetail on every refresh.
     */
    protected int layerIndex = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Without a MapListItem extra only the content view is set: no views are bound, no receiver is
     * registered and no load starts, so the screen stays blank.
     */
    protected void initData() {
        setContentView(R.layout.pelnezo_map_detail);
        MapListItem mapItem = (MapListItem) getIntent().getSerializableExtra("MapListItem");
        if (mapItem != null) {
            this.mapName = SystemUtil.decodeUrl(mapItem.getName());
            this.mapUrl = mapItem.getMapUrl();
            this.mapId = mapItem.getId();
            // Stores this map as the last one opened for the current server address.
            SystemUtil.updateLastMapId(AppPreferences.getInstance().getServerAddr(), this.mapId);
            initViews();
        }
    }

    protected void initViews() {
        this.activity = this;
        this.density = getResources().getDisplayMetrics().density;
        // The handler field is set by its initializer before onCreate, so it is never null here.
        this.mapLoader = new MapHandle(this, this.handler);
        // Both actions go to the same receiver, which checks the action again before refreshing.
        this.registerReceiver(refreshReceiver, new IntentFilter("com.pelnezo.ivms8700.msg_map_info_refresh"));
        this.registerReceiver(refreshReceiver, new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh"));
        // The picture load uses memory and disk caching, RGB_565 (two bytes per pixel instead of
        // four) and IN_SAMPLE_INT down-sampling, which lowers memory use for large map images.
        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.camera_default).showImageForEmptyUri(R.drawable.camera_default).showImageOnFail(R.drawable.camera_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MapDetailActivity.this.finish();
            }
        });
        findViewById(R.id.title_operation).setVisibility(View.GONE);
        this.mTitle = findViewById(R.id.title_title);
        this.menuContainer = findViewById(R.id.lin_menu);
        this.mTitle.setText(this.mapName);
        // The loading image and the failure image take turns with the map view; onMapBitmapLoaded
        // decides which of the three is visible.
        this.loadingView = findViewById(R.id.iv_map_loading);
        this.loadFailView = findViewById(R.id.iv_map_load_fail);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Menus are inflated with no parent so they can be attached to and detached from
        // menuContainer as different marks are selected.
        this.cameraMenu = (LinearLayout) inflater.inflate(R.layout.map_menu_camera, null);
        this.cameraNameText = cameraMenu.findViewById(R.id.tv_camera_name);
        this.cameraDetailText = cameraMenu.findViewById(R.id.tv_camera_detail);
        this.cameraLiveButton = cameraMenu.findViewById(R.id.ll_camera_live);
        this.cameraPlaybackButton = cameraMenu.findViewById(R.id.ll_camera_playback);

        this.alarmMenu = (LinearLayout) inflater.inflate(R.layout.map_menu_alarm, null);
        this.alarmNameText = alarmMenu.findViewById(R.id.tv_alarm_name);
        this.zoneBypassButton = alarmMenu.findViewById(R.id.ll_panglu);
        this.zoneRestoreButton = alarmMenu.findViewById(R.id.ll_panglu_backup);
        this.alarmDetailText = alarmMenu.findViewById(R.id.tv_alarm_detail);

        this.buildingMenu = (LinearLayout) inflater.inflate(R.layout.map_menu_building, null);
        this.buildingNameText = buildingMenu.findViewById(R.id.tv_building_name);
        this.floorGrid = buildingMenu.findViewById(R.id.grid_building_floor);
        // The same adapter serves every building; each building tap clears it and refills it with
        // that building's floors.
        this.floorAdapter = new FloorAdapter(this, this.showBuildings);
        this.floorGrid.setAdapter(this.floorAdapter);

        this.doorMenu = (LinearLayout) inflater.inflate(R.layout.map_menu_door, null);
        this.doorDetailText = doorMenu.findViewById(R.id.tv_door_detail);
        this.doorNameText = doorMenu.findViewById(R.id.tv_door_name);
        this.doorOftenOpenButton = doorMenu.findViewById(R.id.ll_door_often_open);
        this.doorOpenButton = doorMenu.findViewById(R.id.ll_door_open);
        this.doorOftenCloseButton = doorMenu.findViewById(R.id.ll_door_often_close);
        this.doorCloseButton = doorMenu.findViewById(R.id.ll_door_close);
        // MyMap reports taps on empty space through onBlankClick, and taps on marks through each
        // mark's own listener.
        this.map = (MyMap) findViewById(R.id.iv_map_detail);
        map.setMapListener(this);
        // The map stays hidden behind the loading image until MapImageTask delivers a picture.
        this.map.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadMapImage();
    }

    /**
     * Broadcasts that arrive before the picture has loaded, or after the load failed, are dropped.
     * The first refresh comes from the image task instead.
     */
    protected BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ("com.pelnezo.ivms8700.msg_map_info_refresh".equals(intent.getAction()) || "com.pelnezo.ivms8700.msg_unred_refresh".equals(intent.getAction())) && MapDetailActivity.this.mapReady) {
                MapDetailActivity.this.refreshMapInfo();
            }
        }
    };

    /**
     * Result code -1 is Activity.RESULT_OK. A screen started with request code 1 that returns OK
     * triggers a mark refresh, but only once the map picture is loaded.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == -1 && this.mapReady) {
            this.refreshMapInfo();
        }

    }

    @Override
    public void onBlankClick() {
        // A tap off any mark closes the open menu and puts the last selected mark back to its
        // unpressed default icon.
        this.menuContainer.removeAllViews();
        this.resetMarkImage(this.selectedMark);
    }

    /**
     * Message codes: 1 carries a MapDetailInfo to draw, 2 is a data failure, 3 shows the progress
     * dialog, 4 hides it, 5 means no map data, and 6 is a picture load failure. Every case except
     * 3 dismisses the dialog. Because it is created in a field initializer, it uses the looper of
     * the thread that builds the activity.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ProgressDialogUtil.dismiss();
                    // A message 1 whose obj is not a MapDetailInfo only dismisses the dialog and
                    // draws nothing.
                    if (msg.obj != null && msg.obj instanceof MapDetailInfo) {
                        MapDetailInfo mapDetail = (MapDetailInfo) msg.obj;
                        // The size is stored before drawing because every mark's coordinates are
                        // scaled against it.
                        MapDetailActivity.this.mapWidth = mapDetail.getWidth();
                        MapDetailActivity.this.mapHeight = mapDetail.getHeight();
                        MapDetailActivity.this.showMapDetail(mapDetail);
                    }
                    break;
                case 2:
                    ToastUtil.showShort(MapDetailActivity.this.activity, R.string.getDataFail);
                    ProgressDialogUtil.dismiss();
                    break;
                case 3:
                    ProgressDialogUtil.show(MapDetailActivity.this.activity, R.string.loading);
                    break;
                case 4:
                    ProgressDialogUtil.dismiss();
                    break;
                case 5:
                    ToastUtil.showShort(MapDetailActivity.this.activity, R.string.not_map_data);
                    // With no map data the map stays hidden and the loading image remains, rather
                    // than the failure image.
                    MapDetailActivity.this.map.setVisibility(View.GONE);
                    MapDetailActivity.this.loadingView.setVisibility(View.VISIBLE);
                    ProgressDialogUtil.dismiss();
                    break;
                case 6:
                    ToastUtil.showShort(MapDetailActivity.this.activity, R.string.load_map_faile);
                    ProgressDialogUtil.dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Capability is matched by substring, so any string that contains the character 1 grants live
     * view, for example "1,2" or "12". Null or empty grants nothing.
     */
    protected boolean hasLivePermission(String capability) {
        return TextUtils.isEmpty(capability) ? false : capability.contains("1");
    }

    /**
     * Same substring rule with the character 2: "2" or "1,2" grants playback, and "1" does not.
     */
    protected boolean hasPlaybackPermission(String capability) {
        return TextUtils.isEmpty(capability) ? false : capability.contains("2");
    }

    /**
     * Rebuilds every mark on each refresh, so the old MarkObjects and their listeners are dropped.
     * Buildings, cameras, alarms and doors are added in that order, then drawn once. Message 4
     * closes the loading dialog.
     */
    protected void showMapDetail(MapDetailInfo mapDetail) {
        this.map.clearMarks();
        if (this.showBuildings) {
            this.addBuildingMarks(mapDetail);
        }

        this.addCameraMarks(mapDetail);
        this.addAlarmMarks(mapDetail);
        this.addDoorMarks(mapDetail);
        this.map.refreshMarks();
        this.handler.sendEmptyMessage(4);
    }

    /**
     * Builds one MarkObject per alarm-zone entry; a null or empty list adds nothing. Each mark
     * keeps the zone's syscode for bypass and restore, its message list for the detail screen, and
     * its alarm flag, which chooses between the alarm icon set and the plain icon set.
     */
    protected void addAlarmMarks(MapDetailInfo mapDetail) {
        List alarmList = mapDetail.getAlarmList();
        if (alarmList != null && alarmList.size() > 0) {
            Iterator iterator = alarmList.iterator();
            while (iterator.hasNext()) {
                AlarmMarkInfo alarm = (AlarmMarkInfo) iterator.next();
                MarkObject obj = new MarkObject();
                obj.setId(alarm.getId());
                obj.setSyscode(alarm.getSyscode());
                obj.setUserCapability(alarm.getUserCapability());
                obj.setName(SystemUtil.decodeUrl(alarm.getName()));
                obj.setHasAlarm(alarm.isHasAlarm());
                obj.setType(alarm.getType());
                // The raw x and y are turned into strings and scaled by the current mapWidth and
                // mapHeight.
                obj.setMapX(SystemUtil.parseScaledFloat(String.valueOf(alarm.getX()), this.mapWidth));
                obj.setMapY(SystemUtil.parseScaledFloat(String.valueOf(alarm.getY()), this.mapHeight));
                obj.setMsgList(alarm.getMsgList());
                if (alarm.isHasAlarm()) {
                    obj.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_alarm_alarm_def));
                } else {
                    obj.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_alarm_def));
                }

                // Each tap toggles the mark. A pressed mark goes back to its default icon and the
                // menu closes. Otherwise the mark becomes selectedMark, gets its pressed icon, and
                // the alarm menu is rebuilt for it.
                obj.setMarkListener(new MarkObject.MarkClickListener() {
                    public void onMarkClick(MarkObject mark, int x, int y) {
                        // Resetting the previous selection runs before the press test. When this
                        // mark is itself the current selection, it is not reset, so its press flag
                        // still holds at the test below.
                        if (mark != MapDetailActivity.this.selectedMark) {
                            MapDetailActivity.this.resetMarkImage(MapDetailActivity.this.selectedMark);
                        }
                        if (mark.isPress()) {
                            if (mark.isHasAlarm()) {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_alarm_alarm_def));
                            } else {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_alarm_def));
                            }

                            MapDetailActivity.this.menuContainer.removeAllViews();
                            // The menu is cleared before the press flag is dropped, but
                            // selectedMark keeps pointing at this mark. A later tap elsewhere
                            // resets it again, which only reapplies the default icon.
                            mark.setPress(false);
                        } else {
                            MapDetailActivity.this.selectedMark = mark;
                            if (mark.isHasAlarm()) {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_alarm_alarm_pre));
                                // The detail link is shown only for a mark that is in alarm.
                                MapDetailActivity.this.alarmDetailText.setVisibility(View.VISIBLE);
                            } else {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_alarm_pre));
                                MapDetailActivity.this.alarmDetailText.setVisibility(View.GONE);
                            }

                            // removeAllViews must come before addView. The same alarmMenu may
                            // still be attached from an earlier alarm mark, and a view that
                            // already has a parent cannot be added a second time.
                            MapDetailActivity.this.menuContainer.removeAllViews();
                            MapDetailActivity.this.menuContainer.addView(MapDetailActivity.this.alarmMenu);
                            MapDetailActivity.this.alarmNameText.setText(mark.getName());
                            // These listeners are replaced on every selection, so the shared menu
                            // always acts on the mark tapped last.
                            MapDetailActivity.this.alarmDetailText.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent;
                                    // webVersion must parse as a number. At 2.81 or below, the
                                    // mark's message list travels in the intent. Above 2.81, the
                                    // message centre is opened with the mark's syscode and type
                                    // instead.
                                    if (Double.valueOf(AppConfig.webVersion) <= 2.81D) {
                                        intent = new Intent(MapDetailActivity.this.activity, MapMsgListActivity.class);
                                        intent.putParcelableArrayListExtra("mapMarkMessageList", (ArrayList) mark.getMsgList());
                                    } else {
                                        intent = new Intent(MapDetailActivity.this.activity, MessageCentreActivity.class);
                                        intent.putExtra("mapMarkSysCode", mark.getSyscode());
                                        intent.putExtra("mapMarkMessageType", mark.getType());
                                    }

                                    MapDetailActivity.this.activity.startActivity(intent);
                                }
                            });
                            MapDetailActivity.this.zoneRestoreButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    // Restore sends type 1 and bypass sends type 2. The request is
                                    // sent first, and the event is reported only above web version
                                    // 2.81 and only when the login is not a visitor login.
                                    MapDetailActivity.this.controlZone(mark.getSyscode(), 1);
                                    if (Double.valueOf(AppConfig.webVersion) > 2.81D && !AppPreferences.getInstance().isVisitorLoginSuccess()) {
                                        EventReporter.report("7", "440505", "[防区恢复]" + mark.getName());
                                    }

                                }
                            });
                            MapDetailActivity.this.zoneBypassButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    MapDetailActivity.this.controlZone(mark.getSyscode(), 2);
                                    if (Double.valueOf(AppConfig.webVersion) > 2.81D && !AppPreferences.getInstance().isVisitorLoginSuccess()) {
                                        EventReporter.report("7", "440504", "[防区旁路]" + mark.getName());
                                    }

                                }
                            });
                            // Setting the press flag last means the next tap on this same mark
                            // takes the release branch.
                            mark.setPress(true);
                        }

                        // Redraws after every tap so the icon swap becomes visible.
                        MapDetailActivity.this.map.refreshMarks();
                    }
                });
                this.map.addMark(obj);
            }

        }
    }

    /**
     * Shows the loading dialog and sends the zone command. Each callback dismisses the dialog and
     * shows one toast.
     */
    private void controlZone(String zoneId, final int type) {
        ProgressDialogUtil.show(this.activity, R.string.loading);
        AlarmService.getInstance().controlZone(zoneId, type, new JsonResponseHandler(this.activity, true) {
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                String errorMsg = MapDetailActivity.this.getResources().getString(R.string.alarm_ctrl_failure);
                ProgressDialogUtil.dismiss();
                ToastUtil.showShort(MapDetailActivity.this.activity, errorMsg);
                Logger2.debug(MapDetailActivity.TAG, "controlZone: onFailure response--->" + responseString);
            }

            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger2.debug(MapDetailActivity.TAG, "controlZone: onFailure response--->" + responseString);
                ProgressDialogUtil.dismiss();
                AlarmCtrlResponse res = null;

                try {
                    Type type = (new TypeToken<AlarmCtrlResponse>() {
                    }).getType();
                    // A body that fails to parse is printed and leaves res null.
                    res = (new Gson()).fromJson(responseString, type);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String retrunMsg = "";
                // Status 200 gives the success text. Otherwise a non-empty server description is
                // shown, otherwise the generic failure text; for example, status 500 with an empty
                // description shows the generic text.
                if (res != null && 200 == res.getStatus()) {
                    retrunMsg = MapDetailActivity.this.getResources().getString(R.string.alarm_ctrl_success);
                } else if (null != res && !TextUtils.isEmpty(res.getDescription())) {
                    retrunMsg = res.getDescription();
                } else {
                    retrunMsg = MapDetailActivity.this.getResources().getString(R.string.alarm_ctrl_failure);
                }

                ToastUtil.showShort(MapDetailActivity.this.activity, retrunMsg);
            }
        });
    }

    /**
     * Builds camera marks like the alarm marks, and also copies the image URL, the user capability
     * and the two fields that startCameraActivity and the playback choice read.
     */
    protected void addCameraMarks(MapDetailInfo mapDetail) {
        List cameraList = mapDetail.getCameraList();
        if (cameraList != null && cameraList.size() > 0) {
            Iterator iterator = cameraList.iterator();
            while (iterator.hasNext()) {
                CameraMarkInfo camera = (CameraMarkInfo) iterator.next();
                MarkObject obj = new MarkObject();
                obj.setId(camera.getId());
                obj.setSyscode(camera.getSyscode());
                obj.setName(SystemUtil.decodeUrl(camera.getName()));
                obj.setHasAlarm(camera.isHasAlarm());
                obj.setType(camera.getType());
                obj.setMapX(SystemUtil.parseScaledFloat(String.valueOf(camera.getX()), this.mapWidth));
                obj.setMapY(SystemUtil.parseScaledFloat(String.valueOf(camera.getY()), this.mapHeight));
                obj.setMsgList(camera.getMsgList());
                obj.setImgUrl(camera.getImgUrl());
                obj.setUserCapability(camera.getUserCapability());
                obj.setEzvizCameraID(camera.getEzvizCameraID());
                obj.setEzvizFlag(camera.getEzvizFlag());
                if (camera.isHasAlarm()) {
                    obj.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_camera_alarm_def));
                } else {
                    obj.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_camera_def));
                }

                obj.setMarkListener(new MarkObject.MarkClickListener() {
                    public void onMarkClick(MarkObject mark, int x, int y) {
                        // The toggle and reset rules are the same as for alarm marks; only the
                        // icons, the menu and the button actions differ.
                        if (mark != MapDetailActivity.this.selectedMark) {
                            MapDetailActivity.this.resetMarkImage(MapDetailActivity.this.selectedMark);
                        }
                        if (mark.isPress()) {
                            if (mark.isHasAlarm()) {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_camera_alarm_def));
                            } else {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_camera_def));
                            }

                            MapDetailActivity.this.menuContainer.removeAllViews();
                            mark.setPress(false);
                        } else {
                            MapDetailActivity.this.selectedMark = mark;
                            if (mark.isHasAlarm()) {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_camera_alarm_pre));
                                MapDetailActivity.this.cameraDetailText.setVisibility(View.VISIBLE);
                            } else {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_camera_pre));
                                MapDetailActivity.this.cameraDetailText.setVisibility(View.GONE);
                            }

                            MapDetailActivity.this.menuContainer.removeAllViews();
                            MapDetailActivity.this.menuContainer.addView(MapDetailActivity.this.cameraMenu);
                            MapDetailActivity.this.cameraNameText.setText(mark.getName());
                            // Same message routing as the alarm detail link, based on the web
                            // version.
                            MapDetailActivity.this.cameraDetailText.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent;
                                    if (Double.valueOf(AppConfig.webVersion) <= 2.81D) {
                                        intent = new Intent(MapDetailActivity.this.activity, MapMsgListActivity.class);
                                        intent.putParcelableArrayListExtra("mapMarkMessageList", (ArrayList) mark.getMsgList());
                                    } else {
                                        intent = new Intent(MapDetailActivity.this.activity, MessageCentreActivity.class);
                                        intent.putExtra("mapMarkSysCode", mark.getSyscode());
                                        intent.putExtra("mapMarkMessageType", mark.getType());
                                    }

                                    MapDetailActivity.this.activity.startActivity(intent);
                                }
                            });
                            // Live view needs the character 1 in the mark's capability string;
                            // without it only a no-permission toast is shown.
                            MapDetailActivity.this.cameraLiveButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    if (MapDetailActivity.this.hasLivePermission(mark.getUserCapability())) {
                                        MapDetailActivity.this.startCameraActivity(mark, LiveActivity.class);
                                    } else {
                                        ToastUtil.showShort(MapDetailActivity.this.activity, R.string.no_permission);
                                    }

                                }
                            });
                            MapDetailActivity.this.cameraPlaybackButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    if (MapDetailActivity.this.hasPlaybackPermission(mark.getUserCapability())) {
                                        // Playback needs the character 2. A flag value of 1 picks
                                        // the alternate playback activity, and any other value
                                        // picks PlayBackActivity.
                                        Class cls = mark.getEzvizFlag() == 1 ? EzvizPlayBackActivity.class : PlayBackActivity.class;
                                        MapDetailActivity.this.startCameraActivity(mark, (Class<?>) cls);
                                    } else {
                                        ToastUtil.showShort(MapDetailActivity.this.activity, R.string.no_permission);
                                    }

                                }
                            });
                            mark.setPress(true);
                        }

                        MapDetailActivity.this.map.refreshMarks();
                    }
                });
                this.map.addMark(obj);
            }

        }
    }

    /**
     * Builds a Camera from the mark's fields and passes it under the "Camera" extra with LiveInOne
     * set to true. A flag value of 1 also marks the Camera as that kind of device. The intent is
     * built on the application context.
     */
    protected void startCameraActivity(MarkObject mark, Class<?> cls) {
        Intent intent = new Intent(this.getApplicationContext(), cls);
        Camera camera = new Camera();
        camera.setID(mark.getId());
        camera.setSysCode(mark.getSyscode());
        camera.setName(mark.getName());
        camera.setUserCapability(mark.getUserCapability());
        camera.setEzvizCameraId(mark.getEzvizCameraID());
        camera.setEzvizDevice(mark.getEzvizFlag() == 1);
        intent.putExtra("Camera", camera);
        intent.putExtra("LiveInOne", true);
        this.startActivity(intent);
    }

    /**
     * Building marks carry the floor list for the grid. Unlike the other kinds, they get no
     * syscode, capability or message list.
     */
    protected void addBuildingMarks(MapDetailInfo mapDetail) {
        List buildingList = mapDetail.getBuildingList();
        if (buildingList != null && buildingList.size() > 0) {
            Iterator iterator = buildingList.iterator();

            while (iterator.hasNext()) {
                FloorMarkInfo building = (FloorMarkInfo) iterator.next();
                MarkObject obj = new MarkObject();
                obj.setId(building.getId());
                obj.setName(SystemUtil.decodeUrl(building.getName()));
                obj.setFloors(building.getFloorList());
                obj.setHasAlarm(building.isHasAlarm());
                obj.setType(building.getType());
                obj.setMapX(SystemUtil.parseScaledFloat(String.valueOf(building.getX()), this.mapWidth));
                obj.setMapY(SystemUtil.parseScaledFloat(String.valueOf(building.getY()), this.mapHeight));
                if (building.isHasAlarm()) {
                    obj.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_build_alarm_def));
                } else {
                    obj.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_build_def));
                }

                obj.setMarkListener(new MarkObject.MarkClickListener() {
                    public void onMarkClick(MarkObject mark, int x, int y) {
                        if (mark != MapDetailActivity.this.selectedMark) {
                            MapDetailActivity.this.resetMarkImage(MapDetailActivity.this.selectedMark);
                        }
                        if (mark.isPress()) {
                            if (mark.isHasAlarm()) {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_build_alarm_def));
                            } else {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_build_def));
                            }

                            MapDetailActivity.this.menuContainer.removeAllViews();
                            mark.setPress(false);
                        } else {
                            // Building menus have no detail link, so only the icon depends on the
                            // alarm flag.
                            MapDetailActivity.this.selectedMark = mark;
                            if (mark.isHasAlarm()) {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_build_alarm_pre));
                            } else {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_build_pre));
                            }

                            MapDetailActivity.this.menuContainer.removeAllViews();
                            MapDetailActivity.this.menuContainer.addView(MapDetailActivity.this.buildingMenu);
                            MapDetailActivity.this.buildingNameText.setText(mark.getName());
                            // More than 16 floors caps the grid at 164 dp (for example 328 px at
                            // density 2.0); 16 or fewer lets it wrap its content. In these
                            // LayoutParams, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
                            if (mark.getFloors() != null && mark.getFloors().size() > 0) {
                                if (mark.getFloors().size() > 16) {
                                    MapDetailActivity.this.floorGrid.setLayoutParams(new LayoutParams(-1, (int) (164.0F * MapDetailActivity.this.density)));
                                } else {
                                    MapDetailActivity.this.floorGrid.setLayoutParams(new LayoutParams(-1, -2));
                                }

                                MapDetailActivity.this.floorAdapter.setBuildingName(mark.getName());
                                // The adapter is cleared before the new floors go in, so one
                                // building's floors never mix with the previous one's.
                                MapDetailActivity.this.floorAdapter.clear();
                                MapDetailActivity.this.floorAdapter.setFloors(mark.getFloors());
                                MapDetailActivity.this.floorAdapter.notifyDataSetChanged();
                            } else {
                                // A building with no floors still gets its name in the adapter,
                                // and the grid is left empty at wrapped height.
                                MapDetailActivity.this.floorGrid.setLayoutParams(new LayoutParams(-1, -2));
                                MapDetailActivity.this.floorAdapter.setBuildingName(mark.getName());
                                MapDetailActivity.this.floorAdapter.clear();
                                MapDetailActivity.this.floorAdapter.notifyDataSetChanged();
                            }

                            mark.setPress(true);
                        }

                        MapDetailActivity.this.map.refreshMarks();
                    }
                });
                this.map.addMark(obj);
            }

        }
    }

    /**
     * Builds door marks with the door's syscode, capability and message list. The door id, not the
     * syscode, is what the menu buttons send to controlDoor.
     */
    protected void addDoorMarks(MapDetailInfo mapDetail) {
        List doorList = mapDetail.getDoorList();
        if (doorList != null && doorList.size() > 0) {
            Iterator iterator = doorList.iterator();

            while (iterator.hasNext()) {
                DoorMarkInfo door = (DoorMarkInfo) iterator.next();
                MarkObject obj = new MarkObject();
                obj.setId(door.getId());
                obj.setSyscode(door.getSyscode());
                obj.setName(SystemUtil.decodeUrl(door.getName()));
                obj.setHasAlarm(door.isHasAlarm());
                obj.setType(door.getType());
                obj.setMapX(SystemUtil.parseScaledFloat(String.valueOf(door.getX()), this.mapWidth));
                obj.setMapY(SystemUtil.parseScaledFloat(String.valueOf(door.getY()), this.mapHeight));
                obj.setMsgList(door.getMsgList());
                obj.setUserCapability(door.getUserCapability());
                if (door.isHasAlarm()) {
                    obj.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_door_alarm_def));
                } else {
                    obj.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_door_def));
                }

                obj.setMarkListener(new MarkObject.MarkClickListener() {
                    public void onMarkClick(MarkObject mark, int x, int y) {
                        if (mark != MapDetailActivity.this.selectedMark) {
                            MapDetailActivity.this.resetMarkImage(MapDetailActivity.this.selectedMark);
                        }
                        if (mark.isPress()) {
                            if (mark.isHasAlarm()) {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_door_alarm_def));
                            } else {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_door_def));
                            }

                            MapDetailActivity.this.menuContainer.removeAllViews();
                            mark.setPress(false);
                        } else {
                            MapDetailActivity.this.selectedMark = mark;
                            if (mark.isHasAlarm()) {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_door_alarm_pre));
                                // As with the other kinds, the detail link is shown only for a
                                // door in alarm.
                                MapDetailActivity.this.doorDetailText.setVisibility(View.VISIBLE);
                            } else {
                                mark.setmBitmap(BitmapFactory.decodeResource(MapDetailActivity.this.getResources(), R.drawable.map_mark_door_pre));
                                MapDetailActivity.this.doorDetailText.setVisibility(View.GONE);
                            }

                            MapDetailActivity.this.menuContainer.removeAllViews();
                            MapDetailActivity.this.menuContainer.addView(MapDetailActivity.this.doorMenu);
                            MapDetailActivity.this.doorNameText.setText(mark.getName());
                            MapDetailActivity.this.doorDetailText.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    Intent intent;
                                    if (Double.valueOf(AppConfig.webVersion) <= 2.81D) {
                                        intent = new Intent(MapDetailActivity.this.activity, MapMsgListActivity.class);
                                        intent.putParcelableArrayListExtra("mapMarkMessageList", (ArrayList) mark.getMsgList());
                                    } else {
                                        intent = new Intent(MapDetailActivity.this.activity, MessageCentreActivity.class);
                                        intent.putExtra("mapMarkSysCode", mark.getSyscode());
                                        intent.putExtra("mapMarkMessageType", mark.getType());
                                    }

                                    MapDetailActivity.this.activity.startActivity(intent);
                                }
                            });
                            // Button-to-code mapping: stay open 0, close 1, open 2, stay closed 3.
                            // These are operation codes, not the permission codes used by
                            // parseDoorPermissions; DoorInfoTask maps one set to the other.
                            MapDetailActivity.this.doorOftenOpenButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    MapDetailActivity.this.controlDoor(mark.getId(), 0);
                                }
                            });
                            MapDetailActivity.this.doorOpenButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    MapDetailActivity.this.controlDoor(mark.getId(), 2);
                                }
                            });
                            MapDetailActivity.this.doorOftenCloseButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    MapDetailActivity.this.controlDoor(mark.getId(), 3);
                                }
                            });
                            MapDetailActivity.this.doorCloseButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    MapDetailActivity.this.controlDoor(mark.getId(), 1);
                                }
                            });
                            mark.setPress(true);
                        }

                        MapDetailActivity.this.map.refreshMarks();
                    }
                });
                this.map.addMark(obj);
            }

        }
    }

    /**
     * Turns a door capability string into the four can* flags. Codes are "1" open, "2" close, "3"
     * stay open and "4" stay closed; a comma list such as "1,3" grants open and stay open. Tokens
     * must match exactly, so " 1" or unknown codes grant nothing. A null or blank string clears
     * all four flags and grants nothing.
     */
    private void parseDoorPermissions(String userCapability) {
        this.canOpenDoor = false;
        this.canCloseDoor = false;
        this.canOftenOpenDoor = false;
        this.canOftenCloseDoor = false;
        if (!StringUtil.isBlank(userCapability)) {
            String[] split;
            int length;
            int i;
            String capability;
            // A string without a comma is compared whole, so "1" grants opening and "12" grants
            // nothing.
            if (!userCapability.contains(",")) {
                if (userCapability.equals("1")) {
                    this.canOpenDoor = true;
                } else if (userCapability.equals("2")) {
                    this.canCloseDoor = true;
                } else if (userCapability.equals("3")) {
                    this.canOftenOpenDoor = true;
                } else if (userCapability.equals("4")) {
                    this.canOftenCloseDoor = true;
                }
            } else {
                // Codes can repeat or appear in any order; "4,1,4" sets stay-closed and open.
                split = userCapability.split(",");
                length = split.length;

                for (i = 0; i < length; ++i) {
                    capability = split[i];
                    if (capability.equals("1")) {
                        this.canOpenDoor = true;
                    } else if (capability.equals("2")) {
                        this.canCloseDoor = true;
                    } else if (capability.equals("3")) {
                        this.canOftenOpenDoor = true;
                    } else if (capability.equals("4")) {
                        this.canOftenCloseDoor = true;
                    }
                }
            }

        }
    }

    /**
     * Starts only when no permission lookup is running, so repeated taps while a request is
     * pending are dropped. The dialog shown here is dismissed in DoorInfoTask.onPostExecute, also
     * when the door's rights forbid the operation.
     */
    private void controlDoor(String doorId, int type) {
        if (this.doorInfoTask == null || this.doorInfoTask.getStatus() != Status.RUNNING) {
            // Clearing door stops a previous door's data from deciding this request if the new
            // lookup leaves nothing.
            this.door = null;
            this.doorInfoTask = new DoorInfoTask(doorId, type);
            this.doorInfoTask.execute(new Void[0]);
            ProgressDialogUtil.show(this.activity, R.string.loading);
        }

    }

    /**
     * Returns any mark to its unpressed state and picks the default icon from its type: 2
     * building, 3 camera, 4 door, 5 alarm, each in an alarm or plain form. Other types are
     * unpressed but keep their current icon. Null does nothing.
     */
    private void resetMarkImage(MarkObject selectedMark) {
        if (selectedMark != null) {
            selectedMark.setPress(false);
            switch (selectedMark.getType()) {
                case 2:
                    if (selectedMark.isHasAlarm()) {
                        selectedMark.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_build_alarm_def));
                    } else {
                        selectedMark.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_build_def));
                    }

                    return;
                case 3:
                    if (selectedMark.isHasAlarm()) {
                        selectedMark.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_camera_alarm_def));
                    } else {
                        selectedMark.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_camera_def));
                    }

                    return;
                case 4:
                    if (selectedMark.isHasAlarm()) {
                        selectedMark.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_door_alarm_def));
                    } else {
                        selectedMark.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_door_def));
                    }

                    return;
                case 5:
                    if (selectedMark.isHasAlarm()) {
                        selectedMark.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_alarm_alarm_def));
                    } else {
                        selectedMark.setmBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.map_mark_alarm_def));
                    }

                    return;
                default:
            }
        }
    }

    /**
     * A running DoorOperateTask turns a new request into a no-op. An AsyncTask instance can run
     * only once, so each accepted call builds a new one.
     */
    private void operateDoor(int type) {
        if (this.doorOperateTask == null || this.doorOperateTask.getStatus() != Status.RUNNING) {
            this.doorOperateTask = new DoorOperateTask(type);
            this.doorOperateTask.execute(new Void[0]);
        }

    }

    /**
     * Loads the door by id so that its current rights decide the requested operation. loadDoorInfo
     * always returns true; the outcome is read from the door field in onPostExecute.
     */
    private class DoorInfoTask extends AsyncTask<Void, Void, Boolean> {
        private String doorId;
        private int operation;

        DoorInfoTask(String doorId, int operation) {
            this.doorId = doorId;
            this.operation = operation;
        }

        protected Boolean doInBackground(Void... params) {
            return this.loadDoorInfo(params);
        }

        protected Boolean loadDoorInfo(Void... params) {
            // The lazily made DoorApi is kept on the activity and shared with DoorOperateTask.
            if (MapDetailActivity.this.doorService == null) {
                MapDetailActivity.this.doorService = new DoorApi();
            }

            // onSuccess stores response.getParams() in door. An unparsable body or an HTTP failure
            // leaves door null and shows the door-failure toast.
            MapDetailActivity.this.doorService.getDoorDetail(this.doorId, new JsonResponseHandler(MapDetailActivity.this.activity, true) {
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ToastUtil.showLong(MapDetailActivity.this.activity, R.string.control_door_fail);
                    Logger2.debug(MapDetailActivity.TAG, "onFailure response--->" + responseString);
                }

                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    Logger2.debug(MapDetailActivity.TAG, "onSuccess response--->" + responseString);
                    DoorDetailBody response = HttpClientManager.getInstance().fromJson(responseString, DoorDetailBody.class);
                    if (response == null) {
                        ToastUtil.showLong(MapDetailActivity.this.activity, R.string.control_door_fail);
                    } else {
                        MapDetailActivity.this.door = response.getParams();
                    }

                }
            });
            return true;
        }

        /**
         * Each operation checks a different flag: 0 needs stay-open (code 3), 1 needs close (code
         * 2), 2 needs open (code 1), and 3 needs stay-closed (code 4). For example, capability
         * "1,3" allows operations 2 and 0, and refuses 1 and 3 with a toast.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (MapDetailActivity.this.door != null) {
                MapDetailActivity.this.parseDoorPermissions(MapDetailActivity.this.door.getUserCapability());
                ProgressDialogUtil.dismiss();
                switch (this.operation) {
                    case 0:
                        if (MapDetailActivity.this.canOftenOpenDoor) {
                            MapDetailActivity.this.operateDoor(0);
                        } else {
                            ToastUtil.showShort(MapDetailActivity.this.activity, R.string.no_permission);
                        }
                        break;
                    case 1:
                        if (MapDetailActivity.this.canCloseDoor) {
                            MapDetailActivity.this.operateDoor(1);
                        } else {
                            ToastUtil.showShort(MapDetailActivity.this.activity, R.string.no_permission);
                        }
                        break;
                    case 2:
                        if (MapDetailActivity.this.canOpenDoor) {
                            MapDetailActivity.this.operateDoor(2);
                        } else {
                            ToastUtil.showShort(MapDetailActivity.this.activity, R.string.no_permission);
                        }
                        break;
                    case 3:
                        if (MapDetailActivity.this.canOftenCloseDoor) {
                            MapDetailActivity.this.operateDoor(3);
                        } else {
                            ToastUtil.showShort(MapDetailActivity.this.activity, R.string.no_permission);
                        }
                }
            } else {
                // With no door, only the dialog closes; the failure toast comes from the response
                // callback.
                ProgressDialogUtil.dismiss();
            }

            // The field is cleared so the next controlDoor always starts a fresh lookup.
            if (MapDetailActivity.this.doorInfoTask != null) {
                MapDetailActivity.this.doorInfoTask.cancel(true);
                MapDetailActivity.this.doorInfoTask = null;
            }

        }
    }

    /**
     * Sends the chosen operation for the door loaded by DoorInfoTask. Feedback comes from toasts
     * in the response handler, and an event report follows in onPostExecute.
     */
    private class DoorOperateTask extends AsyncTask<Void, Void, Boolean> {
        private int operation;
        private boolean succeeded = false;

        DoorOperateTask(int operation) {
            this.operation = operation;
        }

        protected Boolean doInBackground(Void... params) {
            return this.runDoorControl(params);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Dismisses any progress dialog still showing, so none is shown while the command
            // runs.
            ProgressDialogUtil.dismiss();
        }

        protected Boolean runDoorControl(Void... params) {
            if (MapDetailActivity.this.doorService == null) {
                MapDetailActivity.this.doorService = new DoorApi();
            }

            MapDetailActivity.this.doorService.controlDoor(MapDetailActivity.this.door, this.operation, new JsonResponseHandler(MapDetailActivity.this.activity) {
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    Logger2.debug(MapDetailActivity.TAG, "onSuccess response--->" + responseString);
                    DoorDetailBody response = HttpClientManager.getInstance().fromJson(responseString, DoorDetailBody.class);
                    // Status 200 counts as success. Otherwise the server's non-empty description
                    // is shown, or failing that the generic door-failure text.
                    if (response != null && response.getStatus() == 200) {
                        DoorOperateTask.this.succeeded = true;
                        ToastUtil.showLong(MapDetailActivity.this.activity, R.string.control_door_success);
                    } else {
                        if (response != null && !TextUtils.isEmpty(response.getDescription())) {
                            ToastUtil.showLong(MapDetailActivity.this.activity, response.getDescription());
                        } else {
                            ToastUtil.showLong(MapDetailActivity.this.activity, R.string.control_door_fail);
                        }

                        DoorOperateTask.this.succeeded = false;
                    }

                }

                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // An HTTP failure only clears the flag; this handler shows no toast of its
                    // own.
                    DoorOperateTask.this.succeeded = false;
                }
            });
            return this.succeeded;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The event is reported only above web version 2.81 and outside visitor login, with
            // one event code per operation and the door name in the text. A null door reports
            // nothing, and the task result does not affect reporting.
            if (Double.valueOf(AppConfig.webVersion) > 2.81D && !AppPreferences.getInstance().isVisitorLoginSuccess()) {
                switch (this.operation) {
                    case 0:
                        if (MapDetailActivity.this.door != null) {
                            EventReporter.report("2", "440303", "[门常开]" + MapDetailActivity.this.door.getName());
                        }
                        break;
                    case 1:
                        if (MapDetailActivity.this.door != null) {
                            EventReporter.report("2", "440302", "[门关闭]" + MapDetailActivity.this.door.getName());
                        }
                        break;
                    case 2:
                        if (MapDetailActivity.this.door != null) {
                            EventReporter.report("2", "440301", "[门打开]" + MapDetailActivity.this.door.getName());
                        }
                        break;
                    case 3:
                        if (MapDetailActivity.this.door != null) {
                            EventReporter.report("2", "440304", "[门常关]" + MapDetailActivity.this.door.getName());
                        }
                }
            }

            // The field is left set. operateDoor replaces it next time because its status is no
            // longer RUNNING.
            if (MapDetailActivity.this.doorOperateTask != null) {
                MapDetailActivity.this.doorOperateTask.cancel(true);
            }

        }
    }

    /**
     * Asks the MapHandle for the marks of mapId and layerIndex off the UI thread. Exceptions are
     * only printed, and the task itself returns nothing; drawing happens only when the handler
     * receives message 1.
     */
    protected class MapRefreshTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            return this.loadMapData(params);
        }

        protected Void loadMapData(Void... params) {
            try {
                MapDetailActivity.this.mapLoader.getMapDetail(MapDetailActivity.this.mapId, MapDetailActivity.this.layerIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Loads the map picture in the background with the shared options and passes the bitmap to
     * onMapBitmapLoaded on the UI thread. Any exception ends in a null bitmap.
     */
    protected class MapImageTask extends AsyncTask<Void, Void, Bitmap> {

        protected Bitmap doInBackground(Void... params) {
            return this.loadMapBitmap(params);
        }

        protected void onPostExecute(Bitmap result) {
            onMapBitmapLoaded(result);
        }

        protected Bitmap loadMapBitmap(Void... params) {
            Bitmap bitmap = null;
            try {

                AppConfig.Urls urls = null;
                String imageUrl = String.format(urls.picUrl, urls.getServerUrl());
                // The map's own url is added as the url query parameter of the picture endpoint.
                String url = imageUrl + "?url=" + MapDetailActivity.this.mapUrl;
                bitmap = ImageLoader.getInstance().loadImageSync(url, MapDetailActivity.this.imageOptions);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return bitmap;
        }

        /**
         * There are three outcomes. A bitmap shows the map, sets mapReady and starts the first
         * mark refresh. No bitmap with a non-empty mapUrl shows the failure image and sends
         * message 2. No bitmap with a null or empty mapUrl sends message 5, which keeps the
         * loading image visible.
         */
        protected void onMapBitmapLoaded(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                MapDetailActivity.this.map.setVisibility(View.VISIBLE);
                MapDetailActivity.this.loadingView.setVisibility(View.GONE);
                MapDetailActivity.this.loadFailView.setVisibility(View.GONE);
                MapDetailActivity.this.map.setBitmap(bitmap);
                // mapReady must be true before the refresh starts so that later broadcasts are
                // accepted.
                MapDetailActivity.this.mapReady = true;
                MapDetailActivity.this.refreshMapInfo();
            } else if (MapDetailActivity.this.mapUrl != null && MapDetailActivity.this.mapUrl.length() > 0) {
                MapDetailActivity.this.map.setVisibility(View.GONE);
                MapDetailActivity.this.loadingView.setVisibility(View.GONE);
                MapDetailActivity.this.loadFailView.setVisibility(View.VISIBLE);
                // Clearing mapReady stops broadcasts and activity results from refreshing marks
                // for a map that is not shown.
                MapDetailActivity.this.mapReady = false;
                MapDetailActivity.this.handler.sendEmptyMessage(2);
            } else {
                MapDetailActivity.this.handler.sendEmptyMessage(5);
            }

        }
    }

    /**
     * Starts a picture load unless one is running, and shows the progress dialog through message
     * 3; the handler cases for the later outcomes close it.
     */
    protected void loadMapImage() {
        if (this.mapImageTask == null || this.mapImageTask.getStatus() != Status.RUNNING) {
            this.mapImageTask = new MapImageTask();
            this.mapImageTask.execute(new Void[0]);
            this.handler.sendEmptyMessage(3);
        }

    }

    /**
     * Called on first load, on both broadcast actions and on an OK result for request 1. While a
     * refresh runs, further calls are dropped rather than queued.
     */
    protected void refreshMapInfo() {
        if (this.mapRefreshTask == null || this.mapRefreshTask.getStatus() != Status.RUNNING) {
            this.mapRefreshTask = new MapRefreshTask();
            this.mapRefreshTask.execute(new Void[0]);
        }

    }

    /**
     * Stops image loading, unregisters the receiver, frees the map's bitmaps and cancels both map
     * tasks.
     */
    public void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().stop();
        // The receiver is registered only in initViews, just after mapLoader is set. Without a
        // MapListItem neither happens, and unregistering a receiver that was never registered
        // throws IllegalArgumentException. Nulling the field keeps any later pass from
        // unregistering again.
        if (this.refreshReceiver != null && this.mapLoader != null) {
            this.unregisterReceiver(this.refreshReceiver);
            this.refreshReceiver = null;
        }

        if (this.map != null) {
            this.map.releaseBitmaps();
        }

        if (this.mapBitmap != null) {
            this.mapBitmap.recycle();
            System.gc();
        }

        // cancel(true) may interrupt a task still in doInBackground and stops its onPostExecute
        // from touching views of the destroyed activity.
        if (this.mapImageTask != null) {
            this.mapImageTask.cancel(true);
        }

        if (this.mapRefreshTask != null) {
            this.mapRefreshTask.cancel(true);
        }

    }
}
