/*
 * Shows one map's image with clickable building, camera, alarm-zone and door marks, and lets the
 * user act on the selected mark. The map entry comes from the fragment arguments; `initViews`
 * starts `MapImageTask`, and once the bitmap is shown `UnreadCountTask` asks `mapPresenter` for
 * the map detail. `messageHandler` case 1 then stores the map size and calls `drawMapDetail`,
 * which builds one `MarkObject` per item. Tapping a mark toggles its icon and fills
 * `menuContainer` with a shared menu whose buttons are rebound to that mark. Door buttons run
 * `DoorDetailTask` first, which checks capabilities before `DoorCommandTask` sends the command.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.service.AlarmService;
import com.pelnezo.ivms8700.alarm.bean.AlarmCtrlResponse;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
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
import java.util.List;

import org.apache.http.Header;

/**
 * Receives blank-area taps from `MyMap` through `onBlankClick`, after `initViews` has registered
 * this fragment as the map listener.
 */
public class MapDetailFragment extends Fragment implements MyMap.MapListener {
	private static String logTag = MapDetailFragment.class.getSimpleName();
	private LayoutInflater layoutInflater;
	private View rootView;
	private Activity hostActivity;
	private MapHandle mapPresenter;
	private DisplayImageOptions displayImageOptions;
	private String mapId, mapUrl, mapName;
	/**
	 * `showBuildingMarks` is never changed in this class, so building marks are always drawn. The
	 * four door flags are overwritten by `parseUserCapability` before each door command is
	 * checked.
	 */
	private boolean showBuildingMarks = true, canOpenDoor = false, canCloseDoor = false, canOftenOpenDoor = false,
			canOftenCloseDoor = false;
	private View loadingView, loadFailView;
	/**
	 * The two door tasks share `doorDetail`: `DoorDetailTask` fills it and `DoorCommandTask` sends
	 * it with the command.
	 */
	private DoorCommandTask doorCommandTask;
	private DoorDetailTask doorDetailTask;
	private DoorDetail doorDetail;
	/**
	 * Each menu layout is inflated once and reused for every mark of its kind, so its buttons must
	 * be rebound to the tapped mark on every selection.
	 */
	private LinearLayout menuContainer, buildingMenu, doorMenu, alarmMenu, cameraMenu, alarmZoneButton,
			alarmZoneBackupButton, cameraLiveButton, cameraPlaybackButton, doorOftenOpenButton, doorOpenButton,
			doorCloseButton, doorOftenCloseButton;
	private GridView floorGrid;
	/**
	 * Screen density, used to turn the 164dp floor-grid height into pixels.
	 */
	private float displayDensity;
	private MyMap mapView;
	private FloorAdapter floorAdapter;
	private TextView buildingNameText, doorNameText, doorDetailText, alarmNameText, alarmDetailText, cameraNameText,
			cameraDetailText;
	private DoorApi doorService;

	/**
	 * Stores the list item as a serializable argument, so `initArguments` can read it back after
	 * the fragment is recreated.
	 */
	public static MapDetailFragment newInstance(MapListItem mapListItem) {
		MapDetailFragment fragment = new MapDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("map_list_item", mapListItem);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hostActivity = this.getActivity();
		rootView = inflater.inflate(R.layout.pelnezo_map_detail, container, false);
		// The layout's own header row is hidden, presumably because the hosting screen supplies
		// its own.
		View headView = rootView.findViewById(R.id.ll_head);
		if (headView != null) {
			headView.setVisibility(View.GONE);
		}
		layoutInflater = inflater;
		// Views are set up only when the arguments carry a map item. Without one, `mapView` stays
		// null, which is why `onDestroy` checks it.
		initArguments();
		// The receiver is registered even without a map item; `onDestroy` unregisters it and sets
		// the field to null so it is not unregistered twice.
		getActivity().registerReceiver(unreadReceiver,
				new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh"));

		return rootView;
	}

	private void initArguments() {
		Bundle args = getArguments();
		MapListItem mapItem = null;
		if (null != args)
			mapItem = (MapListItem) args.getSerializable("map_list_item");
		if (null != mapItem) {
			// Mark and map names arrive URL-encoded, so every name goes through `decodeUrl` before
			// it is shown.
			mapName = SystemUtil.decodeUrl(mapItem.getName());
			mapUrl = mapItem.getMapUrl();
			mapId = mapItem.getId();

			// Records this map as the last one opened, keyed by the current server address.
			SystemUtil.updateLastMapId(AppPreferences.getInstance().getServerAddr(), mapId);
			initViews();
		}
	}

	private void initViews() {
		displayDensity = getResources().getDisplayMetrics().density;
		// The presenter gets `messageHandler`, so map-detail results come back to the UI thread as
		// handler messages.
		mapPresenter = new MapHandle(hostActivity, messageHandler);

		displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.camera_default)
				.showImageForEmptyUri(R.drawable.camera_default).showImageOnFail(R.drawable.camera_default)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		menuContainer = (LinearLayout) rootView.findViewById(R.id.lin_menu);
		loadingView = rootView.findViewById(R.id.iv_map_loading);
		loadFailView = rootView.findViewById(R.id.iv_map_load_fail);

		// Menus are inflated with no parent so they can be attached to `menuContainer` later by
		// `addView`.
		cameraMenu = (LinearLayout) layoutInflater.inflate(R.layout.map_menu_camera, null);
		cameraNameText = (TextView) cameraMenu.findViewById(R.id.tv_camera_name);
		cameraDetailText = (TextView) cameraMenu.findViewById(R.id.tv_camera_detail);
		cameraLiveButton = (LinearLayout) cameraMenu.findViewById(R.id.ll_camera_live);
		cameraPlaybackButton = (LinearLayout) cameraMenu.findViewById(R.id.ll_camera_playback);

		alarmMenu = (LinearLayout) layoutInflater.inflate(R.layout.map_menu_alarm, null);
		alarmNameText = (TextView) alarmMenu.findViewById(R.id.tv_alarm_name);
		alarmZoneButton = (LinearLayout) alarmMenu.findViewById(R.id.ll_panglu);
		alarmZoneBackupButton = (LinearLayout) alarmMenu.findViewById(R.id.ll_panglu_backup);
		alarmDetailText = (TextView) alarmMenu.findViewById(R.id.tv_alarm_detail);

		buildingMenu = (LinearLayout) layoutInflater.inflate(R.layout.map_menu_building, null);
		buildingNameText = (TextView) buildingMenu.findViewById(R.id.tv_building_name);
		floorGrid = (GridView) buildingMenu.findViewById(R.id.grid_building_floor);
		floorAdapter = new FloorAdapter(hostActivity, showBuildingMarks);
		floorGrid.setAdapter(floorAdapter);

		doorMenu = (LinearLayout) layoutInflater.inflate(R.layout.map_menu_door, null);
		doorDetailText = (TextView) doorMenu.findViewById(R.id.tv_door_detail);
		doorNameText = (TextView) doorMenu.findViewById(R.id.tv_door_name);
		doorOftenOpenButton = (LinearLayout) doorMenu.findViewById(R.id.ll_door_often_open);
		doorOpenButton = (LinearLayout) doorMenu.findViewById(R.id.ll_door_open);
		doorOftenCloseButton = (LinearLayout) doorMenu.findViewById(R.id.ll_door_often_close);
		doorCloseButton = (LinearLayout) doorMenu.findViewById(R.id.ll_door_close);

		mapView = (MyMap) rootView.findViewById(R.id.iv_map_detail);
		mapView.setMapListener(this);

		// The map stays hidden behind the loading view until `MapImageTask` delivers a bitmap.
		mapView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadMapImage();
	}

	@Override
	public void onBlankClick() {
		// `selectedMark` keeps its value after the reset. A later tap on another mark resets it
		// again, which does nothing harmful because the reset only clears the press flag and
		// restores the default icon.
		menuContainer.removeAllViews();
		resetMarkIcon(selectedMark);
	}

	/**
	 * Substring test on the capability string: "1,2" grants live view, "2" does not. An empty or
	 * null string grants nothing.
	 */
	private boolean hasLivePermission(String userCapability) {
		if (TextUtils.isEmpty(userCapability)) {
			return false;
		} else {
			return userCapability.contains("1");
		}
	}

	/**
	 * Same test with "2": "1,2" grants playback, "1" does not.
	 */
	private boolean hasPlaybackPermission(String userCapability) {
		if (TextUtils.isEmpty(userCapability)) {
			return false;
		} else {
			return userCapability.contains("2");
		}
	}

	/**
	 * The mark whose menu is open. It is set on selection and reset by `onBlankClick` or when
	 * another mark is tapped.
	 */
	MarkObject selectedMark;

	public MapDetailFragment() {

	}

	private void drawMapDetail(MapDetailInfo mapDetail) {
		// Clears the open menu and all old marks first, so a refresh after an unread broadcast
		// replaces the marks instead of adding duplicates.
		menuContainer.removeAllViews();
		mapView.clearMarks();
		if (showBuildingMarks) {
			drawBuildingMarks(mapDetail);
		}
		drawCameraMarks(mapDetail);
		drawAlarmMarks(mapDetail);
		drawDoorMarks(mapDetail);
		// Redraws once after all marks are added. Message 4 then closes any loading dialog.
		mapView.refreshMarks();
		messageHandler.sendEmptyMessage(4);
	}

	private void drawAlarmMarks(MapDetailInfo mapDetail) {
		List<AlarmMarkInfo> alarmMarkList = mapDetail.getAlarmList();
		// A null or empty list draws nothing of this kind.
		if (null != alarmMarkList && alarmMarkList.size() > 0) {
			for (AlarmMarkInfo alarmMarkInfo : alarmMarkList) {
				final MarkObject mark = new MarkObject();
				mark.setId(alarmMarkInfo.getId());
				mark.setSyscode(alarmMarkInfo.getSyscode());
				mark.setUserCapability(alarmMarkInfo.getUserCapability());
				mark.setName(SystemUtil.decodeUrl(alarmMarkInfo.getName()));
				mark.setHasAlarm(alarmMarkInfo.isHasAlarm());
				mark.setType(alarmMarkInfo.getType());
				// Coordinates are passed as text together with `mapWidth` and `mapHeight`. Handler
				// case 1 sets both fields before calling `drawMapDetail`, so they hold the current
				// map's size here.
				mark.setMapX(SystemUtil.parseScaledFloat(String.valueOf(alarmMarkInfo.getX()), mapWidth));
				mark.setMapY(SystemUtil.parseScaledFloat(String.valueOf(alarmMarkInfo.getY()), mapHeight));
				mark.setMsgList(alarmMarkInfo.getMsgList());

				// The initial icon shows the alarm state; `resetMarkIcon` and the tap handler pick
				// from the same icon pair.
				if (alarmMarkInfo.isHasAlarm()) {
					mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_alarm_def));
				} else {
					mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_def));
				}
				// Tap handling works as a toggle. A second tap on the pressed mark restores its
				// default icon and closes the menu. A tap on a new mark resets the previous one,
				// shows the pressed icon, opens the alarm menu and rebinds its buttons to the
				// tapped mark.
				mark.setMarkListener(new MarkObject.MarkClickListener() {

					@Override
					public void onMarkClick(final MarkObject _mark, int x, int y) {
						// Only a different mark is reset here; resetting the same mark would clear
						// its press flag and turn a second tap into a reselect.
						if (_mark != selectedMark) {
							resetMarkIcon(selectedMark);
						}
						if (_mark.isPress()) {
							if (_mark.isHasAlarm()) {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_alarm_alarm_def));
							} else {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_alarm_def));
							}
							menuContainer.removeAllViews();
							_mark.setPress(false);
						} else {
							selectedMark = _mark;
							if (_mark.isHasAlarm()) {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_alarm_alarm_pre));
								// The detail link appears only while the mark has an alarm.
								alarmDetailText.setVisibility(View.VISIBLE);
							} else {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_alarm_pre));
								alarmDetailText.setVisibility(View.GONE);
							}

							menuContainer.removeAllViews();
							menuContainer.addView(alarmMenu);
							alarmNameText.setText(_mark.getName());

							alarmDetailText.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent;
									// For a web version of 2.81 or lower, the mark's own message
									// list is passed to `MapMsgListActivity`; for newer versions,
									// the message centre receives the mark's syscode and type
									// instead.
									if (2.81 >= Double.valueOf(AppConfig.webVersion)) {
										intent = new Intent(hostActivity, MapMsgListActivity.class);
										intent.putParcelableArrayListExtra("mapMarkMessageList",
												(ArrayList<? extends Parcelable>) _mark.getMsgList());
									} else {
										intent = new Intent(hostActivity, com.pelnezo.ivms8700.messages
												.MessageCentreActivity.class);
										intent.putExtra("mapMarkSysCode", _mark.getSyscode());
										intent.putExtra("mapMarkMessageType", _mark.getType());
									}
									hostActivity.startActivity(intent);
								}
							});

							// The backup button sends zone command 1 and the other zone button
							// sends command 2. Each press is reported only for web versions above
							// 2.81 and when the login is not a visitor login.
							alarmZoneBackupButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									controlZone(_mark.getSyscode(), 1);
									if (2.81 < Double.valueOf(AppConfig.webVersion)) {
										if (!AppPreferences.getInstance().isVisitorLoginSuccess()) {
											EventReporter.report("7", "440505",
													"[\u9632\u533a\u6062\u590d]" + _mark.getName());
										}
									}
								}
							});
							alarmZoneButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									controlZone(_mark.getSyscode(), 2);
									if (2.81 < Double.valueOf(AppConfig.webVersion)) {
										if (!AppPreferences.getInstance().isVisitorLoginSuccess()) {
											EventReporter.report("7", "440504",
													"[\u9632\u533a\u65c1\u8def]" + _mark.getName());
										}
									}
								}
							});

							// Set last, so the next tap on this same mark takes the deselect
							// branch.
							_mark.setPress(true);
						}
						mapView.refreshMarks();
					}
				});

				mapView.addMark(mark);
			}
		}
	}

	/**
	 * Shows a loading dialog, sends `cmd` for the zone, then closes the dialog and shows a toast
	 * whatever the outcome.
	 */
	private void controlZone(String syscode, int cmd) {
		ProgressDialogUtil.show(hostActivity, R.string.loading);
		AlarmService.getInstance().controlZone(syscode, cmd, new JsonResponseHandler(hostActivity, true) {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				String alarmCtrlFailure = getResources().getString(R.string.alarm_ctrl_failure);
				ProgressDialogUtil.dismiss();
				ToastUtil.showShort(hostActivity, alarmCtrlFailure);
				Logger2.debug(logTag, "controlZone: onFailure response--->" + responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Logger2.debug(logTag, "controlZone: onFailure response--->" + responseString);
				ProgressDialogUtil.dismiss();
				AlarmCtrlResponse alarmCtrlResponse = null;
				try {
					// Parse errors are caught, so a malformed body leaves `alarmCtrlResponse` null
					// and ends in the generic failure message.
					Type type = new TypeToken<AlarmCtrlResponse>() {}.getType();
					alarmCtrlResponse = new Gson().fromJson(responseString, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String msg;
				// Status 200 means success. Otherwise the server's description is shown if
				// present, and the generic failure text if not.
				if (null != alarmCtrlResponse && alarmCtrlResponse.getStatus() == 200) {
					msg = getResources().getString(R.string.alarm_ctrl_success);
				} else if (null != alarmCtrlResponse && !TextUtils.isEmpty(alarmCtrlResponse.getDescription())) {
					msg = alarmCtrlResponse.getDescription();
				} else {
					msg = getResources().getString(R.string.alarm_ctrl_failure);
				}
				ToastUtil.showShort(hostActivity, msg);
			}
		});
	}

	private void drawCameraMarks(MapDetailInfo mapDetail) {
		List<CameraMarkInfo> cameraMarkList = mapDetail.getCameraList();
		if (null != cameraMarkList && cameraMarkList.size() > 0) {
			for (CameraMarkInfo cameraMarkInfo : cameraMarkList) {
				final MarkObject mark = new MarkObject();
				mark.setId(cameraMarkInfo.getId());
				mark.setSyscode(cameraMarkInfo.getSyscode());
				mark.setName(SystemUtil.decodeUrl(cameraMarkInfo.getName()));
				mark.setHasAlarm(cameraMarkInfo.isHasAlarm());
				mark.setType(cameraMarkInfo.getType());
				mark.setMapX(SystemUtil.parseScaledFloat(String.valueOf(cameraMarkInfo.getX()),
						mapWidth));
				mark.setMapY(SystemUtil.parseScaledFloat(String.valueOf(cameraMarkInfo.getY()),
						mapHeight));
				mark.setMsgList(cameraMarkInfo.getMsgList());
				mark.setImgUrl(cameraMarkInfo.getImgUrl());
				mark.setUserCapability(cameraMarkInfo.getUserCapability());
				// The Ezviz ID and flag are carried into the mark so `openCameraActivity` can
				// build a `Camera` for the player.
				mark.setEzvizCameraID(cameraMarkInfo.getEzvizCameraID());
				mark.setEzvizFlag(cameraMarkInfo.getEzvizFlag());

				if (cameraMarkInfo.isHasAlarm()) {
					mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_alarm_def));
				} else {
					mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_def));
				}
				mark.setMarkListener(new MarkObject.MarkClickListener() {

					@Override
					public void onMarkClick(final MarkObject _mark, int x, int y) {
						if (_mark != selectedMark) {
							resetMarkIcon(selectedMark);
						}
						if (_mark.isPress()) {
							if (_mark.isHasAlarm()) {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_camera_alarm_def));
							} else {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_camera_def));
							}
							menuContainer.removeAllViews();
							_mark.setPress(false);
						} else {
							selectedMark = _mark;
							if (_mark.isHasAlarm()) {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_camera_alarm_pre));
								cameraDetailText.setVisibility(View.VISIBLE);
							} else {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_camera_pre));
								cameraDetailText.setVisibility(View.GONE);
							}

							menuContainer.removeAllViews();
							menuContainer.addView(cameraMenu);
							cameraNameText.setText(_mark.getName());

							// Same version switch as the alarm detail link: the message list for
							// 2.81 and lower, syscode and type for newer versions.
							cameraDetailText.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent;
									if (2.81 >= Double.valueOf(AppConfig.webVersion)) {
										intent = new Intent(hostActivity, MapMsgListActivity.class);
										intent.putParcelableArrayListExtra("mapMarkMessageList",
												(ArrayList<? extends Parcelable>) _mark.getMsgList());
									} else {
										intent = new Intent(hostActivity, com.pelnezo.ivms8700.messages
												.MessageCentreActivity.class);
										intent.putExtra("mapMarkSysCode", _mark.getSyscode());
										intent.putExtra("mapMarkMessageType", _mark.getType());
									}
									hostActivity.startActivity(intent);
								}
							});

							cameraLiveButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// The user's capability is checked again at click time, so a
									// camera without live permission only shows a toast.
									if (!hasLivePermission(_mark.getUserCapability())) {
										ToastUtil.showShort(hostActivity, com.pelnezo.ivms8700.R.string.no_permission);
									} else {
										openCameraActivity(_mark, LiveActivity.class);
									}
								}
							});
							cameraPlaybackButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									if (!hasPlaybackPermission(_mark.getUserCapability())) {
										ToastUtil.showShort(hostActivity, com.pelnezo.ivms8700.R.string.no_permission);
									} else {
										// Ezviz flag 1 opens the Ezviz playback screen; any other
										// value opens the standard one.
										Class<?> activity = _mark.getEzvizFlag() == 1 ? EzvizPlayBackActivity.class :
												PlayBackActivity.class;
										openCameraActivity(_mark, activity);
									}
								}
							});
							_mark.setPress(true);
						}
						mapView.refreshMarks();
					}
				});

				mapView.addMark(mark);
			}
		}
	}

	/**
	 * Rebuilds a `Camera` from the mark, because the player screens take a `Camera` extra rather
	 * than a mark.
	 */
	private void openCameraActivity(MarkObject markObject, Class<?> activity) {
		Intent intent = new Intent(hostActivity.getApplicationContext(), activity);
		Camera camera = new Camera();
		camera.setID(markObject.getId());
		camera.setSysCode(markObject.getSyscode());
		camera.setName(markObject.getName());
		camera.setUserCapability(markObject.getUserCapability());
		camera.setEzvizCameraId(markObject.getEzvizCameraID());
		// Flag 1 marks an Ezviz device, matching the playback choice in the button handler.
		camera.setEzvizDevice(markObject.getEzvizFlag() == 1);
		intent.putExtra("Camera", camera);
		intent.putExtra("LiveInOne", true);
		startActivity(intent);
	}

	private void drawBuildingMarks(MapDetailInfo mapDetail) {
		List<FloorMarkInfo> buildingMarkList = mapDetail.getBuildingList();
		if (null != buildingMarkList && buildingMarkList.size() > 0) {
			for (FloorMarkInfo floorMarkInfo : buildingMarkList) {
				final MarkObject mark = new MarkObject();
				mark.setId(floorMarkInfo.getId());
				mark.setName(SystemUtil.decodeUrl(floorMarkInfo.getName()));
				mark.setFloors(floorMarkInfo.getFloorList());
				mark.setHasAlarm(floorMarkInfo.isHasAlarm());
				mark.setType(floorMarkInfo.getType());
				mark.setMapX(SystemUtil.parseScaledFloat(String.valueOf(floorMarkInfo.getX()), mapWidth));
				mark.setMapY(SystemUtil.parseScaledFloat(String.valueOf(floorMarkInfo.getY()), mapHeight));

				if (floorMarkInfo.isHasAlarm()) {
					mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_alarm_def));
				} else {
					mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_def));
				}
				mark.setMarkListener(new MarkObject.MarkClickListener() {

					@Override
					public void onMarkClick(MarkObject _mark, int x, int y) {
						if (_mark != selectedMark) {
							resetMarkIcon(selectedMark);
						}
						if (_mark.isPress()) {
							if (_mark.isHasAlarm()) {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_build_alarm_def));
							} else {
								_mark.setmBitmap(BitmapFactory
										.decodeResource(getResources(), R.drawable.map_mark_build_def));
							}
							menuContainer.removeAllViews();

							_mark.setPress(false);
						} else {
							selectedMark = _mark;
							if (_mark.isHasAlarm()) {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_build_alarm_pre));
							} else {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_build_pre));
							}

							menuContainer.removeAllViews();
							menuContainer.addView(buildingMenu);
							buildingNameText.setText(_mark.getName());

							LinearLayout.LayoutParams params;
							// A building with floors gets its list in the grid. Without floors the
							// adapter is cleared, so the previous building's floors do not stay on
							// screen.
							if (null != _mark.getFloors() && _mark.getFloors().size() > 0) {
								// Above 16 floors the grid height is fixed at 164dp; at density
								// 2.0 that is 328 pixels, and the grid scrolls. Up to 16 floors it
								// wraps its content.
								if (_mark.getFloors().size() > 16) {
									params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
											(int) (164 * (displayDensity)));
								} else {
									params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
								}
								floorGrid.setLayoutParams(params);

								// The adapter is cleared before `setFloors`, so it holds only this
								// building's floors.
								floorAdapter.setBuildingName(_mark.getName());
								floorAdapter.clear();
								floorAdapter.setFloors(_mark.getFloors());
								floorAdapter.notifyDataSetChanged();
							} else {
								params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								floorGrid.setLayoutParams(params);

								floorAdapter.setBuildingName(_mark.getName());
								floorAdapter.clear();
								floorAdapter.notifyDataSetChanged();
							}

							_mark.setPress(true);
						}
						mapView.refreshMarks();
					}
				});

				mapView.addMark(mark);
			}
		}
	}

	private void drawDoorMarks(MapDetailInfo mapDetail) {
		List<DoorMarkInfo> doorMarkList = mapDetail.getDoorList();
		if (null != doorMarkList && doorMarkList.size() > 0) {
			for (DoorMarkInfo doorMarkInfo : doorMarkList) {
				final MarkObject mark = new MarkObject();
				mark.setId(doorMarkInfo.getId());
				mark.setSyscode(doorMarkInfo.getSyscode());
				mark.setName(SystemUtil.decodeUrl(doorMarkInfo.getName()));
				mark.setHasAlarm(doorMarkInfo.isHasAlarm());
				mark.setType(doorMarkInfo.getType());
				mark.setMapX(SystemUtil.parseScaledFloat(String.valueOf(doorMarkInfo.getX()), mapWidth));
				mark.setMapY(SystemUtil.parseScaledFloat(String.valueOf(doorMarkInfo.getY()), mapHeight));
				mark.setMsgList(doorMarkInfo.getMsgList());
				mark.setUserCapability(doorMarkInfo.getUserCapability());

				if (doorMarkInfo.isHasAlarm()) {
					mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_alarm_def));
				} else {
					mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_def));
				}
				// Door marks follow the same toggle as the other marks; their menu buttons request
				// door commands for the tapped door's id.
				mark.setMarkListener(new MarkObject.MarkClickListener() {

					@Override
					public void onMarkClick(final MarkObject _mark, int x, int y) {
						if (_mark != selectedMark) {
							resetMarkIcon(selectedMark);
						}
						if (_mark.isPress()) {
							if (_mark.isHasAlarm()) {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_door_alarm_def));
							} else {
								_mark.setmBitmap(BitmapFactory
										.decodeResource(getResources(), R.drawable.map_mark_door_def));
							}
							menuContainer.removeAllViews();

							_mark.setPress(false);
						} else {
							selectedMark = _mark;
							if (_mark.isHasAlarm()) {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_door_alarm_pre));
								doorDetailText.setVisibility(View.VISIBLE);
							} else {
								_mark.setmBitmap(BitmapFactory.decodeResource(getResources(),
										R.drawable.map_mark_door_pre));
								doorDetailText.setVisibility(View.GONE);
							}

							menuContainer.removeAllViews();
							menuContainer.addView(doorMenu);
							doorNameText.setText(_mark.getName());

							doorDetailText.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent;
									if (2.81 >= Double.valueOf(AppConfig.webVersion)) {
										intent = new Intent(hostActivity, MapMsgListActivity.class);
										intent.putParcelableArrayListExtra("mapMarkMessageList",
												(ArrayList<? extends Parcelable>) _mark.getMsgList());
									} else {
										intent = new Intent(hostActivity, com.pelnezo.ivms8700.messages
												.MessageCentreActivity.class);
										intent.putExtra("mapMarkSysCode", _mark.getSyscode());
										intent.putExtra("mapMarkMessageType", _mark.getType());
									}
									hostActivity.startActivity(intent);
								}
							});

							// Button-to-command mapping: often open sends 0, open sends 2, often
							// close sends 3, close sends 1. `DoorDetailTask.onPostExecute` checks
							// the same codes against the capability flags.
							doorOftenOpenButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestDoorControl(_mark.getId(), 0);
								}
							});
							doorOpenButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestDoorControl(_mark.getId(), 2);
								}
							});
							doorOftenCloseButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestDoorControl(_mark.getId(), 3);
								}
							});
							doorCloseButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestDoorControl(_mark.getId(), 1);
								}
							});
							_mark.setPress(true);
						}
						mapView.refreshMarks();
					}
				});

				mapView.addMark(mark);
			}
		}
	}

	/**
	 * Maps door capability codes to flags: 1 open, 2 close, 3 often open, 4 often close. Each
	 * comma-separated token must equal a code exactly, so "1,3" sets canOpenDoor and
	 * canOftenOpenDoor, while " 3" with a space sets nothing. A blank string leaves every flag
	 * cleared.
	 */
	private void parseUserCapability(String userCapability) {
		// All flags are cleared first, so capabilities from a previously checked door never carry
		// over.
		canOpenDoor = false;
		canCloseDoor = false;
		canOftenOpenDoor = false;
		canOftenCloseDoor = false;
		if (!StringUtil.isBlank(userCapability)) {
			// A single code is compared whole. With commas, each token is compared separately.
			if (!userCapability.contains(",")) {
				if (userCapability.equals("1")) {
					canOpenDoor = true;
				} else if (userCapability.equals("2")) {
					canCloseDoor = true;
				} else if (userCapability.equals("3")) {
					canOftenOpenDoor = true;
				} else if (userCapability.equals("4")) {
					canOftenCloseDoor = true;
				}
			} else {
				String[] userCaps = userCapability.split(",");
				for (String s : userCaps) {
					if (s.equals("1")) {
						canOpenDoor = true;
					} else if (s.equals("2")) {
						canCloseDoor = true;
					} else if (s.equals("3")) {
						canOftenOpenDoor = true;
					} else if (s.equals("4")) {
						canOftenCloseDoor = true;
					}
				}
			}
		}
	}

	/**
	 * Starts a new image load only if none is running, so repeated calls cannot overlap. Message 3
	 * shows the loading dialog, which one of messages 1, 4, 5 or 6 later closes.
	 */
	private void loadMapImage() {
		if (loadMapTask == null || loadMapTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadMapTask = new MapImageTask();
			loadMapTask.execute();
			messageHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Despite its use for unread refreshes, this reloads the whole map detail, which redraws every
	 * mark. A load already running is not restarted.
	 */
	private void refreshUnreadCount() {
		if (refreshMessagesTask == null || refreshMessagesTask.getStatus() != AsyncTask.Status.RUNNING) {
			refreshMessagesTask = new UnreadCountTask();
			refreshMessagesTask.execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the shared image loader so no pending loads deliver into this fragment after it is
		// gone.
		ImageLoader.getInstance().stop();

		if (null != mapView) {
			// The map view's bitmaps are released before the tasks are cancelled.
			mapView.releaseBitmaps();
		}
		if (null != mapBitmap) {
			mapBitmap.recycle();
			System.gc();
		}
		if (loadMapTask != null) {
			loadMapTask.cancel(true);
		}
		if (refreshMessagesTask != null) {
			refreshMessagesTask.cancel(true);
		}
		if (unreadReceiver != null) {
			getActivity().unregisterReceiver(unreadReceiver);
			unreadReceiver = null;
		}
	}

	/**
	 * Runs on the main thread and drives the loading dialog and map drawing from message codes
	 * sent here and by `mapPresenter`.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes used here: 3 shows loading, 4 closes it, 2 reports a data failure, 1 carries a
			// `MapDetailInfo` to draw, 5 means there is no map data, and 6 means the image failed
			// to load.
			switch (msg.what) {
			case 3:
				ProgressDialogUtil.show(hostActivity, R.string.loading);
				break;
			case 4:
				ProgressDialogUtil.dismiss();
				break;
			case 2:
				ToastUtil.showShort(hostActivity, R.string.getDataFail);
				ProgressDialogUtil.dismiss();
				break;
			case 1:
				ProgressDialogUtil.dismiss();
				// Any other object in `msg.obj` is ignored, but the dialog is still closed.
				if (msg.obj != null && msg.obj instanceof MapDetailInfo) {
					MapDetailInfo detail = (MapDetailInfo) msg.obj;
					// The size is stored before drawing, because every mark's coordinates are
					// computed from `mapWidth` and `mapHeight`.
					mapWidth = detail.getWidth();
					mapHeight = detail.getHeight();
					drawMapDetail(detail);
				}
				break;
			case 5:
				ToastUtil.showShort(hostActivity, R.string.not_map_data);
				// With no map data, the map is hidden and the loading view stays visible instead
				// of the failure view.
				mapView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				ProgressDialogUtil.dismiss();
				break;
			case 6:
				ToastUtil.showShort(hostActivity, R.string.load_map_faile);
				ProgressDialogUtil.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restores a mark to its unpressed default icon, choosing the icon by type: 3 camera, 4 door,
	 * 2 building, 5 alarm. Any other type only has its press flag cleared. A null mark is ignored.
	 */
	private void resetMarkIcon(MarkObject _mark) {
		if (null == _mark)
			return;
		_mark.setPress(false);
		switch (_mark.getType()) {
		case 3:
			if (_mark.isHasAlarm()) {
				_mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_alarm_def));
			} else {
				_mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_def));
			}
			break;
		case 4:
			if (_mark.isHasAlarm()) {
				_mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_alarm_def));
			} else {
				_mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_door_def));
			}
			break;
		case 2:
			if (_mark.isHasAlarm()) {
				_mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_alarm_def));
			} else {
				_mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_def));
			}
			break;
		case 5:
			if (_mark.isHasAlarm()) {
				_mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_alarm_def));
			} else {
				_mark.setmBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_def));
			}
			break;
		}
	}

	/**
	 * The `weekNum` argument is the door command code. It is ignored while a detail lookup is
	 * already running.
	 */
	private void requestDoorControl(String doorId, int weekNum) {
		if (doorDetailTask == null || doorDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
			// Clearing `doorDetail` keeps a previous door's detail from being checked or sent if
			// this lookup fails.
			doorDetail = null;
			doorDetailTask = new DoorDetailTask(doorId, weekNum);
			doorDetailTask.execute();
			ProgressDialogUtil.show(hostActivity, R.string.loading);
		}
	}

	/**
	 * Starts only if no command is running, so a quick second tap cannot send two commands.
	 */
	private void startDoorCommand(int commandType) {
		if (doorCommandTask == null || doorCommandTask.getStatus() != AsyncTask.Status.RUNNING) {
			doorCommandTask = new DoorCommandTask(commandType);
			doorCommandTask.execute();
		}
	}

	private class UnreadCountTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Errors from the presenter are only printed; nothing is redrawn on failure.
				mapPresenter.getMapDetail(mapId, mapRequestType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Fetches the door's detail to read its current capabilities, then on the main thread starts
	 * the requested command only if the capability allows it.
	 */
	private class DoorDetailTask extends AsyncTask<Void, Void, Boolean> {

		private String doorId;
		private int commandType;

		DoorDetailTask(String doorId, int commandType) {
			this.doorId = doorId;
			this.commandType = commandType;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return loadDoorDetail(params);
		}

		/**
		 * Creates `DoorApi` lazily and shares it with `DoorCommandTask`. It always returns true,
		 * so `onPostExecute` decides only by whether `doorDetail` was set.
		 */
		protected Boolean loadDoorDetail(Void... params) {
			if (doorService == null) {
				doorService = new DoorApi();
			}
			doorService.getDoorDetail(doorId, new JsonResponseHandler(hostActivity, true) {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					ToastUtil.showLong(hostActivity, R.string.control_door_fail);
					Logger2.debug(logTag, "onFailure response--->" + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					Logger2.debug(logTag, "onSuccess response--->" + responseString);
					// A body that cannot be parsed gives null, which shows the failure toast and
					// leaves `doorDetail` null.
					DoorDetailBody doorDetailBody = HttpClientManager.getInstance().fromJson(
							responseString, DoorDetailBody.class);
					if (doorDetailBody == null) {
						ToastUtil.showLong(hostActivity, R.string.control_door_fail);
					} else {
						doorDetail = doorDetailBody.getParams();
					}
				}
			});
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Acts only if the response handler has stored a detail by this point; otherwise it
			// just closes the dialog.
			if (doorDetail != null) {
				parseUserCapability(doorDetail.getUserCapability());
				ProgressDialogUtil.dismiss();
				// Each command code needs its own flag: 0 needs often-open, 3 often-close, 2 open,
				// 1 close. Without it, the user sees a no-permission toast.
				switch (commandType) {
				case 0:
					if (canOftenOpenDoor) {
						startDoorCommand(0);
					} else {
						ToastUtil.showShort(hostActivity, com.pelnezo.ivms8700.R.string.no_permission);
					}
					break;
				case 3:
					if (canOftenCloseDoor) {
						startDoorCommand(3);
					} else {
						ToastUtil.showShort(hostActivity, com.pelnezo.ivms8700.R.string.no_permission);
					}
					break;
				case 2:
					if (canOpenDoor) {
						startDoorCommand(2);
					} else {
						ToastUtil.showShort(hostActivity, com.pelnezo.ivms8700.R.string.no_permission);
					}
					break;
				case 1:
					if (canCloseDoor) {
						startDoorCommand(1);
					} else {
						ToastUtil.showShort(hostActivity, com.pelnezo.ivms8700.R.string.no_permission);
					}
				default:
					break;
				}
			} else {
				ProgressDialogUtil.dismiss();
			}

			// Clears the field so the next `requestDoorControl` call always starts a fresh task.
			if (doorDetailTask != null) {
				doorDetailTask.cancel(true);
				doorDetailTask = null;
			}
		}
	}

	/**
	 * Sends `doorDetail` with the command code and, for web versions above 2.81 and non-visitor
	 * logins, reports the action afterwards.
	 */
	private class DoorCommandTask extends AsyncTask<Void, Boolean, Boolean> {
		/**
		 * Written by the response handler and returned by `executeDoorCommand`.
		 */
		private boolean success = false;

		private int commandType;

		DoorCommandTask(int commandType) {
			this.commandType = commandType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Makes sure the loading dialog that requestDoorControl opened is closed before the
			// command is sent.
			ProgressDialogUtil.dismiss();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return executeDoorCommand(params);
		}

		protected Boolean executeDoorCommand(Void... params) {
			if (doorService == null) {
				doorService = new DoorApi();
			}
			// Uses the `doorDetail` stored by the last `DoorDetailTask`; this task is started only
			// when that detail was non-null.
			doorService.controlDoor(doorDetail, commandType, new JsonResponseHandler(hostActivity) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					Logger2.debug(logTag, "onSuccess response--->" + responseString);
					DoorDetailBody door = HttpClientManager.getInstance().fromJson(responseString,
							DoorDetailBody.class);
					// Status 200 means success. Otherwise the server's description is shown if
					// present, and the generic failure text if not.
					if (door != null && door.getStatus() == 200) {
						success = true;
						ToastUtil.showLong(hostActivity, R.string.control_door_success);
					} else {
						if (door != null && !TextUtils.isEmpty(door.getDescription())) {
							ToastUtil.showLong(hostActivity, door.getDescription());
						} else {
							ToastUtil.showLong(hostActivity, R.string.control_door_fail);
						}
						success = false;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					success = false;
				}
			});
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Cancelling the finished task in `doorCommandTask` has no effect on its result; the
			// field keeps the reference, and `startDoorCommand` checks only whether it is running.
			if (doorCommandTask != null) {
				doorCommandTask.cancel(true);
			}
			// The event is reported only for web versions above 2.81 and non-visitor logins, and
			// only when a door detail is held for its name.
			if (Double.valueOf(AppConfig.webVersion) > 2.81) {
				if (!AppPreferences.getInstance().isVisitorLoginSuccess()) {
					switch (commandType) {
					case 0:
						if (null != doorDetail) {
							EventReporter.report("2", "440303", "[\u95e8\u5e38\u5f00]" + doorDetail.getName());
						}
						break;
					case 3:
						if (null != doorDetail) {
							EventReporter.report("2", "440304", "[\u95e8\u5e38\u5173]" + doorDetail.getName());
						}
						break;
					case 2:
						if (null != doorDetail) {
							EventReporter.report("2", "440301", "[\u95e8\u6253\u5f00]" + doorDetail.getName());
						}
						break;
					case 1:
						if (null != doorDetail) {
							EventReporter.report("2", "440302", "[\u95e8\u5173\u95ed]" + doorDetail.getName());
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Loads the map picture on a worker thread and shows it, or a failure state, on the main
	 * thread.
	 */
	private class MapImageTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadMapBitmap(params);
		}

		protected Bitmap loadMapBitmap(Void... params) {
			Bitmap result = null;
			try {
				// The picture is fetched through the server's picture URL with the map's own URL
				// passed as the `url` query parameter.
				String realUrl = String.format(AppConfig.Urls.picUrl, AppConfig.Urls.getServerUrl())
						+ "?url=" + mapUrl;
				// Loads synchronously, which is allowed here because it runs in `doInBackground`.
				// Any exception yields a null bitmap.
				result = ImageLoader.getInstance().loadImageSync(realUrl, MyApplication.defaultImageOptions());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Bitmap resultBitmap) {
			super.onPostExecute(resultBitmap);
			onMapBitmapLoaded(resultBitmap);
		}

		protected void onMapBitmapLoaded(Bitmap resultBitmap) {
			// A bitmap shows the map and starts the detail load. Without one, a non-empty `mapUrl`
			// means the load failed (message 6), and an empty or null one means the map has no
			// picture (message 5).
			if (resultBitmap != null) {
				mapView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				mapView.setBitmap(resultBitmap);
				mapLoaded = true;
				// Marks are requested only after the image is in place.
				refreshUnreadCount();
			} else if (mapUrl != null && mapUrl.length() > 0) {
				mapView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.VISIBLE);
				mapLoaded = false;

				messageHandler.sendEmptyMessage(6);
			} else {
				messageHandler.sendEmptyMessage(5);
			}
		}
	}

	private MapImageTask loadMapTask;
	private int mapWidth;
	private int mapHeight;
	private Bitmap mapBitmap;
	private boolean mapLoaded = false;
	/**
	 * Request type passed to `mapPresenter.getMapDetail`; it is not changed in this class.
	 */
	private int mapRequestType = 2;

	private UnreadCountTask refreshMessagesTask;

	/**
	 * Refreshes marks on the unread-refresh broadcast, but only when it carries no `MSGSYSCODE`
	 * extra.
	 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!StringUtil.isBlank(action) && action.equals("com.pelnezo.ivms8700.msg_unred_refresh")) {
				String alarmID  = intent.getStringExtra("MSGSYSCODE");
				if(TextUtils.isEmpty(alarmID)){
					refreshUnreadCount();
				}
			}
		}
	};

}
