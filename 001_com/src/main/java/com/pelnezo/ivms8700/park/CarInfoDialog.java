/*
 * Shows one Car's plate, room number, owner, phone and type in a dialog styled with CustomDialog,
 * and opens the phone dialer for the owner's number when the phone icon is tapped. The car and
 * context given to the constructor are kept so that onCreate can fill the views and onClick can
 * start the dialer.
 */
package com.pelnezo.ivms8700.park;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.park.bean.Car;
import com.pelnezo.ivms8700.util.StringUtil;

/**
 * 车辆信息显示类
 *
 */
public class CarInfoDialog extends Dialog implements View.OnClickListener {
	private Car car;
	private TextView addressView;
	private TextView phoneView;
	private TextView typeView;
	private Context context;	
	public CarInfoDialog(Context context, Car car) {
		super(context, R.style.CustomDialog);
		this.car = car;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_car_info_dialog);
		bindViews();
	}

	/**
	 * 绑定组件的方法
	 */
	private void bindViews() {
		View callPhoneView = findViewById(R.id.img_phone);
		TextView plateView = (TextView) findViewById(R.id.tv_car_NO);
		addressView = (TextView) findViewById(R.id.tv_user_address);
		TextView nameView = (TextView) findViewById(R.id.tv_user_name);
		phoneView = (TextView) findViewById(R.id.tv_user_phone);
		typeView = (TextView) findViewById(R.id.tv_car_type);
		
		callPhoneView.setOnClickListener(this);
		if(car!=null){
			plateView.setText(car.getLicensePlate());
			addressView.setText(car.getRoomNumber());
			nameView.setText(car.getOwner());
			phoneView.setText(car.getPhoneNumber());
			// The phone icon's background is dimmed to alpha 100 of 255 when there is no number to
			// call and set to full 255 otherwise. A view without a background is left as it is.
			if(callPhoneView.getBackground()!=null){
				if(StringUtil.isBlank(car.getPhoneNumber())){
					callPhoneView.getBackground().setAlpha(100);
				}else{
					callPhoneView.getBackground().setAlpha(255);
				}
			}
			// Car type 0 shows the car_fix string, and any other type shows car_temp.
			if(car.getCarType()==0&&context!=null){
				typeView.setText(context.getString(R.string.car_fix));
			}else{
				typeView.setText(context.getString(R.string.car_temp));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_phone:
			Intent intent = new Intent("android.intent.action.DIAL");
			// A tap with no car or a blank number does nothing and leaves the dialog open.
			// Otherwise the dialer opens with a tel: URI that fills in the number, and the dialog
			// closes.
			if(car==null){
				return;
			}
			String phoneNo = car.getPhoneNumber();
			if(StringUtil.isBlank(phoneNo)){
				return;
			}
			intent.setData(Uri.parse("tel:"+phoneNo));
			// NEW_TASK lets the dial screen start even when the stored context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(context!=null){
				context.startActivity(intent);
			}
			this.dismiss();
			break;
		}
	}

}
