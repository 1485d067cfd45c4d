/*
 * Shows a dialog with cyclic wheels for year, month, day, hour and minute, and reports the chosen
 * moment both as a yyyy-MM-dd HH:mm:ss string and as epoch milliseconds. onCreate inflates the
 * layout, binds the wheels and buttons, and gives each wheel its number range. Each wheel holds a
 * zero-based index that becomes a value by adding an offset: 1950 for years, 1 for months and
 * days, nothing for hours and minutes. One shared listener on year, month, hour and minute
 * rebuilds the day wheel for the chosen month whenever onChanged fires. setTime or showCurrentTime
 * position the wheels. The OK button formats and parses the wheels and passes both forms to the
 * listener.
 */
package com.pelnezo.ivms8700.guest;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.wheelview.NumericWheelAdapter;
import com.pelnezo.ivms8700.widget.wheelview.OnWheelChangedListener;
import com.pelnezo.ivms8700.widget.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 滚轮时间选择器
 * 
 */
public class TimePickerDialog extends Dialog implements android.view.View.OnClickListener{

	private final String TAG = TimePickerDialog.class.getSimpleName();
	
	/** 年份最小的滚动值 */
	private final int MIN_YEAR = 1950;
	/** 月、时、分、秒的滚动值从0开始 */
	private final int MIN_INDEX = 0;
	/** 日滚动值从1开始 */
	private final int ONE_INDEX = 1;
	/** 设置时间 */
	private StringBuilder dateBuilder = new StringBuilder();
	/** 格式化两位数 */
	private final String TWO_DIGIT_FORMAT = "%02d";
	/** 年滚动选择器 */
	private WheelView yearWheel;
	/** 月滚动选择器 */
	private WheelView monthWheel;
	/** 日滚动选择器 */
	private WheelView dayWheel;
	/** 小时滚动选择器 */
	private WheelView hourWheel;
	/** 分钟滚动选择器 */
	private WheelView minuteWheel;
	/** 取消按钮 */
	private Button cancelButton;
	/** 确定按钮 */
	private Button okButton;
	/** 时间选中的回调 */
	private OnTimeSelectedListener okListener;
	/** 取消选择的回调 */
	private OnCancelListener cancelListener;

	private Context context;

	/**
	 * Wheels and buttons are only created in onCreate, so setTime and showCurrentTime work only
	 * after the dialog has been shown.
	 */
	public TimePickerDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_guest_time_pick_layout);

		// initViews must run before setupWheels, because setupWheels uses the wheel fields that
		// initViews fills.
		initViews();
		setupWheels();
	}

	private void initViews() {
		yearWheel = (WheelView) findViewById(R.id.guest_time_year);
		monthWheel = (WheelView) findViewById(R.id.guest_time_month);
		dayWheel = (WheelView) findViewById(R.id.guest_time_day);
		hourWheel = (WheelView) findViewById(R.id.guest_time_hour);
		minuteWheel = (WheelView) findViewById(R.id.guest_time_minute);

		cancelButton = (Button) findViewById(R.id.guest_time_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.guest_time_ok);
		okButton.setOnClickListener(this);
	}

	private void setupWheels() {

		// The year range is fixed when the dialog is created: from 1950 to the year after the
		// current one. In 2024 the wheel spans 1950 to 2025, which is 76 entries.
		int mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);

		// 年
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(MIN_YEAR, mCurrentYear + 1);
		yearWheel.setAdapter(yearAdapter);
		yearWheel.setLabel("年");
		// Cyclic wheels wrap around, so scrolling past the last year lands back on 1950.
		yearWheel.setCyclic(true);
		yearWheel.addChangingListener(wheelChangedListener);

		// 月
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12, TWO_DIGIT_FORMAT);
		monthWheel.setAdapter(monthAdapter);
		monthWheel.setLabel("月");
		monthWheel.setCyclic(true);
		monthWheel.addChangingListener(wheelChangedListener);

		// 日
		updateDayWheel(mCurrentYear,1);
		// The day wheel starts with January's 31 days whatever today's date is. It gets no change
		// listener, because turning it never changes the month length.
		dayWheel.setLabel("日");
		dayWheel.setCyclic(true);

		// 时
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23, TWO_DIGIT_FORMAT);
		hourWheel.setAdapter(hourAdapter);
		hourWheel.setLabel("时");
		hourWheel.setCyclic(true);
		hourWheel.addChangingListener(wheelChangedListener);

		// 分
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59, TWO_DIGIT_FORMAT);
		minuteWheel.setAdapter(minuteAdapter);
		minuteWheel.setLabel("分");
		minuteWheel.setCyclic(true);
		minuteWheel.addChangingListener(wheelChangedListener);
	}

	/**
	 * 设置各个滚轮当前的值
	 */
	private void setCurrentItems(int year,int month,int day, int hour, int minute){
		// The arguments are wheel indexes, not calendar values: year minus 1950, zero-based month,
		// day minus 1, and hour and minute as they are.
		yearWheel.setCurrentItem(year);
		monthWheel.setCurrentItem(month);
		dayWheel.setCurrentItem(day);
		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);
	}

	/**
	 * 将当前的时间设置到滚轮
	 * @param time	时间需按照正确的格式：yyyy-MM-dd HH:mm:ss
	 */
	public void setTime(String time){
		// A null or empty string leaves the wheels where they are. A non-empty string that fails
		// to parse falls back to the current time below.
		if (null == time || true == time.isEmpty()) {
			return;
		}

		Date date = null;
		// Seconds are parsed but no wheel shows them, so they are dropped when the wheels are set.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			date = dateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (null == date) {
			showCurrentTime();
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Calendar.MONTH is already zero-based and matches the month wheel index directly. For
			// 2024-03-05 09:07 the indexes are 74, 2, 4, 9 and 7.
			setCurrentItems(calendar.get(Calendar.YEAR) - MIN_YEAR,
					calendar.get(Calendar.MONTH) + MIN_INDEX,
					calendar.get(Calendar.DAY_OF_MONTH) - ONE_INDEX,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE));
		}
	}

	/**
	 * 将时间设置到当前系统时间
	 */
	public void showCurrentTime(){
		Calendar calendar = Calendar.getInstance();
		// The month expression adds and then removes ONE_INDEX, which leaves the zero-based
		// Calendar.MONTH, the same index that setTime uses.
		setCurrentItems(calendar.get(Calendar.YEAR) - MIN_YEAR,
				calendar.get(Calendar.MONTH) + MIN_INDEX + ONE_INDEX - ONE_INDEX,
				calendar.get(Calendar.DAY_OF_MONTH) - ONE_INDEX,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
	}

	/**
	 * 获取转换后的时间。
	 * @return	时间按照下面格式拼装：yyyy-MM-dd HH:mm:ss
	 */
	private String getDateString(){
		// The shared builder is emptied first so earlier output does not carry over. Indexes 74,
		// 2, 4, 9 and 7 give 2024-03-05 09:07:00, and seconds are always written as 00.
		dateBuilder.setLength(0);
		return dateBuilder
				.append(yearWheel.getCurrentItem() + MIN_YEAR)
				.append("-")
				.append(formatTwoDigits(monthWheel.getCurrentItem() + MIN_INDEX + ONE_INDEX))
				.append("-")
				.append(formatTwoDigits(dayWheel.getCurrentItem() + ONE_INDEX))
				.append(" ")
				.append(formatTwoDigits(hourWheel.getCurrentItem() + MIN_INDEX))
				.append(":")
				.append(formatTwoDigits(minuteWheel.getCurrentItem() + MIN_INDEX))
				.append(":00").toString();
	}

	/**
	 * 将时间转换成毫秒
	 * @param date 必须按照下面格式拼装：yyyy-MM-dd HH:mm:ss
	 */
	private long parseTimeMillis(String date){

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// On a parse failure the stack trace is printed and 0 is returned instead of throwing.
		long timeMillis = 0L;
		try {
			timeMillis = dateFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeMillis;
	}

	private String formatTwoDigits(int unit){
		return String.format(TWO_DIGIT_FORMAT, unit);
	}

	private int getDaysInMonth(int year, int month) {
		int daysOfMonth = 31;
		// Any year divisible by 4 counts as leap, so February has 29 days in 2024 and 28 in 2023.
		boolean isLeapYear = year % 4 == 0;
		// month is 1-based here (1 = January). April, June, September and November, and any value
		// outside 1 to 12, fall to the default of 30 days.
		switch (month) {
		case 1: // Jan
		case 3: // Mar
		case 5: // May
		case 7: // Jul
		case 8: // Aug
		case 10: // Oct
		case 12: // Dec
			daysOfMonth = 31;
			break;
		case 2: // Feb
			if (isLeapYear) {
				daysOfMonth = 29;
			} else {
				daysOfMonth = 28;
			}
			break;
		default:
			daysOfMonth = 30;
			break;
		}
		return daysOfMonth;
	}

	private void updateDayWheel(int year, int month) {
		int daysOfMonth = getDaysInMonth(year, month);
		// The whole adapter is replaced with two-digit days from 1 to daysOfMonth.
		dayWheel.setAdapter(new NumericWheelAdapter(ONE_INDEX, daysOfMonth, TWO_DIGIT_FORMAT));
	}

	public void setOnTimeSelectedListener(OnTimeSelectedListener okListener) {
		this.okListener = okListener;
	}

	OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {

		@Override
		public void onChanging(WheelView wheel) {

		}

		@Override
		public void onChanged(WheelView wheel) {

			// Indexes are turned back into calendar values. Year index 74 and month index 1 give
			// updateDayWheel(2024, 2), which builds a 29-day wheel.
			int year = yearWheel.getCurrentItem() + MIN_YEAR;
			int month = monthWheel.getCurrentItem() + ONE_INDEX;
			updateDayWheel(year, month);

			// The date string is only logged here; okListener hears nothing until OK is pressed.
			String dateStr = getDateString();
			Logger2.debug(TAG, "----->" + dateStr);
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Without a cancel callback the dialog dismisses itself. With one, this method calls
			// the callback and does not dismiss.
			case R.id.guest_time_cancel:
				if (cancelListener != null) {
					cancelListener.onCancel();
				} else {
					dismiss();
				}
				break;
			case R.id.guest_time_ok:
				// OK passes the formatted string and its milliseconds (0 if parsing failed) to the
				// listener, and does not dismiss the dialog here.
				String time = getDateString();
				long timeMillis = parseTimeMillis(time);
				if (okListener != null) {
					okListener.onTimeSelected(time,timeMillis);
				}

				break;
		}
	}

	/**
	 * 时间选中的回调
	 * 
	 */
	public interface OnTimeSelectedListener {
		/**
		 * dateTime follows yyyy-MM-dd HH:mm:ss with the seconds fixed at 00. timeMillis is that
		 * moment read in the device's default time zone.
		 */
		void onTimeSelected(String dateTime, long timeMillis);
	}

	/**
	 * 取消选择的回调
	 */
	public interface OnCancelListener{
		void onCancel();
	}
}
