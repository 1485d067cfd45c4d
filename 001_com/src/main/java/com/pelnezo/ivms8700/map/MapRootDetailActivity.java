/*
 * Shows a GIS overview map on AMap, puts one marker per building, camera, door, alarm zone, park
 * and GPS device on it, and opens a menu for the marker the user taps. On startup GisLoadTask
 * calls MapHandle, which was handed the activity's handler; a message with code 1 carrying a
 * MapDetailInfo leads to showMapDetail, which builds the markers, fills allMarkInfos and fits the
 * camera. Each marker carries a MarkObject whose type picks a toggle method, and the MarkObject's
 * press flag together with selectedMarker decides whether a tap opens or closes the menu in
 * menuContainer. Door buttons run two tasks in a chain: DoorStatusTask fetches the door detail
 * into the shared doorDetail field, then parsePermissions and DoorControlTask send the command.
 * Search results come back through onActivityResult into a bottom sheet, and picking a result
 * focuses its marker.
 */
package com.pelnezo.ivms8700.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.framework.util.DensityUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.bean.AlarmCtrlResponse;
import com.pelnezo.ivms8700.alarm.service.AlarmService;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.door.DoorApi;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.door.bean.DoorDetailBody;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.map.adapter.CameraAdapter;
import com.pelnezo.ivms8700.map.adapter.FloorAdapter;
import com.pelnezo.ivms8700.map.adapter.SearchResultAdapter;
import com.pelnezo.ivms8700.map.bean.AlarmMarkInfo;
import com.pelnezo.ivms8700.map.bean.BaseMarkInfo;
import com.pelnezo.ivms8700.map.bean.CameraMarkInfo;
import com.pelnezo.ivms8700.map.bean.DoorMarkInfo;
import com.pelnezo.ivms8700.map.bean.FloorMarkInfo;
import com.pelnezo.ivms8700.map.bean.GPSCameraDetail;
import com.pelnezo.ivms8700.map.bean.GPSCameraInfo;
import com.pelnezo.ivms8700.map.bean.GPSDeviceRoute;
import com.pelnezo.ivms8700.map.bean.GPSMarkInfo;
import com.pelnezo.ivms8700.map.bean.MapDetailInfo;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.pelnezo.ivms8700.map.bean.MarkObject;
import com.pelnezo.ivms8700.map.bean.ParkMarkInfo;
import com.pelnezo.ivms8700.map.tree.MapHandle;
import com.pelnezo.ivms8700.messages.MessageCentreActivity;
import com.pelnezo.ivms8700.playback.EzvizPlayBackActivity;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.TrackSearchDialog;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MapRootDetailActivity extends BaseActivity implements OnMarkerClickListener {

	private static String TAG = MapRootDetailActivity.class.getSimpleName();
	/**
	 * Set to this in initViews before any listener or task is created; the anonymous listeners,
	 * tasks and handler use it as their Context.
	 */
	protected Activity activity;
	protected TextView doorDetailText;
	protected TextView doorNameText;
	protected TextView cameraDetailText;
	protected TextView cameraNameText;
	protected TextView buildingNameText;
	protected TextView alarmNameText;
	protected TextView alarmDetailText;
	protected LinearLayout cameraLiveLayout;
	protected LinearLayout cameraPlaybackLayout;
	protected TextView gpsNameText;
	protected TextView gpsDetailText;
	protected LinearLayout gpsLiveLayout;
	protected LinearLayout gpsPlaybackLayout;
	protected LinearLayout gpsTrackLayout;
	protected LinearLayout gpsLocationLayout;
	protected LinearLayout doorOftenOpenLayout;
	protected LinearLayout doorOpenLayout;
	protected LinearLayout doorCloseLayout;
	protected LinearLayout doorOftenCloseLayout;
	protected LinearLayout alarmPangluLayout;
	protected LinearLayout alarmPangluBackupLayout;
	protected GridView buildingFloorGrid;
	protected DisplayImageOptions imageOptions;
	protected FloorAdapter floorAdapter;
	protected LinearLayout cameraMenu;
	protected LinearLayout doorMenu;
	protected LinearLayout gpsMenu;
	protected LinearLayout buildingMenu;
	protected LinearLayout alarmMenu;
	/**
	 * Holds at most one menu at a time: every path that adds a menu first calls removeAllViews,
	 * and a map click or a second tap on the same marker empties it.
	 */
	protected LinearLayout menuContainer;
	protected MapView mapView;
	protected GisLoadTask gisLoadTask;
	/**
	 * Maps message codes to UI work: 1 carries a result, 2 shows a fetch-failure toast, 3 shows
	 * the loading dialog, 4 dismisses it, and 5 and 6 show no-data and load-failure toasts. It is
	 * created with the activity, so it runs on the main thread, and it is also handed to MapHandle
	 * in initViews.
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ProgressDialogUtil.dismiss();
				// A null result only shows the no-data toast and breaks, so neither instanceof
				// branch below runs.
				if (msg.obj == null) {
					ToastUtil.show(activity, R.string.noText);
					break;
				}
				// The two instanceof checks are independent, so one message can go down only the
				// branch that matches its payload type.
				if (msg.obj instanceof MapDetailInfo) {
					MapDetailInfo mapInfo = (MapDetailInfo) msg.obj;
					showMapDetail(mapInfo);
				}
				if (msg.obj instanceof GPSDeviceRoute) {
					GPSDeviceRoute gpsRoute = (GPSDeviceRoute) msg.obj;
					// An arg1 of 1 moves the selected marker to the device's first reported point;
					// any other value converts the whole route and opens the track page.
					if (msg.arg1 == 1) {
						locateGpsDevice(gpsRoute);
					} else {
						showGpsRoute(gpsRoute);
					}
				}
				break;
			case 2:
				ToastUtil.show(activity, R.string.getDataFail);
				ProgressDialogUtil.dismiss();
				break;
			case 3:
				ProgressDialogUtil.show(activity, R.string.loading);
				break;
			case 4:
				ProgressDialogUtil.dismiss();
				break;
			case 5:
				ToastUtil.show(activity, R.string.not_map_data);
				ProgressDialogUtil.dismiss();
				break;
			case 6:
				ToastUtil.show(activity, R.string.load_map_faile);
				ProgressDialogUtil.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created in initViews with the handler; GisLoadTask and MapDetailTask call it from background
	 * threads.
	 */
	protected MapHandle mapLoader;
	/**
	 * Display density, used to turn 82 * 2 dp into pixels for the floor grid and the GPS camera
	 * list; at density 2.0 that is 82 * 2.0 * 2 = 328 px.
	 */
	protected float density;
	/**
	 * Tags the MapSearchActivity launch so onActivityResult can pick out its result.
	 */
	private final int SEARCH_REQUEST_CODE = 20086;
	private AMap aMap;
	/**
	 * Recreated on each showMapDetail call; every add method includes its marker positions, so it
	 * has to exist before any of them runs.
	 */
	private LatLngBounds.Builder boundsBuilder;
	private TextView searchText;
	private MyLocationStyle locationStyle;
	/**
	 * The last tapped marker; onMarkerClick and the map click listener reset its icon, and
	 * locateGpsDevice moves it.
	 */
	private Marker selectedMarker;
	/**
	 * Filled by DoorStatusTask's response handler and read by handleDoorDetail and
	 * DoorControlTask; queryDoorThenControl sets it to null before each query so a detail from an
	 * earlier door is not reused.
	 */
	private DoorDetail doorDetail;
	private DoorStatusTask doorStatusTask;
	private DoorControlTask doorControlTask;
	private DoorApi doorManager;
	/**
	 * Four capability flags, each reset to false and then set by parsePermissions from the door
	 * detail's capability string before a door command is checked.
	 */
	private boolean canPreview = false;
	private boolean canPlayback = false;
	private boolean canOpenDoor = false;
	private boolean canCloseDoor = false;
	/**
	 * The camera row picked in the camera selection dialog; cancel, the cancel button and confirm
	 * all set it back to null.
	 */
	private GPSCameraDetail.Camera selectedCamera;
	/**
	 * Every mark info added by the add methods, appended in the order the methods run; the search
	 * screen receives this whole list.
	 */
	private ArrayList<BaseMarkInfo> allMarkInfos = new ArrayList<>();
	/**
	 * Every Marker created by the add methods; showMapDetail uses its size to choose how to move
	 * the camera, and focusMarker searches it.
	 */
	private ArrayList<Marker> markers = new ArrayList<>();
	/**
	 * Inline bar showing the result count; it is hidden at zero height while the bottom sheet is
	 * open and restored when the sheet closes.
	 */
	private View searchResultView;
	private TextView selectNumText;
	private EasyRecyclerView searchResultList;
	/**
	 * Inflated once in initViews and used as the bottom sheet's content, so the result list and
	 * its adapter persist across openings.
	 */
	private View bottomSheetView;
	/**
	 * Created lazily by showSearchResultSheet; focusMarker only runs from a tap in this sheet's
	 * list, so it exists by then.
	 */
	private BottomSheetDialog bottomSheetDialog;
	private TextView dialogSelectNumText;
	private SearchResultAdapter searchResultAdapter;

	/**
	 * Uses only the first entry of the route's params as the device's current position; a null or
	 * empty route does nothing.
	 */
	private void locateGpsDevice(GPSDeviceRoute gpsRoute) {
		if (gpsRoute != null && gpsRoute.getParams() != null
				&& gpsRoute.getParams().size() != 0) {
			GPSDeviceRoute.ParamsBean gpsDeviceRoute = gpsRoute.getParams().get(0);
			// As in showGpsRoute: WGS-84 to GCJ-02, which gives [longitude, latitude]. LatLng
			// wants latitude first, so the order is swapped here.
			Double[] doubles = CoordTransform.wgs84ToGcj02(gpsDeviceRoute.getPositionX(),
					gpsDeviceRoute.getPositionY());
			double lng = doubles[0];
			double lat = doubles[1];
			LatLng latlng = new LatLng(lat, lng);
			// Without a selected marker nothing moves, not even the camera.
			if (selectedMarker != null) {
				selectedMarker.setPosition(latlng);
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
			}
		}
	}

	/**
	 * Converts every point in place, then hands the list to GisTrackShowActivity under the key
	 * "GPSDeviceRouteList"; a null route is ignored silently, while an empty one shows the no-data
	 * toast.
	 */
	protected void showGpsRoute(GPSDeviceRoute gpsRoute) {
		if (gpsRoute != null) {
			if (gpsRoute.getParams() == null || gpsRoute.getParams().size() == 0) {
				ToastUtil.showShort(activity, R.string.noText);
			} else {
				// The conversion overwrites each bean's coordinates, so after this loop the route
				// holds converted values, and passing it through again would shift every point a
				// second time.
				for (GPSDeviceRoute.ParamsBean gpsDeviceRoute : gpsRoute.getParams()) {
					Double[] doubles = CoordTransform.wgs84ToGcj02(gpsDeviceRoute.getPositionX(),
							gpsDeviceRoute.getPositionY());
					gpsDeviceRoute.setPositionX(doubles[0]);
					gpsDeviceRoute.setPositionY(doubles[1]);
				}
				Intent intent = new Intent(this, GisTrackShowActivity.class);
				Bundle extras = new Bundle();
				extras.putParcelableArrayList("GPSDeviceRouteList",
						(ArrayList) gpsRoute.getParams());
				intent.putExtras(extras);
				startActivity(intent);
			}
		}
	}

	/**
	 * Called from onCreate; the content view must be set before initViews looks up its views.
	 */
	protected void setupLayout() {
		setContentView(R.layout.pelnezo_map_root_detail);
		initViews();
	}

	/**
	 * Order matters: activity and density are set first, then mapLoader gets the handler, then the
	 * views and menus are wired, and the first data load starts last.
	 */
	protected void initViews() {
		activity = this;
		density = getResources().getDisplayMetrics().density;
		// MapHandle receives the handler that turns message codes into UI updates.
		mapLoader = new MapHandle(this, handler);
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_loading)
				.showImageForEmptyUri(R.drawable.camera_default)
				.showImageOnFail(R.drawable.camera_default).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		findViewById(R.id.map_root_search_return_img).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		searchText = (TextView) findViewById(R.id.map_root_search_text);
		// Sends the full allMarkInfos list to the search screen; its keyword and matches come back
		// in onActivityResult.
		searchText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MapSearchActivity.class);
				intent.putParcelableArrayListExtra("mapAllMarkList", allMarkInfos);
				startActivityForResult(intent, SEARCH_REQUEST_CODE);
			}
		});
		View root_map_zoom_in = findViewById(R.id.map_root_zoom_in_btn);
		View root_map_zoom_out = findViewById(R.id.map_root_zoom_out_btn);
		View root_map_location = findViewById(R.id.map_root_location_btn);
		menuContainer = (LinearLayout) findViewById(R.id.lin_menu);
		// Returns true so every touch on the menu area is consumed here and does not reach views
		// behind it.
		menuContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		searchResultView = findViewById(R.id.include_search_result);
		selectNumText = (TextView) findViewById(R.id.select_num_txt);
		// Reopens the bottom sheet with the current search results.
		findViewById(R.id.select_result_folder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchResultSheet();
			}
		});
		// 初始化搜索结果底部弹框
		bottomSheetView = View.inflate(this, R.layout.layout_map_search_result_dialog, null);
		// The sheet layout has its own select_num_txt, separate from the inline one, so
		// onActivityResult writes the count to both.
		dialogSelectNumText = (TextView) bottomSheetView.findViewById(R.id.select_num_txt);
		searchResultList = (EasyRecyclerView) bottomSheetView.findViewById(R.id.search_result_list_view);
		searchResultList.setLayoutManager(new LinearLayoutManager(this));
		DividerDecoration divider = new DividerDecoration(getResources().getColor(R.color.common_gray),
				DensityUtil.dip2px(this, 0.5F), DensityUtil.dip2px(this, 20.0F), 0);
		divider.setDrawLastItem(true);
		searchResultList.addItemDecoration(divider);
		searchResultAdapter = new SearchResultAdapter(this);
		searchResultList.setAdapter(searchResultAdapter);
		// A tapped result dismisses the sheet and jumps to its marker through focusMarker.
		searchResultAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				BaseMarkInfo baseMarkInfo = (BaseMarkInfo) searchResultAdapter.getItem(position);
				focusMarker(baseMarkInfo);
			}
		});

		LayoutInflater inflater = LayoutInflater.from(this);
		// 摄像头菜单
		cameraMenu = (LinearLayout) inflater.inflate(R.layout.map_menu_camera, null);
		cameraNameText = (TextView) cameraMenu.findViewById(R.id.tv_camera_name);
		cameraDetailText = (TextView) cameraMenu.findViewById(R.id.tv_camera_detail);
		cameraLiveLayout = (LinearLayout) cameraMenu.findViewById(R.id.ll_camera_live);
		cameraPlaybackLayout = (LinearLayout) cameraMenu.findViewById(R.id.ll_camera_playback);
		
		// 报警菜单
		alarmMenu = (LinearLayout) inflater.inflate(R.layout.map_menu_alarm, null);
		alarmNameText = (TextView) alarmMenu.findViewById(R.id.tv_alarm_name);
		alarmPangluLayout = (LinearLayout) alarmMenu.findViewById(R.id.ll_panglu);
		alarmPangluBackupLayout = (LinearLayout) alarmMenu.findViewById(R.id.ll_panglu_backup);
		alarmDetailText = (TextView) alarmMenu.findViewById(R.id.tv_alarm_detail);
		
		// 楼层菜单
		buildingMenu = (LinearLayout) inflater.inflate(R.layout.map_menu_building, null);
		buildingNameText = (TextView) buildingMenu.findViewById(R.id.tv_building_name);
		buildingFloorGrid = (GridView) buildingMenu.findViewById(R.id.grid_building_floor);
		floorAdapter = new FloorAdapter(this, true);
		buildingFloorGrid.setAdapter(floorAdapter);
		
		// 门菜单
		doorMenu = (LinearLayout) inflater.inflate(R.layout.map_menu_door, null);
		doorDetailText = (TextView) doorMenu.findViewById(R.id.tv_door_detail);
		doorNameText = (TextView) doorMenu.findViewById(R.id.tv_door_name);
		doorOftenOpenLayout = (LinearLayout) doorMenu.findViewById(R.id.ll_door_often_open);
		doorOpenLayout = (LinearLayout) doorMenu.findViewById(R.id.ll_door_open);
		doorOftenCloseLayout = (LinearLayout) doorMenu.findViewById(R.id.ll_door_often_close);
		doorCloseLayout = (LinearLayout) doorMenu.findViewById(R.id.ll_door_close);
		
		// GPS菜单
		gpsMenu = (LinearLayout) inflater.inflate(R.layout.map_menu_gps, null);
		gpsNameText = (TextView) gpsMenu.findViewById(R.id.tv_gps_name);
		gpsDetailText = (TextView) gpsMenu.findViewById(R.id.tv_gps_detail);
		gpsLiveLayout = (LinearLayout) gpsMenu
				.findViewById(R.id.ll_gps_device_live);
		gpsPlaybackLayout = (LinearLayout) gpsMenu
				.findViewById(R.id.ll_gps_device_playback);
		gpsTrackLayout = (LinearLayout) gpsMenu.findViewById(R.id.ll_gps_track);
		gpsLocationLayout = (LinearLayout) gpsMenu
				.findViewById(R.id.ll_gps_location);
		
		// With no MapView in the layout the map setup and the first data load are skipped.
		mapView = (MapView) findViewById(R.id.iv_map);
		if (mapView != null) {
			// Any exception while getting or configuring the map is only logged; loadMapData still
			// runs because it sits outside this try.
			try {
				aMap = mapView.getMap();
				aMap.getUiSettings().setZoomControlsEnabled(false);
				aMap.setOnMarkerClickListener(this);
				// A tap on empty map closes the menu and restores the selected marker's default
				// icon; resetMarkerIcon also clears its press flag, so the next tap on it opens
				// the menu again.
				aMap.setOnMapClickListener(new OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						menuContainer.removeAllViews();
						resetMarkerIcon(selectedMarker);
					}
				});
				root_map_zoom_in.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (aMap != null) {
							aMap.animateCamera(CameraUpdateFactory.zoomIn());
						}
					}
				});
				root_map_zoom_out.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (aMap != null) {
							aMap.animateCamera(CameraUpdateFactory.zoomOut());
						}
					}
				});
				root_map_location.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes type 1 to MyLocationStyle.myLocationType; startup passes 0, and
						// both values are AMap location type constants.
						updateLocationStyle(1);
					}
				});
				updateLocationStyle(0);
			} catch (Exception e) {
				Logger2.error(TAG, "Get amap map fail");
			}
			loadMapData(true);
		}
	}

	/**
	 * The style is built once with the location icon and fully transparent stroke and fill (alpha
	 * 0), so only the icon shows and no accuracy circle is drawn. Each call replaces only the type
	 * and re-applies the style.
	 */
	private void updateLocationStyle(int type) {
		if (locationStyle == null) {
			locationStyle = new MyLocationStyle();
			locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_piont));
			locationStyle.strokeColor(Color.argb(0, 0, 0, 0));
			locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		}
		locationStyle.myLocationType(type);
		if (aMap != null) {
			aMap.setMyLocationStyle(locationStyle);
			aMap.setMyLocationEnabled(true);
		}
	}

	/**
	 * Dismisses the sheet and centres the map on the result, then looks for the marker with the
	 * same id and the same type and replays a tap on it through onMarkerClick. If no marker
	 * matches, only the camera moves.
	 */
	private void focusMarker(BaseMarkInfo baseMarkInfo) {
		bottomSheetDialog.dismiss();
		// SystemUtil.toLatLng returns [longitude, latitude], while LatLng takes latitude first,
		// hence the swap; every add method follows the same order.
		double[] doubles = SystemUtil.toLatLng(baseMarkInfo.getX(), baseMarkInfo.getY());
		double lng = doubles[0];
		double lat = doubles[1];
		LatLng latLng = new LatLng(lat, lng);
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
		if (markers != null && markers.size() > 0) {
			for (Marker marker : markers) {
				// Ids are compared with equals and types with ==, so an info and a marker that
				// share an id but differ in type do not match.
				if (((MarkObject) marker.getObject()).getId().equals(baseMarkInfo.getId())
						&& ((MarkObject) marker.getObject()).getType() == baseMarkInfo.getType()) {
					onMarkerClick(marker);
					return;
				}
			}
		}

	}

	/**
	 * Creates the dialog on first use with a 300 dp peek height. On each show it sizes the window
	 * to 80 % of screen height: with 1920 px, 1920 * 8 / 10 = 1536 px, the multiplication coming
	 * first so the integer division does not truncate early. It then hides the inline bar at zero
	 * height, and the dismiss listener set here, replacing any earlier one, brings the bar back.
	 */
	private void showSearchResultSheet() {
		if (bottomSheetDialog == null) {
			bottomSheetDialog = new BottomSheetDialog(this);
			bottomSheetDialog.setContentView(bottomSheetView);
			Window window = bottomSheetDialog.getWindow();
			if (window != null) {
				// design_bottom_sheet is the support library's id for the frame that holds the
				// sheet content, and its BottomSheetBehavior controls the peek height.
				View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
				if (bottomSheet != null) {
					BottomSheetBehavior.from(bottomSheet).setPeekHeight(DensityUtil.dip2px(this, 300.0F));
				}
			}
		}
		bottomSheetDialog.show();
		if (bottomSheetDialog.getWindow() != null) {
			bottomSheetDialog.getWindow()
					.setLayout(WindowManager.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels * 8 / 10);
			bottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		searchResultView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(0, 0, 0, 0);
		searchResultView.setLayoutParams(params);
		bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.setMargins(0, 0, 0, 0);
				searchResultView.setLayoutParams(params);
				searchResultView.setVisibility(View.VISIBLE);
				// Collapsing the sheet on dismiss makes the next show start at peek height instead
				// of where the user last dragged it.
				BottomSheetBehavior.from((View) bottomSheetView.getParent()).setState(BottomSheetBehavior.STATE_COLLAPSED);
			}
		});
	}

	/**
	 * On RESULT_OK with data, the keyword and match list replace the current results and the sheet
	 * opens. A null list leaves the old results but still updates the keyword. Any other outcome
	 * clears the results and keyword and hides the inline bar at zero height.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == SEARCH_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle extra = data.getExtras();
				String keyWord = extra.getString("map_search_keyWord");
				searchText.setText(keyWord);
				ArrayList<BaseMarkInfo> result = data.getParcelableArrayListExtra("map_search_result");
				if (result != null) {
					searchResultAdapter.clear();
					searchResultAdapter.addAll(result);
					// The result count, as a string, fills the map_search_result_size format
					// resource; three matches insert "3".
					String resultStr = String.format(getResources().getString(R.string.map_search_result_size), String.valueOf(result.size()));
					selectNumText.setText(resultStr);
					dialogSelectNumText.setText(resultStr);
					showSearchResultSheet();
				}
			} else {
				searchResultAdapter.clear();
				searchResultView.setVisibility(View.INVISIBLE);
				searchText.setText("");
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.setMargins(0, 0, 0, 0);
				searchResultView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Tests whether "1" appears anywhere in the string, so "1,2" and "2,1" both pass, "2,4" fails,
	 * and a null or empty string gives false.
	 */
	protected boolean hasPreviewPermission(String previewPermission) {
		boolean hasPreviewPermission = false;
		if (!TextUtils.isEmpty(previewPermission)) {
			hasPreviewPermission = previewPermission.contains("1");
		}
		return hasPreviewPermission;
	}

	/**
	 * Same substring test as the preview check but for "2", so "1,2" passes and "1,3" fails.
	 */
	protected boolean hasPlaybackPermission(String previewPermission) {
		boolean hasPlaybackPermission = false;
		if (!TextUtils.isEmpty(previewPermission)) {
			hasPlaybackPermission = previewPermission.contains("2");
		}
		return hasPlaybackPermission;
	}

	/**
	 * Sets up the layout and map listeners, registers the unread receiver that onDestroy
	 * unregisters, and then forwards the saved state to the MapView as AMap's MapView lifecycle
	 * expects.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupLayout();
		registerReceiver(unreadReceiver, new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh"));
		if (mapView != null) {
			mapView.onCreate(savedInstanceState);
		}
	}

	/**
	 * Starts a fresh bounds builder, adds the six marker kinds in a fixed order, then moves the
	 * camera. With more than one marker it fits the bounds with 150 px padding; with exactly one
	 * it centres on that marker; with none it leaves the camera alone.
	 */
	protected void showMapDetail(MapDetailInfo mapDetail) {
		boundsBuilder = new LatLngBounds.Builder();
		addCameraMarkers(mapDetail);
		addAlarmMarkers(mapDetail);
		addBuildingMarkers(mapDetail);
		addDoorMarkers(mapDetail);
		addParkMarkers(mapDetail);
		addGpsMarkers(mapDetail);
		try {
			// The markers list includes markers from earlier calls while the bounds hold only this
			// call's positions; if the builder is empty, build throws and the catch below logs it.
			if (markers != null && markers.size() > 1) {
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
						boundsBuilder.build(), 150));
			}
			if (markers != null && markers.size() == 1) {
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(markers.get(0).getPosition()));
			}
		} catch (Exception e) {
			Log.i(TAG, "no data to mark");
		}
		// Code 4 dismisses the loading dialog shown when the load started.
		handler.sendEmptyMessage(4);
	}

	/**
	 * Builds a GPS device marker for each entry, copying id, syscode, decoded name, alarm flag,
	 * type and capability into its MarkObject. An empty or null list adds nothing.
	 */
	protected void addGpsMarkers(MapDetailInfo mapDetail) {
		List<GPSMarkInfo> gpsList = mapDetail.getGPSDeviceList();
		if (gpsList != null && gpsList.size() > 0) {
			// The whole list goes into allMarkInfos before any marker exists, so search sees these
			// entries even if creating a marker later throws.
			allMarkInfos.addAll(gpsList);
			for (GPSMarkInfo gpsMarkInfo : gpsList) {
				MarkObject markObject = new MarkObject();
				markObject.setId(gpsMarkInfo.getId());
				markObject.setSyscode(gpsMarkInfo.getSyscode());
				// Names arrive URL-encoded and are decoded once here, so the menus and camera
				// pages show the readable form.
				markObject.setName(SystemUtil.decodeUrl(gpsMarkInfo.getName()));
				markObject.setHasAlarm(gpsMarkInfo.isHasAlarm());
				markObject.setType(gpsMarkInfo.getType());
				markObject.setUserCapability(gpsMarkInfo.getUserCapability());
				MarkerOptions markerOptions = new MarkerOptions();
				double[] doubles = SystemUtil.toLatLng(gpsMarkInfo.getX(),
						gpsMarkInfo.getY());
				double lng = doubles[0];
				double lat = doubles[1];
				markerOptions.position(new LatLng(lat, lng));
				boundsBuilder.include(new LatLng(lat, lng));
				// Alarm state picks the icon: "_alarm_def" with an alarm, "_def" without. The
				// toggle methods swap to the "_pre" variants while a marker is selected and back
				// to these on close.
				if (gpsMarkInfo.isHasAlarm()) {
					markerOptions.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.map_mark_gps_alarm_def)));
				} else {
					markerOptions.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.map_mark_gps_def)));
				}
				Marker gpsMarker = aMap.addMarker(markerOptions);
				// The MarkObject attached here is what onMarkerClick, focusMarker and
				// resetMarkerIcon cast back from getObject.
				gpsMarker.setObject(markObject);
				markers.add(gpsMarker);
			}
		}
	}

	/**
	 * Same pattern as the GPS markers, but door objects also carry their message list, which the
	 * door menu's detail link opens for older web versions.
	 */
	protected void addDoorMarkers(MapDetailInfo mapDetail) {
		List<DoorMarkInfo> doorMarkList = mapDetail.getDoorList();
		if (doorMarkList != null && doorMarkList.size() > 0) {
			allMarkInfos.addAll(doorMarkList);
			for (DoorMarkInfo doorMarkInfo : doorMarkList) {
				MarkObject markObject = new MarkObject();
				markObject.setId(doorMarkInfo.getId());
				markObject.setSyscode(doorMarkInfo.getSyscode());
				markObject.setName(SystemUtil.decodeUrl(doorMarkInfo.getName()));
				markObject.setHasAlarm(doorMarkInfo.isHasAlarm());
				markObject.setType(doorMarkInfo.getType());
				markObject.setMsgList(doorMarkInfo.getMsgList());
				markObject.setUserCapability(doorMarkInfo.getUserCapability());
				MarkerOptions markerOptions = new MarkerOptions();
				double[] doubles = SystemUtil.toLatLng(doorMarkInfo.getX(),
						doorMarkInfo.getY());
				double lng = doubles[0];
				double lat = doubles[1];
				markerOptions.position(new LatLng(lat, lng));
				boundsBuilder.include(new LatLng(lat, lng));
				if (doorMarkInfo.isHasAlarm()) {
					markerOptions.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.map_mark_door_alarm_def)));
				} else {
					markerOptions.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.map_mark_door_def)));
				}
				Marker doorMarker = aMap.addMarker(markerOptions);
				doorMarker.setObject(markObject);
				markers.add(doorMarker);
			}
		}
	}

	/**
	 * Park objects carry no syscode or capability, and the park's map URL is stored as imgUrl,
	 * which openMapDetailPage copies into both image and map URL of the MapListItem.
	 */
	protected void addParkMarkers(MapDetailInfo mapDetail) {
		List<ParkMarkInfo> parkMarkList = mapDetail.getParkList();
		if (parkMarkList != null && parkMarkList.size() > 0) {
			allMarkInfos.addAll(parkMarkList);
			for (ParkMarkInfo parkMarkInfo : parkMarkList) {
				MarkObject markObject = new MarkObject();
				markObject.setId(parkMarkInfo.getId());
				markObject.setName(SystemUtil.decodeUrl(parkMarkInfo.getName()));
				markObject.setHasAlarm(parkMarkInfo.isHasAlarm());
				markObject.setType(parkMarkInfo.getType());
				markObject.setImgUrl(parkMarkInfo.getMapUrl());
				MarkerOptions markerOptions = new MarkerOptions();
				double[] doubles = SystemUtil.toLatLng(parkMarkInfo.getX(),
						parkMarkInfo.getY());
				double lng = doubles[0];
				double lat = doubles[1];
				markerOptions.position(new LatLng(lat, lng));
				boundsBuilder.include(new LatLng(lat, lng));
				if (parkMarkInfo.isHasAlarm()) {
					markerOptions.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.map_mark_park_alarm_def)));
				} else {
					markerOptions.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.map_mark_park_def)));
				}
				Marker parkMarker = aMap.addMarker(markerOptions);
				parkMarker.setObject(markObject);
				markers.add(parkMarker);
			}
		}
	}

	/**
	 * Same pattern, with the message list and syscode kept for the alarm menu's detail link and
	 * its zone control buttons.
	 */
	protected void addAlarmMarkers(MapDetailInfo mapDetail) {
		List<AlarmMarkInfo> alarmMarkList = mapDetail.getAlarmList();
		if (alarmMarkList != null && alarmMarkList.size() > 0) {
			allMarkInfos.addAll(alarmMarkList);
			for (AlarmMarkInfo alarmMarkInfo : alarmMarkList) {
				MarkObject markObject = new MarkObject();
				markObject.setId(alarmMarkInfo.getId());
				markObject.setName(SystemUtil.decodeUrl(alarmMarkInfo.getName()));
				markObject.setHasAlarm(alarmMarkInfo.isHasAlarm());
				markObject.setType(alarmMarkInfo.getType());
				markObject.setMsgList(alarmMarkInfo.getMsgList());
				markObject.setSyscode(alarmMarkInfo.getSyscode());
				markObject.setUserCapability(alarmMarkInfo.getUserCapability());
				MarkerOptions markerOptions = new MarkerOptions();
				double[] doubles = SystemUtil.toLatLng(alarmMarkInfo.getX(),
						alarmMarkInfo.getY());
				double lng = doubles[0];
				double lat = doubles[1];
				markerOptions.position(new LatLng(lat, lng));
				boundsBuilder.include(new LatLng(lat, lng));
				if (alarmMarkInfo.isHasAlarm()) {
					markerOptions
							.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.map_mark_alarm_alarm_def)));
				} else {
					markerOptions.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.map_mark_alarm_def)));
				}
				Marker alarmMarker = aMap.addMarker(markerOptions);
				alarmMarker.setObject(markObject);
				markers.add(alarmMarker);
			}
		}
	}

	/**
	 * Camera objects also carry the image URL and the Ezviz camera id and flag, which
	 * openCameraPage needs to build the Camera passed to the live and playback pages.
	 */
	protected void addCameraMarkers(MapDetailInfo mapDetail) {
		List<CameraMarkInfo> cameraMarkList = mapDetail.getCameraList();
		if (cameraMarkList != null && cameraMarkList.size() > 0) {
			allMarkInfos.addAll(cameraMarkList);
			for (CameraMarkInfo cameraMarkInfo : cameraMarkList) {
				MarkObject markObject = new MarkObject();
				markObject.setId(cameraMarkInfo.getId());
				markObject.setSyscode(cameraMarkInfo.getSyscode());
				markObject.setName(SystemUtil.decodeUrl(cameraMarkInfo.getName()));
				markObject.setHasAlarm(cameraMarkInfo.isHasAlarm());
				markObject.setType(cameraMarkInfo.getType());
				markObject.setMsgList(cameraMarkInfo.getMsgList());
				markObject.setImgUrl(cameraMarkInfo.getImgUrl());
				markObject.setUserCapability(cameraMarkInfo.getUserCapability());
				markObject.setEzvizCameraID(cameraMarkInfo.getEzvizCameraID());
				markObject.setEzvizFlag(cameraMarkInfo.getEzvizFlag());
				MarkerOptions markerOptions = new MarkerOptions();
				double[] doubles = SystemUtil.toLatLng(cameraMarkInfo.getX(),
						cameraMarkInfo.getY());
				double lng = doubles[0];
				double lat = doubles[1];
				markerOptions.position(new LatLng(lat, lng));
				boundsBuilder.include(new LatLng(lat, lng));
				if (cameraMarkInfo.isHasAlarm()) {
					markerOptions
							.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.map_mark_camera_alarm_def)));
				} else {
					markerOptions.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.map_mark_camera_def)));
				}
				Marker alarmMarker = aMap.addMarker(markerOptions);
				alarmMarker.setObject(markObject);
				markers.add(alarmMarker);
			}
		}
	}

	/**
	 * Builds a Camera from the marker data; the Ezviz device flag is true only when getEzvizFlag()
	 * is exactly 1. The page receives it under "Camera" together with "LiveInOne" set to true.
	 */
	protected void openCameraPage(MarkObject dataObject,
			Class<?> cls) {
		Intent liveIntent = new Intent(getApplicationContext(), cls);
		Camera camera = new Camera();
		camera.setID(dataObject.getId());
		camera.setSysCode(dataObject.getSyscode());
		camera.setName(dataObject.getName());
		camera.setUserCapability(dataObject.getUserCapability());
		camera.setEzvizCameraId(dataObject.getEzvizCameraID());
		camera.setEzvizDevice(dataObject.getEzvizFlag() == 1);
		liveIntent.putExtra("Camera", camera);
		liveIntent.putExtra("LiveInOne", true);
		startActivity(liveIntent);
	}

	/**
	 * Building objects carry the floor list, which the building menu hands to floorAdapter.
	 */
	protected void addBuildingMarkers(MapDetailInfo mapDetail) {
		List<FloorMarkInfo> floorMarkList = mapDetail.getBuildingList();
		if (floorMarkList != null && floorMarkList.size() > 0) {
			allMarkInfos.addAll(floorMarkList);
			for (FloorMarkInfo floorMarkInfo : floorMarkList) {
				MarkObject msgObj = new MarkObject();
				msgObj.setId(floorMarkInfo.getId());
				msgObj.setName(SystemUtil.decodeUrl(floorMarkInfo.getName()));
				msgObj.setFloors(floorMarkInfo.getFloorList());
				msgObj.setHasAlarm(floorMarkInfo.isHasAlarm());
				msgObj.setType(floorMarkInfo.getType());
				MarkerOptions markerOptions = new MarkerOptions();
				double[] doubles = SystemUtil.toLatLng(floorMarkInfo.getX(),
						floorMarkInfo.getY());
				double lng = doubles[0];
				double lat = doubles[1];
				markerOptions.position(new LatLng(lat, lng));
				boundsBuilder.include(new LatLng(lat, lng));
				if (floorMarkInfo.isHasAlarm()) {
					markerOptions
							.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
									.decodeResource(getResources(),
											R.drawable.map_mark_build_alarm_def)));
				} else {
					markerOptions.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.map_mark_build_def)));
				}
				Marker buildMarker = aMap.addMarker(markerOptions);
				buildMarker.setObject(msgObj);
				markers.add(buildMarker);
			}
		}
	}

	/**
	 * open the map detail page
	 * 
	 * @param dataObj
	 */
	private void openMapDetailPage(MarkObject dataObj) {
		if (dataObj != null) {
			menuContainer.removeAllViews();
			MapListItem listItem = new MapListItem();
			listItem.setHasAlarm(dataObj.isHasAlarm());
			listItem.setId(dataObj.getId());
			listItem.setImgUrl(dataObj.getImgUrl());
			listItem.setMapUrl(dataObj.getImgUrl());
			listItem.setName(dataObj.getName());
			Intent intent = new Intent(MapRootDetailActivity.this,
					MapDetailActivity.class);
			intent.putExtra("MapListItem", listItem);
			startActivity(intent);
		}
	}

	/**
	 * The press flag decides the branch: a pressed marker gets its default icon back and the menu
	 * closes, otherwise it gets the highlighted icon and the door menu opens. The detail link
	 * shows only when the door has an alarm. Listeners are rebound on each opening so they capture
	 * this marker's object.
	 */
	private void toggleDoorMarker(Marker marker, final MarkObject dataObj) {
		if (dataObj.isPress()) {
			if (dataObj.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.map_mark_door_alarm_def)));
			} else {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.map_mark_door_def)));
			}
			menuContainer.removeAllViews();
			dataObj.setPress(false);
		} else {
			if (dataObj.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_door_alarm_pre)));
				doorDetailText.setVisibility(View.VISIBLE);
			} else {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_door_pre)));
				doorDetailText.setVisibility(View.GONE);
			}
			menuContainer.removeAllViews();
			menuContainer.addView(doorMenu);
			doorNameText.setText(dataObj.getName());
			doorDetailText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					// webVersion is parsed as a double on each click, so a non-numeric value
					// throws NumberFormatException. At 2.81 or below the old message list opens
					// with the marker's messages; above it, the message centre is filtered by
					// syscode and type.
					if (Double.valueOf(AppConfig.webVersion) <= 2.81) {
						intent = new Intent(activity, MapMsgListActivity.class);
						intent.putParcelableArrayListExtra(
								"mapMarkMessageList",
								(ArrayList) dataObj.getMsgList());
					} else {
						intent = new Intent(activity, MessageCentreActivity.class);
						intent.putExtra("mapMarkSysCode", dataObj.getSyscode());
						intent.putExtra("mapMarkMessageType", dataObj.getType());
					}
					activity.startActivity(intent);
				}
			});
			doorOftenOpenLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Command codes sent by the four buttons: often-open 0, close 1, open 2,
					// often-close 3.
					queryDoorThenControl(dataObj.getId(), 0);
				}
			});
			doorOpenLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					queryDoorThenControl(dataObj.getId(), 2);
				}
			});
			doorOftenCloseLayout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							queryDoorThenControl(dataObj.getId(), 3);
						}
					});
			doorCloseLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					queryDoorThenControl(dataObj.getId(), 1);
				}
			});
			dataObj.setPress(true);
		}
	}

	/**
	 * Splits on commas and matches each entry exactly, e.g. "1,3" sets canPreview and canOpenDoor.
	 * All four flags are reset first, so a blank string grants nothing.
	 */
	private void parsePermissions(String userCapability) {
		canPreview = false;
		canPlayback = false;
		canOpenDoor = false;
		canCloseDoor = false;
		if (!StringUtil.isBlank(userCapability)) {
			if (userCapability.contains(",")) {
				String[] userCapabilitys = userCapability.split(",");
				for (String temp : userCapabilitys) {
					if (temp.equals("1")) {
						canPreview = true;
					} else if (temp.equals("2")) {
						canPlayback = true;
					} else if (temp.equals("3")) {
						canOpenDoor = true;
					} else if (temp.equals("4")) {
						canCloseDoor = true;
					}
				}
			} else {
				if (userCapability.equals("1")) {
					canPreview = true;
				} else if (userCapability.equals("2")) {
					canPlayback = true;
				} else if (userCapability.equals("3")) {
					canOpenDoor = true;
				} else if (userCapability.equals("4")) {
					canCloseDoor = true;
				}
			}
		}
	}

	/**
	 * Taps are ignored while a status query is still running. The loading dialog opened here is
	 * dismissed in handleDoorDetail or by DoorControlTask's onPreExecute.
	 */
	private void queryDoorThenControl(String doorId, int command) {
		if (doorStatusTask == null
				|| doorStatusTask.getStatus() != AsyncTask.Status.RUNNING) {
			doorDetail = null;
			doorStatusTask = new DoorStatusTask(doorId, command);
			// doInBackground casts its Object[] argument to Void[], so the array passed to execute
			// must be a Void[]; any other array type would throw ClassCastException.
			doorStatusTask.execute(new Void[0]);
			ProgressDialogUtil.show(activity, R.string.loading);
		}
	}

	/**
	 * Opens or closes the camera menu with the same press-flag toggle as the door menu. Live needs
	 * a "1" and playback a "2" in the marker's capability string; each success logs a
	 * MobclickAgent event carrying the client version before the page opens.
	 */
	private void toggleCameraMarker(Marker marker, final MarkObject dataObj) {
		if (dataObj.isPress()) {
			if (dataObj.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.map_mark_camera_alarm_def)));
			} else {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.map_mark_camera_def)));
			}
			menuContainer.removeAllViews();
			dataObj.setPress(false);
		} else {
			if (dataObj.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_camera_alarm_pre)));
				cameraDetailText.setVisibility(View.VISIBLE);
			} else {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_camera_pre)));
				cameraDetailText.setVisibility(View.GONE);
			}
			menuContainer.removeAllViews();
			menuContainer.addView(cameraMenu);
			cameraNameText.setText(dataObj.getName());
			cameraDetailText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					if (Double.valueOf(AppConfig.webVersion) <= 2.81) {
						intent = new Intent(activity, MapMsgListActivity.class);
						intent.putParcelableArrayListExtra(
								"mapMarkMessageList",
								(ArrayList) dataObj.getMsgList());
					}else {
						intent = new Intent(activity, MessageCentreActivity.class);
						intent.putExtra("mapMarkSysCode", dataObj.getSyscode());
						intent.putExtra("mapMarkMessageType", dataObj.getType());
					}
					activity.startActivity(intent);
				}
			});
			cameraLiveLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hasPreviewPermission(dataObj.getUserCapability())) {
						HashMap<String, String> map = new HashMap<>();
						map.put("platform_version", AppConfig.clientVersion);
						MobclickAgent.onEvent(activity, "preview", map);

						openCameraPage(dataObj, LiveActivity.class);
					} else {
						ToastUtil.show(activity, R.string.no_permission);
					}

				}
			});
			cameraPlaybackLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (hasPlaybackPermission(dataObj.getUserCapability())) {
						HashMap<String, String> map = new HashMap<>();
						map.put("platform_version", AppConfig.clientVersion);
						MobclickAgent.onEvent(activity, "playback", map);
						Class<?> cls = PlayBackActivity.class;
						// Ezviz cameras use EzvizPlayBackActivity only when the isEzPlaybackDirect
						// preference is on; otherwise, like all other cameras, they use
						// PlayBackActivity.
						if (dataObj.getEzvizFlag() == 1) {
							boolean ezPlaybackDirect = AppPreferences.getInstance().isEzPlaybackDirect();
							if (ezPlaybackDirect) {
								cls = EzvizPlayBackActivity.class;
							}
						}

						openCameraPage(dataObj, cls);
					} else {
						ToastUtil.show(activity, R.string.no_permission);
					}
				}
			});
			dataObj.setPress(true);
		}
	}

	/**
	 * Opens or closes the building menu. When opening, the floor grid is refilled from the
	 * marker's floor list, or just cleared when there are no floors, and the adapter always gets
	 * the building name.
	 */
	private void toggleBuildingMarker(Marker marker, final MarkObject dataObj) {
		if (dataObj.isPress()) {
			if (dataObj.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_build_alarm_def)));
			} else {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_build_def)));
			}
			menuContainer.removeAllViews();
			dataObj.setPress(false);
		} else {
			if (dataObj.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_build_alarm_pre)));
			} else {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_build_pre)));
			}
			menuContainer.removeAllViews();
			menuContainer.addView(buildingMenu);
			buildingNameText.setText(dataObj.getName());
			if (dataObj.getFloors() != null && dataObj.getFloors().size() > 0) {
				// More than 16 floors fixes the grid at 82 * density * 2 px, so it scrolls inside
				// that height (at density 3.0 that is 492 px); 16 or fewer wrap their content.
				if (dataObj.getFloors().size() > 16) {
					buildingFloorGrid
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									(int) (82 * density * 2)));
				} else {
					buildingFloorGrid.setLayoutParams(
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				floorAdapter.setBuildingName(dataObj.getName());
				floorAdapter.clear();
				floorAdapter.setFloors(dataObj.getFloors());
				floorAdapter.notifyDataSetChanged();
			} else {
				buildingFloorGrid.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				floorAdapter.setBuildingName(dataObj.getName());
				floorAdapter.clear();
				floorAdapter.notifyDataSetChanged();
			}
			dataObj.setPress(true);
		}
	}

	/**
	 * A null object is ignored; otherwise the same toggle applies. The two zone buttons call
	 * controlAlarmZone with the marker's syscode: the backup layout sends type 1 and the other
	 * sends type 2.
	 */
	private void toggleAlarmMarker(Marker marker, final MarkObject dataObj) {
		if (dataObj == null) {
			return;
		}
		if (dataObj.isPress()) {
			if (dataObj.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.map_mark_alarm_alarm_def)));
			} else {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.map_mark_alarm_def)));
			}
			menuContainer.removeAllViews();
			dataObj.setPress(false);
		} else {
			if (dataObj.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_alarm_alarm_pre)));
				alarmDetailText.setVisibility(View.VISIBLE);
			} else {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_alarm_pre)));
				alarmDetailText.setVisibility(View.GONE);
			}
			menuContainer.removeAllViews();
			menuContainer.addView(alarmMenu);
			alarmNameText.setText(dataObj.getName());
			alarmDetailText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					if (Double.valueOf(AppConfig.webVersion) <= 2.81) {
						intent = new Intent(activity, MapMsgListActivity.class);
						intent.putParcelableArrayListExtra(
								"mapMarkMessageList",
								(ArrayList) dataObj.getMsgList());
					}else {
						intent = new Intent(activity, MessageCentreActivity.class);
						intent.putExtra("mapMarkSysCode", dataObj.getSyscode());
						intent.putExtra("mapMarkMessageType", dataObj.getType());
					}
					activity.startActivity(intent);
				}
			});
			alarmPangluBackupLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controlAlarmZone(dataObj.getSyscode(), 1);
					// An event is reported only when the web version is above 2.81 and the login
					// is not a visitor login; it is reported right after the request starts,
					// without waiting for the result.
					if (Double.valueOf(AppConfig.webVersion) > 2.81 && !AppPreferences.getInstance().isVisitorLoginSuccess()) {
						EventReporter.report("7", "440505", "[防区恢复]" + dataObj.getName());
					}
				}
			});
			alarmPangluLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controlAlarmZone(dataObj.getSyscode(), 2);
					if (Double.valueOf(AppConfig.webVersion) > 2.81 && !AppPreferences.getInstance().isVisitorLoginSuccess()) {
						EventReporter.report("7", "440504", "[防区旁路]" + dataObj.getName());
					}
				}
			});
			dataObj.setPress(true);
		}
	}

	/**
	 * gps设备菜单
	 *
	 * @param marker
	 * @param dataObj
	 */
	private void toggleGpsMarker(Marker marker, final MarkObject dataObj) {
		if (dataObj.isPress()) {
			if (dataObj.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_gps_alarm_def)));
			} else {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_gps_def)));
			}
			menuContainer.removeAllViews();
			dataObj.setPress(false);
		} else {
			if (dataObj.isHasAlarm()) {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_gps_alarm_pre)));
				gpsDetailText.setVisibility(View.VISIBLE);
			} else {
				marker.setIcon(BitmapDescriptorFactory
						.fromBitmap(BitmapFactory.decodeResource(getResources(),
								R.drawable.map_mark_gps_pre)));
				gpsDetailText.setVisibility(View.GONE);
			}
			menuContainer.removeAllViews();
			menuContainer.addView(gpsMenu);
			gpsNameText.setText(dataObj.getName());
			gpsDetailText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					if (Double.valueOf(AppConfig.webVersion) <= 2.81) {
						intent = new Intent(activity, MapMsgListActivity.class);
						intent.putParcelableArrayListExtra(
								"mapMarkMessageList",
								(ArrayList) dataObj.getMsgList());
					}else {
						intent = new Intent(activity, MessageCentreActivity.class);
						intent.putExtra("mapMarkSysCode", dataObj.getSyscode());
						intent.putExtra("mapMarkMessageType", dataObj.getType());
					}
					activity.startActivity(intent);
				}
			});
			gpsLiveLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String deviceId = dataObj.getSyscode();
					loadGpsCameras(deviceId, 1);
				}
			});
			gpsPlaybackLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String deviceId = dataObj.getSyscode();
					loadGpsCameras(deviceId, 2);
				}
			});
			gpsTrackLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlarmControl(dataObj);
				}
			});
			gpsLocationLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String deviceId = dataObj.getSyscode();
					loadMapDetail(deviceId, null, null, 1);
				}
			});
			dataObj.setPress(true);
		}
	}

	/**
	 * Created on first use and reused; each opening sets the device name and replaces the range
	 * listener so it targets the current device.
	 */
	private TrackSearchDialog controlDialog;

	/**
	 * Opens the time range dialog for the device; the chosen start and stop times are passed to
	 * loadMapDetail with routeType 2.
	 */
	private void showAlarmControl(final MarkObject dataObj) {
		if (controlDialog == null) {
			controlDialog = new TrackSearchDialog(
					this);
		}
		controlDialog.setDeviceName(dataObj.getName());
		controlDialog.setOnPlaybackRangeListener(new TrackSearchDialog.OnPlaybackRangeListener() {

			@Override
			public void onPlaybackRange(String startTime, String stopTime) {
				String deviceId = dataObj.getSyscode();
				loadMapDetail(deviceId, startTime, stopTime, 2);
			}
		});
		controlDialog.showDialog();
	}

	/**
	 * Shows the loading dialog and sends the zone command. On success the response is parsed with
	 * Gson: status 200 shows the success text, a non-empty description is shown as is, and
	 * anything else, including a parse failure that leaves ctrlResp null, shows the generic
	 * failure text.
	 */
	private void controlAlarmZone(String btnIds, int type) {
		ProgressDialogUtil.show(activity, R.string.loading);
		AlarmService.getInstance().controlZone(btnIds, type, new JsonResponseHandler(activity, true) {

			@Override
			public void onSuccess(int errorCode, Header[] headers, String response) {
				super.onSuccess(errorCode, headers, response);
				Logger2.debug(TAG, "controlZone: onFailure response--->" + response);
				ProgressDialogUtil.dismiss();
				AlarmCtrlResponse ctrlResp = null;
				try {
					// For a non-generic class this TypeToken gives the same type as
					// AlarmCtrlResponse.class.
					Type collectionType = new TypeToken<AlarmCtrlResponse>() {
					}.getType();
					Gson gson = new Gson();
					ctrlResp = gson.fromJson(response, collectionType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String toastWord;
				if (ctrlResp != null && 200 == ctrlResp.getStatus()) {
					toastWord = getResources().getString(R.string.alarm_ctrl_success);
				} else if (ctrlResp != null && !TextUtils.isEmpty(ctrlResp.getDescription())) {
					toastWord = ctrlResp.getDescription();
				} else {
					toastWord = getResources().getString(R.string.alarm_ctrl_failure);
				}
				ToastUtil.show(activity, toastWord);
			}

			@Override
			public void onFailure(int errorCode, Header[] headers, String response, Throwable e) {
				super.onFailure(errorCode, headers, response, e);
				String toastWord = getResources().getString(R.string.alarm_ctrl_failure);
				ProgressDialogUtil.dismiss();
				ToastUtil.show(activity, toastWord);
				Logger2.debug(TAG, "controlZone: onFailure response--->" + response);
			}
		});
	}

	/**
	 * Clears the press flag and restores the default or alarm icon for types 2 to 6. Type 1 and
	 * unknown types only have their flag cleared, and a null marker or a marker with no object
	 * does nothing.
	 */
	private void resetMarkerIcon(Marker marker) {
		if (marker != null) {
			MarkObject markObject = (MarkObject) marker.getObject();
			if (markObject != null) {
				markObject.setPress(false);
				switch (markObject.getType()) {
					case 2:
						if (markObject.isHasAlarm()) {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mark_build_alarm_def)));
						} else {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mark_build_def)));
						}
						break;
					case 3:
						if (markObject.isHasAlarm()) {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mark_camera_alarm_def)));
						} else {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mark_camera_def)));
						}
						break;
					case 4:
						if (markObject.isHasAlarm()) {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mark_door_alarm_def)));
						} else {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mark_door_def)));
						}
						break;
					case 5:
						if (markObject.isHasAlarm()) {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mark_alarm_alarm_def)));
						} else {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mark_alarm_def)));
						}
						break;
					case 6:
						if (markObject.isHasAlarm()) {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mark_gps_alarm_def)));
						} else {
							marker.setIcon(BitmapDescriptorFactory
									.fromBitmap(BitmapFactory.decodeResource(
											getResources(),
											R.drawable.map_mark_gps_def)));
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Ignored while a previous route request is still running; otherwise it starts MapDetailTask
	 * and sends code 3 to show the loading dialog.
	 */
	private void loadMapDetail(String syscode, String startTime, String endTime,
			int routeType) {
		if (mapDetailTask == null
				|| mapDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
			mapDetailTask = new MapDetailTask(syscode, startTime, endTime, routeType);
			mapDetailTask.execute(new Void[0]);
			if (handler != null) {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Ignored while a GIS load is running; code 3 shows the loading dialog only when asked.
	 */
	protected void loadMapData(boolean showProgress) {
		if (gisLoadTask == null
				|| gisLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
			gisLoadTask = new GisLoadTask();
			gisLoadTask.execute(new Void[0]);
			if (handler != null && showProgress) {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Cancels the GIS load with interruption and stops ImageLoader. The receiver reference is set
	 * to null after unregistering, so a second call skips unregisterReceiver.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		ImageLoader.getInstance().stop();
		if (gisLoadTask != null) {
			gisLoadTask.cancel(true);
		}
		if (unreadReceiver != null) {
			unregisterReceiver(unreadReceiver);
			unreadReceiver = null;
		}
	}

	/**
	 * AMap's MapView needs each lifecycle call forwarded to it; this and the next two overrides do
	 * that for resume, pause and saved state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Clears the menu and restores the previously selected marker's icon before handling the tap.
	 * The tapped marker itself is not reset, so a second tap on the same marker takes the toggle
	 * methods' closing branch and deselects it. Type
	 * codes: 1 opens a map page, 2 building, 3 camera, 4 door, 5 alarm, 6 GPS device. These must
	 * stay in step with the cases in resetMarkerIcon and the icons chosen in the add methods.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		menuContainer.removeAllViews();
		if (marker != selectedMarker) {
			resetMarkerIcon(selectedMarker);
		}
		if (marker != null) {
			// Every marker built here carries a MarkObject, and getType is called on it right
			// away, so a marker added with no object would throw.
			MarkObject tempObject = (MarkObject) marker.getObject();
			selectedMarker = marker;
			switch (tempObject.getType()) {
			case 1:
				openMapDetailPage(tempObject);
				break;
			case 2:
				toggleBuildingMarker(marker, tempObject);
				break;
			case 3:
				toggleCameraMarker(marker, tempObject);
				break;
			case 4:
				toggleDoorMarker(marker, tempObject);
				break;
			case 5:
				toggleAlarmMarker(marker, tempObject);
				break;
			case 6:
				toggleGpsMarker(marker, tempObject);
				break;
			default:
				break;
			}
		}
		// Returning false leaves the tap unconsumed, so AMap continues its own default handling.
		return false;
	}

	/**
	 * Calls mapLoader.getMapDetail("gis", 0) off the main thread and only prints any exception.
	 * Code 4 is sent when it finishes, so the loading dialog closes even if nothing came back.
	 */
	protected class GisLoadTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mapLoader.getMapDetail("gis", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (handler != null) {
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Raw AsyncTask, so the Object[] and Object parameters are cast to the types the helper
	 * methods expect. requestDoorDetail always returns true; handleDoorDetail acts on whatever
	 * doorDetail holds when the task ends, so a command is sent only if the response handler
	 * filled it before then.
	 */
	private class DoorStatusTask extends AsyncTask {
		private String id;
		private int command;

		DoorStatusTask(String id, int command) {
			this.id = id;
			this.command = command;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return requestDoorDetail((Void[])objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleDoorDetail((Boolean)o);
		}

		protected Boolean requestDoorDetail(Void... params) {
			if (doorManager == null) {
				doorManager = new DoorApi();
			}
			// Each call reuses the lazily created DoorApi.
			doorManager.getDoorDetail(id, new JsonResponseHandler(activity, true) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					Logger2.debug(TAG, "onSuccess response--->" + responseString);
					DoorDetailBody doorDetailBody = (DoorDetailBody) HttpClientManager
							.getInstance().parseJson(responseString, DoorDetailBody.class);
					if (doorDetailBody != null) {
						// Stores the result in the shared field rather than returning it;
						// DoorControlTask later sends this same object.
						doorDetail = doorDetailBody.getParams();
					} else {
						ToastUtil.showShort(activity, R.string.control_door_fail);
						return;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					ToastUtil.showShort(activity, R.string.control_door_fail);
					Logger2.debug(TAG, "onFailure response--->" + responseString);
				}

			});
			return true;
		}

		/**
		 * Each command is gated by one flag: 0 by canOpenDoor, 1 by canPlayback, 2 by canPreview,
		 * 3 by canCloseDoor. For example, capability "1,3" allows commands 0 and 2 and shows the
		 * no-permission toast for 1 and 3.
		 */
		protected void handleDoorDetail(Boolean result) {
			super.onPostExecute(result);

			if (doorDetail != null) {
				parsePermissions(doorDetail.getUserCapability());
				ProgressDialogUtil.dismiss();
				switch (command) {
				case 0:
					if (canOpenDoor) {
						startDoorControl(0);
					} else {
						ToastUtil.show(activity, R.string.no_permission);
					}
					break;
				case 1:
					if (canPlayback) {
						startDoorControl(1);
					} else {
						ToastUtil.show(activity, R.string.no_permission);
					}
					break;
				case 2:
					if (canPreview) {
						startDoorControl(2);
					} else {
						ToastUtil.show(activity, R.string.no_permission);
					}
					break;
				case 3:
					if (canCloseDoor) {
						startDoorControl(3);
					} else {
						ToastUtil.show(activity, R.string.no_permission);
					}
					break;
				default:
					break;
				}
			} else {
				// With no detail the dialog is just dismissed; any failure toast came from the
				// response handler.
				ProgressDialogUtil.dismiss();
			}
			// An AsyncTask runs only once, so the reference is cleared and the next tap in
			// queryDoorThenControl creates a new task.
			if (doorStatusTask != null) {
				doorStatusTask.cancel(true);
				doorStatusTask = null;
			}
		}

	}

	/**
	 * Ignored while a control request is still running; otherwise it sends the command for the
	 * current doorDetail.
	 */
	private void startDoorControl(int command) {
		if (doorControlTask == null
				|| doorControlTask.getStatus() != AsyncTask.Status.RUNNING) {
			doorControlTask = new DoorControlTask(command);
			doorControlTask.execute(new Void[0]);
		}
	}

	/**
	 * isSuc is set by the response handler and read by requestDoorControl when controlDoor
	 * returns; handleDoorControlResult does not read its result.
	 */
	private class DoorControlTask extends AsyncTask {
		private int command;
		private boolean isSuc = false;

		DoorControlTask(int command) {
			this.command = command;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes the loading dialog left open by the status query before the control request
			// starts.
			ProgressDialogUtil.dismiss();
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return requestDoorControl((Void[])objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleDoorControlResult((Boolean)o);
		}

		protected Boolean requestDoorControl(Void... params) {
			if (doorManager == null) {
				doorManager = new DoorApi();
			}
			doorManager.controlDoor(doorDetail, command, new JsonResponseHandler(activity) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					Logger2.debug(TAG, "onSuccess response--->" + responseString);
					DoorDetailBody doorDetailBody = (DoorDetailBody) HttpClientManager
							.getInstance().parseJson(responseString, DoorDetailBody.class);
					// Status 200 shows the success toast; otherwise a non-empty description is
					// shown as is, else the generic failure text.
					if (doorDetailBody != null && doorDetailBody.getStatus() == 200) {
						isSuc = true;
						ToastUtil.showShort(activity, R.string.control_door_success);
					} else if (doorDetailBody != null && !TextUtils.isEmpty(doorDetailBody.getDescription())) {
						ToastUtil.showShort(activity, doorDetailBody.getDescription());
						isSuc = false;
					} else {
						ToastUtil.showShort(activity, R.string.control_door_fail);
						isSuc = false;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					isSuc = false;
				}

			});
			return isSuc;
		}

		/**
		 * Reports one audit event per command code when the web version is above 2.81 and the
		 * login is not a visitor login, whatever the control result was; nothing is reported if
		 * doorDetail is null.
		 */
		protected void handleDoorControlResult(Boolean result) {
			super.onPostExecute(result);
			if (Double.valueOf(AppConfig.webVersion) > 2.81 && !AppPreferences.getInstance().isVisitorLoginSuccess()) {
				switch (command) {
				case 0:
					if (doorDetail != null) {
						EventReporter.report("2", "440303", "[门常开]" + doorDetail.getName());
					}
					break;
				case 1:
					if (doorDetail != null) {
						EventReporter.report("2", "440302", "[门关闭]" + doorDetail.getName());
					}
					break;
				case 2:
					if (doorDetail != null) {
						EventReporter.report("2", "440301", "[门打开]" + doorDetail.getName());
					}
					break;
				case 3:
					if (doorDetail != null) {
						EventReporter.report("2", "440304", "[门常关]" + doorDetail.getName());
					}
					break;
				default:
					break;
				}
			}
			// The field is not cleared, but a finished task no longer has RUNNING status, so
			// startDoorControl still creates a new one.
			if (doorControlTask != null) {
				doorControlTask.cancel(true);
			}
		}
	}

	private MapDetailTask mapDetailTask;

	/**
	 * Asks mapLoader for the device route: the location button passes null times with routeType 1,
	 * and the track dialog passes a range with routeType 2. When the task ends it sends code 4 to
	 * close the loading dialog.
	 */
	protected class MapDetailTask extends AsyncTask {
		private String syscode;
		private String startTime;
		private String endTime;
		private int routeType;

		MapDetailTask(String syscode, String startTime, String endTime, int routeType) {
			this.syscode = syscode;
			this.startTime = startTime;
			this.endTime = endTime;
			this.routeType = routeType;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return fetchMapDetail((Void[])objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleMapDetailResult((Boolean)o);
		}

		/**
		 * Exceptions are only printed and true is always returned; the route, if any, goes through
		 * mapLoader rather than this return value.
		 */
		protected Boolean fetchMapDetail(Void... params) {
			try {
				mapLoader.getDeviceRoute(syscode, startTime, endTime, routeType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		protected void handleMapDetailResult(Boolean result) {
			super.onPostExecute(result);
			if (handler != null) {
				handler.sendEmptyMessage(4);
			}
			if (mapDetailTask != null) {
				mapDetailTask.cancel(true);
			}
		}
	}

	/**
	 * Fetches the cameras of one GPS device and opens the selection dialog; mode 1 means live and
	 * 2 means playback. A SyncHttpClient is passed, so the response callbacks run inside the
	 * request call on this background thread, and success is already set when fetchGpsCameras
	 * returns.
	 */
	private class GpsCameraListTask extends AsyncTask {
		private String deviceSysCode;
		private int mode;
		private List<GPSCameraDetail.Camera> gpsCameras;
		private boolean success = false;

		GpsCameraListTask(String deviceSysCode, int mode) {
			this.deviceSysCode = deviceSysCode;
			this.mode = mode;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return fetchGpsCameras((Void[])objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleGpsCameraResult((Boolean)o);
		}

		protected Boolean fetchGpsCameras(Void... params) {
			String sessionId = AppPreferences.getInstance().getSessionId();
			// Without a session id no request is made and the task ends without a dialog.
			if (StringUtil.isBlank(sessionId)) {
				return false;
			}
			RequestParams param = new RequestParams();
			param.put("sessionID", sessionId);
			param.put("deviceSysCode", deviceSysCode);
			// camerasUrl is a format string that takes the server URL.
			String url = String.format(AppConfig.Urls.camerasUrl,
					AppConfig.Urls.getServerUrl());
			// the request parameters carry the session id, so only the url is logged
			Logger2.debug(TAG, "onSuccess url--->" + url);
			HttpClientManager.getInstance().request(url, param,
					new JsonResponseHandler(activity, true) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							Logger2.debug(TAG, "onSuccess response--->"
									+ responseString);
							GPSCameraInfo gpsCameraInfo = (GPSCameraInfo) HttpClientManager
									.getInstance().parseJson(responseString,
											GPSCameraInfo.class);
							if (gpsCameraInfo == null) {
								success = false;
								ToastUtil.showShort(activity,
										R.string.getDataFail);
								return;
							} else if (gpsCameraInfo.getStatus() != 200) {
								ToastUtil.showShort(activity,
										R.string.getDataFail);
								return;
							}
							GPSCameraDetail gpsCameraDetail = gpsCameraInfo
									.getParams();
							// An empty or missing camera list shows its own tip instead of the
							// generic failure text.
							if (gpsCameraDetail.getCameraList() == null
									|| gpsCameraDetail.getCameraList().size() == 0) {
								success = false;
								ToastUtil.showShort(activity,
										R.string.map_gps_no_camera_tip);
								return;
							}
							success = true;
							gpsCameras = gpsCameraDetail.getCameraList();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							success = false;
							ToastUtil.showShort(activity,
									R.string.getDataFail);
							Logger2.debug(TAG, "onFailure response--->"
									+ responseString);
						}
					}, new SyncHttpClient());
			return success;
		}

		/**
		 * Dismisses the loading dialog opened by loadGpsCameras, shows the selection dialog only
		 * after a successful fetch, and clears the reference so the next tap starts a new task.
		 */
		protected void handleGpsCameraResult(Boolean result) {
			super.onPostExecute(result);
			ProgressDialogUtil.dismiss();
			if (success) {
				showCameraSelectDialog(gpsCameras, mode);
			}
			if (cameraListTask != null) {
				cameraListTask.cancel(true);
				cameraListTask = null;
			}
		}
	}

	private GpsCameraListTask cameraListTask;

	/**
	 * Ignored while a fetch is running; otherwise the fetch starts and the loading dialog appears.
	 */
	private void loadGpsCameras(String deviceSysCode, int mode) {
		if (cameraListTask == null
				|| cameraListTask.getStatus() != AsyncTask.Status.RUNNING) {
			cameraListTask = new GpsCameraListTask(deviceSysCode, mode);
			cameraListTask.execute(new Void[0]);
			ProgressDialogUtil.show(activity, R.string.loading);
		}
	}

	/**
	 * Lists the cameras for single selection. More than four cameras fix the list at 82 * density
	 * * 2 px so it scrolls; four or fewer wrap. Confirm needs a selection, then checks preview
	 * permission in mode 1 and playback permission otherwise; playback goes to
	 * EzvizPlayBackActivity whenever the camera's Ezviz flag is 1.
	 */
	private void showCameraSelectDialog(List<GPSCameraDetail.Camera> cameras, final int mode) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.loading_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_map_camera_select, null);
		EasyRecyclerView recyclerView = (EasyRecyclerView) view.findViewById(R.id.map_cameras_recycler_view);
		View cancel = view.findViewById(R.id.cancel);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		DividerDecoration divider = new DividerDecoration(getResources().
				getColor(R.color.common_gray), DensityUtil.dip2px(this, 0.5F), DensityUtil.dip2px(this, 20.0F), 0);
		divider.setDrawLastItem(true);
		recyclerView.addItemDecoration(divider);
		recyclerView.setVerticalScrollBarEnabled(false);
		final CameraAdapter cameraAdapter = new CameraAdapter(this);
		recyclerView.setAdapter(cameraAdapter);
		cameraAdapter.addAll(cameras);
		if (cameraAdapter.getCount() > 4) {
			recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (82 * density * 2)));
		} else {
			recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		cameraAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				GPSCameraDetail.Camera camera = (GPSCameraDetail.Camera) cameraAdapter.getItem(position);
				selectedCamera = camera;
				selectedCamera.setCheck(true);
				for (GPSCameraDetail.Camera camera1 : cameraAdapter.getAllData()) {
					// Unchecks every other row by syscode, so rows that share the picked camera's
					// syscode stay checked.
					if (!camera1.getSysCode().equals(selectedCamera.getSysCode())) {
						camera1.setCheck(false);
					}
				}
				cameraAdapter.notifyDataSetChanged();
			}
		});
		final android.support.v7.app.AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				selectedCamera = null;
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				selectedCamera = null;
			}
		});
		view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedCamera == null) {
					ToastUtil.showShort(MapRootDetailActivity.this, R.string.choose_one_camera);
					return;
				}
				dialog.dismiss();
				if (mode == 1) {
					if (hasPreviewPermission(selectedCamera.getUserCapability())) {
						HashMap<String, String> map = new HashMap<>();
						map.put("platform_version", AppConfig.clientVersion);
						MobclickAgent.onEvent(activity, "preview", map);
						openGpsCamera(selectedCamera, LiveActivity.class);
					} else {
						ToastUtil.show(activity, R.string.no_permission);
					}
				} else if (hasPlaybackPermission(selectedCamera.getUserCapability())) {
					HashMap<String, String> map = new HashMap<>();
					map.put("platform_version", AppConfig.clientVersion);
					MobclickAgent.onEvent(activity, "playback", map);
					Class cls = PlayBackActivity.class;
					if (selectedCamera.getEzvizFlag() == 1) {
						cls = EzvizPlayBackActivity.class;
					}
					openGpsCamera(selectedCamera, cls);
				} else {
					ToastUtil.show(activity, R.string.no_permission);
				}
				// Cleared after every confirm, so the next dialog starts with no selection.
				selectedCamera = null;
			}
		});
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Same Camera construction and extras as openCameraPage, with the fields taken from a GPS
	 * device camera.
	 */
	protected void openGpsCamera(GPSCameraDetail.Camera dataObject, Class<?> cls) {
		Intent liveIntent = new Intent(getApplicationContext(), cls);
		Camera camera = new Camera();
		camera.setID(dataObject.getID());
		camera.setSysCode(dataObject.getSysCode());
		camera.setName(dataObject.getName());
		camera.setUserCapability(dataObject.getUserCapability());
		camera.setEzvizCameraId(dataObject.getEzvizCameraID());
		camera.setEzvizDevice(dataObject.getEzvizFlag() == 1);
		liveIntent.putExtra("Camera", camera);
		liveIntent.putExtra("LiveInOne", true);
		startActivity(liveIntent);
	}

	/**
	 * Registered in onCreate for the unread-refresh action; onDestroy unregisters it and sets this
	 * field to null.
	 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!StringUtil.isBlank(intent.getAction())) {
				if (intent.getAction().equals("com.pelnezo.ivms8700.msg_unred_refresh")) {
					if (TextUtils.isEmpty(intent.getStringExtra("MSGSYSCODE"))) {
					}
				}
			}
		}
	};
}
