/*
 * Extends BaseActivity with a static sPlaybackActive flag shared by all instances and a protected
 * current index that starts at -1.
 */
package com.pelnezo.ivms8700.ezvizplayback;

import android.widget.Toast;

import com.pelnezo.ivms8700.base.BaseActivity;

public class RootActivity extends BaseActivity {
	public static boolean sPlaybackActive = false;
	private Toast mToast = null;
	private boolean mIsEnabled = true;
	protected int mCurrentIndex = -1;
}
