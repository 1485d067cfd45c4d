/*
 * Drives the live-preview window group of the live activity. It wraps each child view of the group
 * in a WindowStruct, keeps window serial numbers and the page count in step with which windows
 * have a playing channel, and starts or stops playback through the shared PlayBusiness live-view
 * instance. The constructor runs in a fixed order: it builds the video resource lookup from the
 * intent's Camera, lays out the windows, sets single-window mode, installs the listeners and then
 * starts playback. Starting is asynchronous: startUnitLive asks VideoResourceBusiness for device
 * info, and its callback calls openLivePlay. The PlayBusiness status listener later finds the
 * window by its surface view and shows success, failure, stop or exception. Window state lives in
 * the inherited mWindowStructList and mWindowGroup, which every method shares.
 */
package com.pelnezo.ivms8700.live.control;

import android.graphics.PixelFormat;
import android.view.View;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.BasePCReceiver;
import com.pelnezo.ivms8700.component.play.IPlayBusiness;
import com.pelnezo.ivms8700.component.play.MemoryChannel;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.live.ConstantLive;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.live.WindowGroupControl;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.live.base.LocalVideo;
import com.pelnezo.ivms8700.live.business.VideoResourceBusiness;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.widget.OnWindowClickListener;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowGroup;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.ArrayList;

/**
 * Controls the live view window group.
 */
public class LiveViewControl extends WindowGroupControl {

	public static final String TAG = "LiveViewControl";

	/** {@link LiveActivity} */
	private LiveActivity mLiveActivity;

	/** {@link LiveViewAgent} */
	private LiveViewAgent mLiveViewAgent;

	/**
	 * Read and written only through getCamera and setCamera; the constructor and startUnitLive
	 * read the Camera from the activity intent instead.
	 */
	private Camera mCamera;

	/**
	 * {@link VideoResourceBusiness} {@link BaseDevice}
	 * {@link BaseChannel}
	 */
	private VideoResourceBusiness mDeviceBusiness;

	/**
	 * Written by reCreateWindowSerial: false when a re-measure left the page count unchanged, true
	 * otherwise.
	 */
	private boolean isReStart = true;

	/**
	 * Required by stopLivePlay and stopAllLiveWithBG, which call it without a null check, so it
	 * must be set before either runs.
	 */
	private DeleteLiveViewListener mDeleteLiveViewListener;

	/**
	 * Built in initListeners and registered on the PlayBusiness live-view instance; it maps play
	 * results back to windows by comparing surface views.
	 */
	private IPlayBusiness.OnPlayStatusListener mOnWindowListener;
	private BasePCReceiver.OnRecordExceptionListener mOnRecordExceptionListener;

	/**
	 * Empty domain and camera IDs are passed when the intent carries no Camera extra. Mode 1 is
	 * set on the group, as its last mode and on the agent before the first measure, so the first
	 * layout shows one window per page. Listeners are installed before startLiveView, so the play
	 * status listener is registered before the first start is requested.
	 */
	public LiveViewControl(LiveActivity activity, LiveViewAgent liveViewAgent) {

		super(true);
		mLiveViewAgent = liveViewAgent;
		mLiveActivity = activity;

		// create LiveInfo
		String strDomainID = "";
        String strCameraID = "";//当前点位的ID
		Camera camera = (Camera) mLiveActivity.getIntent().getSerializableExtra("Camera");
		if (null != camera) {
			strDomainID = camera.getSysCode();
			strCameraID = camera.getID();
		}
		// One business object serves every startUnitLive call; each call sets its device callback
		// again.
		mDeviceBusiness = new VideoResourceBusiness(strDomainID,strCameraID, mLiveActivity);
		
		// initLayout
		initLayout();
		
        mWindowGroup.setWindowMode(1);// set the window Mode
        mWindowGroup.setLastWindowMode(1);
        mLiveViewAgent.setLiveViewMode(1);
        mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows(mLiveViewAgent.isWaittingResumeStatus()));

		// set listener
		initListeners();

		// start live view
		startLiveView(mWindowGroup.getCurrentPage());
	}

	
	/**
	 * Copies the group's window mode into mWindowViewMode, which reCreateWindowSerial uses as the
	 * grid side (mode squared windows per page). It then returns what the inherited measureWindows
	 * yields for the group and list; every caller hands that value to the agent's
	 * updatePageIndicator.
	 */
	public int reMeasureLiveWindows(boolean isWaitingResume) {

		mWindowViewMode = mWindowGroup.getWindowMode();

		reCreateWindowSerial(isWaitingResume);

		return measureWindows(mWindowGroup, mWindowStructList);
	}

	
	/**
	 * Rebuilds mWindowStructList from scratch from the group's children, which must all be
	 * PlayItemContainer views or the cast fails. The first window starts selected with serial 0.
	 * The rest get serial -1, the same value reCreateWindowSerial gives windows outside the
	 * visible pages, and no window is marked as having a playing channel.
	 */
	private void initLayout() {

		mWindowGroup = mLiveViewAgent.getLiveViewGroup();
		mDeleteImageView = mLiveViewAgent.getDeleteImageView();

		mWindowStructList.clear();

		for (int i = 0; i < mWindowGroup.getChildCount(); i++) {

			
			PlayItemContainer liveitem = (PlayItemContainer) mWindowGroup.getChildAt(i);
			liveitem.findSubViews();

			WindowStruct windowStruct = new WindowStruct(liveitem);
			windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
			mWindowStructList.add(windowStruct);

			if (i == 0) {
				liveitem.getWindowLayout().setViewSelected(true);
				windowStruct.getPlayViewItemContainer().setWindowSerial(0);
			} else {
				windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
			}

			windowStruct.getPlayViewItemContainer().setHavePlayingChannel(false);
		}
	}

	/**
	 * 重新计算所有窗口的序号和页数
	 */	
	
	private void reCreateWindowSerial(boolean isWaitingResume) {

		// Page count before this pass; it is compared below to set isReStart and to decide whether
		// to keep the current page.
		int oldPageCount = mWindowGroup.getScreenCount();

		// Stays 1 when no window has a playing channel.
		int pageCount = 1;
		int selectedLargestIndex = 0;
		ArrayList<Integer> windowIndexs = new ArrayList<Integer>();
		for (int i = 0; i < mWindowStructList.size(); i++) {
			if (mWindowStructList.get(i).getPlayViewItemContainer().isHavePlayingChannel()) {
				windowIndexs.add(i);
			}
		}

		// The page count is the ceiling of (largest playing index + 1) over windows per page.
		// Example: mode 2 gives 4 per page, and a largest playing index of 5 becomes 6; 6 % 4 = 2,
		// so pageCount = 6 / 4 + 1 = 2. A largest index of 7 gives 8 / 4 = 2 exactly.
		if (windowIndexs.size() > 0) {
			selectedLargestIndex = calLargestWindowIndex(windowIndexs);
			selectedLargestIndex += 1;

			if ((selectedLargestIndex % (mWindowViewMode * mWindowViewMode)) == 0) {
				pageCount = selectedLargestIndex / (mWindowViewMode * mWindowViewMode);
			} else {
				pageCount = selectedLargestIndex / (mWindowViewMode * mWindowViewMode) + 1;
			}
		}

		if (pageCount == oldPageCount) {
			isReStart = false;
		} else {
			isReStart = true;
		}

		// Keeps the page that holds the current window when that window lies before the end of the
		// last playing one, or when the count is unchanged and above one. Otherwise it goes to
		// page 0 and moves the selection to window 0 if it sat beyond the first page. Example:
		// mode 2, current index 6, only window 1 playing gives selectedLargestIndex 2 and
		// pageCount 1, so page 0 is shown and the selection is reset.
		if (getCurrentIndex() < selectedLargestIndex || !(pageCount == 1 || pageCount != oldPageCount)) {
			mWindowGroup.setCurrentPage(getCurrentIndex() / (mWindowViewMode * mWindowViewMode));
		} else {
			mWindowGroup.setCurrentPage(0);
			if (getCurrentIndex() >= (mWindowViewMode * mWindowViewMode)) {
				resetSelectedWindow(0);
			}
		}

		// Windows inside the computed pages get their list index as serial and keep their playing
		// flag; windows past them get serial -1 and are marked not playing.
		for (int i = 0; i < mWindowStructList.size(); i++) {

			WindowStruct window = mWindowStructList.get(i);

            if (i < mWindowViewMode * mWindowViewMode * pageCount) {

                if (windowIndexs.contains(i)) {
                    window.getPlayViewItemContainer().setHavePlayingChannel(true);
                    window.getPlayViewItemContainer().setWindowSerial(i);

                } else {
                    window.getPlayViewItemContainer().setHavePlayingChannel(false);
                    window.getPlayViewItemContainer().setWindowSerial(i);
                }

            } else {
                window.getPlayViewItemContainer().setHavePlayingChannel(false);
                window.getPlayViewItemContainer().setWindowSerial(-1);
            }
		}

	}

	/**
	 * Installs the group's touch and page listeners, then builds the play status listener and
	 * registers it through setOnPlayListener. It also attaches a refresh handler to each window
	 * now in the list and registers a record-exception listener on the PlayBusiness live-view
	 * instance.
	 */
	private void initListeners() {

		mWindowGroup.setOnWindowLongClickListener(new WindowGroup.OnViewGroupTouchEventListener() {

			@Override
			public void onLongPress(PlayItemContainer windowContainer) {
				longPressedStart();

				if (windowContainer.isHavePlayingChannel()) {
					mLiveViewAgent.hideLandscapeBar();
					mLiveViewAgent.showDeleteLayout(false);
					mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
				}
			}

			@Override
			public void onLongPressEnd() {

				mLiveViewAgent.showDeleteLayout(false);
				mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows(false));
				longPressedEnd(mLiveViewAgent.isWaittingResumeStatus());

			}

			@Override
			public void onDoubleClick(int page, PlayItemContainer currentContainer, int windowMode, int toMode) {

				if (toMode == -1) {

					if (1 != windowMode) {

						mWindowGroup.setLastWindowMode(windowMode);
						mWindowGroup.setWindowMode(1);
						mLiveViewAgent.setLiveViewMode(1);
					} else {
						mWindowGroup.setWindowMode(mWindowGroup.getLastWindowMode());
						mLiveViewAgent.setLiveViewMode(mWindowGroup.getLastWindowMode());
					}

				} else {
					mWindowGroup.setWindowMode(toMode);
					mLiveViewAgent.setLiveViewMode(toMode);
				}

				mLiveViewAgent.updateSplitePageMode();
				mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows(mLiveViewAgent.isWaittingResumeStatus()));
			}

			@Override
			public void onLongPressedMoveY(PlayItemContainer windowContainer, PlayItemContainer replaceContainer) {

				longPressedMoveAction(windowContainer, replaceContainer);
			}
		});

		mWindowGroup.setOnPageChangeListener(new WindowGroup.OnPageChangeListener() {

			@Override
			public void onPageChange(int page, int windowMode) {

				mLiveViewAgent.updatePageChangedView(page);
				startLiveView(page);
				resetSelectedWindow(page * windowMode * windowMode);
				
			}
		});

		mOnWindowListener = new IPlayBusiness.OnPlayStatusListener() {

			// Shared by every callback of this listener and reset at the start of each one, so it
			// holds only the window found for the current callback.
			WindowStruct windowStruct = null;

			@Override
			public void onStartFinishUI(boolean isSuccess, int errorCode, BasePCReceiver receiver) {

				windowStruct = null;

				for (WindowStruct struct : mWindowStructList) {
					if (struct.getPlayViewItemContainer().getSurfaceView() == receiver.getSurfaceView()) {
						windowStruct = struct;
						break;
					}
				}

				if (windowStruct != null) {
					windowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
					windowStruct.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
					windowStruct.getPlayViewItemContainer().setHavePlayingChannel(true);

					if (isSuccess) {
						mLiveActivity.keepScreenOn();
						mLiveActivity.cancelLockScreen();
						
						windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
						windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
						Utils.updateQualityText(windowStruct, receiver.getDevice().getName());
						
						mLiveViewAgent.windowSelectedAction(true, getCurrentWindow());
						
					} else {
						windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
						Utils.showWindowErrorInfo(windowStruct, receiver.getDevice().getName(), errorCode, false);
						windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
						windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onStopFinishUI(BasePCReceiver receiver) {

				windowStruct = null;

				for (WindowStruct struct : mWindowStructList) {
					if (struct.getPlayViewItemContainer().getSurfaceView() == receiver.getSurfaceView()) {
						windowStruct = struct;
						break;
					}
				}

				if (windowStruct != null) {
					windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
					windowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
					windowStruct.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.VISIBLE);
					windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
					windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
					windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
					windowStruct.getPlayViewItemContainer().setHavePlayingChannel(false);
				}
			}

			@Override
			public void onReStartUI(BasePCReceiver receiver) {
			}

			@Override
			public void onPlayFinishedUI(BasePCReceiver receiver) {

			}

			@Override
			public void onPlayExceptionUI(BasePCReceiver receiver) {

				windowStruct = null;

				for (WindowStruct struct : mWindowStructList) {
					if (struct.getPlayViewItemContainer().getSurfaceView() == receiver.getSurfaceView()) {
						windowStruct = struct;
						break;
					}
				}

				if (windowStruct != null) {
					windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
					Utils.showWindowErrorInfo(windowStruct, receiver.getDevice().getName(), 5302, false);
					windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
					windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
				}
			}
		};
		  /* --设置监听器-- */
		setOnPlayListener();

		/* 设置windowStruct的点击监听 */
		for (WindowStruct window : mWindowStructList) {
			// Refresh selects the window by its serial and restarts it with isStreamChanged false;
			// openSingleChannel does nothing.
			window.setOnWindowClickListener(new OnWindowClickListener() {

				@Override
				public void openSingleChannel(WindowStruct window) {

				}

				@Override
				public void onRefresh(WindowStruct window) {
					
					resetSelectedWindow(window.getPlayViewItemContainer().getWindowSerial());
					startUnitLive(window, false);
				}
			});

		}
		   /*录像异常监听*/
	        mOnRecordExceptionListener = new BasePCReceiver.OnRecordExceptionListener() {
	            
	            @Override
	            public void onNoSpaceUI(BasePCReceiver receiver) {
	                
	                boolean succ;
	                if(receiver.getChannel().isRecording())
	                {
	                    
	                    succ = PlayBusiness.getLiveViewInstance().stopRecord(receiver.getSurfaceView());
	                    if(succ)
	                    {
	                        WindowStruct windowStruct = null;
	                        for(WindowStruct struct : mWindowStructList)
	                        {
	                            if(struct.getPlayViewItemContainer().getSurfaceView() ==receiver.getSurfaceView())
	                            {
	                              windowStruct = struct;
	                              break;
	                            }
	                            
	                        }
	                        if(windowStruct == null)
	                        {
	                            return;
	                        }
	                        if(windowStruct.getLastChannel() !=null)
	                        {
	                            windowStruct.getLastChannel().setRecording(false);
	                        }
	                        windowStruct.getPlayViewItemContainer().setRecordFrameVisible(false);
                            if(receiver.getSurfaceView() == windowStruct.getPlayViewItemContainer().getSurfaceView())
                            {
                                mLiveViewAgent.getToolBar().setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
                            }
                            
	                       
	                    }
	                }
	       
	            }
	        };
	        
	        // Registered on the same live-view instance as the play status listener.
	        PlayBusiness.getLiveViewInstance().setOnRecordExceptionListener(mOnRecordExceptionListener);
	        
	}
	
	/**
	 * start live view in the given window
	 * @param window the window selected
	 * @param isStreamChanged whether the stream changed  
	 */
	public void startUnitLive(WindowStruct window, boolean isStreamChanged) {
		
		final BaseChannel baseChannel = new LocalChannel(1L,"1", 1, 1, true);
		// save the channel which has been opening recently
		window.setLastChannel(baseChannel);
		/** start openning live view and request data based on the livetype */
		mDeviceBusiness.getLiveVideoInfo(ConstantLive.STREAM_TYPE);
		
		final PlayItemContainer container = window.getPlayViewItemContainer();
		container.getProgressBar().setVisibility(View.VISIBLE);
		container.getAddChannelImageView().setVisibility(View.GONE);
		container.getRefreshImageView().setVisibility(View.GONE);
		container.getSurfaceView().setVisibility(View.INVISIBLE);
		
		String defaultName = "";
		Camera camera = (Camera) mLiveActivity.getIntent().getSerializableExtra("Camera");
		if(camera !=null)
        {
		    defaultName = camera.getName();
        }
		Utils.updateOSD(window, defaultName, R.string.kStartingLiveView, false);
		/**
		 * show a notice on  ‘ChooseFragment’ 
		 */
		final String strSpecialContent = LiveActivity.isNeedShowChooseNotice()
				? MyApplication.getInstance().getResources().getString(R.string.choose_camera_to_preview) : null;

		mDeviceBusiness.setDeviceNetGetCallBack(new VideoResourceBusiness.IDeviceNetGetCallBack() {

			@Override
			public void onSuccess(LocalVideo localDevice) {
				if (localDevice == null) {
					window.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
					window.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
					window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);

					Utils.showWindowErrorInfo(window, "",5609, true, strSpecialContent);
					return;
				}

				/*cascadeFlag为1时标记为NCG设备*/
				mLiveActivity.setNcgDeviceFlag(1 == localDevice.getCascadeFlag() ? true : false);
				// The device is stored before playback starts, so stopLivePlay can show its name
				// in the OSD.
				window.setLastDevice(localDevice);
				openLivePlay(window, localDevice, baseChannel,isStreamChanged);
				
			}

			@Override
			public void onFail() {

				window.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
				window.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
				window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);

				Utils.showWindowErrorInfo(window, "",99991, true, strSpecialContent);
			}
		});

	}

	private void deleteUnitLive() {

		getCurrentWindow();
		
	}

	
	/**
	 * start live
	 * @param window
     * @param device 设备数据模型对象
     * @param channel 通道数据模型对象
	 */
	private void openLivePlay(WindowStruct window, BaseDevice device, BaseChannel channel,boolean isStreamChanged) {

		PlayItemContainer container = window.getPlayViewItemContainer();

		container.getAddChannelImageView().setVisibility(View.GONE);
		container.getRefreshImageView().setVisibility(View.GONE);
		container.getSurfaceView().setVisibility(View.VISIBLE);
		container.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);

		if(isStreamChanged){
			Utils.updateWindowTextStreamConfig(device.getName(), window);
        }else{
        	channel.setIsAudioOpen(false);
        	Utils.updateOSD(window, device.getName(), R.string.kStartingLiveView, false);
        }

		if(device instanceof LocalVideo){
			PlayBusiness.getLiveViewInstance().startLiveView(container.getSurfaceView(), (LocalVideo) device, (LocalChannel) channel);
		}

	}

	
	/**
	 * stop the live video which is seleced currently 
	 * @param window
	 */
	 public void stopLivePlay(WindowStruct window ){
		 if (null != window) {
             // update the status of current window
             window.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_STOPING);
             
             this.mDeleteLiveViewListener.onDeleteLiveView(window);
             window.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
             window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
             window.getPlayViewItemContainer().getProgressBar().setVisibility(View.VISIBLE);
             
             PlayItemContainer container = window.getPlayViewItemContainer();
             container.getSurfaceView().setVisibility(View.VISIBLE);
             container.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
             
	            PlayBusiness.getLiveViewInstance().stop(window.getPlayViewItemContainer().getSurfaceView(),true);
	            
	            Utils.updateOSD(window, window.getLastDevice().getName(), R.string.video_stop, false);      
         }
		 
	 }

	/**
	 * start live video 
	 * @param page is current page
	 * @return 1 if live view was started, otherwise 0
	 */
	public int startLiveView(int page) {

		int started = 0;
		if(!mLiveViewAgent.isWaittingResumeStatus()){
			 WindowStruct window;
			 window = mWindowStructList.get(0);
			 startUnitLive(window,false);
			 started = 1;
		}

		return started;
	}

	/**
	 * A null listener is ignored; a non-null one is set on each window now in the list.
	 */
	public void setOnWindowSelectedListener(WindowStruct.OnWindowSelectedListener listener) {

		if (null == listener) {
			return;
		}

		for (WindowStruct window : mWindowStructList) {
			window.setWindowSelectedListener(listener);
		}
	}

	public void setOnCurrentSelectedWindowListener(WindowGroup.OnSingleClickListener listener) {

		if (null == listener) {
			return;
		}

		mLiveViewAgent.getLiveViewGroup().setOnCurrentSelectedWindowListener(listener);
	}

	
	
	public void deleteUnitLive(MemoryChannel mTagMultiChannel) {

		for (int i = 0; i < mWindowStructList.size(); i++) {
		}
	}

	/**
	 * True only when every window is IDLE, so a PLAY_FAIL or REQUEST_STOPING window makes it
	 * false; an empty list gives true.
	 */
	public boolean isAllWindowIdle() {

		boolean result = false;

		for (WindowStruct window : mWindowStructList) {
			if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
				return result;
			}
		}

		result = true;

		return result;
	}

	/**
	 * show failure information on the first window
	 */
	
	public void stopLiveView() {

		if (null != mWindowStructList) {
			WindowStruct struct = mWindowStructList.get(0);
			if (null != struct) {
				struct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
				struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
				struct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
			}
		}
	}
	
		
	/**
	 * Calls stopLivePlay on each non-IDLE window, so the delete listener must be set. It then
	 * re-measures the pages and moves both the selection and the page back to the start.
	 */
	public void stopAllLive() {

		if (null == mWindowStructList) {
			return;
		}

		for (WindowStruct window : mWindowStructList) {

			if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
				stopLivePlay(window);
			}
		}

		// the page indicator should be reset
		mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows(mLiveViewAgent.isWaittingResumeStatus()));

		resetSelectedWindow(0);

		mWindowGroup.setCurrentPage(0);
	}
	
	/**
	 * Notifies the delete listener and stops playback for each non-IDLE window. Unlike
	 * stopAllLive, it makes no progress, OSD, status or page updates.
	 */
	public void stopAllLiveWithBG()
	{
	    
	    for (WindowStruct window : mWindowStructList) {

            if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                
                 this.mDeleteLiveViewListener.onDeleteLiveView(window);
                 
                 PlayBusiness.getLiveViewInstance().stop(window.getPlayViewItemContainer().getSurfaceView(),true);
                 
            }
        }
	}
	
	/** whether no window is playing */
	
	 public boolean isAllPlayClosed()
	    {
	        boolean result = false;

		for (WindowStruct window : mWindowStructList) {
			if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
				return result;
			}
		}

		result = true;
		return result;
	}
	/**
	 * set the display of the recordstate when screen changed
	 * @param window 当前重新计算布局的Window
	 */
	public void setWindowRecordStatus(WindowStruct window)
	{
	    window.getPlayViewItemContainer().setRecordFrameVisible(window.getLastChannel().isRecording());
	}
	
	/** close sound in all windows */
	public void closeAllSound() {

		// closeSound checks PLAYING again, so this outer test only saves calls.
		for (WindowStruct window : mWindowStructList) {
			if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
				
				closeSound(window);
				
			}
		}
	}
	/**
	 * close sound 
	 * @param curWindow  is the current architecture of view
	 */
	public boolean closeSound(WindowStruct curWindow) {

		boolean result = false;
		if (curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
			boolean isSucess = PlayBusiness.getLiveViewInstance().closeAudio(curWindow.getPlayViewItemContainer().getSurfaceView());
			if (isSucess) {
				curWindow.getLastChannel().setIsAudioOpen(false);
				result = true;
			}
		}

		return result;
	}

	/**
	 * open sound
	 * @param curWindow
	 */
	public boolean openSound(WindowStruct curWindow) {

		boolean result = false;
		if (curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
			
			boolean isSucess = PlayBusiness.getLiveViewInstance().openAudio(curWindow.getPlayViewItemContainer().getSurfaceView());
			if(isSucess){
				curWindow.getLastChannel().setIsAudioOpen(true);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Needs a non-empty list, since get(0) seeds the maximum; reCreateWindowSerial calls it only
	 * when indices exist. Example: [2, 7, 3] gives 7.
	 */
	private int calLargestWindowIndex(ArrayList<Integer> windowIndexs) {

		int max = windowIndexs.get(0);

		for (int num : windowIndexs) {
			if (max < num) {
				max = num;
			}
		}

		return max;
	}

	/**
	 * Returns the internal list itself, so callers see and can change the live window set.
	 */
	@Override
	public ArrayList<WindowStruct> getWindowStructList() {
		return mWindowStructList;
	}

	/**
	 * delete live video .
	 */
	public static interface DeleteLiveViewListener {

		/**
		 * Called by stopLivePlay and stopAllLiveWithBG for each window being stopped, before
		 * PlayBusiness stops its playback.
		 */
		public void onDeleteLiveView(WindowStruct window);
	}
	
	public void setDeleteLiveViewListener(DeleteLiveViewListener listener) {
		this.mDeleteLiveViewListener = listener;
	}

	/**
	 * Can be called again to register the status listener with the shared PlayBusiness live-view
	 * instance; before initListeners builds the listener, it does nothing.
	 */
	public void setOnPlayListener(){
		if(mOnWindowListener != null){
			PlayBusiness.getLiveViewInstance().setOnPlayStatusListener(mOnWindowListener);
		}
	}
	
	public Camera getCamera() {
		return mCamera;
	}

	public void setCamera(Camera camera) {
		this.mCamera = camera;
	}
	
}
