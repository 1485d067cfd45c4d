/*
 * Builds the resource menu panel of the preview/playback screen. It holds three child pages
 * (device tree, collected cameras, search) in a ViewPager with an icon tab indicator, plus two
 * bottom buttons that play the selected camera or collect and uncollect it. Each page change flips
 * the operation button between collect and cancel-collect and stores that mode as the button's
 * tag, which onClick reads to choose a branch. Collect rows are stored through DbService, keyed by
 * camera ID plus the user name and server address from AppPreferences, and a refresh broadcast
 * follows each change. Playing requires node type 3 and turns the node's capability string into
 * live and playback flags before handing the camera to the host activity for its current LIVE or
 * PLAYBACK state.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.db.dao.CameraCollectDao;
import com.pelnezo.ivms8700.live.business.CameraInfo;
import com.pelnezo.ivms8700.live.business.CameraInfoBody;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.IconPagerAdapter;
import com.pelnezo.ivms8700.widget.TabPageIndicator;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.treeview.model.TreeNode;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Must be hosted by a PreviewPlaybackHomeActivity, because onCreateView casts getActivity() to it;
 * any other host throws ClassCastException.
 */
public class ResourceFuncFragment extends Fragment implements
		View.OnClickListener {
	private static final String TAG = ResourceFuncFragment.class
			.getSimpleName();

	/**
	 * Mode of the bottom operation button. It is kept as txtOperation's tag rather than in a
	 * field, so the view and the mode change together in onPageSelected.
	 */
	private enum OperationState {
		STATE_COLLECT, STATE_CANCEL_COLLECT
	}

	private PreviewPlaybackHomeActivity mActivity;
	private ResFuncTabAdapter mResFuncTabAdapter;
	private TabPageIndicator mIndicator;
	private ViewPager funcViewPager;

	/**
	 * List index equals pager position: 0 tree, 1 collect, 2 search, as filled by initPages.
	 * onClick and onPageSelected index it with the pager's current item.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	/**
	 * Assigned after initPages; collectCameraInfo and disCollectCameraInfo treat null as a failure
	 * and show a toast.
	 */
	private DbService dbService;

	private TextView txtOperation;

	/**
	 * Implemented by child pages that can supply a node to play. The play button does nothing
	 * beyond logging when the current page does not implement it.
	 */
	public interface ResourceOperator {
		SubResourceNodeBean getPlayResData();

		Object getCollectResData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (PreviewPlaybackHomeActivity) getActivity();
		View rootLayout = inflater.inflate(
				R.layout.layout_review_playback_menu_fragment, container, false);
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 返回true，避免touch事件传递到布局下面
				return true;
			}
		});
		mIndicator = (TabPageIndicator) rootLayout.findViewById(R.id.indicator);
		funcViewPager = (ViewPager) rootLayout.findViewById(R.id.vp_content);

		rootLayout.findViewById(R.id.layout_bottom_btn_play).setOnClickListener(
				this);

		rootLayout.findViewById(R.id.layout_bottom_btn_operation)
				.setOnClickListener(this);

		txtOperation = (TextView) rootLayout
				.findViewById(R.id.bottom_btn_operation);
		// Initial mode matches page 0, the tree, which is not the collect page; onPageSelected
		// keeps it in step afterwards.
		txtOperation.setTag(OperationState.STATE_COLLECT);
		// Must run after funcViewPager and mIndicator are looked up, since initPages attaches the
		// adapter and listener to them.
		initPages();

		dbService = DbService.getInstance();
		return rootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initPages() {
		fragmentList.add(new ResVideoListFragment());
		fragmentList.add(new ResCollectFragment());
		fragmentList.add(new ResSearchFragment());

		int[] iconResIdArr = new int[] {
				R.drawable.selector_res_tab_icon_indicator_tree,
				R.drawable.selector_res_tab_icon_indicator_collect,
				R.drawable.selector_res_tab_icon_indicator_search };

		// Uses the child fragment manager because the pages are nested inside this fragment rather
		// than the activity.
		mResFuncTabAdapter = new ResFuncTabAdapter(getChildFragmentManager(),
				iconResIdArr, fragmentList);

		funcViewPager.setAdapter(mResFuncTabAdapter);
		// With three pages the limit is 3 - 1 = 2, so every page stays alive and keeps its
		// selection while the user swipes between tabs.
		funcViewPager.setOffscreenPageLimit(fragmentList.size() - 1); // 预测页面个数，即加载多少个页面，默认是1
		funcViewPager.setPageMargin(getResources().getDimensionPixelOffset(
				R.dimen.res_page_margin));

		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int curPageIndex) {
				int textId = 0;
				int iconId = 0;
				OperationState operationState;
				// The mode is chosen by page type, not by index, so reordering fragmentList keeps
				// the button correct.
				if (fragmentList.get(curPageIndex) instanceof ResCollectFragment) {
					operationState = OperationState.STATE_CANCEL_COLLECT;
					iconId = R.drawable.img_video_pop_btn_collect_cancel;
					textId = R.string.collect_cancel;
				} else {
					operationState = OperationState.STATE_COLLECT;
					iconId = R.drawable.img_video_pop_btn_collect;
					textId = R.string.favorite;
				}
				txtOperation.setText(getResources().getString(textId));
				txtOperation.setTag(operationState);

				// setCompoundDrawables uses the drawable's own bounds, so they are set here to the
				// minimum size; without them the icon would draw with empty bounds.
				Drawable drawableCollect = getResources().getDrawable(iconId);
				drawableCollect.setBounds(0, 0,
						drawableCollect.getMinimumWidth(),
						drawableCollect.getMinimumHeight());
				txtOperation.setCompoundDrawables(drawableCollect, null, null,
						null);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Binds the indicator to the pager and selects the first page.
		mIndicator.setViewPager(funcViewPager, 0);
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
	 * Serves the pages of fragmentList and one tab icon for each position; the titles are empty
	 * strings, so the tabs show icons only.
	 */
	class ResFuncTabAdapter extends FragmentStatePagerAdapter implements
			IconPagerAdapter {
		private int[] mIconResIdArr;
		private List<Fragment> mFragments;
		FragmentManager fm;
		private int iconResIdCount;

		public ResFuncTabAdapter(FragmentManager fm, int[] iconResIdArr,
				List<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			mIconResIdArr = iconResIdArr;
			// Cached so getIconResId can bounds-check: with 3 icons, position 3 or -1 returns 0
			// instead of throwing.
			iconResIdCount = mIconResIdArr != null ? mIconResIdArr.length : 0;
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// Null for an empty list; instantiateItem then returns null instead of asking the base
			// class to add a page.
			return (mFragments == null || mFragments.size() == 0) ? null
					: mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages
			// instead of keeping existing ones.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (container == null || getItem(position) == null) {
				return null;
			}
			return super.instantiateItem(container, position);
		}

		@Override
		public int getCount() {
			// Page count comes from the icon array, not the fragment list, so both must have the
			// same length (3 here) or getItem indexes out of range.
			return mIconResIdArr.length;
		}

		@Override
		public int getIconResId(int position) {
			return iconResIdCount > 0 && position >= 0
					&& position < iconResIdCount ? mIconResIdArr[position] : 0;
		}
	}

	/**
	 * The three overloads copy the shared camera fields from a tree node, a server response or a
	 * stored collect row into one Camera that the collect and play paths accept.
	 */
	public Camera initCameraInfo(SubResourceNodeBean info) {
		Camera cameraInfo = new Camera();
		cameraInfo.setID(info.getID());
		cameraInfo.setIsOnline(info.getIsOnline());
		cameraInfo.setName(info.getName());
		cameraInfo.setSysCode(info.getSysCode());
		cameraInfo.setUserCapability(info.getUserCapability());
		cameraInfo.setCascadeFlag(info.getCascadeFlag());
		return cameraInfo;
	}

	public Camera initCameraInfo(CameraInfo info) {
		Camera cameraInfo = new Camera();
		cameraInfo.setID(info.getID());
		cameraInfo.setIsOnline(info.getIsOnline());
		cameraInfo.setName(info.getName());
		cameraInfo.setSysCode(info.getSysCode());
		cameraInfo.setUserCapability(info.getUserCapability());
		cameraInfo.setCascadeFlag(info.getCascadeFlag());
		return cameraInfo;
	}

	/**
	 * The collect row stores online state as text; "1" parses to 1, and unparsable text such as
	 * "abc" falls back to 0.
	 */
	public Camera initCameraInfo(CameraCollect info) {
		Camera cameraInfo = new Camera();
		cameraInfo.setID(String.valueOf(info.getID()));
		int isOnline = 0;
		try {
			isOnline = Integer.valueOf(info.getIsOnline());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		cameraInfo.setIsOnline(isOnline);
		cameraInfo.setName(info.getName());
		cameraInfo.setSysCode(info.getSysCode());
		cameraInfo.setUserCapability(info.getUserCapability());
		return cameraInfo;
	}

	/**
	 * isShowToast only hides the "already collected" toast, used when collecting happens silently
	 * before playback; success and failure toasts always show.
	 */
	private void collectCameraInfo(Camera cameraInfo, boolean isShowToast) {
		if (dbService == null || cameraInfo == null
				|| android.text.TextUtils.isEmpty(cameraInfo.getID())) {
			ToastUtil.showShort(mActivity, R.string.collect_failed);
			return;
		}

		List<CameraCollect> collectCameras = null;
		// If the query throws, collectCameras stays null and the code goes on to insert a new row.
		try {
			QueryBuilder<CameraCollect> builder = DbService.getInstance()
					.getCameraCollectBuilder();
			// A row counts as already collected when ID, user and server match, whatever its
			// stored online state or capability.
			collectCameras = builder
					.where(CameraCollectDao.Properties.ID.eq(cameraInfo.getID()),
							CameraCollectDao.Properties.UserName
									.eq(AppPreferences.getInstance().getName()),
							CameraCollectDao.Properties.ServerAddr
									.eq(AppPreferences.getInstance().getServerAddr()))
					.list();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (collectCameras != null && collectCameras.size() > 0) {
			if (isShowToast) {
				ToastUtil.showShort(mActivity, R.string.collect_already);
			}
		} else {
			// Online state and type are stored as strings by appending an empty string to the
			// numbers.
			CameraCollect cameraCol = new CameraCollect();
			cameraCol.setID(cameraInfo.getID());
			cameraCol.setName(cameraInfo.getName());
			cameraCol.setIsOnline(cameraInfo.getIsOnline() + "");
			cameraCol.setSysCode(cameraInfo.getSysCode());
			cameraCol.setType(cameraInfo.getType() + "");
			cameraCol.setUserCapability(cameraInfo.getUserCapability());
			cameraCol.setUserName(AppPreferences.getInstance().getName());
			cameraCol.setServerAddr(AppPreferences.getInstance().getServerAddr());

			long resultFlag = dbService.insertCameraCollect(cameraCol);
			int toastStringId;
			// A positive insert result counts as success; the broadcast lets any listening collect
			// list reload.
			if (0 < resultFlag) {
				toastStringId = R.string.collect_success;
				mActivity.sendBroadcast(new Intent(
						"com.pelnezo.ivms8700.camera_collect_list_refresh"));
			} else {
				toastStringId = R.string.collect_failed;
			}
			ToastUtil.showShort(mActivity, toastStringId);
		}
	}

	/**
	 * Deletes the first row that matches the camera ID, current user and server; with no match it
	 * shows the cancel-failed toast.
	 */
	private void disCollectCameraInfo(Camera cameraInfo) {
		if (dbService == null || cameraInfo == null
				|| android.text.TextUtils.isEmpty(cameraInfo.getID())) {
			ToastUtil.showShort(mActivity, R.string.collect_failed);
			return;
		}

		// Order must match the three placeholders in the query below: ID, USER_NAME, SERVER_ADDR.
		String[] wheres = { cameraInfo.getID(), AppPreferences.getInstance().getName(),
				AppPreferences.getInstance().getServerAddr() };

		List<CameraCollect> collectCameras = null;
		try {
			collectCameras = dbService.queryCameraCollects(
					"where ID= ? AND USER_NAME = ? AND SERVER_ADDR = ?", wheres);
		} catch (Exception e) {
			e.printStackTrace();
		}

		CameraCollect cameraCol = null;
		if (collectCameras != null && collectCameras.size() > 0) {
			cameraCol = collectCameras.get(0);
		}

		if (cameraCol == null) {
			ToastUtil.showShort(mActivity, R.string.cancel_collect_failed);
		} else {
			dbService.deleteCameraCollect(cameraCol);

			Intent intent = new Intent(
					"com.pelnezo.ivms8700.camera_collect_list_refresh");
			// Marks the refresh broadcast as a removal so receivers can tell it apart from the
			// collect broadcast.
			intent.putExtra("KEY_DIS_COLLECT", true);
			mActivity.sendBroadcast(intent);

			ToastUtil.showShort(mActivity, R.string.cancel_collect_success);
		}
	}

	/**
	 * Starts preview or playback only if the node is a camera and the permission flag for the
	 * activity's current state is set; in any other state it does nothing.
	 */
	public void executePreviewOrPlayback(SubResourceNodeBean curNodeBean) {
		// 节点类型3为摄像头
		if (3 != curNodeBean.getNodeType()) {
			ToastUtil.showShort(mActivity, R.string.choose_one_camera);
			return;
		}

		Camera cameraInfo = initCameraInfo(curNodeBean);
		// Must come before the permission checks below, because it writes the flags they read onto
		// curNodeBean.
		initPermission(cameraInfo, curNodeBean);

		if (PreviewPlaybackHomeActivity.State.LIVE == mActivity.currentState) {
			if (curNodeBean.isHasPermissionLive()) {
				mActivity.setCurResBean(curNodeBean);
				mActivity.startPreviewOrPlayback(cameraInfo);
			} else {
				ToastUtil.showShort(mActivity, R.string.no_permission);
			}
		} else if (PreviewPlaybackHomeActivity.State.PLAYBACK == mActivity.currentState) {
			if (curNodeBean.isHasPermissionPlayback()) {
				mActivity.setCurResBean(curNodeBean);
				mActivity.startPreviewOrPlayback(cameraInfo);
			} else {
				ToastUtil.showShort(mActivity, R.string.no_permission);
			}
		}
	}

	/**
	 * 获取摄像头详细信息，主要是用于获取操作权限
	 * 
	 * @param subResource
	 */
	private void getCameraInfo(final SubResourceNodeBean subResource) {
		
		// Without a session the method returns silently, before any dialog is shown or any request
		// is sent.
		String sessionID = AppPreferences.getInstance().getSessionId();
		if (StringUtil.isBlank(sessionID)) {
			return;
		}

		// The dialog is dismissed in both onFailure and onSuccess.
		ProgressDialogUtil.show(mActivity,
				R.string.dialog_loading);
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		params.put("cameraID", String.valueOf(subResource.getId()));
		params.put("sysCode", "");

		String url = String.format(Constants.URL.getCameraInfo,
				Constants.URL.getCommon_url());

		Logger2.i(TAG, "url--->" + url + "?" + params.toString());

		AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(
				mActivity, true) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable e) {
				Logger2.i(TAG, "onFailure response getCameraInfo--->"
						+ responseString);
				super.onFailure(statusCode, headers, responseString, e);
				ProgressDialogUtil.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String reponseString) {
				super.onSuccess(statusCode, headers, reponseString);
				Logger2.i(TAG, "onSuccess response getCameraInfo--->"
						+ reponseString);
				ProgressDialogUtil.dismiss();

				CameraInfoBody cInfoBody = (CameraInfoBody) AsyncHttpExecute
						.getIns()
						.parser(reponseString, CameraInfoBody.class);

				// A missing body, a status other than 200 or missing params all end with the
				// network error toast and no playback.
				if (cInfoBody == null
						|| cInfoBody.getStatus() != 200
						|| cInfoBody.getParams() == null) {
					ToastUtil.showShort(mActivity,
							R.string.serverWrokConnectError);
					return;
				}

				CameraInfo cameraInfo = cInfoBody.getParams();
				if (cameraInfo == null) {
					return;
				}

				// Copied onto the node so that initPermission, reached through
				// executePreviewOrPlayback, sees the server's capability string.
				String userCapability = cameraInfo.getUserCapability();
				subResource.setUserCapability(userCapability);

				// 收藏
				collectCameraInfo(initCameraInfo(cameraInfo), false);
				// 执行预览或者回放
				executePreviewOrPlayback(subResource);
			}

		});
	}

	/**
	 * Splits the comma-separated capability string into two flags, e.g. "1,2" gives live and
	 * playback, "1" gives live only, and "3" or a blank string gives neither. A null camera leaves
	 * the node's flags unchanged.
	 */
	private void initPermission(Camera camera, SubResourceNodeBean node) {
		if (camera != null) {
			String userCapability = camera.getUserCapability();
			boolean isHasPermissionLive = false;
			boolean isHasPermissionPlayback = false;

			// "1"为预览权限，"2"为回放权限
			if (!StringUtil.isBlank(userCapability)) {
				// A value without commas is compared whole; otherwise each comma-separated item
				// must equal "1" or "2" exactly.
				if (userCapability.indexOf(",") == -1) {
					if (userCapability.equals("1")) {
						isHasPermissionLive = true;
					} else if (userCapability.equals("2")) {
						isHasPermissionPlayback = true;
					}
				} else {
					String[] userCapabilityArr = userCapability.split(",");
					for (String userCapStr : userCapabilityArr) {
						if (userCapStr.equals("1")) {
							isHasPermissionLive = true;
						} else if (userCapStr.equals("2")) {
							isHasPermissionPlayback = true;
						}
					}
				}
			}

			node.setHasPermissionLive(isHasPermissionLive);
			node.setHasPermissionPlayback(isHasPermissionPlayback);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bottom_btn_play:
			// The current pager position indexes fragmentList directly, which relies on the two
			// sharing the same order.
			Fragment fragmentPlay = fragmentList.get(funcViewPager
					.getCurrentItem());
			if (fragmentPlay instanceof ResourceOperator) {
				SubResourceNodeBean curNodeBean = ((ResourceOperator) fragmentPlay)
						.getPlayResData();
				if (curNodeBean == null
						|| 3 != curNodeBean.getNodeType()) {
					ToastUtil.showShort(mActivity, R.string.choose_one_camera);
					return;
				}

				// Only the collect page fetches camera details first; the other pages play at once
				// with the capability already on the node.
				if (fragmentList.get(funcViewPager.getCurrentItem()) instanceof ResCollectFragment) {
					// 执行操作，先获取cameraInfo的详细信息，为的是判断预览或者回放操作权限
					getCameraInfo(curNodeBean);
				} else {
					executePreviewOrPlayback(curNodeBean);
				}

			} else {
				Logger2.i(TAG, "choose_one_camera");
			}
			break;
		case R.id.layout_bottom_btn_operation:
			// Guards the cast below; the tag is set in onCreateView and in onPageSelected.
			if (txtOperation.getTag() instanceof OperationState) {
				Fragment curFragment = fragmentList.get(funcViewPager
						.getCurrentItem());
				if (OperationState.STATE_COLLECT == (OperationState) txtOperation
						.getTag()) {
					SubResourceNodeBean curNodeBean;
					// On the tree page the selection comes from the tree view, and any node that
					// is not type 3 is rejected.
					if (curFragment instanceof ResVideoListFragment) {
						TreeNode curNode = ((ResVideoListFragment) curFragment)
								.getTreeView().getCurSelectedNode();

						if (curNode == null || curNode.getValue() == null) {
							ToastUtil.showShort(mActivity,
									R.string.choose_one_camera);
							return;
						}

						curNodeBean = (SubResourceNodeBean) curNode.getValue();
						if (3 != curNodeBean.getNodeType()) {
							ToastUtil.showShort(mActivity,
									R.string.choose_one_camera);
							return;
						}
						// Copies the numeric id into the string ID field so that initCameraInfo
						// carries a non-empty ID, which collectCameraInfo requires.
						curNodeBean
								.setID(curNodeBean.getId() + "");
						collectCameraInfo(initCameraInfo(curNodeBean), true);
					} else if (curFragment instanceof ResSearchFragment) {
						// On the search page the selected bean is collected as returned, with only
						// a null check.
						curNodeBean = ((ResSearchFragment) curFragment)
								.getCurSelectedBean();
						if (curNodeBean == null) {
							ToastUtil.showShort(mActivity,
									R.string.choose_one_camera);
							return;
						}
						collectCameraInfo(initCameraInfo(curNodeBean), true);
					}
				} else {
					// Cancel mode acts only on the collect page; on any other page the click does
					// nothing.
					if (curFragment instanceof ResCollectFragment) {
						CameraCollect selectedCameraCollect = ((ResCollectFragment) curFragment)
								.getCurSelectedCameraCollect();
						if (selectedCameraCollect == null) {
							ToastUtil.showShort(mActivity,
									R.string.choose_one_camera);
							return;
						}

						// The stored row is turned back into a Camera so the delete lookup uses
						// the same ID, user and server key.
						disCollectCameraInfo(initCameraInfo(selectedCameraCollect));
					}
				}
			}
			break;
		}
	}
}
