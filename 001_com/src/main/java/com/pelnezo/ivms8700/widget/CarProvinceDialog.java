/*
 * Shows a grid of province strings from the park_provinces array and hands the tapped one to a
 * ProvinceSelectedListener. initGrid runs once from the constructor and wraps each string in a map
 * under the itemText key, which SimpleAdapter binds to tv_province_name.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.pelnezo.ivms8700.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CarProvinceDialog extends Dialog {
	private final String TAG = CarProvinceDialog.class.getSimpleName();
	private final Activity activity;

	private String[] provinces = null;
	private ProvinceSelectedListener listener;

	public CarProvinceDialog(Activity ctx) {
		super(ctx, R.style.CustomDialog);
		activity = ctx;
		setContentView(R.layout.widget_car_province_layout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		initGrid();
	}

	/** 设置省份选择监听器 */
	public void setProvinceSelectedListener(ProvinceSelectedListener ls) {
		this.listener = ls;
	}

	/**
	 * gridview
	 */
	private void initGrid() {
		NoScrollGridView gridview = (NoScrollGridView) findViewById(R.id.province_gridview);
		// 资源
		provinces = activity.getResources().getStringArray(
				R.array.park_provinces);
		// 数据填充
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (String cc : provinces) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("itemText", cc);
			items.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(activity, items,
				R.layout.park_car_province_item, new String[] { "itemText" },
				new int[] { R.id.tv_province_name });
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter rows were built in array order, so position indexes provinces
				// directly.
				String cc = provinces[position];
				// With no listener set, a tap does nothing and the dialog stays open; dismiss runs
				// only after the listener has been told.
				if (null != listener) {
					listener.onProvinceSelected(cc);
					dismiss();
				}
			}
		});
	}

	public interface ProvinceSelectedListener {
		public void onProvinceSelected(String province);
	}

}
