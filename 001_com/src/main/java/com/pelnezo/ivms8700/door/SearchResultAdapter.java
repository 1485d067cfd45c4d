/*
 * Adapter for search results held as SubResourceNodeBean items. Each row reuses the door item
 * layout with a fixed door icon, the node name and online or offline text, and hides the forward
 * arrow.
 */
package com.pelnezo.ivms8700.door;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.ArrayList;

/**
 * 门禁搜索结果列表（名称与在线状态）
 */
public class SearchResultAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<SubResourceNodeBean> results;

	public SearchResultAdapter(Activity activity) {
		this.activity = activity;
	}

	/** 保留调用方列表的引用，调用方修改后须通知刷新 */
	public void setResults(ArrayList<SubResourceNodeBean> results) {
		this.results = results;
	}

	@Override
	public int getCount() {
		// Counts zero rows before setResults is called or after it is given null.
		return results != null ? results.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflated without a parent; a recycled view is reused as it is, and every field is
			// set again below so nothing from an old row shows through.
			view = activity.getLayoutInflater().inflate(R.layout.pelnezo_door_item, null);
		}
		SubResourceNodeBean node = results.get(position);
		((TextView) view.findViewById(R.id.tx_name)).setText(node.getName());
		((TextView) view.findViewById(R.id.tx_detail)).setText(1 == node.getIsOnline()
				? R.string.status_online : R.string.status_outline);
		((ImageView) view.findViewById(R.id.img_icon)).setImageResource(R.drawable.list_door);
		view.findViewById(R.id.iv_go).setVisibility(View.GONE);
		return view;
	}
}
