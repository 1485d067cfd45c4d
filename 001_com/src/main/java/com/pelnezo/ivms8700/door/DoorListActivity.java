/*
 * Browses the door tree one level at a time. levels is a stack of the ControlUnit or Region
 * objects the user has entered, and every change to it calls load, which fetches the children of
 * the top entry on a background task. Entering a level arrives as a local broadcast; leaving one
 * is a tap on the path text. LoadTask collects the replies into one list, and onPostExecute swaps
 * that list into the adapter and rebuilds the path, while status broadcasts patch matching Door
 * items in place.
 */
package com.pelnezo.ivms8700.door;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.door.bean.DoorListBody;
import com.pelnezo.ivms8700.door.bean.Region;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.resource.bean.ControlUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 门禁列表（旧平台）：控制中心 → 区域 → 门禁点。点击控制中心/区域由 DoorListAdapter 发出 door_frag_add 广播进入下一级，
 * 点击顶部路径返回上一级；门禁详情退出时的 door_status_refresh 广播更新列表中的门禁状态。
 */
public class DoorListActivity extends BaseActivity {
	private final DoorApi doorApi = new DoorApi();
	/**
	 * Stack of entered levels, root first; empty means the top of the tree. Only ControlUnit or
	 * Region extras are pushed, and onPostExecute casts any non-Region entry to ControlUnit.
	 */
	private final ArrayList<Object> levels = new ArrayList<Object>();
	private DoorListAdapter adapter;
	/**
	 * Items on screen, replaced as a whole by each finished load; the status branch of the
	 * receiver searches it for Door entries.
	 */
	private List<Object> items = new ArrayList<Object>();
	private TextView pathView;
	private TextView emptyView;
	private LoadTask loadTask;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.pelnezo.ivms8700.door_frag_add".equals(intent.getAction())) {
				// A ControlUnit extra wins over a Region extra; an intent carrying neither is
				// ignored.
				Object level = intent.getSerializableExtra("ControlUnit");
				if (level == null) {
					level = intent.getSerializableExtra("Region");
				}
				if (level != null) {
					levels.add(level);
					load();
				}
			} else {
				// Only Door items with a matching ID are touched; control units and regions in the
				// same list are skipped.
				DoorDetail detail = (DoorDetail) intent.getSerializableExtra("DoorDetail");
				for (Object item : items) {
					if (detail != null && item instanceof Door && detail.getID() != null && detail.getID().equals(((Door) item).getID())) {
						((Door) item).setState(detail.getState());
						((Door) item).setIsOnline(detail.getIsOnline());
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_door_list);
		pathView = (TextView) findViewById(R.id.tv_door_path);
		emptyView = (TextView) findViewById(R.id.tv_door_empty);
		adapter = new DoorListAdapter(this);
		((ListView) findViewById(R.id.lv_door)).setAdapter(adapter);
		pathView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the root there is nothing to pop, so the tap does nothing.
				if (!levels.isEmpty()) {
					levels.remove(levels.size() - 1);
					load();
				}
			}
		});
		// The same receiver is registered on two channels, door_frag_add through the in-process
		// LocalBroadcastManager and status refresh as a normal broadcast, and onDestroy
		// unregisters it from both.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.pelnezo.ivms8700.door_frag_add"));
		registerReceiver(receiver, new IntentFilter("com.pelnezo.ivms8700.door_status_refresh"));
		load();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void load() {
		// A running load is cancelled so only the newest level's result reaches the list; with
		// cancel(false) its requests still finish, but AsyncTask skips onPostExecute for a
		// cancelled task.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(false);
		}
		loadTask = new LoadTask();
		// At the root the argument is null, which matches neither type in doInBackground and so
		// falls through to the root control-unit request.
		loadTask.execute(levels.isEmpty() ? null : levels.get(levels.size() - 1));
	}

	private class LoadTask extends AsyncTask<Object, Void, List<Object>> {
		@Override
		protected List<Object> doInBackground(Object... params) {
			List<Object> result = new ArrayList<Object>();
			Object level = params[0];
			// Inside a region: sub-regions, then doors. Inside a control unit: child control
			// units, then its regions. At the root: the top control units. The requests run one
			// after another on this thread and append to the same result list, so the list keeps
			// that order.
			if (level instanceof Region) {
				String id = ((Region) level).getID();
				doorApi.getRegions("", id, new ListHandler(result));
				doorApi.getDoors(id, new ListHandler(result));
			} else if (level instanceof ControlUnit) {
				String id = ((ControlUnit) level).getID();
				doorApi.getControlUnits(id, new ListHandler(result));
				doorApi.getRegions(id, "", new ListHandler(result));
			} else {
				doorApi.getControlUnits("", new ListHandler(result));
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			items = result;
			adapter.clear();
			adapter.appendItems(items);
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			// Path text: with a control unit A and then a region B entered, it reads the door_all
			// string followed by " > A > B".
			StringBuilder path = new StringBuilder(getString(R.string.door_all));
			for (Object level : levels) {
				path.append(" > ").append(level instanceof Region ? ((Region) level).getName() : ((ControlUnit) level).getName());
			}
			pathView.setText(path);
			// Cleared so the next load finds no task to cancel.
			loadTask = null;
		}
	}

	/** 把应答中的控制中心、区域、门禁点依次加入列表 */
	private class ListHandler extends JsonResponseHandler {
		private final List<Object> result;

		ListHandler(List<Object> result) {
			super(DoorListActivity.this, false);
			this.result = result;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			super.onSuccess(statusCode, headers, responseString);
			DoorListBody body = (DoorListBody) HttpClientManager.getInstance().parseJson(responseString, DoorListBody.class);
			// Only a reply with status 200 and a params block adds anything; a failure or any
			// other reply adds nothing, and an empty result shows the empty view.
			if (body != null && body.getStatus() == 200 && body.getParams() != null) {
				DoorListBody.Params p = body.getParams();
				if (p.getControlUnitList() != null) {
					result.addAll(p.getControlUnitList());
				}
				if (p.getRegionList() != null) {
					result.addAll(p.getRegionList());
				}
				if (p.getDoorList() != null) {
					result.addAll(p.getDoorList());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
	}
}
