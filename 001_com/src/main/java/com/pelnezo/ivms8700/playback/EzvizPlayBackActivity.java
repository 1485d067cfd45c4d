/*
 * Opens an Ezviz playback screen: it builds the camera and start time from the launching intent,
 * hosts an EzvizPlaybackFragment in the playback layout, and wires a title bar whose back button
 * closes the screen and whose right icon asks the visible refreshable fragment to reload. The
 * title bar is hidden in landscape and shown otherwise.
 */
package com.pelnezo.ivms8700.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.ezvizplayback.EzvizPlaybackFragment;
import com.pelnezo.ivms8700.messages.bean.ChainRecord;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.newinterface.fragment.RefreshableFragment;
import com.pelnezo.ivms8700.util.Logger2;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EzvizPlayBackActivity extends BaseFragmentActivity implements View.OnClickListener{
	private static final String TAG = EzvizPlayBackActivity.class.getSimpleName();
	private FragmentManager fragmentManager;
	
	/**
	 * Created in onCreate and added to the container with its class name as the fragment tag.
	 */
	protected EzvizPlaybackFragment playbackFragment =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger2.info(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ezviz_playback_activity);
		initTitleBar();
		Intent intent = getIntent();
		// A chain record, when present, takes priority over the "Camera" extra: a new Camera is
		// built from the record's Ezviz id and name, and an Ezviz flag of 1 marks it as an Ezviz
		// device, while any other flag value, such as 0, gives false.
		ChainRecord record=(ChainRecord)intent.getSerializableExtra("ext_chainrecord");
		Camera sharedCamera = (Camera)intent.getSerializableExtra("Camera");
		Date playbackTime = Calendar.getInstance().getTime();
		if(null!=record){
			sharedCamera = new Camera();
			sharedCamera.setEzvizCameraId(record.getEzvizCameraID());
			sharedCamera.setName(record.getName());
			sharedCamera.setEzvizDevice(1 == record.getEzvizFlag());
			// The record's start time is read as epoch milliseconds, since it feeds Date(long).
			playbackTime = new Date(record.getStartTime());
		}

		// Playback starts from the record's camera and start time, else from the current moment for
		// the camera passed under the "Camera" extra.
		playbackFragment = EzvizPlaybackFragment.newInstance(sharedCamera,playbackTime);
		
		fragmentManager = getSupportFragmentManager();
			// replace removes whatever fragment already sits in the container, so a recreated
			// activity does not stack a second playback fragment.
			fragmentManager.beginTransaction()
				.replace(R.id.playback_layout_activity, playbackFragment, playbackFragment.getClass().getName())
				.commit();
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape gives the fragment the whole screen by removing the title bar, and portrait
		// restores it.
		if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			setTitleBarVisibility(View.GONE);
		} else {
			setTitleBarVisibility(View.VISIBLE);
		}

	}
	private void initTitleBar() {
		// Runs before the title views below are touched; titleBar, titleView, backView and
		// rightImg are not declared here and are used as inherited fields.
		initViews();
		titleBar = findViewById(R.id.layout_title_bar);
		titleView.setText(R.string.kPlayback);
		backView.setOnClickListener(this);
		rightImg.setImageResource(R.drawable.ic_edit_white);
		rightImg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_ic_right:
			refreshVisibleFragment();
			break;
		}
	}
	/**
	 * Walks the fragments the manager holds, skipping null slots, and refreshes only the first one
	 * that is both visible and a RefreshableFragment, then stops; if nothing matches, or onCreate
	 * has not yet set the manager, nothing happens.
	 */
	private void refreshVisibleFragment() {
		if(fragmentManager!=null){
			List<Fragment> fragments = fragmentManager.getFragments();
			for (Fragment fragment : fragments) {
				if(fragment!=null){
					if(fragment.isVisible() && fragment instanceof RefreshableFragment){
						RefreshableFragment fg = (RefreshableFragment) fragment;
						fg.refresh();
						return;
					}
				}
			}
			
		}
		
	}
	
	
	
}
