/*
 * Hosts a PlaybackFragment built from the intent's "Camera" extra and two flags,
 * "HandleNewLivePlaybackUI" and "ShowChooseNotice", each of which is false when absent, and
 * forwards every touch to that fragment.
 */
package com.pelnezo.ivms8700.playback;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger2;

public class PlayBackActivity extends BaseFragmentActivity {
	private static final String TAG = PlayBackActivity.class.getSimpleName();
	
	protected PlaybackFragment playbackFragment =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_activity);

		Logger2.info(TAG, "onCreate");
		Intent intent = getIntent();
		playbackFragment = PlaybackFragment.newInstance((Camera)intent.getSerializableExtra("Camera"),intent.getBooleanExtra("HandleNewLivePlaybackUI", false),intent.getBooleanExtra("ShowChooseNotice", false));
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.playback_layout_activity, playbackFragment, playbackFragment.getClass().getName())
				.commit();
		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(playbackFragment!=null){
			// The fragment sees each touch before normal dispatch, including touches that child
			// views would consume.
			playbackFragment.dispatchTouch(ev);
		}
		 return super.dispatchTouchEvent(ev);
	}

	


}
