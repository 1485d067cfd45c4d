/*
 * Reads the stored door favourites of the signed-in user and server from the local database, turns
 * each row into a Door and hands the list to DoorListAdapter. One receiver serves both broadcasts:
 * the list-refresh action reruns the database load, and any other action patches state and online
 * flag of the matching doors in place. It is registered in onCreate before the first load and
 * unregistered in onDestroy.
 */
package com.pelnezo.ivms8700.door;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.DoorCollect;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.door.bean.DoorDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁收藏列表（当前用户、当前服务器），点击进入门禁详情。收藏变更（door_collect_list_refresh）时重新加载，
 * 门禁详情退出时（door_status_refresh）更新状态。
 */
public class DoorCollectActivity extends BaseActivity implements View.OnClickListener {
	private DoorListAdapter adapter;
	private List<Object> doors = new ArrayList<Object>();
	private ListView listView;
	private TextView emptyView;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.pelnezo.ivms8700.door_collect_list_refresh".equals(intent.getAction())) {
				loadCollects();
				return;
			}
			// Any action other than the list refresh is read as a status update carrying a detail
			// under "DoorDetail"; a missing detail or ID changes nothing, but the list is still
			// redrawn.
			DoorDetail detail = (DoorDetail) intent.getSerializableExtra("DoorDetail");
			// Every entry is a Door built by loadCollects, so the cast holds; all doors with the
			// matching ID are updated.
			for (Object door : doors) {
				if (detail != null && detail.getID() != null && detail.getID().equals(((Door) door).getID())) {
					((Door) door).setState(detail.getState());
					((Door) door).setIsOnline(detail.getIsOnline());
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_door_collect);
		((TextView) findViewById(R.id.title_title)).setText(R.string.door_collect_title);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_operation).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.lv_door);
		emptyView = (TextView) findViewById(R.id.tv_door_empty);
		adapter = new DoorListAdapter(this);
		listView.setAdapter(adapter);
		IntentFilter filter = new IntentFilter("com.pelnezo.ivms8700.door_collect_list_refresh");
		filter.addAction("com.pelnezo.ivms8700.door_status_refresh");
		// Registered on the context rather than through LocalBroadcastManager, so both actions
		// must come as normal broadcasts.
		registerReceiver(receiver, filter);
		loadCollects();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private void loadCollects() {
		// Replaced rather than cleared; if the query throws, the list stays empty and the empty
		// view is shown.
		doors = new ArrayList<Object>();
		try {
			// Rows are filtered by the stored user name and server address, so favourites saved
			// under another account or server never appear.
			List<DoorCollect> collects = DbService.getInstance().queryDoorCollects("where USER_NAME = ? AND SERVER_ADDR = ?",
					AppPreferences.getInstance().getName(), AppPreferences.getInstance().getServerAddr());
			for (DoorCollect collect : collects) {
				Door door = new Door();
				door.setID(collect.getID());
				door.setName(collect.getName());
				// Online flag and state are stored as text; toInt turns them back into numbers,
				// with 0 for text that is not a number.
				door.setIsOnline(toInt(collect.getIsOnline()));
				door.setState(toInt(collect.getState()));
				door.setSysCode(collect.getSysCode());
				door.setUserCapability(collect.getUserCapability());
				doors.add(door);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.clear();
		adapter.appendItems(doors);
		adapter.notifyDataSetChanged();
		// The empty view and the list are switched opposite to each other.
		emptyView.setVisibility(doors.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(doors.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Parses a stored number: "3" gives 3, while null or text such as "" or "abc" gives 0 instead
	 * of throwing.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
