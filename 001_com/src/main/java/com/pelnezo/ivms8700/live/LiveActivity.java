/*
 * Hosts one LivePreviewFragment in R.id.liveview_layout_activity, built from the Camera and two
 * boolean flags in the launching intent, and hands every touch the activity dispatches to that
 * fragment before normal dispatch.
 */
package com.pelnezo.ivms8700.live;

import android.os.Bundle;
import android.view.MotionEvent;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;

/**
 * 预览UI的宿主activity，用于只使用预览模块的界面，只包含实况模块
 */
public class LiveActivity extends BaseFragmentActivity {

	public static final String TAG = LiveActivity.class.getSimpleName();

	protected LivePreviewFragment livePreview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liveview_activity);

		// The intent extras use the same keys the fragment stores in its arguments; missing
		// booleans default to false and a missing Camera gives null.
		livePreview = LivePreviewFragment.newInstance((Camera) getIntent().getSerializableExtra("Camera"),
													  getIntent().getBooleanExtra("HandleNewLivePlaybackUI", false),
													  getIntent().getBooleanExtra("ShowChooseNotice", false));

		getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.liveview_layout_activity, livePreview, livePreview.getClass().getSimpleName())
                                   .commit();
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The fragment sees each event before any child view can consume it; only ACTION_DOWN has
        // an effect there.
        if (null != livePreview) {
            livePreview.onActivityTouch(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

}
