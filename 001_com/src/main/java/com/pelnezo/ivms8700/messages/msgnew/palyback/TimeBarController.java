/*
 * Links the TimeBar widget to playback of the selected window in both directions. A tap or drag on
 * the bar restarts playback through the window controller from the chosen time, limited to the
 * span of the channel's record segments. Progress callbacks from PlayerManager move the bar and
 * the top bar's clock as playback runs. A single Date, currentDate, is reused for every time shown
 * and handed to both the bar and the top bar.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import android.widget.FrameLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.BasePlayer;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.live.bean.BaseChannel;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.util.CalendarUtil;
import com.pelnezo.ivms8700.util.TimeConvert;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.TimeBar;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/***********************************************
 * 
 * @description 时间刻度条控制器
 *              <p>
 *              <P>
 *              负责设定时间轴的回调方法和当前时间线附近时间刻度条的值
 ***********************************************/
public class TimeBarController {
	private MsgPlayBackActivity activity;

	// 当前时间
	private Date currentDate = new Date();

	// 时间刻度条
	private TimeBar timeBar;

	// 时间刻度条回调
	private TimeBar.TimeBarCallback timeBarCallback;

	// 回放回调
	private BasePlayer.BaseCallback playbackListener;

	// 父容器
	private FrameLayout container;


    public TimeBarController(MsgPlayBackActivity activity,
                                 FrameLayout timeBarContainer) {
        this.activity = activity;
        this.container = timeBarContainer;

        findViews();
        registerListeners();
    }

	/*************************************************
     * 
     * @description 查找视图并实例化
     *************************************************/
    private void findViews() {
        timeBar = (TimeBar) container.findViewById(R.id.playback_timebar);
    }

	/**
	 * 注册监听器
	 */
	private void registerListeners() {
		// 时间刻度回调(用于点击和滑动时间刻度条进行回放)
		timeBarCallback = new TimeBar.TimeBarCallback() {
			@Override
			public void onTimeSelected(Calendar time) {
				PlayWindow playWindow = activity.getPlayer();
				// 空闲状态不进行回放
				if (playWindow.getPlayState() == PlayWindow.PlayState.IDLE) {
					return;
				}

				BaseChannel channel = playWindow.getChannel();
				if (channel != null) {
					// Works on a copy of the channel's segment list, read as ordered: the first
					// segment's begin and the last segment's end bound the playable range. A null
					// or empty list returns with no state change.
					LinkedList<RecordSegment> recordSegments = channel.getRemoteFileListWithClone();
					if (recordSegments == null || recordSegments.size() == 0) {
						return;
					}
					// The window is marked REQUEST_PLAYING once the segment list is checked.
					playWindow.setPlayState(PlayWindow.PlayState.REQUEST_PLAYING);

					// The window's recording flag, record frame and RECORD item are cleared before
					// playback restarts.
					activity.getToolbarController().getRecordController()
							.setRecording(playWindow, false);

					long firtStart = TimeConvert.parseTime(recordSegments.getFirst()
							.getBeginTime());
					System.out.println(new Date(firtStart).toLocaleString());
					long lastEnd = TimeConvert.parseTime(recordSegments.getLast()
							.getEndTime());
					long startTime = time.getTimeInMillis();
					// With segments 08:00–09:00 and 10:00–11:00, a pick at 07:30 starts at 08:00
					// and a pick at 09:30 in the gap passes through unchanged. A pick at 11:00 or
					// later shows a toast and sets the window back to PLAYING.
					if (startTime < firtStart) {
						startTime = firtStart;
					} else if (startTime >= lastEnd) {
						ToastUtil.showLong(activity, R.string.kErrorPlaybackNoRecording);
						playWindow.setPlayState(PlayWindow.PlayState.PLAYING);
						return;
					}

					// Playback restarts at startTime, keeping the channel's current audio setting.
					activity.getWindowController().startPlayback(playWindow, startTime,
							playWindow.getChannel().isAudioOpen());
				}
			}

			@Override
			public void onTimeChanged(long time) {
				// Only the top bar follows the bar while it moves; playback is not restarted from
				// here.
				currentDate.setTime(time);
				activity.getTopBarController().setTime(currentDate);
			}
		};

		// 回放回调
		playbackListener = new BasePlayer.BaseCallback() {
			@Override
			public void onProgress(BasePlayer player) {
				PlayWindow currentWindow = activity.getPlayer();
				// Acts only on the selected window's player and not while the user is touching the
				// bar, so progress updates do not fight a drag. States other than PLAYING are
				// ignored.
				if (player.getSurfaceView() == currentWindow.getPlayView().getSurfaceView()) {
					if (!timeBar.getTouchDownFlag()) {
						if (currentWindow.getPlayState() == PlayWindow.PlayState.PLAYING) {
							long currentTime = player.getChannel()
									.getCurrentPlaybackTime();
							setCurrentTime(currentTime);
						}
					}
				}
			}
		};

		timeBar.setTimeBarCallback(timeBarCallback);
		PlayerManager.getPreviewInstance().addCallback(playbackListener);
	}

	/*************************************************
     * 
     * @description 屏幕显示切换
     * @param isLandscape
     *                是否为全屏模式
     *************************************************/
	public void updateLayout(boolean isLandscape) {
		// 设置为全屏模式
		if (isLandscape) {
			container.setBackgroundResource(R.drawable.toolbar_landscape_bg);
		} else {
			// 设置为小屏模式
			container.setBackgroundResource(R.drawable.list_under_bar);
		}
		timeBar.setLandscape(isLandscape);
	}

	/*************************************************
	 * 
	 * @description 设置时间刻度条录像段，刷新刻度条
	 * @param list
	 *************************************************/
	public void setRecordSegments(List<RecordSegment> list) {
		timeBar.setRecordSegments(list);
	}

	/*************************************************
	 *
	 * @description 将时间重置为时间范围的起点并显示
	 *************************************************/
	public void refreshCurrentTime() {
		// The bar is reset to the start of the range that CalendarUtil.getSelectedRange() returns.
		currentDate.setTime(CalendarUtil.getSelectedRange()[0].getTimeInMillis());
		timeBar.resetTime(currentDate);
		activity.getTopBarController().setTime(currentDate);
	}

	/*************************************************
	 * 
	 * @description 根据时间戳设置刻度条的时间
	 * @param currentTime
	 *************************************************/
	public void setCurrentTime(long currentTime) {
	    // Called by onProgress, and public so other code can move the bar and the top bar
	    // together.
	    currentDate.setTime(currentTime);
		// 时间刻度条显示当前时间
		timeBar.setCurrentTime(currentDate);
		// 顶栏显示当前时间
		activity.getTopBarController().setTime(currentDate);
	}
}
