/*
 * Lists departments in a single-choice dialog with cancel and confirm buttons. setDepartments
 * builds a GuestDepartmentAdapter that tracks the checked row. A row tap checks that row through
 * selectItem, and getSelected reads it back. Confirm only notifies OnConfirmListener and leaves
 * closing to it, while cancel dismisses the dialog.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.guest.GuestDepartmentAdapter;
import com.pelnezo.ivms8700.guest.bean.GuestIdentifyDepartmentInfo;

import java.util.ArrayList;

public class DepartmentListDialog extends Dialog implements View.OnClickListener{
	private final String TAG = DepartmentListDialog.class.getSimpleName();
	private Activity activity;
	private CustomizedHeightListview listView;
	private GuestDepartmentAdapter adapter;

	private Button cancelButton;
	private Button confirmButton;

	/**
	 * Read only when setDepartments creates the adapter, so setShowAll must be called before
	 * setDepartments to take effect.
	 */
	private boolean showAll;//是否显示"全部"选项

	private OnConfirmListener confirmListener;

	public DepartmentListDialog(Activity ctx) {
		super(ctx, R.style.CustomDialog);
		activity = ctx;
		setContentView(R.layout.widget_listview_dialog_layout);
		listView = (CustomizedHeightListview)findViewById(R.id.widget_listview);
		cancelButton = (Button)findViewById(R.id.cancel);
		confirmButton = (Button)findViewById(R.id.confirm);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public void setDepartments(ArrayList<GuestIdentifyDepartmentInfo> infos){
		// A null or empty list returns early and keeps any adapter built earlier.
		if(infos==null||infos.size()==0)return;
		adapter = new GuestDepartmentAdapter(activity, infos, showAll);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				selectItem(position);
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.cancel:
				this.dismiss();
				break;
			case R.id.confirm:
				if(confirmListener!=null){
					// The confirm button is passed as the dismisser; the dialog itself stays open.
					confirmListener.onConfirm(confirmButton);
				}
				break;
		}
	}

	/**选择部门列表的某一个*/
	public void selectItem(int position) {
		if( adapter != null ) {
			adapter.setCheckedPosition(position);
		}
	}

	/**
	 * Needs an adapter, so setDepartments must have received a non-empty list first.
	 */
	public GuestIdentifyDepartmentInfo getSelected(){
		return adapter.getCheckedDepartment();
	}

	public void setShowAll(boolean showall){
		this.showAll = showall;
	}

	public void setConfirmListener(OnConfirmListener listener){
		this.confirmListener = listener;
	}

	public interface OnConfirmListener{
		public void onConfirm(Object dismisser);
	}
}
