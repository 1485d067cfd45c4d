/*
 * Runs the resource menu laid over the preview and playback screen: a pager of tree, favourites
 * and, for platform version 2.4 and up, search pages, plus two bottom buttons. The play button
 * takes the node selected on the current page. It may first refresh camera details or get an Ezviz
 * session, then startPlayback checks capabilities and hands a Camera to the host activity. The
 * operation button's tag, switched on page change, chooses between adding the selection to
 * favourites or removing a favourite. Favourites are keyed by camera ID, user name and server
 * address, and each change sends a list-refresh broadcast.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.db.dao.CameraCollectDao;
import com.pelnezo.ivms8700.ezviz.EzvizAccountManager;
import com.pelnezo.ivms8700.ezviz.bean.EzvizAccessToken;
import com.pelnezo.ivms8700.live.bean.CameraInfo;
import com.pelnezo.ivms8700.live.bean.CameraInfoBody;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.NetworkUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.widget.TabPageIndicator;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.ValueMapper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.treeview.model.TreeNode;
import com.umeng.analytics.MobclickAgent;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 预览/回放的资源菜单：资源树、收藏与搜索。
 */
public class ReviewPlaybackMenuFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = ReviewPlaybackMenuFragment.class.getSimpleName();
	/**
	 * Set from getActivity() in onCreateView, so the host must be a PreviewPlaybackHomeActivity or
	 * the cast throws; its mode field picks live or playback in startPlayback, and it shows the
	 * toasts and sends the refresh broadcasts.
	 */
	private PreviewPlaybackHomeActivity activity;

	private TabPageIndicator mIndicator;
	private ViewPager mPager;
	/**
	 * Bottom operation label; its tag holds a CollectState that onClick reads to choose between
	 * adding and removing a favourite.
	 */
	private TextView operationButton;

	/**
	 * Obtained after setupViewPager; addCollect and removeCollect stop with a failure toast while
	 * it is null.
	 */
	private DbService dbService;
	
	/**
	 * Tag values for operationButton: STATE_COLLECT on the tree and search pages,
	 * STATE_CANCEL_COLLECT on the favourites page.
	 */
	private enum CollectState {
		STATE_COLLECT, // 收藏
		STATE_CANCEL_COLLECT // 取消收藏
	}

	/**
	 * Pages in pager order: tree at 0, favourites at 1, search at 2 when present; onClick indexes
	 * it with mPager.getCurrentItem(), so it must stay aligned with the adapter's icon array.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		activity = (PreviewPlaybackHomeActivity) getActivity();
		View view = null;
		view = inflater.inflate(R.layout.layout_review_playback_menu_fragment, container, false);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true; // 避免穿透：菜单浮层之下的按钮响应事件。
			}
		});
		mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		mPager = (ViewPager) view.findViewById(R.id.vp_content);
		view.findViewById(R.id.layout_bottom_btn_play).setOnClickListener(this);

		view.findViewById(R.id.layout_bottom_btn_operation).setOnClickListener(
		    this);
		operationButton = (TextView) view.findViewById(R.id.bottom_btn_operation);
		// Starts in collect mode to match page 0, the tree page; onPageSelected changes it later.
		operationButton.setTag(CollectState.STATE_COLLECT);
		setupViewPager();
		dbService = DbService.getInstance();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing: onPageStart here pairs with onPageEnd in onPause under the same
		// page name.
		MobclickAgent.onPageStart("VideoView");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VideoView");
	}

	/**
	 * Builds the pages and their tab icons and wires the indicator to the pager. The page list and
	 * the icon array are gated by the same version test, so with clientVersion "2.7" both hold
	 * three entries and with "2.3" both hold two; the adapter counts pages by icons, so the two
	 * must grow together.
	 */
	private void setupViewPager() {

		mFragmentList.add(new TreeFragment());
		mFragmentList.add(new CollectFragment());
		if (2.4 <= Double.valueOf(AppConfig.clientVersion)) { // 2.4及以上版本支持搜索
			mFragmentList.add(new SearchFragment());
		}
		int[] cacheIconIds = new int[] { R.drawable.selector_res_tab_icon_indicator_tree,
		    R.drawable.selector_res_tab_icon_indicator_collect };

		int[] iconIds = new int[] { R.drawable.selector_res_tab_icon_indicator_tree,
		    R.drawable.selector_res_tab_icon_indicator_collect };
		if (2.4 <= Double.valueOf(AppConfig.clientVersion)) {
			iconIds = new int[] { R.drawable.selector_res_tab_icon_indicator_tree,
		    R.drawable.selector_res_tab_icon_indicator_collect, R.drawable.selector_res_tab_icon_indicator_search };
		}
		

		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), iconIds, mFragmentList);
		mPager.setAdapter(adapter);
		// Keeps every page alive off screen so each page's selection survives swiping; with three
		// pages the limit is 2.
		mPager.setOffscreenPageLimit(mFragmentList.size() - 1);
		mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.res_page_margin));
		// The listener goes on the indicator, which is bound to the pager below, rather than on
		// the pager itself.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Only the favourites page switches the button to cancel mode; the tree and search
				// pages both use collect mode.
				if (mFragmentList.get(position) instanceof CollectFragment) {
					operationButton.setText(getResources().getString(R.string.collect_cancel));
					operationButton.setTag(CollectState.STATE_CANCEL_COLLECT);
					Drawable drawable = SkinResourcesUtils.getDrawable(R.drawable.img_video_pop_btn_collect_cancel);
					// Bounds are set by hand because setCompoundDrawables draws nothing for a
					// drawable without bounds, unlike the WithIntrinsicBounds variant.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					operationButton.setCompoundDrawables(drawable, null, null, null);
				} else {

					operationButton.setText(getResources().getString(R.string.favorite));
					operationButton.setTag(CollectState.STATE_COLLECT);
					Drawable drawable = SkinResourcesUtils.getDrawable(R.drawable.img_video_pop_btn_collect);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					operationButton.setCompoundDrawables(drawable, null, null, null);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
		// Binds the indicator to the pager and selects page 0.
		mIndicator.setViewPager(mPager, 0);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	/**
	 * Copies the fields playback and favourites need from a resource node into a new Camera;
	 * userCapability is carried so applyPermissions can read it.
	 */
	private Camera convertNodeToCamera(SubResourceNodeBean node) {

		Camera camera = new Camera();
		camera.setID(node.getID());
		camera.setIsOnline(node.getIsOnline());
		camera.setName(node.getName());
		camera.setSysCode(node.getSysCode());
		camera.setUserCapability(node.getUserCapability());
		camera.setCascadeFlag(node.getCascadeFlag());
		camera.setEzvizCameraId(node.getEzvizCameraId());
		camera.setEzvizDevice(node.isEzvizDevice());
		return camera;
	}

	/**
	 * Same mapping as convertNodeToCamera but from a server CameraInfo; ezvizFlag 1 marks an Ezviz
	 * device and any other value clears it.
	 */
	public Camera convertCameraInfoToCamera(CameraInfo cameraInfo) {

		Camera camera = new Camera();
		camera.setID(cameraInfo.getID());
		camera.setIsOnline(cameraInfo.getIsOnline());
		camera.setName(cameraInfo.getName());
		camera.setSysCode(cameraInfo.getSysCode());
		camera.setUserCapability(cameraInfo.getUserCapability());
		camera.setCascadeFlag(cameraInfo.getCascadeFlag());
		camera.setEzvizCameraId(cameraInfo.getEzvizCameraID());
		boolean isEzvizDevice = cameraInfo.getEzvizFlag() == 1 ? true : false;
		camera.setEzvizDevice(isEzvizDevice);
		return camera;
	}

	/**
	 * 
	 *  将收藏的camera转换为实际camera
	 */
	public Camera convertCollectToCamera(CameraCollect cameraCollect) {

		Camera camera = new Camera();
		camera.setID(String.valueOf(cameraCollect.getID()));

		// isOnline is stored as text; a value that does not parse as an integer leaves 0 after the
		// stack trace is printed.
		int isOnline = 0;
		try {
			isOnline = Integer.valueOf(cameraCollect.getIsOnline());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		camera.setIsOnline(isOnline);
		camera.setName(cameraCollect.getName());
		camera.setSysCode(cameraCollect.getSysCode());
		camera.setUserCapability(cameraCollect.getUserCapability());

		camera.setEzvizCameraId(cameraCollect.getEzvizCameraId());
		// A stored flag of 1 means Ezviz device; any other number means not.
		boolean isEzvizDevice = cameraCollect.getIsEzvizDevice() == 1 ? true : false;
		camera.setEzvizDevice(isEzvizDevice);
		return camera;
	}

	/**
	 * Inserts or updates the favourite for camera under the current user name and server address.
	 * A row that already exists gives collect_already whatever the insert returns; a new row whose
	 * insert returns a positive value gives collect_success; a new row whose insert returns 0 or
	 * less gives collect_failed. isShowToast false lets requestCameraInfo update a favourite
	 * without a toast.
	 */
	private void addCollect(Camera camera, boolean isShowToast) {
		boolean isAlreadyCollect = false;
		
		// A null service, null camera or empty ID stops here, with collect_failed shown only when
		// toasts are wanted.
		if (dbService == null || camera == null || TextUtils.isEmpty(camera.getID())) {
			if (isShowToast) {
				ToastUtil.show(activity, R.string.collect_failed);
			}
			return;
		}
		
		CameraCollect cameraCollect = null;
		// Looks for a row with the same ID, user and server; unique() gives null when none
		// matches, and a thrown exception is printed and also treated as no existing row.
		try {
			cameraCollect = DbService.getInstance().getCameraCollectBuilder().where (
					CameraCollectDao.Properties.ID.eq(camera.getID()),
					CameraCollectDao.Properties.UserName.eq(AppPreferences.getInstance().getName()),
					CameraCollectDao.Properties.ServerAddr.eq(AppPreferences.getInstance().getServerAddr())).unique();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
		int msgId;
		if (cameraCollect != null) {
			msgId = R.string.collect_already;
			isAlreadyCollect = true;
		} else {
			msgId = R.string.collect_failed;
			cameraCollect = new CameraCollect();
		}
		
		
		// Every field is overwritten from camera, so an existing row is refreshed with the latest
		// name, online state and capability before it is written back.
		cameraCollect.setID(camera.getID());
		cameraCollect.setName(camera.getName());
		// Online state and type are stored as strings, e.g. 1 becomes "1"; convertCollectToCamera
		// parses isOnline back.
		cameraCollect.setIsOnline((camera.getIsOnline() + ""));
		cameraCollect.setSysCode(camera.getSysCode());
		cameraCollect.setType((camera.getType() + ""));
		cameraCollect.setUserCapability(camera.getUserCapability());
		cameraCollect.setUserName(AppPreferences.getInstance().getName());
		cameraCollect.setServerAddr(AppPreferences.getInstance().getServerAddr());
		cameraCollect.setIsEzvizDevice(camera.isEzvizDevice() ? 1 : 0);
		cameraCollect.setEzvizCameraId(camera.getEzvizCameraId());

	
		// The refresh broadcast goes out only when the write reports a positive result.
		if (0 < dbService.insertCameraCollect(cameraCollect)) {
			if (!isAlreadyCollect) {
				msgId = R.string.collect_success;
			}
			activity.sendBroadcast(new Intent("com.pelnezo.ivms8700.camera_collect_list_refresh"));
		}
		if(isShowToast) {
			ToastUtil.show(activity, msgId);
		}
	}

	/**
	 * Deletes the first favourite row matching the camera ID, current user name and server
	 * address, using a raw where clause whose three placeholders are bound in order from
	 * selectionArgs. A query exception is printed and ends as cancel_collect_failed, as does
	 * finding no row.
	 */
	private void removeCollect(Camera camera) {
		if (dbService == null || camera == null || TextUtils.isEmpty(camera.getID())) {
			ToastUtil.show(activity, R.string.collect_failed);
			return;
		}
		
		List<CameraCollect> cameraCollectList = null;
		String whereCause = "where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?";
		String[] selectionArgs = new String[]{camera.getID(), AppPreferences.getInstance().getName(), AppPreferences.getInstance().getServerAddr()};
		try {
			cameraCollectList  = dbService.queryCameraCollects(whereCause, selectionArgs);
		} catch (Exception e) {
	    	e.printStackTrace();
	    }
		
		CameraCollect cameraCollect = null;
		if (cameraCollectList != null && cameraCollectList.size() > 0) {
			cameraCollect = cameraCollectList.get(0);
		}
		if (cameraCollect == null) {
			ToastUtil.show(activity, R.string.cancel_collect_failed);
			return;
		} else {
			dbService.deleteCameraCollect(cameraCollect);
			Intent intent = new Intent("com.pelnezo.ivms8700.camera_collect_list_refresh");
			// This extra sets the removal broadcast apart from the one addCollect sends, which
			// carries no extra.
			intent.putExtra("KEY_DIS_COLLECT", true);
			activity.sendBroadcast(intent);
	    	ToastUtil.show(activity, R.string.cancel_collect_success);
		}

	}

	/**
	 * Last step of the play paths: accepts only nodes of type 3, builds a Camera, derives the
	 * node's live and playback flags from its userCapability, then shows the camera if the flag
	 * for the activity's current mode is set. A start logs an analytics event tagged with the
	 * platform version; a missing flag gives no_permission, and a mode other than LIVE or PLAYBACK
	 * does nothing.
	 */
	private void startPlayback(SubResourceNodeBean node) {

		if (3 != node.getNodeType()) {
			ToastUtil.show(activity, R.string.choose_one_camera);
			return;
		}
		Camera camera = convertNodeToCamera(node);
		applyPermissions(camera, node); // 根据camera的userCapability设置node的权限
		if (PreviewPlaybackHomeActivity.ViewMode.LIVE == activity.mode) {//实况
			if(node.isHasPermissionLive()) {
				activity.showCamera(camera);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("platform_version", AppConfig.clientVersion);
				MobclickAgent.onEvent(activity, "preview", map);
			} else {
				ToastUtil.show(activity, R.string.no_permission);
			}
		} else if (PreviewPlaybackHomeActivity.ViewMode.PLAYBACK == activity.mode) {//回放 
			if(node.isHasPermissionPlayback()) {
				activity.showCamera(camera);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("platform_version", AppConfig.clientVersion);
				MobclickAgent.onEvent(activity, "playback", map);
			} else {
				ToastUtil.show(activity, R.string.no_permission);
			}
		} 
	}

	/**
	 * 	回放前，在已搜索到的node设置相应的权限.
	 */
	private void applyPermissions(Camera camera, SubResourceNodeBean node) {
		// Parses userCapability as a comma-separated list where "1" grants live and "2" grants
		// playback; entries are compared exactly, so "1,2" sets both, "2" sets playback only, and
		// "1, 2" sets live only because of the space. A blank string leaves both false, and both
		// flags are written to the node whenever camera is not null.
		boolean mHasPermissionLive = false; //  是否有实况操作权限
    	boolean mHasPermissionPlayback = false; // 是否有录像操作权限
		
    	if (camera != null) {
        	String userCapability = camera.getUserCapability();

            if (!StringUtil.isBlank(userCapability)) {
                // A value without a comma is compared directly; it gives the same result the split
                // loop would.
                if (userCapability.indexOf(",") != -1) {
                    String[] capabilities = userCapability.split(",");
                    for (String capability : capabilities) {
                    	if (capability.equals("1")) {
                    		mHasPermissionLive = true;
                    	} else if (capability.equals("2")) {
                    		mHasPermissionPlayback = true;
                    	}

                    }
                } else {
                	if (userCapability.equals("1")) {
                		mHasPermissionLive = true;
                	} else if (userCapability.equals("2")) {
                		mHasPermissionPlayback = true;
                	}
                }

            }
            node.setHasPermissionLive(mHasPermissionLive);
        	node.setHasPermissionPlayback(mHasPermissionPlayback);
        }
    	
		
	}
	
	
	/**
	 * Ezviz devices need an Ezviz session before playback; with no network this stops with a
	 * toast. Platform versions below 2.7 log in with stored Ezviz credentials in a background
	 * task, while 2.7 and above fetch a token from the platform server with the session ID; e.g.
	 * clientVersion "2.6" takes EzvizLoginTask and "2.7" takes requestEzvizToken.
	 */
	private void startEzvizLogin(SubResourceNodeBean node) {
		if (!NetworkUtils.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
            ToastUtil.show(activity, R.string.networkOffline);
            Logger2.log(TAG, "executeEzvizLoginTask: off-line");
            return;
        }
		//如果平台版本不低于2.7，通过传递sessionId请求ezviz token
		if(2.7 > Double.valueOf(AppConfig.clientVersion)) {
			new EzvizLoginTask(node).execute();
		}else {
			requestEzvizToken(node);
		}
	}
	
	/**
	 * 	请求ezviz token
	 */
	private void requestEzvizToken(final SubResourceNodeBean node) {
		// Asks the platform server for an Ezviz access token with the stored session ID and
		// installs it in EZOpenSDK. Playback is attempted on every response: a failed request, a
		// non-200 code or missing data still call startPlayback, only without a new token. An
		// empty session ID sends no request and starts nothing.
		String sessionId = AppPreferences.getInstance().getSessionId();
		
		if (!TextUtils.isEmpty(sessionId)) {
			String url = String.format(AppConfig.Urls.ezvizTokenUrl, AppConfig.Urls.getServerUrl());
			RequestParams params = new RequestParams();
			params.put("sessionID", sessionId);
			params.put("mimeType", "json");
			
			Logger2.log(TAG, "getEzvizToken:url--->" + url);
			// The loading dialog opened here is dismissed first in both callbacks.
			ProgressDialogUtil.show(activity, R.string.dialog_loading);
			HttpClientManager.getInstance().request(url, params, new TextHttpResponseHandler() {

				@Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Logger2.log(TAG, "getEzvizToken failed.");
					ProgressDialogUtil.dismiss();
					startPlayback(node);
                }

				@Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Logger2.log(TAG, "getEzvizToken:onSuccess");
					ProgressDialogUtil.dismiss();
					Gson gson = new Gson();
					EzvizAccessToken ezvizToken = gson.fromJson(responseString, EzvizAccessToken.class);
					// Code 200 with data present is the only case that sets a token.
					if(ezvizToken != null && 200 == ezvizToken.getCode()) {
						if(ezvizToken.getData() != null) {
							if (null != EZOpenSDK.getInstance()) {
								EZOpenSDK.getInstance().setAccessToken(ezvizToken.getData().getAccessToken());
							}
							startPlayback(node);
						} else {
							startPlayback(node);
							Logger2.log(TAG, "EzvizTokenBussiness.getData = null");
						}
						
					} else {
						startPlayback(node);
					}
					
				}
			});
		}
		
	}

	/**
	 * Handles both bottom buttons. The operation button acts on the current page: in collect mode
	 * it adds the tree or search selection as a favourite; in cancel mode, on the favourites page
	 * only, it removes the selected favourite. The play button needs a page implementing
	 * SelectedBeanProvider and a type 3 node, then routes favourites through requestCameraInfo,
	 * Ezviz devices through startEzvizLogin and others straight to startPlayback.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_bottom_btn_operation:
			// Guards against a tag that is not a CollectState, so the comparisons below can use
			// enum identity.
			if (!(operationButton.getTag() instanceof CollectState)) {
				return;
			}
			Fragment fragment = mFragmentList.get(mPager.getCurrentItem());
			if (CollectState.STATE_COLLECT == operationButton.getTag()) { // 收藏操作

				if (fragment instanceof TreeFragment) {
					TreeNode selected = ((TreeFragment) fragment).getTreeView().getSelectedNode();
				    if(selected == null || selected.getValue() == null) {
				    	ToastUtil.show(activity, R.string.choose_one_camera);
				    	return;
				    }
					SubResourceNodeBean node = (SubResourceNodeBean) selected.getValue();
					node.setID(node.getId() + ""); //  camera类型的node需要进行相应的 ID 赋值。
					Camera camera = convertNodeToCamera(node);
					addCollect(camera, true);
				} else if (fragment instanceof SearchFragment){
					SubResourceNodeBean node = ((SearchFragment) fragment).getSelectedNode();
					if(node == null) {
				    	ToastUtil.show(activity, R.string.choose_one_camera);
				    	return;
				    }
					Camera camera = convertNodeToCamera(node);
					addCollect(camera, true);
				}


			} else if (fragment instanceof CollectFragment) { // 取消收藏操作
				CameraCollect cameraCollect = ((CollectFragment) fragment).getSelectedCollect();
				if(cameraCollect == null) {
			    	ToastUtil.show(activity, R.string.choose_one_camera);
			    	return;
			    }
				Camera camera = convertCollectToCamera(cameraCollect);
				removeCollect(camera);
			}

			break;
		case R.id.layout_bottom_btn_play:
			Fragment fm = mFragmentList.get(mPager.getCurrentItem());
			
			if (fm instanceof SelectedBeanProvider) {
				SubResourceNodeBean subResourceNodeBean = ((SelectedBeanProvider)fm).getSelectedBean();
				if (subResourceNodeBean == null || 3 != subResourceNodeBean.getNodeType()) {
					ToastUtil.show(activity, R.string.choose_one_camera);
					return;
				}
				if(mFragmentList.get(mPager.getCurrentItem()) instanceof CollectFragment) {
					requestCameraInfo(subResourceNodeBean);
				} else {
					if(subResourceNodeBean.isEzvizDevice()) {
						startEzvizLogin(subResourceNodeBean);
					} else {
						startPlayback(subResourceNodeBean);
					}
				}
			} else {
				Logger2.log(TAG, "choose_one_camera");
			}
		
			break;
		}
	}


	/**
	 * Implemented by pages that can hand the play button their selected node; a page without it
	 * only logs when play is pressed.
	 */
	public interface SelectedBeanProvider {
		SubResourceNodeBean getSelectedBean();
	} 
	
	/**
	 * Logs in to the Ezviz account with the credentials EzvizAccountManager holds, off the main
	 * thread. The dialog opens in onPreExecute and closes in onPostExecute on the main thread;
	 * false shows ezviz_login_failure and skips playback, true goes on to startPlayback for the
	 * stored node.
	 */
	private class EzvizLoginTask extends AsyncTask<Void, Void, Boolean> {

        private SubResourceNodeBean node;

        public EzvizLoginTask(SubResourceNodeBean node) {
            this.node = node;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.show(activity, R.string.dialog_loading);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	boolean isSucess = EzvizAccountManager.getInstance().login(EzvizAccountManager.getInstance().getUserName(), EzvizAccountManager.getInstance().getPassword());
            String resultStr = isSucess ? "success" : "failure";
            Logger2.log(TAG, new StringBuffer("EzvizBussiness.getIns().login() ").append(resultStr).toString());
            // The token read here feeds only the expiry log line.
            EZAccessToken token = EZOpenSDK.getInstance().getEZAccessToken();
            Logger2.log(TAG, String.format("token expire=%d", token.getExpire()));
            return isSucess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            ProgressDialogUtil.dismiss();
            onLoginResult(result);
        }

        protected void onLoginResult(Boolean result) {
            if (!result) {
            	ToastUtil.show(activity, R.string.ezviz_login_failure);
                return;
            }
            
            startPlayback(node);
        }
    }
	
	/**
	 * 	播放收藏的摄像机前，先查询摄像机详情并更新收藏，再开始播放。
	 */
	private void requestCameraInfo(final SubResourceNodeBean node) {
		// Sends the camera ID, the session ID and an empty sysCode to the camera info URL. A blank
		// session ID returns before the dialog opens, so nothing plays.
		String sessionID = AppPreferences.getInstance().getSessionId();
		
		if(StringUtil.isBlank(sessionID)){
			return;
		}
    	
        ProgressDialogUtil.show(activity, R.string.dialog_loading);
        RequestParams params = new RequestParams();
        params.put("sessionID", sessionID);
        params.put("cameraID", node.getId() + "");
        params.put("sysCode", "");
        String url = String.format(AppConfig.Urls.cameraInfoUrl, AppConfig.Urls.getServerUrl());
        Logger2.log(TAG, "url--->" + url);
        HttpClientManager.getInstance().request(url, params, new JsonResponseHandler(activity, true) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                Logger2.log(TAG, "onFailure response getCameraInfo--->" + responseString);
                super.onFailure(statusCode, headers, responseString, error);
                ProgressDialogUtil.dismiss();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger2.log(TAG, "onSuccess response getCameraInfo--->" + responseString);
                ProgressDialogUtil.dismiss();
                // A null body, a status other than 200 or null params all fall to the error toast.
                CameraInfoBody body = (CameraInfoBody) HttpClientManager.getInstance().parseJson(responseString, CameraInfoBody.class);
                if (body != null && body.getStatus() == 200 && body.getParams() != null) {
                	CameraInfo cameraInfo = body.getParams();
                	if (cameraInfo != null) {
                		// The node takes the fresh userCapability so startPlayback judges
                		// permission on current data, and the favourite row is rewritten without a
                		// toast.
                		node.setUserCapability(cameraInfo.getUserCapability());
                		addCollect(convertCameraInfoToCamera(cameraInfo), false);
						startPlayback(node);
					}
				} else {
					ToastUtil.show(activity, R.string.serverWrokConnectError);
					return;
				}
                
            }
        });
		
	}

	
	/**
	 * Supplies pages to the pager and tab icons to the indicator through ValueMapper.convert; the
	 * page count comes from the icon array, not from the fragment list.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter implements ValueMapper {

		private List<Fragment> mFragments;
		private int[] mIconIds;
		private int mImgCount;

		public TabPagerAdapter(FragmentManager fragmentManager, int[] imgArray, List<Fragment> fragments) {

			super(fragmentManager);
			mIconIds = imgArray;
			mImgCount = mIconIds != null ? mIconIds.length : 0;
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int i) {

			if (mFragments == null || mFragments.size() == 0)
				return null;
			return mFragments.get(i);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Titles are empty strings; the adapter supplies tab icons through convert.
			return "";
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
			// and recreate it.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container) {

			super.finishUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Returns null without creating a page when there is no container or getItem finds no
			// pages.
			if (container == null || getItem(position) == null)
				return null;

			return super.instantiateItem(container, position);
		}

		@Override
		public int getCount() {

			return mIconIds.length;
		}

		/**
		 * Maps a tab position to its icon resource ID, returning 0 for any position outside the
		 * array, e.g. position 3 with three icons.
		 */
		@Override
		public int convert(int position) {

			return (mImgCount > 0 && position >= 0 && position < mImgCount) ? mIconIds[position] : 0;
		}

	}

}
