/*
 * Base handler for screen requests: onSuccess only logs, so subclasses override it to parse the
 * body, and onFailure shows a toast on the owning activity when allowed.
 */
package com.pelnezo.ivms8700.http;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.R;

import org.apache.http.Header;

/**
 * 界面请求的应答处理: 子类在onSuccess中解析应答; 请求失败时(showError为true且界面未关闭)提示用户。
 */
@SuppressWarnings("deprecation")
public class JsonResponseHandler extends TextHttpResponseHandler {

	private static final String TAG = "JsonResponseHandler";

	protected final Activity activity;

	/** 失败时是否提示 */
	protected final boolean showError;

	public JsonResponseHandler(Activity activity) {
		this(activity, true);
	}

	public JsonResponseHandler(Activity activity, boolean showError) {
		this.activity = activity;
		this.showError = showError;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		Log.d(TAG, "onSuccess " + statusCode);
	}

	@Override
	public void onFailure(final int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.d(TAG, "onFailure " + statusCode + " " + throwable);
		// No toast when showError is false, when there is no activity, or once the activity is
		// finishing.
		if (showError && activity != null && !activity.isFinishing()) {
			// The callback may arrive off the main thread, for example from a SyncHttpClient, so
			// the toast is posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Status 0 (no HTTP status, as when the request threw) is shown as offline;
					// any other failing status is reported as a server error.
					Toast.makeText(activity, statusCode == 0 ? R.string.networkOffline : R.string.serverErr,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
