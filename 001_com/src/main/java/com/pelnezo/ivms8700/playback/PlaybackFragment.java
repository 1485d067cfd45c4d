/*
 * Hosts the playback screen: it assembles the root layout from separately inflated bars and
 * creates the window panel, time bar and toolbar controllers. It then rearranges them for portrait
 * or landscape and starts, pauses and resumes playback across lifecycle and hidden changes. The
 * static PlaybackState fields (playbackTime, mediumType, selectedIndex) carry the chosen time
 * between these paths. They are set from the search activity's result under request code 200, and
 * playback restarts from them. skipResumeUpdate, skipHiddenUpdate and resumePlaybackPending
 * coordinate which callback actually restarts or records playback. getPlayWindow and most other
 * methods depend on the panel, so they work only after onCreateView.
 */
package com.pelnezo.ivms8700.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.framework.util.DensityUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.live.bean.BaseChannel;
import com.pelnezo.ivms8700.live.control.LiveControl;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.newinterface.PlaybackSearchEntry;
import com.pelnezo.ivms8700.resource.newinterface.PreviewPlaybackHomeActivity;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.ToolbarContainer;

import java.util.Calendar;
import java.util.LinkedList;

public class PlaybackFragment extends PlaybackBaseFragment implements View.OnClickListener, PlaybackSearchEntry.OnSearchListener{
	
	private static final String TAG = PlaybackFragment.class.getSimpleName();
	
	private PlaybackPanel windowGroupController;
	
	private TimeBarController timebarController;
	
	private ToolbarController toolbarController;
	
	private Camera camera;
	
	private Activity activity;
	
	private Handler handler = new Handler();
	
	private RelativeLayout rootLayout;
	
	private RelativeLayout topLayout;
	
	private FrameLayout windowGroupLayout;
	
	private LinearLayout speedLayout;
	
	private LinearLayout speedLayoutLandscape;
	
	private FrameLayout timebarLayout;
	
	private ToolbarContainer toolbarContainer;
	
	private boolean zoomed = false;
	
	private boolean landscape = false;
	
	/**
	 * When true, the next hide or pause returns before deactivating playback, and that call clears
	 * the flag.
	 */
	private boolean skipHiddenUpdate = false;
	
	/**
	 * Set by openPlaybackSearch so that pausing, hiding and resuming around the search activity
	 * neither records a resume point nor restarts playback. It is cleared by the next resume, show
	 * or refresh.
	 */
	private boolean skipResumeUpdate = false;
	
	private boolean audioOpen = false;

	private boolean speedLayoutVisible = false;

	private boolean cascade = false;

	private boolean switching = false;
	
	/**
	 * Static, so the value from the latest arguments is shared by every instance and read by
	 * initViews and layoutPortrait.
	 */
	private static boolean handleNewLivePlaybackUI = false;
	
	private static boolean showChooseNotice = false;
	
	
    /**
     * Set by pausePlayback when the window was PLAYING; resumePlayback then replays from
     * resumePlaybackTime instead of from PlaybackState.playbackTime.
     */
    private boolean resumePlaybackPending = false;
    private long resumePlaybackTime = 0;
	
	/**
	 * Handles three actions: mute all sound, enable the toolbar, or disable it. toolbarController
	 * is checked because it is null until onCreateView has finished.
	 */
	private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!StringUtil.isBlank(intent.getAction())){
				if(intent.getAction().equals("com.pelnezo.ivms8700.phone_state")){
					if(toolbarController!=null){
						toolbarController.getSoundController().muteAll();
					}
				}
				else if(intent.getAction().equals("com.pelnezo.ivms8700.playback_toolbar_enable")){
					if(toolbarController!=null){
						toolbarController.enableToolbar();
					}
				}
				else if(intent.getAction().equals("com.pelnezo.ivms8700.playback_toolbar_unable")){
					if(toolbarController!=null){
						toolbarController.disableToolbar();
					}
				}
			}
		}
	};
	
	private boolean recordResultOk = false;

	private LiveControl liveListener;
	
	private static PlaybackFragment instance;
	
	
	/**
	 * Always returns the same static instance and replaces its arguments on each call, so the
	 * camera and flags come from the latest call.
	 */
	public static synchronized PlaybackFragment newInstance(Camera camera, boolean hasNewLivePlaybackUI, boolean hasChoose) {
		if (instance == null) {
			instance = new PlaybackFragment();
		}
		Bundle args = new Bundle();
		args.putSerializable("Camera", camera);
		args.putBoolean("HandleNewLivePlaybackUI", hasNewLivePlaybackUI);
		args.putBoolean("ShowChooseNotice", hasChoose);
		instance.setArguments(args);
		return instance;
	}
	
	/**
	 * Hiding hides the surface and saves the audio state before either skip flag is checked, so
	 * the audio state is kept even when deactivation is skipped. Showing restarts all windows from
	 * PlaybackState.playbackTime with that audio state, unless skipResumeUpdate is set or the
	 * camera lacks the type-two capability.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		Logger2.log(TAG, "onHiddenChanged, hidden="+hidden);
		if(activity instanceof PreviewPlaybackHomeActivity) {
			int visibility = hidden ? View.GONE : View.VISIBLE;
			((PreviewPlaybackHomeActivity)activity).setEditVisibility(visibility);
		}
		if(hidden){
			PlayWindow curPlayWindow = getPlayWindow();
			curPlayWindow.getViews().getSurfaceView().setVisibility(View.INVISIBLE);
			if(getPlayWindow()!=null && getPlayWindow().getChannel()!=null){
				audioOpen = getPlayWindow().getChannel().isAudioOpen();
			}
			if(skipResumeUpdate){
				return;
			}
			if(skipHiddenUpdate){
				skipHiddenUpdate = false;
				return;
			}
			
			windowGroupController.setPlaybackActive(false);
		}else{
			if(skipResumeUpdate){
				skipResumeUpdate = false;
				return;
			}
			
			if (camera!=null&&!SystemUtil.hasTypeTwo(camera.getUserCapability())){
				ToastUtil.showToast(activity, R.string.no_permission);
			} else {
				windowGroupController.stopAllWindows(true);
				windowGroupController.startPlayback(getPlayWindow(), PlaybackState.playbackTime, audioOpen);
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contaimer, Bundle bundle) {
		Logger2.log(TAG, "onCreate");
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.playback_fragment, contaimer, false);
		
		// onDestroy nulls the receiver after unregistering it, so a view created again gets a
		// fresh one.
		if(phoneStateReceiver == null){
			phoneStateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if(!StringUtil.isBlank(intent.getAction())){
						if(intent.getAction().equals("com.pelnezo.ivms8700.phone_state")){
							if(toolbarController!=null){
								toolbarController.getSoundController().muteAll();
							}
						}
						else if(intent.getAction().equals("com.pelnezo.ivms8700.playback_toolbar_enable")){
							if(toolbarController!=null){
								toolbarController.enableToolbar();
							}
						}
						else if(intent.getAction().equals("com.pelnezo.ivms8700.playback_toolbar_unable")){
							if(toolbarController!=null){
								toolbarController.disableToolbar();
							}
						}
					}
				}
			};
		}
		// One receiver instance is registered under three filters, one per action.
		getHostActivity().registerReceiver(phoneStateReceiver, new IntentFilter("com.pelnezo.ivms8700.phone_state"));
		getHostActivity().registerReceiver(phoneStateReceiver, new IntentFilter("com.pelnezo.ivms8700.playback_toolbar_enable"));
		getHostActivity().registerReceiver(phoneStateReceiver, new IntentFilter("com.pelnezo.ivms8700.playback_toolbar_unable"));
		
		setTouchListener(touchListener);
		
		Bundle arguments = getArguments();
		if(arguments != null){
			camera = (Camera) arguments.get("Camera");
			handleNewLivePlaybackUI = arguments.getBoolean("HandleNewLivePlaybackUI", false);
			showChooseNotice = arguments.getBoolean("ShowChooseNotice", false);
		}

  		// Default playback time is midnight at the start of today in local time; opened at 14:35
  		// it becomes 00:00:00.000 that day.
  		Calendar calendar = Calendar.getInstance();
  		calendar.set(Calendar.HOUR_OF_DAY, 0);
  		calendar.set(Calendar.MINUTE, 0);
  		calendar.set(Calendar.SECOND, 0);
  		calendar.set(Calendar.MILLISECOND, 0);
  		PlaybackState.playbackTime = calendar.getTimeInMillis();
  		
      	EventReporter.init(getHostActivity(), false);
		
  		initViews(inflater);
  		
  		// Order matters: the controllers need the layouts built by initViews, and updateLayout
  		// needs all three controllers and the panel's selected window.
  		windowGroupController = new PlaybackPanel(this, windowGroupLayout, camera);
		timebarController = new TimeBarController(this, timebarLayout, false);
		toolbarController = new ToolbarController(this, toolbarContainer);
	
		updateLayout(true);
		
		// The toolbar starts disabled until an enable broadcast or refreshControls turns it on.
		toolbarController.disableToolbar();
		
		setCamera(camera);
		
		return rootLayout;
	}
	
	/**
	 * Only ACTION_DOWN counts as activity; with the default callback it restarts the auto-hide
	 * timer.
	 */
	public void dispatchTouch(MotionEvent ev) {
		if (touchListener != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				touchListener.onIdle();
			}
		}
	}
	
	private void initViews(LayoutInflater inflater) {
		if(activity instanceof PreviewPlaybackHomeActivity) {
			((PreviewPlaybackHomeActivity)activity).setEditVisibility(View.VISIBLE);
		}
		topLayout = (RelativeLayout) inflater.inflate(R.layout.playback_top_layout, null);
		if(handleNewLivePlaybackUI)
			topLayout.setVisibility(View.GONE);
		View imgTitleBack = topLayout.findViewById(R.id.title_back);
		View rigthBtn = topLayout.findViewById(R.id.playback_right_button);
		imgTitleBack.setOnClickListener(this);
		rigthBtn.setOnClickListener(this);
		windowGroupLayout = (FrameLayout) inflater.inflate(R.layout.playback_window_group_layout, null);
		speedLayout = (LinearLayout) inflater.inflate(R.layout.playback_speed_layout, null);
		timebarLayout = (FrameLayout) inflater.inflate(R.layout.playback_timebar_layout, null);
		toolbarContainer = (ToolbarContainer) inflater.inflate(R.layout.toolbar_container, null);
		// A separate landscape speed bar; layoutLandscape places this one, while layoutPortrait
		// uses speedLayout.
		speedLayoutLandscape = (LinearLayout) inflater.inflate(R.layout.playback_speed_layout_landscape, null);
		
		// Keeps touches on the overlay bars from reaching the play windows below
		View.OnTouchListener consumeTouch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		};
		topLayout.setOnTouchListener(consumeTouch);
		speedLayout.setOnTouchListener(consumeTouch);
		timebarLayout.setOnTouchListener(consumeTouch);
		toolbarContainer.setOnTouchListener(consumeTouch);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The flag brackets only the base rotation handling, which starts or stops the toolbar
		// timer; the layout is rebuilt after it is cleared.
		windowGroupController.setConfigurationChanging(true);
		super.onConfigurationChanged(newConfig);
		windowGroupController.setConfigurationChanging(false);
		updateLayout(false);
	}
	
	/**
	 * Recomputes the screen size and stores the width, height and play-area height in the app
	 * component. In portrait the play area is the content height minus the action bar, window
	 * title bar and bottom toolbar: 1800 − (150 + 100 + 200) = 1350. In landscape it keeps the
	 * full content height and goes fullscreen. The initial pass skips updateToolbarVisibility.
	 */
	private void updateLayout(boolean initial) {
		this.timebarController.getTimeBar().reset();
		boolean statusBarShown = MyApplication.getInstance().getAppComponent().isShowStatusBar();
		int toolBarTopHeight = MyApplication.getInstance().getAppComponent().getActionBarHeight();
		int toolBarBottomHeight = MyApplication.getInstance().getAppComponent().getToolbarHeight();
		int playWindowTitleBarHeight = MyApplication.getInstance().getAppComponent().getTitleBarHeight();
		int displayWidth = getHostActivity().getWindowManager().getDefaultDisplay().getWidth();
		int displayHeight = SystemUtil.getContentHeight(getHostActivity(), statusBarShown, MyApplication.getInstance().getAppComponent().isLandscape());
		MyApplication.getInstance().getAppComponent().setScreenWidth(displayWidth);
		MyApplication.getInstance().getAppComponent().setScreenHeight(displayHeight);
		boolean isLandscape = MyApplication.getInstance().getAppComponent().isLandscape();
		if (isLandscape) {
			getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.timebarLayout.findViewById(R.id.playback_timebar).setBackgroundColor(Color.TRANSPARENT);
			// The add-channel image is hidden in landscape; in portrait it is shown again only
			// while the window is IDLE.
			this.getPlayWindow().getViews().getAddChannelImageView().setVisibility(View.GONE);
			layoutLandscape();
		} else {
			displayHeight -= toolBarTopHeight + playWindowTitleBarHeight + toolBarBottomHeight;
			getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.timebarLayout.findViewById(R.id.playback_timebar).setBackgroundColor(Color.WHITE);
			if(this.getPlayWindow().getPlayState() == PlayWindow.PlayState.IDLE) {
				this.getPlayWindow().getViews().getAddChannelImageView().setVisibility(View.VISIBLE);
			}
			layoutPortrait();
		}
		
		MyApplication.getInstance().getAppComponent().setPlayAreaHeight(displayHeight);
		
		this.timebarController.setLandscape(isLandscape);
		this.toolbarController.setLandscape(isLandscape);
		this.toolbarController.setPlayWindow(getPlayWindow());
		
		if(!initial) {
			updateToolbarVisibility();
		}
		
		this.windowGroupController.setWindowBackground(isLandscape);
		this.windowGroupController.syncWindowMode();
	}
	
	/**
	 * Rebuilds the view tree from scratch: toolbar at the bottom, then the speed bar and time bar
	 * in the same slot above it. setSpeedLayoutVisible switches between those two. The windows
	 * fill the space above the time bar. The top bar, and the 30dp bottom margin on the windows,
	 * are added only when handleNewLivePlaybackUI is false.
	 */
	public void layoutPortrait() {
		rootLayout.removeAllViews();
		
		RelativeLayout.LayoutParams toolbarTopParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		toolbarTopParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(toolbarContainer, toolbarTopParams);
		
		RelativeLayout.LayoutParams speedLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int)this.getResources().getDimension(R.dimen.playback_timebar_height));
		speedLayoutParams.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
		rootLayout.addView(speedLayout, speedLayoutParams);
		
		RelativeLayout.LayoutParams timebarParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(R.dimen.playback_timebar_height));
		timebarParams.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
		rootLayout.addView(timebarLayout, timebarParams);
		
		RelativeLayout.LayoutParams windowsParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		windowsParams.addRule(RelativeLayout.ABOVE, timebarLayout.getId());
		
		if(!handleNewLivePlaybackUI){
			RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(R.dimen.head_height));
			topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rootLayout.addView(topLayout, topParams);
			windowsParams.addRule(RelativeLayout.BELOW, topLayout.getId());
			windowsParams.bottomMargin = DensityUtil.dip2px(activity, 30.0F);
		}
		
		rootLayout.addView(windowGroupLayout, windowsParams);
	}
	
	/**
	 * In landscape the windows fill the whole root and the time bar, toolbar and right-hand speed
	 * bar are added after them, so they are drawn over the video.
	 */
	public void layoutLandscape() {
		rootLayout.removeAllViews();
		
		RelativeLayout.LayoutParams windowsParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.addView(windowGroupLayout, windowsParams);
		
		RelativeLayout.LayoutParams timebarParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(R.dimen.playback_timebar_height_landscape));
		timebarParams.addRule(RelativeLayout.BELOW, topLayout.getId());
		rootLayout.addView(timebarLayout, timebarParams);
		
		RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (this.getResources().getDimension(R.dimen.toolbar_height)));
		toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(toolbarContainer, toolbarParams);
		
		RelativeLayout.LayoutParams speedLayoutParams = new RelativeLayout.LayoutParams(
				(int) (this.getResources().getDimension(R.dimen.playback_speedbar_width_landscape)), ViewGroup.LayoutParams.WRAP_CONTENT);
		speedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		speedLayoutParams.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
		rootLayout.addView(speedLayoutLandscape, speedLayoutParams);
	}
	
	/**
	 * Reads the landscape field set through setLandscape, not the app component's orientation. In
	 * landscape it swaps the time bar for the speed bars and refreshes the speed selection.
	 */
	private void updateToolbarVisibility() {
		toolbarContainer.setVisibility(View.VISIBLE);
		if (landscape) {
			timebarLayout.setVisibility(View.INVISIBLE);
			speedLayout.setVisibility(View.VISIBLE);
			speedLayoutLandscape.setVisibility(View.VISIBLE);
			this.toolbarController.getSpeedController().refreshSpeedSelection();
		} else {
			timebarLayout.setVisibility(View.VISIBLE);
			speedLayout.setVisibility(View.INVISIBLE);
			speedLayoutLandscape.setVisibility(View.INVISIBLE);
		}
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
		updateToolbarVisibility();
	}
	
	@Override
	protected void startTask() {
		// Only in landscape are the bars shown and the timer restarted; in portrait nothing
		// happens.
		if(MyApplication.getInstance().getAppComponent().isLandscape()){
			updateToolbarVisibility();
			super.startTask();
		}
	}
	
	@Override
	protected void stopTaskState() {
		// In portrait this does nothing, so touchConsumed is not cleared either.
		if(MyApplication.getInstance().getAppComponent().isLandscape()){
			timebarLayout.setVisibility(View.INVISIBLE);
			speedLayoutLandscape.setVisibility(View.INVISIBLE);
			toolbarContainer.setVisibility(View.INVISIBLE);
			super.stopTaskState();
		}
	}
	
	@Override
	public void onStart() {
		Logger2.log(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		Logger2.log(TAG, "onResume");
		super.onResume();
        // A hidden fragment does not start playback here; onHiddenChanged does that when it is
        // shown.
        if(isHidden()){
        	Logger2.log(TAG, "state is Hidden, not resume.");
        	return;
        }
        resumePlayback();
	}
	
	/**
	 * With a pending resume point, replays the selected channel from resumePlaybackTime to the end
	 * of the last recorded segment. It drops the pending point if there is no channel or the
	 * segment list is empty. Otherwise it restarts all windows from PlaybackState.playbackTime.
	 */
	private void resumePlayback(){
		if(skipResumeUpdate){
			skipResumeUpdate = false;
			return;
		}
		
		if (camera!=null&&!SystemUtil.hasTypeTwo(camera.getUserCapability())){
			ToastUtil.showToast(activity, R.string.no_permission);
			return;
		}

		if(resumePlaybackPending){
			BaseChannel channel = getPlayWindow().getChannel();
			if(channel == null){
				resumePlaybackPending = false;
				return;
			}
			LinkedList<RecordSegment> list = channel.getRemoteFileListWithClone();
			if(list==null || list.size()==0){
				resumePlaybackPending = false;
				return;
			}
			long endTime = timebarController.parseTime(list.getLast().getEndTime());
			
			windowGroupController.playChannel(getPlayWindow(), getPlayWindow().getDevice(), getPlayWindow().getChannel(), resumePlaybackTime, endTime, false);
			
			resumePlaybackPending = false;
		}else{
			windowGroupController.stopAllWindows(true);
			windowGroupController.startPlayback(getPlayWindow(), PlaybackState.playbackTime, audioOpen);
		}		
	}
	
	/**
	 * Same as the non-pending branch of resumePlayback, including consuming skipResumeUpdate.
	 */
	public void refreshPlayback(){
		if(skipResumeUpdate){
			skipResumeUpdate = false;
			return;
		}
		
		if (camera!=null&&!SystemUtil.hasTypeTwo(camera.getUserCapability())){
			ToastUtil.showToast(activity, R.string.no_permission);
			return;
		}
		
		windowGroupController.stopAllWindows(true);
		windowGroupController.startPlayback(getPlayWindow(), PlaybackState.playbackTime, audioOpen);
	}
	
	@Override
	public void onPause() {
		Logger2.log(TAG, "onPause");
		super.onPause();
        pausePlayback();
	}
	/**
	 * The audio state is saved before the skip check, so it survives opening the search activity.
	 * The resume point is recorded only when not skipping and the window is PLAYING.
	 */
	private void pausePlayback(){
		if(getPlayWindow()!=null && getPlayWindow().getChannel()!=null){
			audioOpen = getPlayWindow().getChannel().isAudioOpen();
		}
		
		if(skipResumeUpdate){
			return;
		}
		if (getPlayWindow() != null && getPlayWindow().getPlayState() == PlayWindow.PlayState.PLAYING){
			resumePlaybackPending = true;
			resumePlaybackTime = timebarController.getPlaybackTime();
		}
		if(skipHiddenUpdate){
			skipHiddenUpdate = false;
			return;
		}
		windowGroupController.setPlaybackActive(false);
	}
	
	@Override
	public void onDestroy() {
		Logger2.log(TAG, "onDestroy");
		super.onDestroy();
		// releaseResources also runs again from onDetach, so LoginInfoStore and PlaybackState are
		// cleared on both calls.
		releaseResources();
		resumePlaybackPending = false;
		if(phoneStateReceiver !=null){
			getHostActivity().unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		if(activity instanceof PreviewPlaybackHomeActivity) {
			((PreviewPlaybackHomeActivity)activity).setEditVisibility(View.GONE);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		Logger2.log(TAG, "onDetach");
		
		releaseResources();
		
		// Tells listeners that the camera's status may have changed once the fragment is detached.
		if(camera != null){
			Intent refreshIntent = new Intent("com.pelnezo.ivms8700.camera_status_refresh");
			refreshIntent.putExtra("Camera", camera);
			getHostActivity().sendBroadcast(refreshIntent);
		}
		
	}
	
	/**
	 * The panel null check covers a fragment whose view was never created; stopping players and
	 * detaching PlayerManager listeners only runs when the panel exists.
	 */
	private void releaseResources() {
		if (windowGroupController != null) {
			windowGroupController.stopAllPlayers(true);
			PlayerManager.getPreviewInstance().setPlayListener(null);
			PlayerManager.getPreviewInstance().setPlayerCallback(null);
			PlayerManager.getPreviewInstance().addListener(null);
		}
		LoginInfoStore.getInstance().clear();
		PlaybackState.reset();
	}

	/**
	 * Request code 200 matches openPlaybackSearch. On success, players stop and the channel's file
	 * list and time are cleared. Speed is reset to ONE, the chosen time, medium and index are
	 * stored in PlaybackState, and playback starts at the chosen time. Missing extras default to
	 * the current time, medium 1 and index 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger2.log(TAG, "fragment onActivityResult");
		// The result arrives before onResume, so playback starts here and resumePlayback then only
		// consumes skipResumeUpdate.
		if (resultCode == Activity.RESULT_OK && requestCode == 200) {
			Logger2.log(TAG, "onActivityResult:RESULT_OK");
			if (null != data) {
				recordResultOk = true;
				PlayWindow playWindow = getPlayWindow();
				if(playWindow!=null){
					windowGroupController.stopAllPlayers(true);
					playWindow.getViews().getProgressBar().setVisibility(View.VISIBLE);
					if(playWindow.getChannel() != null) {
						playWindow.getChannel().clearRemoteFileList();
						playWindow.getChannel().setCurrentPlaybackTime(0);
					}
					playWindow.setPlaybackSpeed(PlayWindow.PlaybackSpeed.ONE);
				}
				long playbackTime = data.getLongExtra("play_back_time", System.currentTimeMillis());
				int recordMedium = data.getIntExtra("play_back_medium", 1);
				int selectedIndex = data.getIntExtra("play_back_guid_index", 0);
				PlaybackState.mediumType = recordMedium;
				PlaybackState.selectedIndex = selectedIndex;
				PlaybackState.playbackTime = playbackTime;
				
				timebarController.setPlaybackTime(playbackTime);
				
				windowGroupController.startPlayback(playWindow, playbackTime, audioOpen);
			}
		}
		if (resultCode == Activity.RESULT_CANCELED && requestCode == 200) {
			Logger2.log(TAG, "onActivityResult:RESULT_CANCELED");
	    }
    }

	public void setCameraForController(Camera camera) {
		windowGroupController.setCamera(camera);
	}
	/**
	 * Returns the static showChooseNotice value from the latest arguments.
	 */
	public static boolean isRecordResultFlag() {
		return showChooseNotice;
	}

	public boolean isZoomed() {
		return zoomed;
	}

	public void setZoomed(boolean zoomed) {
		this.zoomed = zoomed;
	}
	
	public boolean isLandscape() {
		return landscape;
	}
	
	/**
	 * Valid only after onCreateView has created the panel.
	 */
	public PlayWindow getPlayWindow() {
		return windowGroupController.getSelectedWindow();
	}

	public PlaybackPanel getWindowGroupController() {
		return windowGroupController;
	}
	
	public TimeBarController getTimebarController() {
		return timebarController;
	}
	
	public ToolbarController getToolbarController() {
		return toolbarController;
	}

	/**
	 * This and getToolbarManager return the same controller as getToolbarController.
	 */
	public ToolbarController getControllers() {
		return toolbarController;
	}

	public ToolbarController getToolbarManager() {
		return toolbarController;
	}

	public TimeBarController getTimeBar() {
		return timebarController;
	}

	public Activity getActivityContext() {
		return getHostActivity();
	}

	public boolean isSpeedLayoutVisible() {
		return speedLayoutVisible;
	}

	/** 竖屏倍速栏与时间条共用一处，横屏倍速栏在右侧 */
	public void setSpeedLayoutVisible(boolean visible) {
		speedLayoutVisible = visible;
		if (landscape) {
			speedLayoutLandscape.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		} else {
			speedLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			timebarLayout.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public boolean isCascade() {
		return cascade;
	}

	public void setCascade(boolean cascade) {
		this.cascade = cascade;
	}

	public boolean isSwitching() {
		return switching;
	}

	public void setSwitching(boolean switching) {
		this.switching = switching;
	}

	/** 回放中保持屏幕常亮、不锁屏 */
	public void onPlaybackStarted() {
		acquireWakeLock();
		disableKeyguard();
	}

	/**
	 * Undoes the disableToolbar done during onCreateView.
	 */
	public void refreshControls() {
		toolbarController.enableToolbar();
	}

	/** 回放界面没有弹出菜单 */
	public PopupWindow getPopupMenu() {
		return null;
	}
	public LinearLayout getSpeedLayout() {
		return speedLayout;
	}

	public LinearLayout getSpeedLayoutLandscape() {
		return speedLayoutLandscape;
	}

	public void setSkipResumeUpdate(boolean skipResumeUpdate) {
		this.skipResumeUpdate = skipResumeUpdate;
	}
	
	/**
	 * Camera access goes through the selected play window, not the camera field read from the
	 * arguments.
	 */
	public Camera getCamera() {
		return getPlayWindow().getCamera();
	}

	public void setCamera(Camera camera) {
		getPlayWindow().setCamera(camera);
	}
	
	@Override
	public void openPlaybackSearch() {
		// Sets the skip flag before launching the search, so the pause and resume around the
		// search activity leave playback to onActivityResult.
		String strCameraId = windowGroupController.getRecordPos();
		
		setSkipResumeUpdate(true);
		
		Intent intent = new Intent(getHostActivity(), PlaybackSearchActivity.class);
		intent.putExtra("play_back_RecordPos", strCameraId);
		startActivityForResult(intent, 200);
		
	}
	
	public LiveControl getLiveListener() {
		return liveListener;
	}

	public void setLiveListener(LiveControl liveListener) {
		this.liveListener = liveListener;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.title_back:
			this.activity.finish();
			break;
		case R.id.playback_right_button:
			openPlaybackSearch();
			break;
		default:
			break;
		}
	}
	/**
	 * Set true by a successful search result and cleared only through setRecordResult.
	 */
	public boolean isRecordResult() {
		return recordResultOk;
	}
	public void setRecordResult(boolean recordResultOk) {
		this.recordResultOk = recordResultOk;
	}
}
