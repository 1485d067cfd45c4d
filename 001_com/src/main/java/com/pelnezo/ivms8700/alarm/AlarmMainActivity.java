/*
 * Drives a drill-down screen over the alarm resource tree. The levels list is the path stack: a
 * tap pushes a node, back pops one, and each change calls load(). load() starts a LoadTask. Its
 * background pass makes one request after another for child nodes, subsystem or zone rows and
 * their status. Its onPostExecute copies the results into the adapter lists and rebuilds the path
 * names. The first load starts with an empty stack, fetches the root control unit and pushes it.
 * Control actions chosen in AlarmControlDialog go through AlarmService, and a successful one
 * reloads the current level.
 */
package com.pelnezo.ivms8700.alarm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.adapter.AreaListAdapter;
import com.pelnezo.ivms8700.alarm.bean.AlarmCtrlResponse;
import com.pelnezo.ivms8700.alarm.bean.AlarmListResponse;
import com.pelnezo.ivms8700.alarm.bean.SubSystemAndDefenceBean;
import com.pelnezo.ivms8700.alarm.navigator.ArrowItemDecoration;
import com.pelnezo.ivms8700.alarm.navigator.NavigatorAdapter;
import com.pelnezo.ivms8700.alarm.service.AlarmService;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.newinterface.api.ResourceApi;
import com.pelnezo.ivms8700.resource.newinterface.bean.ControlUnitBody;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.AlarmControlDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 报警主页：控制中心 → 区域/子系统 → 防区，显示状态；子系统布防/撤防/消警（标题栏右侧），防区旁路/恢复（点击防区）。
 * 顶部导航显示当前路径，返回键回到上一级。
 */
public class AlarmMainActivity extends BaseActivity implements View.OnClickListener, AlarmControlDialog.AlarmActionListener {
	/** 报警资源类型 */
	private static final int RES_TYPE_ALARM = 7;
	/** 已进入的层级：控制中心/区域（SubResourceNodeBean）或子系统（SubSystemAndDefenceBean） */
	private final ArrayList<Object> levels = new ArrayList<Object>();
	/**
	 * Names of the levels. The list is handed to navAdapter once in onCreate, so onPostExecute
	 * refills this same list instead of replacing it.
	 */
	private final ArrayList<String> navPath = new ArrayList<String>();
	/**
	 * Child control units and regions of the current level. The list is refilled in place because
	 * areaAdapter keeps it.
	 */
	private final ArrayList<SubResourceNodeBean> areas = new ArrayList<SubResourceNodeBean>();
	/**
	 * Holds subsystem rows when the current level is a control unit and zone rows otherwise.
	 * DefenceAdapter reads this list directly.
	 */
	private final ArrayList<SubSystemAndDefenceBean> defences = new ArrayList<SubSystemAndDefenceBean>();
	private NavigatorAdapter navAdapter;
	private AreaListAdapter areaAdapter;
	private DefenceAdapter defenceAdapter;
	private TextView emptyView;
	private TextView operationView;
	/**
	 * Set when a load starts and cleared in onPostExecute. load() checks it so that two tasks
	 * never run at once.
	 */
	private LoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_alarm_main);
		((TextView) findViewById(R.id.title_title)).setText(R.string.alarm_main_title);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_ic_right).setVisibility(View.GONE);
		operationView = (TextView) findViewById(R.id.title_txt_right);
		operationView.setText(R.string.alarm_main_subsystem_ctrl);
		operationView.setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.alarm_empty);

		RecyclerView navRecycler = (RecyclerView) findViewById(R.id.alarm_navigator);
		navRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// Padding is 0, so the gap between path items is just the arrow width.
		navRecycler.addItemDecoration(new ArrowItemDecoration(this, R.drawable.ic_arrow_right, 0));
		navAdapter = new NavigatorAdapter(this);
		navAdapter.setItems(navPath);
		navRecycler.setAdapter(navAdapter);

		ListView areaList = (ListView) findViewById(R.id.alarm_area_list);
		areaAdapter = new AreaListAdapter(this, areas);
		areaList.setAdapter(areaAdapter);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped unit or region becomes the new top level. load then fetches its
				// children and its subsystem or zone rows.
				levels.add(areas.get(position));
				load();
			}
		});
		ListView defenceList = (ListView) findViewById(R.id.alarm_defence_list);
		defenceAdapter = new DefenceAdapter();
		defenceList.setAdapter(defenceAdapter);
		defenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SubSystemAndDefenceBean bean = defences.get(position);
				// At a control unit the rows are subsystems, so a tap descends into one. Otherwise
				// the row is a zone, and the tap opens the type 2 control dialog for it.
				if (isUnitLevel()) {
					levels.add(bean);
					load();
				} else {
					showControlDialog(2, bean);
				}
			}
		});
		// levels is still empty here, so this first load fetches the root control unit.
		load();
	}

	@Override
	public void onClick(View v) {
		// The title text is visible only when the top level is a subsystem, as onPostExecute sets
		// it. So the cast holds whenever the text can be clicked.
		if (v.getId() == R.id.title_txt_right) {
			showControlDialog(1, (SubSystemAndDefenceBean) levels.get(levels.size() - 1));
		} else {
			// Any other clicked view, here the back arrow, acts as the back key.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// The root pushed by the first load is never popped: with one level left, back leaves the
		// screen.
		if (levels.size() > 1) {
			levels.remove(levels.size() - 1);
			load();
		} else {
			super.onBackPressed();
		}
	}

	/** 当前层级是控制中心：下方列表为子系统 */
	private boolean isUnitLevel() {
		Object level = levels.isEmpty() ? null : levels.get(levels.size() - 1);
		return level instanceof SubResourceNodeBean && Constants.Resource.TYPE_CTRL_UNIT == ((SubResourceNodeBean) level).getNodeType();
	}

	private void load() {
		// While a task is running this call does nothing, and the running task still shows the
		// level it was started with.
		if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			ProgressDialogUtil.show(this, R.string.dialog_loading);
			loadTask = new LoadTask();
			// Passes the top level. A null value tells the task that nothing has been loaded yet.
			loadTask.execute(levels.isEmpty() ? null : levels.get(levels.size() - 1));
		}
	}

	private void showControlDialog(int type, SubSystemAndDefenceBean bean) {
		AlarmControlDialog dialog = new AlarmControlDialog(this, type, bean);
		dialog.setAlarmActionListener(this);
		dialog.show();
	}

	@Override
	public void onDefenceOn(String subSystemCode) {
		// The three subsystem callbacks send codes 1, 2 and 3 respectively. Each request gets its
		// own ControlHandler.
		AlarmService.getInstance().controlSubsystem(subSystemCode, 1, new ControlHandler());
	}

	@Override
	public void onDefenceOff(String subSystemCode) {
		AlarmService.getInstance().controlSubsystem(subSystemCode, 2, new ControlHandler());
	}

	@Override
	public void onCleanAlarm(String subSystemCode) {
		AlarmService.getInstance().controlSubsystem(subSystemCode, 3, new ControlHandler());
	}

	@Override
	public void onPanglu(String subSystemCode) {
		// onPanglu sends zone type 2 and onPangluBackup sends type 1, matching the codes listed on
		// controlZone.
		AlarmService.getInstance().controlZone(subSystemCode, 2, new ControlHandler());
	}

	@Override
	public void onPangluBackup(String subSystemCode) {
		AlarmService.getInstance().controlZone(subSystemCode, 1, new ControlHandler());
	}

	/** 控制结果：成功后重新加载当前层级的状态 */
	private class ControlHandler extends JsonResponseHandler {
		ControlHandler() {
			super(AlarmMainActivity.this, true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			super.onSuccess(statusCode, headers, responseString);
			AlarmCtrlResponse response = (AlarmCtrlResponse) HttpClientManager.getInstance().parseJson(responseString, AlarmCtrlResponse.class);
			// Only a Status of 200 counts as success, and only success reloads the level to show
			// the new state.
			if (response != null && response.getStatus() == 200) {
				ToastUtil.showShort(AlarmMainActivity.this, R.string.alarm_main_ctrl_success);
				load();
			} else if (response != null && !TextUtils.isEmpty(response.getDescription())) {
				ToastUtil.showShort(AlarmMainActivity.this, response.getDescription());
			} else {
				ToastUtil.showShort(AlarmMainActivity.this, R.string.alarm_main_ctrl_failure);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			ToastUtil.showShort(AlarmMainActivity.this, R.string.alarm_main_ctrl_failure);
		}
	}

	/** 解析应答的同步回调，结果放在 body 中 */
	private class BodyHandler<T> extends JsonResponseHandler {
		private final Class<T> type;
		/**
		 * LoadTask reads this right after the service call returns, so it holds a result only if
		 * the handler ran before then. It stays null on failure or when parsing gives null, and
		 * every caller treats null as failure.
		 */
		T body;

		BodyHandler(Class<T> type) {
			super(AlarmMainActivity.this, false);
			this.type = type;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			super.onSuccess(statusCode, headers, responseString);
			body = (T) HttpClientManager.getInstance().parseJson(responseString, type);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
	}

	/**
	 * Returns null when the reply is missing, its Status is not 200 or it has no Params. Otherwise
	 * returns the zone list or the subsystem list, which may itself be null. Callers treat both
	 * null cases as no rows.
	 */
	private static List<SubSystemAndDefenceBean> rows(AlarmListResponse response, boolean zones) {
		if (response == null || response.getStatus() != 200 || response.getParams() == null) {
			return null;
		}
		return zones ? response.getParams().getZoneList() : response.getParams().getSubsystemList();
	}

	private class LoadTask extends AsyncTask<Object, Void, Boolean> {
		/**
		 * Set only when this task fetched the root. onPostExecute then pushes it onto levels.
		 */
		private SubResourceNodeBean root;
		/**
		 * nodes and items are filled in the background and copied into the screen lists in
		 * onPostExecute. So the background pass never touches the lists the adapters read.
		 */
		private final List<SubResourceNodeBean> nodes = new ArrayList<SubResourceNodeBean>();
		private final List<SubSystemAndDefenceBean> items = new ArrayList<SubSystemAndDefenceBean>();

		@Override
		protected Boolean doInBackground(Object... params) {
			Object level = params[0];
			// A null level marks the first load: the root control unit is fetched and used as the
			// level.
			if (level == null) {
				BodyHandler<ControlUnitBody> h = new BodyHandler<ControlUnitBody>(ControlUnitBody.class);
				ResourceApi.getInstance().getRootControlUnit(RES_TYPE_ALARM, h);
				if (h.body == null || h.body.getStatus() != 200 || h.body.getParams() == null) {
					// An early false leaves root null and both lists empty. The screen then shows
					// the empty view and a toast, and the next load tries the root again.
					return false;
				}
				root = new SubResourceNodeBean();
				root.setId(h.body.getParams().getId());
				root.setName(h.body.getParams().getName());
				// Marking the root as a control unit makes the next step fetch its subsystems.
				root.setNodeType(Constants.Resource.TYPE_CTRL_UNIT);
				level = root;
			}
			List<SubSystemAndDefenceBean> found = null;
			boolean zones = true;
			boolean ok = true;
			if (level instanceof SubResourceNodeBean) {
				SubResourceNodeBean node = (SubResourceNodeBean) level;
				BodyHandler<SubResourceBody> h = new BodyHandler<SubResourceBody>(SubResourceBody.class);
				ResourceApi.getInstance().getSubResources(node.getId(), node.getNodeType(), RES_TYPE_ALARM, h);
				// ok must hold for both requests at this level. A failed child-node request marks
				// the load as failed even when the row request succeeds.
				ok = h.body != null && h.body.getStatus() == 200 && h.body.getParams() != null;
				if (h.body != null && h.body.getStatus() == 200 && h.body.getParams() != null && h.body.getParams().getNodeList() != null) {
					for (SubResourceNodeBean child : h.body.getParams().getNodeList()) {
						// Only control unit and region children are kept; other node types are
						// dropped.
						if (child.getNodeType() == Constants.Resource.TYPE_CTRL_UNIT || child.getNodeType() == Constants.Resource.TYPE_CTRL_REGION) {
							nodes.add(child);
						}
					}
				}
				BodyHandler<AlarmListResponse> list = new BodyHandler<AlarmListResponse>(AlarmListResponse.class);
				// A control unit lists its subsystems. Any other node type is queried as a region
				// for its zones.
				if (Constants.Resource.TYPE_CTRL_UNIT == node.getNodeType()) {
					zones = false;
					AlarmService.getInstance().getSubsystemFromControlUnit(String.valueOf(node.getId()), list);
				} else {
					AlarmService.getInstance().getZoneFromRegion(String.valueOf(node.getId()), list);
				}
				found = rows(list.body, zones);
				ok = ok && list.body != null && list.body.getStatus() == 200;
			} else {
				BodyHandler<AlarmListResponse> list = new BodyHandler<AlarmListResponse>(AlarmListResponse.class);
				// An opened subsystem lists its zones.
				AlarmService.getInstance().getZoneFromSubsystem(((SubSystemAndDefenceBean) level).getSysCode(), list);
				found = rows(list.body, true);
				ok = list.body != null && list.body.getStatus() == 200;
			}
			if (found != null) {
				items.addAll(found);
			}
			// Status is refreshed even when ok is false, using whatever rows arrived.
			updateStatus(level);
			return ok;
		}

		/** 查询状态；子系统另统计其下报警中的防区数 */
		private void updateStatus(Object level) {
			// When the level is a subsystem it joins the query, so its own status and bypass are
			// refreshed in the same request.
			ArrayList<SubSystemAndDefenceBean> all = new ArrayList<SubSystemAndDefenceBean>(items);
			if (level instanceof SubSystemAndDefenceBean) {
				all.add((SubSystemAndDefenceBean) level);
			}
			StringBuilder codes = new StringBuilder();
			for (SubSystemAndDefenceBean bean : all) {
				// Joins the codes with commas and no leading comma: codes A1 and A2 give "A1,A2".
				codes.append(codes.length() > 0 ? "," : "").append(bean.getSysCode());
			}
			// With no rows, no status request is sent.
			if (codes.length() > 0) {
				BodyHandler<AlarmListResponse> h = new BodyHandler<AlarmListResponse>(AlarmListResponse.class);
				AlarmService.getInstance().getStatusBySyscode(codes.toString(), h);
				if (h.body != null && h.body.getParams() != null && h.body.getParams().getStatusList() != null) {
					for (SubSystemAndDefenceBean status : h.body.getParams().getStatusList()) {
						for (SubSystemAndDefenceBean bean : all) {
							// Rows are matched by SysCode. A row with no code, or with no entry in
							// the reply, keeps its parsed Status and Bypass.
							if (bean.getSysCode() != null && bean.getSysCode().equals(status.getSysCode())) {
								bean.setStatus(status.getStatus());
								bean.setBypass(status.getBypass());
							}
						}
					}
				}
			}
			// True only when the level is a control unit, where every row is a subsystem.
			boolean subsystems = level instanceof SubResourceNodeBean && Constants.Resource.TYPE_CTRL_UNIT == ((SubResourceNodeBean) level).getNodeType();
			for (SubSystemAndDefenceBean bean : all) {
				boolean isSubsystem = subsystems || bean == level;
				// A subsystem's state copies its Status. A zone's state is 1 when Bypass is 1 and
				// 2 otherwise, so Bypass 0 gives state 2.
				bean.setState(isSubsystem ? bean.getStatus() : (1 == bean.getBypass() ? 1 : 2));
				if (isSubsystem) {
					int alarming = 0;
					List<SubSystemAndDefenceBean> zoneList = items;
					// Each listed subsystem needs its own zone request, one request per subsystem.
					// The opened subsystem reuses items, whose status was refreshed above.
					if (bean != level) {
						BodyHandler<AlarmListResponse> zoneHandler = new BodyHandler<AlarmListResponse>(AlarmListResponse.class);
						AlarmService.getInstance().getZoneFromSubsystem(bean.getSysCode(), zoneHandler);
						zoneList = rows(zoneHandler.body, true);
					}
					if (zoneList != null) {
						for (SubSystemAndDefenceBean zone : zoneList) {
							// Counts the zones whose Status is 1: statuses 1, 0 and 1 give 2.
							alarming += 1 == zone.getStatus() ? 1 : 0;
						}
					}
					bean.setAlarmZoneNum(alarming);
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			ProgressDialogUtil.dismiss();
			loadTask = null;
			if (root != null) {
				// The root is pushed here, on the main thread, like every other change to levels.
				levels.add(root);
			}
			areas.clear();
			areas.addAll(nodes);
			defences.clear();
			defences.addAll(items);
			areaAdapter.notifyDataSetChanged();
			defenceAdapter.notifyDataSetChanged();
			// The empty view shows only when both lists are empty.
			emptyView.setVisibility(areas.isEmpty() && defences.isEmpty() ? View.VISIBLE : View.GONE);
			navPath.clear();
			// Path names follow the stack order, root first.
			for (Object level : levels) {
				navPath.add(level instanceof SubResourceNodeBean ? ((SubResourceNodeBean) level).getName()
						: ((SubSystemAndDefenceBean) level).getName());
			}
			navAdapter.notifyDataSetChanged();
			// The subsystem control text shows only when the top level is a subsystem.
			operationView.setVisibility(!levels.isEmpty() && levels.get(levels.size() - 1) instanceof SubSystemAndDefenceBean
					? View.VISIBLE : View.GONE);
			if (!ok) {
				// Any failed request in the pass gives one generic toast. Rows that did load are
				// still shown.
				ToastUtil.showShort(AlarmMainActivity.this, R.string.noText);
			}
		}
	}

	/** 子系统/防区列表：名称与状态 */
	private class DefenceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return defences.size();
		}

		@Override
		public Object getItem(int position) {
			return defences.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.pelnezo_door_item, parent, false);
			}
			SubSystemAndDefenceBean bean = defences.get(position);
			// Decided from the current top level at bind time, so all rows show either as
			// subsystems or as zones.
			boolean subsystem = isUnitLevel();
			((TextView) view.findViewById(R.id.tx_name)).setText(bean.getName());
			((ImageView) view.findViewById(R.id.img_icon)).setImageResource(subsystem ? R.drawable.alarm_subsystem : R.drawable.alarm_zone);
			view.findViewById(R.id.iv_go).setVisibility(subsystem ? View.VISIBLE : View.GONE);
			int text;
			if (subsystem) {
				// For a subsystem, Status 1 shows the armed text, 2 the disarmed text, and any
				// other value the unknown text.
				text = 1 == bean.getStatus() ? R.string.alarm_main_defence_on : 2 == bean.getStatus() ? R.string.alarm_main_defence_off
						: R.string.alarm_main_state_unknown;
			} else {
				// For a zone, Bypass is checked first. So a bypassed zone with Status 1 shows the
				// bypass text, not the alarm text.
				text = 1 == bean.getBypass() ? R.string.alarm_main_panglu : 1 == bean.getStatus() ? R.string.alarm_main_alarming
						: R.string.alarm_main_normal;
			}
			((TextView) view.findViewById(R.id.tx_detail)).setText(text);
			return view;
		}
	}
}
