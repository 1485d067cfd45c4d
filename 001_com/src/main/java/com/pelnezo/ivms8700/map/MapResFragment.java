/*
 * Shows a hierarchical list of maps as a tree inside a pull-to-refresh ScrollView, and reports the
 * chosen node to an OnSelectListener. Loads start from the first auto-load, a pull or the refresh
 * broadcast. LoadMapDataTask calls MapHandle.getMapList() off the UI thread, and results come back
 * through the handler given to MapHandle: what=5 carries the list, what=6 a failure. The list is
 * cached in items. buildNodes(null) builds the top level, and each node click builds that node's
 * children from the cache. The host activity must be a MapStaticRootActivity.
 */
package com.pelnezo.ivms8700.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.pelnezo.ivms8700.map.tree.MapHandle;
import com.pelnezo.ivms8700.map.tree.MapTreeNodeRenderer;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.treeview.model.TreeNode;
import com.treeview.view.TreeView;

import java.util.ArrayList;
import java.util.List;

public class MapResFragment extends Fragment implements View.OnClickListener {

	private MapStaticRootActivity activity; // 父activity
	private ViewGroup rootView;
	private PullToRefreshScrollView refreshView;
	private TreeView treeView;
	private TreeNode rootNode; // 根节点
	private TreeNode selectedNode; // 当前选中节点
	private MapListItem selectedItem;// 选择的item内容
	/**
	 * Buffer returned by updateNames; it keeps the last non-empty names list and is the same
	 * instance on every call.
	 */
	private ArrayList<String> names = new ArrayList<String>(); // 选中item的名称集合
	private boolean refreshing = true; // 正在刷新
	/**
	 * While true, a failure without text shows no toast and the popup is not toggled; it is
	 * cleared when a list arrives or the task finishes.
	 */
	private boolean isFirstLoad = true; // 是否首次加载
	/**
	 * Makes showMap run only for the first list that arrives; later lists only rebuild the tree.
	 */
	private boolean isFirstRoot = true; // 是否第一次显示地图
	private LoadMapDataTask loadTask; // 获取地图列表数据task
	/**
	 * Null until the first list arrives, then refilled in place on each later list.
	 */
	private List<MapListItem> items; // 维护所有地图数据
	private MapHandle dataLoader; // 地图数据源
	private static final String TAG = MapResFragment.class.getSimpleName();
	private OnSelectListener selectListener; // 界面底部按钮点击监听

	public interface OnSelectListener {
		void onSelect(TreeNode node, ArrayList<String> names, boolean refresh);
	}

	/**
	 * 
	 * 根据收到的通知获取地图列表数据
	 */

	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A reload request while a task is still running is ignored by loadData.
			if (!StringUtil.isBlank(intent.getAction())
					&& intent.getAction().equals(
							"com.pelnezo.ivms8700.msg_unred_refresh")) {
				loadData();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 6: // 获取数据失败
				activity.setNavigationEnabled(true);
				// A null obj means there is no message text: the generic failure toast appears
				// only after the first load; otherwise obj's text is shown.
				if (msg.obj == null) {
					if (!isFirstLoad) {
						ToastUtil.showShort(activity, R.string.getDataFail);
					}
				} else {
					ToastUtil.showShort(activity, msg.obj.toString());
				}
				if (refreshView != null && refreshView.isRefreshing()) {
					refreshView.onRefreshComplete();
				}
				// If no list was ever loaded, the navigation items are cleared.
				if (items == null) {
					activity.setNavigationItems((ArrayList<String>) null);
				}
				if (!isFirstLoad) {
					activity.togglePopup();
				}
				break;
			case 5:// 地图列表数据
				activity.setNavigationEnabled(true);
				if (msg.obj != null && msg.obj instanceof List) {
					List<MapListItem> items = (List<MapListItem>) msg.obj;
					// The received list is copied into the fragment's own list, replacing old
					// contents, before the top level is rebuilt.
					if (MapResFragment.this.items == null) {
						MapResFragment.this.items = new ArrayList<MapListItem>();
					} else {
						MapResFragment.this.items.clear();
					}
					MapResFragment.this.items.addAll(items);
					buildNodes(null);
					ProgressDialogUtil.dismiss();
					if (refreshView != null && refreshView.isRefreshing()) {
						refreshView.onRefreshComplete();
					}
					isFirstLoad = false;
					// Dropping the task lets the next loadData create a fresh one.
					loadTask.cancel(true);
					loadTask = null;
				}
				break;
			}
		}
	};

	/**
	 * The loaded data is not returned from doInBackground; it reaches the fragment only through
	 * the handler passed to MapHandle.
	 */
	private class LoadMapDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.setNavigationEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				dataLoader.getMapList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// After this, failures show a toast and toggle the popup.
			isFirstLoad = false;
		}
	}

	/**
	 * 
	 * 构建节点：item为空时构建根节点，否则构建item的下级节点
	 * 
	 * @param item 上级地图，可为空
	 * 
	 */

	private void buildNodes(MapListItem item) {
		// With a null item, each item whose id equals "root" (ignoring case) becomes a top-level
		// node; if several match, the last one is named in navigation and shown. With an item,
		// each item whose pId matches that item's id becomes a child.
		if (items != null) {
			int size = items.size();
			ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();
			if (item == null) {
				MapListItem rootItem = null;
				for (int k = 0; k < size; k++) {
					if (items.get(k).getId().equalsIgnoreCase("root")) {
						rootItem = items.get(k);
						TreeNode node = new TreeNode(items.get(k))
								.setViewHolder(new MapTreeNodeRenderer(activity));
						node.setClickListener(nodeClickListener);
						nodeList.add(node);
					}
				}
				// This local list, not the names field, is passed to navigation.
				ArrayList<String> names = new ArrayList<String>();
				if (rootItem != null) {
					names.add(rootItem.getName());
					activity.setNavigationItems(names);
				}
				// The root map is shown only on the first build; the popup is toggled only when
				// that build did not come from the initial auto-load.
				if (isFirstRoot) {
					isFirstRoot = false;
					if (!isFirstLoad) {
						activity.togglePopup();
					}
					activity.showMap(rootItem); // 加载根地图
				}
			} else {
				String pId = item.getId();
				if (pId == null) {
					return;
				}
				for (int j = 0; j < size; j++) { // 根据上级id构建节点
					if (pId.equalsIgnoreCase(items.get(j).getpId())) {
						TreeNode node = new TreeNode(items.get(j))
								.setViewHolder(new MapTreeNodeRenderer(activity));
						node.setClickListener(nodeClickListener);
						nodeList.add(node);
					}
				}
			}
			TreeNode tempNode;
			// New nodes go under the selected node, or under rootNode if none is selected or root
			// maps are built. Old children are cleared first, so a rebuild replaces them.
			if (selectedNode == null || item == null) { // 未选中节点时挂在根节点下
				tempNode = rootNode;
			} else {
				tempNode = selectedNode;
			}
			tempNode.clearChildren(); // 刷新treeview
			tempNode.addChildren(nodeList);
			treeView.expandNode(tempNode);
		}
	}

	// 树形结构点击监听器

	private final TreeNode.OnNodeClickListener nodeClickListener = new TreeNode.OnNodeClickListener() {

		@Override
		public void onClick(TreeNode node, Object value, boolean last) {
			// Moves the check mark from the previously selected node to this one. When last is
			// false, it rebuilds this node's children from the cached items without reloading.
			if (value instanceof MapListItem) {
				MapListItem item = (MapListItem) value;
				selectedItem = item;
				selectedNode = node;
				TreeNode lastSelected = treeView.getSelectedNode();
				if (lastSelected != node) {
					if (lastSelected != null) {
						((MapTreeNodeRenderer) lastSelected.getViewHolder()).getCheckBox()
								.setChecked(false);
					}
					((MapTreeNodeRenderer) node.getViewHolder()).getCheckBox().setChecked(
							true);
				}
				treeView.setSelectedNode(node);
				if (!last) {
					buildNodes(selectedItem);
				}
			}
		}
	};

	private void loadData() {
		// Starts a task unless one is running; a pending or finished task is replaced. Pulls made
		// while a load is running are therefore dropped.
		if (loadTask == null || AsyncTask.Status.RUNNING != loadTask.getStatus()) {
			loadTask = new LoadMapDataTask();
			loadTask.execute();
		}
	}

	private ArrayList<String> updateNames(List<String> names) {
		// Null or empty input keeps the previous names, so a node without names reports the last
		// selection's names.
		if (names != null && !names.isEmpty()) {
			this.names.clear();
			this.names.addAll(names);
		}
		return this.names;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger2.info(TAG, "onCreateView called");
		// The cast throws if the host activity is not a MapStaticRootActivity.
		activity = (MapStaticRootActivity) getActivity();
		rootView = (ViewGroup) inflater.inflate(
				R.layout.layout_map_res_fragment, container, false);
		refreshView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.resource_view_list);
		View confirmBtn = rootView.findViewById(R.id.map_res_bottom_btn);
		if (confirmBtn != null) {
			confirmBtn.setOnClickListener(this);
		}
		// MapHandle receives the handler, which is how list results and failures reach
		// handleMessage.
		dataLoader = new MapHandle(activity, handler);
		initRefresh();
		initTreeView();
		// treeView must exist before its state is restored, which is why this follows
		// initTreeView; the JSON comes from onSaveInstanceState.
		if (savedInstanceState != null) {
			String json = savedInstanceState.getString("STATE_STORE_DATA");
			if (!TextUtils.isEmpty(json)) {
				treeView.restoreState(json);
			}
		}
		// Paired with the unregister in onDestroy.
		getActivity().registerReceiver(unreadReceiver,
				new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh"));
		return rootView;
	}

	// 初始化下拉刷新

	private void initRefresh() {
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Clearing the selection makes the rebuilt top-level nodes attach to
						// rootNode.
						treeView.setSelectedNode(null);
						selectedNode = null;
						refreshing = true;
						loadData();
					}
				});
		refreshView
				.setFirstAutoLoadListener(new PullToRefreshBase.OnFirstAutoLoadListener() {

					@Override
					public void onFirstAutoLoad() {
						isFirstLoad = true;
						loadData();
						Logger2.info(TAG, "onGlobalLayout called");
					}

				});

	}

	private void initTreeView() {
		// The tree is placed inside the pull-to-refresh ScrollView, so pulling the tree triggers a
		// refresh.
		rootNode = TreeNode.root();
		treeView = new TreeView(activity, rootNode);
		treeView.setDefaultAnimation(true);
		treeView.setUse2dScroll(false);
		treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		View treeView_ = treeView.getView();
		ScrollView sv = refreshView.getRefreshableView();
		sv.addView(treeView_);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger2.info(TAG, "onActivityCreated called");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger2.info(TAG, "onPause called");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger2.info(TAG, "onResume called");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger2.info(TAG, "onAttach called");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("STATE_STORE_DATA", treeView.getSaveState());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the field prevents a second unregister.
		if (unreadReceiver != null) {
			getActivity().unregisterReceiver(unreadReceiver);
			unreadReceiver = null;
		}
		Logger2.info(TAG, "onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_res_bottom_btn:
			// Without a selection a hint is shown; otherwise the listener gets the node, its names
			// (copied into the names field) and refresh = true.
			TreeNode node = treeView.getSelectedNode();
			if (node == null) {
				ToastUtil.showLong(activity, R.string.choose_map);
			} else {
				if (selectListener != null) {
					selectListener.onSelect(node, updateNames(node.getNames()), true);
				}
			}
			break;

		default:
			break;
		}
	}

	public void setSelectListener(OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}
}
