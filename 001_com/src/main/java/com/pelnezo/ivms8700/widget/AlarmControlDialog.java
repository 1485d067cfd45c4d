/*
 * Shows a bottom-anchored action menu for one SubSystemAndDefenceBean and reports the chosen
 * action through AlarmActionListener with the bean's sysCode. The constructor inflates the layout
 * and calls initViews, which uses type and the bean's state to decide which of the five action
 * buttons stay visible. onClick then forwards the action and closes the dialog. The listener can
 * be set after construction, because it is read only when a button is clicked.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.bean.SubSystemAndDefenceBean;

public class AlarmControlDialog extends Dialog implements View.OnClickListener {
	private final String TAG = AlarmControlDialog.class.getSimpleName();
	private Activity activity;

	private View btnDefenceOn, btnDefenceOff, btnCleanAlarm, btnPanglu,
			btnPangluBackup, btnCancel;

	private AlarmActionListener alarmActionListener;
	/**
	 * Menu kind: 1 keeps the defence buttons, 2 keeps the btnPanglu pair, and any other value
	 * leaves all six buttons visible.
	 */
	private int type;
	/**
	 * Read in initViews and again on every action click, so it must be non-null whenever type is 1
	 * or 2 or an action button can be pressed.
	 */
	private SubSystemAndDefenceBean defenceBean;

	public AlarmControlDialog(Activity ctx, int type, SubSystemAndDefenceBean defenceBean) {
		super(ctx, R.style.CustomDialog);
		activity = ctx;
		this.type = type;
		this.defenceBean = defenceBean;
		setContentView(R.layout.layout_alarm_control_menu);
		initViews();
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
	}

	public void setAlarmActionListener(AlarmActionListener listener) {
		this.alarmActionListener = listener;

	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// Any touch that reaches the root layout cancels the dialog; returning false lets the
		// event carry on to normal handling.
		findViewById(R.id.layout_root).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						cancel();
						return false;
					}
				});
		btnDefenceOn = findViewById(R.id.btn_defence_on);
		btnDefenceOff = findViewById(R.id.btn_defence_off);
		btnCleanAlarm = findViewById(R.id.btn_clean_alarm);
		btnPanglu = findViewById(R.id.btn_panglu);
		btnPangluBackup = findViewById(R.id.btn_panglu_backup);
		btnCancel = findViewById(R.id.btn_cancel);
		btnDefenceOn.setOnClickListener(this);
		btnDefenceOff.setOnClickListener(this);
		btnCleanAlarm.setOnClickListener(this);
		btnPanglu.setOnClickListener(this);
		btnPangluBackup.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		if (1 == type) {
			// 撤布防菜单
			btnPanglu.setVisibility(View.GONE);
			btnPangluBackup.setVisibility(View.GONE);
			// Clear-alarm is shown only when the bean reports at least one alarm zone; a count of
			// 0 or less hides it.
			if (defenceBean.getAlarmZoneNum() > 0) {
				btnCleanAlarm.setVisibility(View.VISIBLE);
			} else {
				btnCleanAlarm.setVisibility(View.GONE);
			}
			// State 1 hides defence-on and state 2 hides defence-off; any other state keeps both
			// buttons.
			switch (defenceBean.getState()) {
			case 1:// 已布防
				btnDefenceOn.setVisibility(View.GONE);
				break;
			case 2:// 未布防
				btnDefenceOff.setVisibility(View.GONE);
				break;
			}
		} else if (2 == type) {
			// 旁路
			btnDefenceOn.setVisibility(View.GONE);
			btnDefenceOff.setVisibility(View.GONE);
			btnCleanAlarm.setVisibility(View.GONE);
			// Uses the same state values as the defence menu: 1 hides btnPanglu, 2 hides
			// btnPangluBackup, and any other state keeps both.
			switch (defenceBean.getState()) {
			case 1:
				btnPanglu.setVisibility(View.GONE);
				break;
			case 2:
				btnPangluBackup.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_defence_on:// 布防
			if (null != alarmActionListener)
				alarmActionListener.onDefenceOn(defenceBean.getSysCode());
			break;
		case R.id.btn_defence_off:// 撤防
			if (null != alarmActionListener)
				alarmActionListener.onDefenceOff(defenceBean.getSysCode());
			break;
		case R.id.btn_clean_alarm:// 消除报警
			if (null != alarmActionListener)
				alarmActionListener.onCleanAlarm(defenceBean.getSysCode());
			break;
		case R.id.btn_panglu:// 旁路
			if (null != alarmActionListener)
				alarmActionListener.onPanglu(defenceBean.getSysCode());
			break;
		case R.id.btn_panglu_backup: // 退出旁路
			if (null != alarmActionListener)
				alarmActionListener.onPangluBackup(defenceBean.getSysCode());
			break;
		}
		// Runs after every click, btnCancel included, so the menu closes whether or not a listener
		// was set.
		cancel();
	}

	/**
	 * Each callback receives the sysCode of the bean passed to the constructor.
	 */
	public static interface AlarmActionListener {
		/**
		 * 布防
		 */
		public void onDefenceOn(String subSystemCode);

		/**
		 * 撤防
		 */
		public void onDefenceOff(String subSystemCode);

		/**
		 * 消除报警
		 */
		public void onCleanAlarm(String subSystemCode);

		/**
		 * 旁路
		 */
		public void onPanglu(String subSystemCode);

		/**
		 * 退出旁路
		 */
		public void onPangluBackup(String subSystemCode);
	}
}
