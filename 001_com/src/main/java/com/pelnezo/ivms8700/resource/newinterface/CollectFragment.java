/*
 * Shows the cameras saved in the local database for the current user name and server address as a
 * single-choice list. reload queries the database, rebuilds the adapter and toggles the empty
 * view. A receiver registered while the view exists calls reload again on each refresh broadcast.
 * getSelectedBean turns the checked entry into a resource-type SubResourceNodeBean, so callers can
 * treat it like a tree or search selection.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏页：本机数据库中当前用户、当前服务器收藏的监控点；收到 camera_collect_list_refresh 时重读
 */
public class CollectFragment extends Fragment implements ReviewPlaybackMenuFragment.SelectedBeanProvider {
	private ListView listView;
	private View emptyView;
	private List<CameraCollect> collects = new ArrayList<CameraCollect>();

	/**
	 * Runs on the main thread for each refresh broadcast, so it may touch the list view directly.
	 */
	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.resource_list_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.lv_resource);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		emptyView = view.findViewById(R.id.tv_resource_empty);
		// Registered here and unregistered in onDestroyView. The receiver is therefore only active
		// while listView and emptyView exist.
		getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.pelnezo.ivms8700.camera_collect_list_refresh"));
		reload();
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroyView();
	}

	private void reload() {
		// Reset before the query, so a query that throws leaves an empty list and the page shows
		// the empty view.
		collects = new ArrayList<CameraCollect>();
		try {
			// Filters on both columns, so collects saved under another user or another server
			// never appear.
			collects = DbService.getInstance().queryCameraCollects("where USER_NAME = ? AND SERVER_ADDR = ?",
					AppPreferences.getInstance().getName(), AppPreferences.getInstance().getServerAddr());
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<String> names = new ArrayList<String>();
		for (CameraCollect collect : collects) {
			names.add(collect.getName());
		}
		// Clearing the old choice stops a stale checked position from pointing at a different
		// entry in the new list.
		listView.clearChoices();
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
		emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public CameraCollect getSelectedCollect() {
		int position = listView.getCheckedItemPosition();
		// The bounds check returns null when nothing is checked (-1) or when the list shrank below
		// the checked position.
		return position >= 0 && position < collects.size() ? collects.get(position) : null;
	}

	@Override
	public SubResourceNodeBean getSelectedBean() {
		CameraCollect collect = getSelectedCollect();
		if (collect == null) {
			return null;
		}
		SubResourceNodeBean node = new SubResourceNodeBean();
		// Integer.parseInt throws NumberFormatException if a stored ID is not numeric.
		node.setId(Integer.parseInt(collect.getID()));
		node.setID(collect.getID());
		node.setName(collect.getName());
		// Node type 3 marks a resource, matching what TreeFragment and ResourceNodeFragment treat
		// as a camera.
		node.setNodeType(3);
		node.setSysCode(collect.getSysCode());
		node.setUserCapability(collect.getUserCapability());
		return node;
	}
}
