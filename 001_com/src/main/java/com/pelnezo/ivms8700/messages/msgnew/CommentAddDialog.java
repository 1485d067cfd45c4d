/*
 * A custom-styled dialog that shows a title, a text input and cancel and confirm buttons, and
 * passes the typed text to a submit listener set by the caller. Both button clicks go through
 * onClick. When the matching listener is unset, either button just cancels the dialog. When a
 * listener is set, the dialog stays open and the callback runs instead. Listeners are read at
 * click time, so they can be set before or after the dialog is shown.
 */
package com.pelnezo.ivms8700.messages.msgnew;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

public class CommentAddDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private EditText input;
	private String text;
	private SubmitListener submitListener;
	private CancelListener cancelListener;

	/**
	 * Views are inflated in onCreate, not here, so input stays null until the dialog is first
	 * shown.
	 */
	protected CommentAddDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_comment_add_dialog);
		
		Window window = getWindow();
		// Called after setContentView, so the window is sized to wrap the inflated layout.
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		initViews();
	}

	private void initViews() {
		TextView titleText = (TextView)findViewById(R.id.tv_title);
		titleText.setText(context.getString(R.string.msg_add_comment));
		
		// cancel button
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		
		// confirm button
		findViewById(R.id.confirm_btn).setOnClickListener(this);

		// input EditText
		input = (EditText) findViewById(R.id.tv_content);
	}
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId()){
		
		// cancel button
		case R.id.cancel_btn:
			if(null == cancelListener) {
				cancel();
			} else {
				cancelListener.onCancel();
			}
			break;
			
		// confirm button
		case R.id.confirm_btn:
			if(null == submitListener) {
				cancel();
			} else {
				// The text is read only at confirm time, so it is whatever the input holds when
				// the button is pressed; an empty input is passed on as an empty string.
				text = input.getText().toString();
				submitListener.onSubmit(text);
			}
			break;
			
		default:
			break;
		}
	}
	
	// submit listener
	public void setSubmitListener(SubmitListener listener) {
		submitListener = listener;
	}
	
	// cancel listener
	public void setCancelListener(CancelListener listener) {
		cancelListener = listener;
	}

	interface SubmitListener {
		void onSubmit(String suggest);
	}
	
	interface CancelListener {
		void onCancel();
	}
}
