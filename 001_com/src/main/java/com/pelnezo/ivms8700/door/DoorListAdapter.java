/*
 * Shows a mixed list of control units, regions and doors. Each row has a name, a type icon and a
 * detail line, plus an arrow on every row that is not a door. Tapping a door opens the door detail
 * activity. Tapping a control unit or region sends a local broadcast with that item as an extra,
 * and the receiver of that broadcast handles any further navigation. Items build up through
 * appendItems until clear drops them, and neither method refreshes the list.
 */
package com.pelnezo.ivms8700.door;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.door.bean.Region;
import com.pelnezo.ivms8700.resource.bean.ControlUnit;
import com.pelnezo.ivms8700.util.ToastUtil;

import java.util.List;

public class DoorListAdapter extends BaseAdapter{

	private Activity activity;
	private List<Object> items;
	
	public DoorListAdapter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The first non-null list becomes the backing list itself, and later lists are added into it.
	 * So the list passed first must be mutable and is changed by later appends. Null is ignored.
	 */
	public void appendItems(List<Object> newItems) {
		if(newItems != null) {
			if(items == null) {
				items = newItems;
			}else {
				items.addAll(newItems);
			}
		}
	}
	
	/**
	 * Only the reference is dropped, so the list passed in earlier is left as it was and getCount
	 * returns 0.
	 */
	public void clear() {
		items = null;
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return items != null ? items.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		DoorViewHolder viewHolder;
		if(view == null) {
			viewHolder = new DoorViewHolder();
			view = activity.getLayoutInflater().inflate(R.layout.pelnezo_door_item, null);
			viewHolder.nameView = (TextView)view.findViewById(R.id.tx_name);
			viewHolder.iconView = (ImageView)view.findViewById(R.id.img_icon);
			viewHolder.arrowView = (ImageView)view.findViewById(R.id.iv_go);
			viewHolder.detailView = (TextView)view.findViewById(R.id.tx_detail);
			view.setTag(viewHolder);
		}else {
			viewHolder = (DoorViewHolder)view.getTag();
		}
		
		// This is null when no items are loaded, and then the row keeps whatever a recycled view
		// last showed.
		final Object item = getItem(position);
		if(item != null) {
			String name = getItemName(item);
			viewHolder.nameView.setText(name);
			int iconResId = getItemIcon(item);
			viewHolder.iconView.setImageResource(iconResId);
			// Doors have no children here, so they get no drill-in arrow.
			if(item instanceof Door) {
				viewHolder.arrowView.setVisibility(View.GONE);
			}else {
				viewHolder.arrowView.setVisibility(View.VISIBLE);
			}
			String detail = getItemDetail(item);
			viewHolder.detailView.setText(detail);
			
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(item instanceof Door) {
						DoorListAdapter.this.openDoorDetail((Door)item);
					}else {
						DoorListAdapter.this.openItem(item);
					}
					
				}
			});
			
		}
		
		return view;
	}
	
	private void openDoorDetail(Door door) {
		if(door == null) {
			ToastUtil.showToast(activity , R.string.txtExceptionOper);
			return;
		}
		
		Intent intent = new Intent(activity, DoorDetailActivity.class);
		intent.putExtra("Door", door);
		activity.startActivity(intent);
	}
	
	/**
	 * Any type other than these three gets an empty name.
	 */
	private String getItemName(Object item) {
		return item instanceof ControlUnit ? ((ControlUnit)item).getName() : 
			item instanceof Region ? ((Region)item).getName() :
				item instanceof Door ? ((Door)item).getName() : "";
			
	}
	
	/**
	 * The detail joins resource labels with counts. For example, a control unit with 3 sub units
	 * and 2 sub regions gives the sub_control_unit label, 3, the control_sub_region label and 2. A
	 * door shows offline unless isOnline is 1. An online door maps state 0 to 4 to a status label,
	 * and any other state to unknown. Other types get an empty string.
	 */
	private String getItemDetail(Object item) {
		String detail = "";
		if(item instanceof ControlUnit) {
			ControlUnit controlUnit = (ControlUnit)item;
			detail = activity.getResources().getString(R.string.sub_control_unit) +
							controlUnit.getSubControlUnitNum()+
							activity.getResources().getString(R.string.control_sub_region) + 
							controlUnit.getSubRegionNum();
		}else if(item instanceof Region) {
			Region region = (Region)item;
			detail = activity.getResources().getString(R.string.region_sub_region) +
					region.getSubRegionNum()+
					activity.getResources().getString(R.string.region_door)+
					region.getTotalNum();
		}else if(item instanceof Door) {
			Door door = (Door)item;
			switch(door.getIsOnline()) {
				case 0:
					detail = activity.getResources().getString(R.string.status_outline);
					break;
				case 1:
					switch (door.getState()) {
						case 0:
							detail = activity.getResources().getString(R.string.door_status_unknown);
							break;
						case 1:
							detail = activity.getResources().getString(R.string.door_status_open);
							break;
						case 2:
							detail = activity.getResources().getString(R.string.door_status_close);
							break;
						case 3:
							detail = activity.getResources().getString(R.string.door_status_often_open);
							break;
						case 4:
							detail = activity.getResources().getString(R.string.door_status_often_close);
							break;
						default:
							detail = activity.getResources().getString(R.string.door_status_unknown);
							break;
					}
					break;
				default:
					detail = activity.getResources().getString(R.string.status_outline);
					break;
			}
			
		}
		
		return detail;
	}
	
	private int getItemIcon(Object item) {
		// Unknown types fall back to the door icon.
		int iconResId = R.drawable.list_door;
		if(item instanceof ControlUnit) {
			iconResId = R.drawable.camera_list_cotrol_unit;
		}else if(item instanceof Region) {
			iconResId = R.drawable.camera_list_region;
		}else if(item instanceof Door) {
			iconResId = R.drawable.list_door;
		}
		
		return iconResId;
	}
	
	
	/**
	 * Types other than ControlUnit and Region are ignored. Doors do not reach this method from
	 * getView.
	 */
	protected void openItem(Object item) {
		
		if(item == null) {
			ToastUtil.showToast(activity, R.string.txtExceptionOper);
			return;
		}
		
		if(item instanceof ControlUnit) {
			ControlUnit controlUnit = (ControlUnit)item;
			sendControlUnitBroadcast(controlUnit);
		}else if(item instanceof Region) {
			Region region = (Region)item;
			sendRegionBroadcast(region);
		}
	}

	private void sendControlUnitBroadcast(ControlUnit controlUnit) {
		// Both broadcasts use this one action string and differ only in the extra key,
		// "ControlUnit" or "Region".
		Intent broacastIntent = new Intent("com.pelnezo.ivms8700.door_frag_add");
		broacastIntent.putExtra("ControlUnit", controlUnit);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(broacastIntent);
	}
	
	private void sendRegionBroadcast(Region region) {
		Intent broacastIntent = new Intent("com.pelnezo.ivms8700.door_frag_add");
		broacastIntent.putExtra("Region", region);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(broacastIntent);
	}
	
	private class DoorViewHolder {
		ImageView arrowView;
		TextView detailView;
		TextView nameView;
		ImageView iconView;
		
	}

}
