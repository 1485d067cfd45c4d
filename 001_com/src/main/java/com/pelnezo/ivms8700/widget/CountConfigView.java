/*
 * Counter widget that inflates a layout holding an edit field between minus and plus buttons. The
 * buttons step the typed value and write it back. Focusing the field moves the caret to the end,
 * and getCountValue reads the current number.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;

public class CountConfigView extends LinearLayout implements View.OnClickListener{
	
	private View rootView;
	private EditText edtCount;
	private View btnAdd;
	private View btnMinus ;

	public CountConfigView(Context context, AttributeSet attrs) {
		super(context,attrs);
		rootView = LayoutInflater.from(context).inflate(R.layout.widget_count_config_layout,this,true);
		initViews();

	}

	private void initViews() {
		btnMinus = rootView.findViewById(R.id.v_minus);
		btnAdd = rootView.findViewById(R.id.v_add);
		btnMinus.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		edtCount = (EditText)rootView.findViewById(R.id.edt_count);
		edtCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					EditText editText = (EditText) v;
					if(!editText.getText().toString().isEmpty()){
						editText.setSelection(editText.getText().toString().length());//光标移动最后
					}
				}
			}
		});
	}
	
	/**
	 * An empty or blank field counts as 0; otherwise the trimmed text is parsed.
	 */
	public int getCountValue(){
		String countStr = edtCount.getText().toString().trim();
		if(countStr.isEmpty()){
			return 0;
		}
		return Integer.valueOf(countStr);
	}

	@Override
	public void onClick(View v) {
		String countStr = edtCount.getText().toString();
		// An empty field is treated as 0, so the first plus press shows 1. Minus only lowers
		// values above 1 and plus only raises values below 999, so 1 stays 1 and 999 stays 999.
		int i = Integer.valueOf(countStr.isEmpty() ? "0" : countStr);
		if(btnMinus == v){
			if(i>1){
				i--;
			}
		}else if(btnAdd == v){
			if(i<999){
				i++;
			}
		}
		// The text is rewritten even when no step happens, which normalizes input such as 007 to
		// 7.
		edtCount.setText(String.valueOf(i));
	}

}
