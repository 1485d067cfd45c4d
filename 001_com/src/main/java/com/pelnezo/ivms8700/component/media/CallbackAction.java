/*
 * Wraps a Callback as a click action that runs it only while the decode preference is off. While
 * that preference is on, a short decode_not_support toast is shown instead.
 */
package com.pelnezo.ivms8700.component.media;

import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.action.ClickAction;
import com.pelnezo.ivms8700.config.AppPreferences;

public class CallbackAction extends ClickAction {
	private Callback action;

	public CallbackAction(Callback action) {
		this.action = action;
	}

	@Override
	public boolean execute() {
		if(AppPreferences.getInstance().isDecode()){
			Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.decode_not_support, Toast.LENGTH_SHORT).show();
		} else {
			if (action != null) {
				action.onDone();
			}
		}
		// Returns false in both branches, and also when the callback is null.
		return false;
	}
	
	public interface Callback {
		public void onDone();
	}
}
