/*
 * Reuses the resource list screen and adds a live/playback tab pair to it. The selected tab
 * decides which activity opens when a camera is tapped. The back view simply finishes the
 * activity.
 */
package com.pelnezo.ivms8700.resource;

import android.os.Bundle;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.playback.EzvizPlayBackActivity;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.newinterface.ResourceListActivity;

/**
 * 视频首页（旧平台）：标题栏切换实况/回放，下面是逐级的资源列表，点监控点打开实况或回放页
 */
public class ResourceHomeActivity extends ResourceListActivity {
	/**
	 * Starts false, so cameras open live view until tab 1 is selected.
	 */
	private boolean playback = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		showTabs(new String[] { getString(R.string.kLiveView), getString(R.string.kPlayback) });
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onTabSelected(int index) {
		// Index 1 is the second label, Playback; any other index means live view.
		playback = 1 == index;
	}

	@Override
	protected Class<?> cameraActivity(Camera camera) {
		if (!playback) {
			return super.cameraActivity(camera);
		}
		// Ezviz cameras open EzvizPlayBackActivity only when the direct Ezviz playback preference
		// is on. Otherwise, and for every other camera, PlayBackActivity opens.
		return camera.isEzvizDevice() && AppPreferences.getInstance().isEzPlaybackDirect() ? EzvizPlayBackActivity.class
				: PlayBackActivity.class;
	}
}
