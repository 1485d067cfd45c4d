/*
 * Adds nothing to JsonResponseHandler; both constructors forward their arguments unchanged, so
 * showError defaults to true here as well.
 */
package com.pelnezo.ivms8700.http;

import android.app.Activity;

/**
 * 同JsonResponseHandler(另一名称)
 */
public class ActivityResponseHandler extends JsonResponseHandler {

	public ActivityResponseHandler(Activity activity) {
		super(activity);
	}

	public ActivityResponseHandler(Activity activity, boolean showError) {
		super(activity, showError);
	}
}
