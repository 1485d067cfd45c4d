/*
 * A grid adapter for a building's floors that shows each floor's name, an alarm badge and a
 * highlight for the selected floor. Callers set the floors, the building id and the selected
 * floor, and getView builds or reuses rows through a tagged holder. A click on a row either opens
 * MapFloorActivity with the whole floor list or passes the floor to a FloorListener, depending on
 * the constructor flag.
 */
package com.pelnezo.ivms8700.map.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.MapFloorActivity;
import com.pelnezo.ivms8700.map.bean.FloorInfo;
import com.pelnezo.ivms8700.map.bean.FloorsBundle;

import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 楼层选择适配器
 */
public class FloorAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<FloorInfo> floors;
    // 建筑物ID
    private String buildingId;
	// 点击后是否启动Activity
	private boolean launchActivity;
	private FloorInfo selectedFloor;
	private FloorListener listener;

	public FloorAdapter(Context context, boolean launchActivity) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.launchActivity = launchActivity;
	}

	/**
	 * Refreshes the grid at once; the other setters only store values until the next redraw.
	 */
	public void setFloors(List<FloorInfo> floors) {
		this.floors = floors;
		this.notifyDataSetChanged();
	}

    public void setBuildingName(String buildingId) {
        this.buildingId = buildingId;
    }

	/**
	 * Does not call notifyDataSetChanged, so the grid keeps its rows until the caller refreshes
	 * it.
	 */
	public void clear() {
		floors = null;
	}
	
	public void setSelectedFloor(FloorInfo selectedFloor) {
		this.selectedFloor = selectedFloor;
	}
	
	public void setListener(FloorListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return floors != null ? floors.size() : 0;
	}

	@Override
	public FloorInfo getItem(int position) {
		return floors != null ? floors.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When no list is set, convertView is returned unchanged.
		if (floors != null) {
			FloorViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new FloorViewHolder();
				convertView = inflater.inflate(R.layout.grid_building_floor_item, null);
				viewHolder.container = (LinearLayout) convertView.findViewById(R.id.lin_item);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_floor_name);
				viewHolder.alarmView = (ImageView) convertView.findViewById(R.id.iv_alarm);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FloorViewHolder) convertView.getTag();
			}

			final FloorInfo floor = getItem(position);
			if (floor != null) {
					viewHolder.nameView.setText(floor.getName());

					if(floor.isHasAlarm()) {
						viewHolder.alarmView.setVisibility(View.VISIBLE);
					} else {
						viewHolder.alarmView.setVisibility(View.GONE);
					}

					// Rows are restyled only when the selected floor has a non-empty id; the match
					// compares ids, not object identity.
					if (selectedFloor != null) {
						String selectedId = selectedFloor.getId();
						if (!TextUtils.isEmpty(selectedId)) {
							if (selectedId.equals(floor.getId())) {
								viewHolder.container.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.shape_building_floor_pre));
								viewHolder.nameView.setTextColor(Color.WHITE);
							} else {
								viewHolder.container.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.shape_building_floor_selector));
								viewHolder.nameView.setTextColor(Color.parseColor("#404040"));
							}
						}
					}



					// The listener is attached again on every bind, so a reused row captures the
					// floor it now shows.
					convertView.setOnClickListener(new View.OnClickListener() {
						
							@Override
							public void onClick(View v) {
								if (launchActivity) {
									// The extra carries the building id, the clicked floor and the
									// full list under the key "FloorsBundle".
									Intent intent = new Intent(context, MapFloorActivity.class);
									intent.putExtra("FloorsBundle", new FloorsBundle(buildingId, floor, floors));
									context.startActivity(intent);
								} else if (listener != null) {
									listener.onFloorClick(floor);
								}
							}
					});
			}
		}
		return convertView;
	}

	private static class FloorViewHolder {
        public LinearLayout container;
		public TextView nameView;
		public ImageView alarmView;
	}

	public interface FloorListener {
		void onFloorClick(FloorInfo floor);
	}
}
