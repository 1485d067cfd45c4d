/*
 * Lets the user pick a date and a storage medium for a record search and returns them to the
 * caller. Medium choices come from the "play_back_RecordPos" extra, a comma-separated list of
 * numeric types that become radio buttons, and the one equal to PlaybackState.mediumType is
 * checked. The picker starts on the day of PlaybackState.playbackTime, or on today when that value
 * is 0. Confirming from the title bar returns the medium, the selected day's midnight in
 * milliseconds and the checked button's index, while back returns nothing.
 */
package com.pelnezo.ivms8700.playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaybackSearchActivity extends BaseActivity implements
		View.OnClickListener, DatePicker.OnDateChangedListener {

	private DatePicker datePicker;
	private RadioGroup mediumGroup;
	/**
	 * Storage type read from the checked button's tag; it stays 0 until a button is checked.
	 */
	private int medium;
	/**
	 * Day shown when the screen opens, at midnight, used to tell whether the user changed the
	 * date.
	 */
	private Calendar startDate;
	private String recordPositions;
	private ArrayList<Integer> recordTypes = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_search_activity);
		
		initTitleBar();
		initViews();
		initDate();
	}

	private void initTitleBar() {
		View title_back = findViewById(R.id.title_back);
		TextView title_label = (TextView) findViewById(R.id.title_title);
		View title_operation = findViewById(R.id.title_operation);
		
		title_label.setText(R.string.search_record);
		((ImageView) findViewById(R.id.title_ic_right)).setImageDrawable(getResources().getDrawable(
				R.drawable.list_checkbox_btn));
		title_operation.setOnClickListener(this);
		title_back.setOnClickListener(this);
	}

	private void initViews() {
		datePicker = (DatePicker) findViewById(R.id.playback_date);
		mediumGroup = (RadioGroup) findViewById(R.id.rg_medium);
		
		mediumGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The tag holds the Integer type set in addMediumOptions, so its text parses back
				// to that number.
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);  
				String selectedMedium = rb.getTag().toString();  
				medium = Integer.valueOf(selectedMedium);
			}
		});
		
	}

	private void initDate() {
		startDate = getDefaultDate();
		datePicker.updateDate(startDate.get(Calendar.YEAR),
				startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE));
		
		recordPositions = getIntent().getStringExtra("play_back_RecordPos"); 
		parseRecordPositions();
		addMediumOptions();
	}

	private void parseRecordPositions() {
		if(!StringUtil.isBlank(recordPositions)){
			// Keeps only entries made entirely of digits: "1,3,x" gives [1,3], and " 2" with a
			// leading space is dropped. Duplicates are kept, and each one gets its own button. A
			// blank or null extra leaves the list empty.
			String positions[] = recordPositions.split(",");
			recordTypes.clear();
			for(int i = 0; i < positions.length; i++){
				Pattern pattern = Pattern.compile("[0-9]+");
				Matcher matcher = pattern.matcher(positions[i].toString());
				
				if(!matcher.matches()){
					continue;
				}else {
					recordTypes.add(Integer.valueOf(positions[i]));
				}
			}
					
		}
	}
	
	private void addMediumOptions(){
		if(recordTypes != null && recordTypes.size() > 0){
			for(int index = 0;index< recordTypes.size();index++)
			{
				RadioButton rb = new RadioButton(this); 
				rb.setTag(recordTypes.get(index));
				// Types 1 to 5 get fixed labels; any other number gets a button with no text that
				// still carries its tag.
				switch (recordTypes.get(index)) {
				case 1:
					rb.setText("设备存储");
					break;
				case 2:
					rb.setText("PCNVR存储");
					break;
				case 3:
					rb.setText("CVR存储");
					break;
				case 4:
					rb.setText("CVM存储");
					break;
				case 5:
					rb.setText("NVR存储");
					break;
				default:
					break;
				}
				
				// The button joins the group before it is checked, so the group's listener fires
				// and sets medium; if no type equals mediumType, nothing is checked and medium
				// stays 0.
				mediumGroup.addView(rb);
				if(PlaybackState.mediumType == recordTypes.get(index)){
					rb.setChecked(true);
				}
			}
		}
		
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_operation:
			submitResult();
			// The result is set before finish so that it reaches the caller.
			finish();
			break;
		default:
			break;
		}
	}

	private void submitResult() {
		datePicker.clearFocus();
		Intent result = buildResultIntent();
		if (result == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, result);
		}
	}

	private Intent buildResultIntent() {
		Intent intent = null;
		// Because isMediumValid returns true, a result is built on every confirm; if no button is
		// checked, no view is found and the index sent is -1.
		if (isDateChanged() || isMediumValid()) {
			intent = new Intent();
			intent.putExtra("play_back_medium", medium);
			intent.putExtra("play_back_time", getSelectedDate().getTimeInMillis());
			
			View viewChild = findViewById(mediumGroup.getCheckedRadioButtonId());
			intent.putExtra("play_back_guid_index", mediumGroup.indexOfChild(viewChild));
		}

		return intent;
	}

	private boolean isMediumValid() {
		return true;
	}
	
	private boolean isDateChanged() {

		Calendar selectedDate = getSelectedDate();
		// Both sides are set to midnight of their day, so only the calendar day counts: an opening
		// day of 5 March with the picker still on 5 March compares equal and gives false.
		if (selectedDate != null && startDate != null
				&& (startDate.before(selectedDate) || startDate.after(selectedDate)))
			return true;
		return false;

	}

	private Calendar getSelectedDate() {
		Calendar c = Calendar.getInstance();
		if (datePicker == null) {
			c = getDefaultDate();
		} else {
			// Starts from the current calendar, then overwrites the year, month and day from the
			// picker and zeroes the time of day.
			datePicker.requestFocus();
			c.set(Calendar.YEAR, datePicker.getYear());
			c.set(Calendar.MONTH, datePicker.getMonth());
			c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return c;
	}

	private Calendar getDefaultDate() {
		Calendar c = Calendar.getInstance();
		// A value of 0 means no playback time was stored, so today's date is used.
		if (PlaybackState.playbackTime != 0)
			c.setTimeInMillis(PlaybackState.playbackTime);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

}
