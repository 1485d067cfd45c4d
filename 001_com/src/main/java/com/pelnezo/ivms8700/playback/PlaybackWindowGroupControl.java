/*
 * Runs the playback screen's grid of video windows. It builds one WindowStruct per child of the
 * playback WindowGroup, wires the touch, selection and refresh listeners, and reacts to status
 * callbacks from the shared playback PlayBusiness instance. A request flows from startUnitPlayback
 * through a video lookup in VideoResourceBusiness (asynchronous when nothing is cached) to
 * openPlayback and PlayBusiness.startPlayback. Results come back through the OnPlayStatusListener,
 * which updates the window's status, overlay views, time bar and toolbar. Callbacks are matched to
 * windows by comparing SurfaceView references, and the shared state is the inherited window list
 * and current window, the last record position, and the activity's NCG flag.
 */
package com.pelnezo.ivms8700.playback;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelnezo.ivms8700.util.CalendarUtil;
import com.pelnezo.ivms8700.util.TimeConvert;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.BasePCReceiver;
import com.pelnezo.ivms8700.component.play.IPlayBusiness;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.live.WindowGroupControl;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.live.base.LocalVideo;
import com.pelnezo.ivms8700.live.business.CameraInfo;
import com.pelnezo.ivms8700.live.business.VideoResourceBusiness;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.OnWindowClickListener;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowGroup;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.Calendar;
import java.util.LinkedList;

/**
 * 回放窗口组控制类
 */
public class PlaybackWindowGroupControl extends WindowGroupControl {
    
    private static final String TAG = "PlaybackWindowGroupControl";
    
    /**
     * Registered with the playback PlayBusiness instance in setListeners; it is the path by which
     * start, stop, finish and exception results reach the windows.
     */
    private IPlayBusiness.OnPlayStatusListener mOnWindowListener;
    
    /**
     * Owning activity; supplies the Camera intent extra and the time bar, toolbar and top layout
     * controls used throughout.
     */
    private PlayBackActivity mPalyBackActivity;
    
    /**
     * Root view in which initLayout looks up the playback WindowGroup.
     */
    private View mWindowGroupLayout;
    
    /**
     * Created once in the constructor from the camera's sysCode and ID; it caches the playback
     * video, which stopAllPlayback clears.
     */
    private VideoResourceBusiness mVideoResourceBusiness;
    
    /**
     * Record position reported by the last looked-up device, or by the camera info on a failed
     * lookup; null until the first lookup answers.
     */
    private String mRecordPos;
    
    /**
     * Passes false to the base constructor. If the intent has no "Camera" extra, sysCode and ID
     * stay empty strings. initLayout must run before the window mode is set and the windows are
     * measured, because measureWindows works on the list that initLayout fills. setListeners runs
     * last so it can attach listeners to those windows.
     */
    public PlaybackWindowGroupControl(PlayBackActivity palyBackActivity, View windowGroupLayout){
        super(false);
        mPalyBackActivity = palyBackActivity;
        String sysCode = "";
        String ID = "";
        Camera camera = (Camera) mPalyBackActivity.getIntent()
            .getSerializableExtra("Camera");
        if (camera != null)
        {
            sysCode = camera.getSysCode();
            ID = camera.getID();
        }
        mVideoResourceBusiness = new VideoResourceBusiness(sysCode,ID,mPalyBackActivity);
        mWindowGroupLayout = windowGroupLayout;
        initLayout();
        // Forces window mode 1 as both the current and the last mode, so reMeasureWindows lays out
        // a single window.
        mWindowViewMode = 1;
        mWindowGroup.setWindowMode(1);
        mWindowGroup.setLastWindowMode(1);
        reMeasureWindows();
        setListeners();            
    }
    
    /**
     * Copies the group's mode into mWindowViewMode before measuring, so the inherited field and
     * the group stay in step when called after a mode change.
     */
    public void reMeasureWindows()
    {
        mWindowViewMode = mWindowGroup.getWindowMode();
        measureWindows(mWindowGroup, mWindowStructList);
    }
    
    /**
     * Every child of the group is cast to PlayItemContainer, so any other child type throws
     * ClassCastException here.
     */
    private void initLayout(){
       
        mWindowGroup = (WindowGroup) mWindowGroupLayout.findViewById(R.id.playback_window_group);
        mWindowGroup.setAllowScorll(false);
        // Clearing first keeps a repeated call from adding duplicate WindowStructs.
        mWindowStructList.clear();
        
        PlayItemContainer liveitem;
        WindowStruct windowStruct;
        for(int i = 0; i < mWindowGroup.getChildCount(); i ++){
            liveitem = (PlayItemContainer)mWindowGroup.getChildAt(i);
            // Resolves the container's child views before it is wrapped and its progress, surface
            // and icon views are used.
            liveitem.findSubViews();
           
            windowStruct = new WindowStruct(liveitem);
            windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
            mWindowStructList.add(windowStruct);
            // Only the first window starts out marked as selected.
            if (i == 0) {
                liveitem.getWindowLayout().setViewSelected(true);
            }
            // The serial equals the child index; openSingleChannel later passes it to
            // resetSelectedWindow.
            windowStruct.getPlayViewItemContainer().setWindowSerial(i);
            windowStruct.getPlayViewItemContainer().setHavePlayingChannel(false);
        }
        // Applies the selected colours to the inherited current window, so the initial selection
        // is visible before any touch.
        changeWindowSelectedAction(true, this.getCurrentWindow());
        // Stores the top bar's delete image view into the inherited field.
        mDeleteImageView = mPalyBackActivity.getTopLayoutControl().getDeleteImageView();
    }
    
    private void setListeners(){
        
        // All long-press, drag and double-click callbacks do nothing, so those gestures have no
        // effect on the playback grid.
        mWindowGroup.setOnWindowLongClickListener(new WindowGroup.OnViewGroupTouchEventListener() {

            @Override
            public void onLongPress(PlayItemContainer selectedView) {
                if (selectedView.isHavePlayingChannel()) {
                }
	        }

			@Override
			public void onLongPressedMoveY(final PlayItemContainer selectedView, final PlayItemContainer replacedView)
			{
			}

			@Override
			public void onLongPressEnd() {
			}

            @Override
            public void onDoubleClick(int page, PlayItemContainer selectedView, int preModel, int curModel) {
            }
	    });
        
        // A single click on the group toggles the landscape toolbar.
        mWindowGroup.setOnCurrentSelectedWindowListener(new WindowGroup.OnSingleClickListener() {
			@Override
			public void onWindowSingleClick() {
				mPalyBackActivity.showOrHideLandscapeBar();
			}
        });
        
        // 单击画面时显示或隐藏横屏工具栏
        for (WindowStruct window : mWindowStructList)
        {
        	// Each surface view gets its own detector so that taps on the video also toggle the
        	// bar. onSingleTapConfirmed fires only after the double-tap timeout, so a double tap
        	// does not toggle twice.
        	window.getPlayViewItemContainer()
        		.getSurfaceView()
        			.setGestureDetector(new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

						@Override
						public boolean onSingleTapConfirmed(MotionEvent e)
						{
							mPalyBackActivity.showOrHideLandscapeBar();
							return super.onSingleTapConfirmed(e);
						}
					}));
        }
        
        // Page changes are ignored in playback.
        mWindowGroup.setOnPageChangeListener(new WindowGroup.OnPageChangeListener()            {
                @Override
                public void onPageChange(int page, int windowMode)
                {
                }

            });
        for (final WindowStruct window : mWindowStructList)
        {
            // On selection, the window is recoloured first. An IDLE window resets the time bar.
            // Any other window refills the time bar from a clone of its channel's segment list and
            // moves it to the channel's current time. The toolbar is then updated to match the
            // window.
            window.setWindowSelectedListener(new WindowStruct.OnWindowSelectedListener() {
                @Override
                public void onWindowSelected(WindowStruct window, boolean isSelect)
                {
                    changeWindowSelectedAction(isSelect, window);
                    if (isSelect)
                    {
                    	if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE) {
    						mPalyBackActivity.getTimeBarControl().resetTimeBar();
    					} else {
    						BaseChannel channel = window.getLastChannel();
    						// Returns before the toolbar update when the window has never been
    						// given a channel.
    						if (channel == null) {
    							return;
    						}
    						LinkedList<RecordSegment> list = channel.getRemoteFileListWithClone();
    						// The activity's NCG flag, set from the device's cascade flag in
    						// startUnitPlayback, chooses which time bar list method is used.
    						if (mPalyBackActivity.isNcgDevice()) {
    							mPalyBackActivity.getTimeBarControl()
    									.updateNcgFileInfoList(list);
    						} else {
    							mPalyBackActivity.getTimeBarControl()
    									.updateFileInfoList(list);
    						}
    						long lastTime = channel.getCurrentPlaybackTime();
    						// Zero marks "no position" (stopUnitPlayback with delete and a search
    						// failure both set it), so the time bar falls back to the start of the
    						// selected range.
    						if (0 == lastTime)
    						{
    							Calendar[] calendars = CalendarUtil.getSelectedRange();
    				            lastTime = calendars[0].getTimeInMillis();
    						}
    						
    						mPalyBackActivity.getTimeBarControl().updateTimeBar(lastTime);
    					}
                        mPalyBackActivity.getToolbarControl().updateToolbarState(window);
                    }
                }
            });
            window.setOnWindowClickListener(new OnWindowClickListener() {

                @Override
                public void openSingleChannel(WindowStruct window)
                {
                    // Selects the tapped window by its serial from initLayout.
                    mPalyBackActivity.setIsOpenChannelList(true);
                    resetSelectedWindow(window.getPlayViewItemContainer().getWindowSerial());
                    MyApplication.getInstance().getAppComponent()
                        .isLandscape();
                }

                @Override
                public void onRefresh(WindowStruct window)
                {
                	// Restarts playback from the channel's current time with its audio state kept.
                	// A time of 0 makes startUnitPlayback use the start of the selected range.
                	// getLastChannel must be non-null here.
                	startUnitPlayback(window, window.getLastChannel().getCurrentPlaybackTime(), window.getLastChannel().isAudioOpen());
                }
            });
        }

       mOnWindowListener = new IPlayBusiness.OnPlayStatusListener() {

            @Override
            public void onStartFinishUI(boolean ret, int errCode,
            		BasePCReceiver receiver)
            {
                // A null result means the receiver's surface belongs to none of these windows, and
                // the callback does nothing.
                WindowStruct window = getWindowStructByReceiver(receiver);
                if (null != window) {
                    // These steps run for success and failure alike: hide loading and add icons,
                    // mark the container as having a channel, and reset the speed to ONE.
                    window.getPlayViewItemContainer().getProgressBar()
                            .setVisibility(View.GONE);
                    window.getPlayViewItemContainer()
                            .getAddChannelImageView().setVisibility(View.GONE);
                    window.getPlayViewItemContainer().setHavePlayingChannel(true);
                    window.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
                    BaseChannel channel = receiver.getChannel();
                	if (ret) {
                		// A successful start keeps the screen awake and cancels the lock screen.
                		mPalyBackActivity.keepScreenOn();
                		mPalyBackActivity.cancelLockScreen();
                		window.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
                		window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
                		// The OSD shows the device name with the playback label.
                		Utils.updateOSD(window, receiver.getDevice().getName(), R.string.kPlayback, false);
                		
                		if(window.getPlaySpeed() != WindowStruct.PLAYBACK_SPEED.ONE){
                			mPalyBackActivity.getToolbarControl().getSpeedControl().chanageSpeedAction(window, WindowStruct.PLAYBACK_SPEED.ONE, window.getPlaySpeed());
                		}
                		
					} else {
						// On failure the surface is hidden and the refresh icon is shown; tapping
						// it retries through onRefresh.
						window.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
						window.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
						window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
						String strSpecialContent = null;
						// The extra notice text is added only when the activity asks for the
						// choose-camera hint.
						if (PlayBackActivity.isNeedShowChooseNotice()) {
							strSpecialContent = MyApplication.getInstance()
									.getResources()
									.getString(R.string.choose_camera_to_playback);
						}
						Utils.showWindowErrorInfo(window, receiver.getDevice()
								.getName(), errCode, false, strSpecialContent);
						
						// Broadcasts the playback toolbar disable action.
						MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));
						boolean isSearchFile = receiver.isSearchFile();
						// After a failed file search the position resets to 0, so a refresh starts
						// again from the selected range start. For example, with range start S,
						// onRefresh passes 0 and startUnitPlayback sets start = S.
						if (isSearchFile) {
							window.getLastChannel().setCurrentPlaybackTime(0);
							window.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
						}
					}
                    // Only the currently selected window refreshes the time bar and toolbar; other
                    // windows catch up when they are selected, through the selection listener.
                    if (receiver.getSurfaceView()	== getCurrentWindow().getPlayViewItemContainer().getSurfaceView())
                    {
                    	LinkedList<RecordSegment> list = channel.getRemoteFileListWithClone();
						if (PlaybackWindowGroupControl.this.mPalyBackActivity.isNcgDevice()) {
							mPalyBackActivity.getTimeBarControl().updateNcgFileInfoList(list);
						} else {
							mPalyBackActivity.getTimeBarControl().updateFileInfoList(list);
						}
						mPalyBackActivity.getToolbarControl().updateToolbarState(window);
					}
				}
            }

            @Override
            public void onReStartUI(BasePCReceiver receiver)
            {
            }

            @Override
			public void onStopFinishUI(BasePCReceiver receiver) {
				// isHaveWindowPlaying is checked before this window's status is set to IDLE.
				// Screen-on is released only when that check reports no playing window.
				if (!isHaveWindowPlaying()) {
					mPalyBackActivity.cancleKeepScreenOn();
				}
				WindowStruct window = getWindowStructByReceiver(receiver);
				if (null != window)
				{
					// Returns the window to its empty look: add-channel icon shown, refresh and
					// progress hidden, info text and record frame cleared.
					window.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
					window.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
					window.getPlayViewItemContainer().setHavePlayingChannel(false);
					window.getPlayViewItemContainer().getSurfaceView()
							.setVisibility(View.INVISIBLE);
					window.getPlayViewItemContainer()
							.getAddChannelImageView().setVisibility(View.VISIBLE);
					window.getPlayViewItemContainer()
							.getRefreshImageView().setVisibility(View.GONE);
					window.getPlayViewItemContainer().getProgressBar()
							.setVisibility(View.GONE);
					window.getPlayViewItemContainer().getWindowInfoText()
							.setText("");

					window.getPlayViewItemContainer().setRecordFrameVisible(false);

					MyApplication.getInstance().sendBroadcast(
							new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));

					// When the stopped window is the selected one, its time bar is reset and the
					// toolbar is updated.
					if (receiver.getSurfaceView() == getCurrentWindow()
							.getPlayViewItemContainer().getSurfaceView())
					{
						mPalyBackActivity.getTimeBarControl().resetTimeBar();
						mPalyBackActivity.getToolbarControl().updateToolbarState(window);
					}
				}
                

            }

            @Override
            public void onPlayFinishedUI(BasePCReceiver receiver)
            {
            	// End of the record only changes the OSD label; the window status is left as it
            	// was.
            	WindowStruct window = getWindowStructByReceiver(receiver);
                if (null != window)
                {
                    Utils.updateOSD(window, receiver.getDevice().getName(),R.string.kPlaybackFinished, false);
                }
                
            }

            @Override
            public void onPlayExceptionUI(BasePCReceiver receiver)
            {
            	// Handled like a start failure but with a fixed error code, and without the
            	// search-time reset, so a refresh resumes from the current time.
            	WindowStruct window = getWindowStructByReceiver(receiver);
                if (null != window)
                {
                	receiver.getChannel();
                    window.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
                    window.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
                    window.getPlayViewItemContainer().getSurfaceView()
                            .setVisibility(View.INVISIBLE);
                    window.getPlayViewItemContainer()
                            .getRefreshImageView().setVisibility(View.VISIBLE);
                    String strSpecialContent = null;
                    if (PlayBackActivity.isNeedShowChooseNotice()) {
                        strSpecialContent = MyApplication.getInstance().getResources()
                                    .getString(R.string.choose_camera_to_playback);
                    }
                    Utils.showWindowErrorInfo(window, receiver.getDevice().getName(), 5301, false, strSpecialContent);
                    
                    MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));
                    
                    // The toolbar follows only when the failing window is the selected one.
                    if (receiver.getSurfaceView() == getCurrentWindow()
							.getPlayViewItemContainer().getSurfaceView()) {
                    	PlaybackWindowGroupControl.this.mPalyBackActivity
							.getToolbarControl()
							.updateToolbarState(window);
					}
                }
                    
            }
        };
        
        // Registering here routes the playback instance's status callbacks to the listener built
        // above.
        PlayBusiness.getPlaybackInstance().setOnPlayStatusListener(mOnWindowListener);
    }
    
    public void setWindowGroupBg(boolean isLandScape)
	{
		// Landscape uses a black background; portrait uses the common background colour.
		if (isLandScape) {
			this.mWindowGroup.setBackgroundColor(Color.BLACK);
		} else {
			mWindowGroup.setBackgroundColor(this.mPalyBackActivity.getResources().getColor(R.color.bg_common_color));
		} 
	}

    /**
     * Linear search by SurfaceView identity over the window list; returns null when no window's
     * surface matches.
     */
    public WindowStruct getWindowStructByReceiver(BasePCReceiver receiver)
    {
        WindowStruct window = null;
        for (WindowStruct w : mWindowStructList)
        {
            if (w.getPlayViewItemContainer().getSurfaceView() == receiver
                    .getSurfaceView())
            {
                window = w;
                break;
            }
        }
        return window;
    }

    /**
     * The values read are colour ints from getColor, not resource ids. Selection changes both the
     * surface background and the info text background.
     */
    public void changeWindowSelectedAction(boolean isSelect, WindowStruct window)
    {
        if (isSelect)
        {
            int bg_resid = this.mPalyBackActivity.getResources().getColor(
                    R.color.window_selected_bg);
            int tv_bg_resid = this.mPalyBackActivity.getResources().getColor(
                    R.color.window_tv_selected_bg);
            window.getPlayViewItemContainer().getWindowSurfaceViewBG()
                    .setBackgroundColor(bg_resid);
            window.getPlayViewItemContainer().getWindowInfoText()
                    .setBackgroundColor(tv_bg_resid);
        } else
        {
            int bg_resid = this.mPalyBackActivity.getResources().getColor(
                    R.color.window_unselected_bg);
            int tv_bg_resid = this.mPalyBackActivity.getResources().getColor(
                    R.color.window_tv_bg);
            window.getPlayViewItemContainer().getWindowSurfaceViewBG()
                    .setBackgroundColor(bg_resid);
            window.getPlayViewItemContainer().getWindowInfoText()
                    .setBackgroundColor(tv_bg_resid);
        }
    }
    
    
	/**
	 * Hiding stops without delete, so each channel's file list and current time survive and can be
	 * reused.
	 */
	public void playbackVisiableAction(boolean visiable) {
		if (visiable) {
			startOrStopPlayback();
		} else {
			stopAllPlayback(false);
		}
	}

	/**
	 * Always targets the first window at time 0, that is the range start. The first window's last
	 * channel must be non-null, since its audio flag is read before any check.
	 */
	public void startOrStopPlayback() {
		WindowStruct ws;
		ws = mWindowStructList.get(0);
		startUnitPlayback(ws, 0, ws.getLastChannel().isAudioOpen());
	}

	
    /**
     * Builds a new LocalChannel with fixed arguments on every call. start is the selected range
     * start unless time is non-zero, and end is always TimeConvert.getEndTime(start). For example,
     * time 0 gives start = range start, while time T gives start = T and end = getEndTime(T).
     */
    public void startUnitPlayback(final WindowStruct window, long time, final boolean isAudio) {
		if (window == null) {
			return;
		}
		Calendar[] calendars = CalendarUtil.getSelectedRange();
		long start = calendars[0].getTimeInMillis();
		long end = calendars[1].getTimeInMillis();
		final BaseChannel channel = new LocalChannel((long) 1, "1", 1, 1, true);
		window.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
		
		if (0 != time) {
			start = time;
		}
		end = TimeConvert.getEndTime(start);
		Logger2.i(TAG,"startUnitPlayback,endTime="+end);
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(start);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(end);
		channel.setPlaybackStartTime(startCalendar);
		channel.setPlaybackEndTime(endCalendar);
		channel.setCurrentPlaybackTime(start);

		// The channel is attached before the lookup, so onRefresh and the selection listener can
		// read it even if the lookup fails.
		window.setLastChannel(channel);

		PlayItemContainer liveItem = window.getPlayViewItemContainer();
		// Shows the loading state while the device is looked up or playback is requested.
		liveItem.getProgressBar().setVisibility(View.VISIBLE);
		liveItem.getAddChannelImageView().setVisibility(View.GONE);
		liveItem.getRefreshImageView().setVisibility(View.GONE);
		Utils.updateOSD(window, "", R.string.kStartingPlayback, false);

		LocalVideo heroo;

		// Cached video from the resource business; it is null after stopAllPlayback clears it.
		heroo = mVideoResourceBusiness.getPlayBackVideo();

		// The asynchronous lookup runs when there is no cached video, no record info, or an empty
		// segment list; otherwise the cached video is used at once.
		if (heroo == null
				|| LoginInfoStore.getInstance().getRecordInfo() == null
				|| LoginInfoStore.getInstance().getRecordInfo().getSegmentList().size() <= 0) {
			mVideoResourceBusiness.getPlayBackVideo(startCalendar, endCalendar,
					null);

			// Computed once and captured by both callbacks.
			final String strSpecialContent = PlayBackActivity.isNeedShowChooseNotice()
					? MyApplication.getInstance().getResources()
							.getString(R.string.choose_camera_to_playback)
					: null;

			mVideoResourceBusiness
					.setDeviceNetGetCallBack(new VideoResourceBusiness.IDeviceNetGetCallBack() {
						@Override
						public void onSuccess(LocalVideo device) {
							// A null device shows the refresh icon and a window error with a fixed
							// code.
							if (device == null) {
								window.getPlayViewItemContainer()
										.getProgressBar()
										.setVisibility(View.GONE);
								window.getPlayViewItemContainer()
										.getAddChannelImageView()
										.setVisibility(View.GONE);
								window.getPlayViewItemContainer()
										.getRefreshImageView()
										.setVisibility(View.VISIBLE);
								Utils.showWindowErrorInfo(window, "", 5609,
										false, strSpecialContent);
							} else {
								// The record position and device are stored before the segment
								// check, so getRecordPos reflects the device even when it has no
								// segments.
								mRecordPos = device.getRecordPos();
								window.setLastDevice(device);
								// The segment list is checked again after the lookup; a missing or
								// empty list ends with an error and no playback request.
								if (LoginInfoStore.getInstance().getRecordInfo() == null
										|| LoginInfoStore.getInstance().getRecordInfo()
												.getSegmentList() == null
										|| LoginInfoStore.getInstance().getRecordInfo()
												.getSegmentList().size() <= 0) {
									window.getPlayViewItemContainer()
											.getProgressBar()
											.setVisibility(View.GONE);
									window.getPlayViewItemContainer()
											.getAddChannelImageView()
											.setVisibility(View.GONE);
									window.getPlayViewItemContainer()
											.getRefreshImageView()
											.setVisibility(View.VISIBLE);
									Utils.showWindowErrorInfo(window, device.getName(), 5300, false, strSpecialContent);
								} else {
									// Segments from the login store are copied onto the channel. A
									// cascade flag of 1 marks the device as NCG on both the
									// activity and the time bar.
									channel.addRemoteFileList(LoginInfoStore.getInstance().getRecordInfo().getSegmentList());
									channel.setIsAudioOpen(isAudio);
									int ncgFlag = device.getCascadeFlag();
									if (ncgFlag == 1) {
										mPalyBackActivity.setNcgDevice(true);
										mPalyBackActivity.getTimeBarControl().setNcgDevice(true);
									} else {
										mPalyBackActivity.setNcgDevice(false);
										mPalyBackActivity.getTimeBarControl().setNcgDevice(false);
									}
									// Playback from the lookup path is always requested as a new
									// search.
									openPlayback(window, device, channel,
											channel.getPlaybackStartTime(),
											channel.getPlaybackEndTime(), true);
								}
							}
						}

						@Override
						public void onFail() {
							// Even on failure, the record position is taken from the camera info
							// when one is available.
							CameraInfo cameraInfo = mVideoResourceBusiness
									.getCameraInfo();
							if (null != cameraInfo) {
								mRecordPos = cameraInfo.getRecordPos();
							}

							window.getPlayViewItemContainer()
									.getProgressBar()
									.setVisibility(View.GONE);
							window.getPlayViewItemContainer()
									.getAddChannelImageView()
									.setVisibility(View.GONE);
							window.getPlayViewItemContainer()
									.getRefreshImageView()
									.setVisibility(View.VISIBLE);

							// The error shown is the last one recorded by ErrorsManager.
							Utils.showWindowErrorInfo(
									window,
									"",
									ErrorsManager.getInstance()
											.getLastError(), false,
									strSpecialContent);
						}
					});
		} else {
			// Cached path: the device is reused without a lookup.
			window.setLastDevice(heroo);
			// isNewSearch is derived from the channel's list before the segments are added. It
			// becomes false only when that list is non-null and non-empty.
			boolean isNewSearch = true;
			LinkedList<RecordSegment> list = channel
					.getRemoteFileListWithClone();
			if (list != null) {
				if (list.size() > 0) {
					isNewSearch = false;
				} else {
					isNewSearch = true;
				}
			}
			mRecordPos = heroo.getRecordPos();
			channel.addRemoteFileList(LoginInfoStore.getInstance().getRecordInfo()
					.getSegmentList());
			channel.setIsAudioOpen(isAudio);
			openPlayback(window, heroo, channel,
					channel.getPlaybackStartTime(),
					channel.getPlaybackEndTime(), isNewSearch);
		}
	}
    
    public String getRecordPos() {
        return mRecordPos;
    }

    /**
     * Marks the window REQUEST_PLAYING and makes its surface visible with a transparent pixel
     * format, then resets the toolbar's record status for this window. The long times are turned
     * back into Calendars. A request is sent only for a LocalChannel; for any other channel type
     * nothing is started.
     */
    private void openPlayback(WindowStruct windowStruct,
            BaseDevice remoteDevice, BaseChannel remoteChannel, long startTime,
            long endTime,boolean isNewSearch) {
        windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
        windowStruct.getPlayViewItemContainer().setHavePlayingChannel(true);
        PlayItemContainer liveItem = windowStruct.getPlayViewItemContainer();
        liveItem.getProgressBar().setVisibility(View.VISIBLE);
        liveItem.getAddChannelImageView().setVisibility(View.GONE);
        liveItem.getRefreshImageView().setVisibility(View.GONE);
        liveItem.getSurfaceView().setVisibility(View.VISIBLE);
        liveItem.getSurfaceView().getHolder()
                .setFormat(PixelFormat.TRANSPARENT);
        mPalyBackActivity.getToolbarControl().getRecordControl().setRecordStatus(windowStruct, false);
 
        Utils.updateOSD(windowStruct, remoteDevice == null ? "" : 
            remoteDevice.getName(), R.string.kStartingPlayback, false);

        
        Calendar startCalender = Calendar.getInstance();
        startCalender.setTimeInMillis(startTime); 
        Calendar endCalender = Calendar.getInstance();
        endCalender.setTimeInMillis(endTime);
        
		if (remoteChannel instanceof LocalChannel) {
			PlayBusiness.getPlaybackInstance().startPlayback(
					liveItem.getSurfaceView(), (LocalVideo) remoteDevice,
					(LocalChannel) remoteChannel, startCalender,endCalender,isNewSearch);
		}
    }

    /**
     * Only windows that are not IDLE are stopped. The cached video is then cleared, so the next
     * startUnitPlayback takes the lookup path.
     */
    public void stopAllPlayback(boolean isDelete)
    {
        for (WindowStruct window : mWindowStructList)
        {
            if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE)
            {
                stopUnitPlayback(window, isDelete);
            }
        }
        if (null!=mVideoResourceBusiness)
        {
        	mVideoResourceBusiness.setPlayBackVideo(null);//获取资源参数后置空
        }
        
    }

    /**
     * Closes enlargement on this window's surface first when the enlarge action is selected, then
     * stops the stream.
     */
    private void stopUnitPlayback(final WindowStruct window,
            final boolean isDelete)
    {
        if (mPalyBackActivity.getToolbarControl().getToolbar().getActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE))
        {
            mPalyBackActivity.getToolbarControl().getEnlageControl().closeEnlarge(window.getPlayViewItemContainer().getSurfaceView());            
        }
        PlayBusiness.getPlaybackInstance().stop(
                window.getPlayViewItemContainer().getSurfaceView(), isDelete);

        // With delete, the file list is cleared and the time reset to 0, so the next start begins
        // at the selected range start.
        if (isDelete)
        {
            window.getLastChannel().clearRemoteFileList();
            window.getLastChannel().setCurrentPlaybackTime(0);
            window.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
        }

        // Unlike onStopFinishUI, this leaves the refresh icon visible and the add icon hidden, so
        // the user can restart the same channel.
        window.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);

        window.getPlayViewItemContainer().getProgressBar()
                .setVisibility(View.GONE);
        window.getPlayViewItemContainer().getAddChannelImageView()
                .setVisibility(View.GONE);
        window.getPlayViewItemContainer().getRefreshImageView()
                .setVisibility(View.VISIBLE);
    }

    /**
     * Only PLAYING windows are paused or resumed; the window list comes from the activity's window
     * group control.
     */
    public void pauseOrResumeByScreenOrientaionChanged(boolean isPause) {
		PlaybackWindowGroupControl windowGroupControl = this.mPalyBackActivity
				.getWindowGroupControl();
		for (WindowStruct window : windowGroupControl.getWindowStructList()) {
			if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
				if (isPause) {
					PlayBusiness.getPlaybackInstance().pause(
							window.getPlayViewItemContainer().getSurfaceView());
				} else {
					PlayBusiness.getPlaybackInstance().resume(
							window.getPlayViewItemContainer().getSurfaceView());
				}
			}
		}
	}
}
