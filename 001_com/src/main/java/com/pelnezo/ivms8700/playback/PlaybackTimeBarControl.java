/*
 * Connects the playback time bar to the current window. Dragging moves the displayed middle time,
 * and releasing on a time restarts playback of the window's last channel from that time. While the
 * window plays, OSD time reports from the playback engine move the bar. One Date, mMiddleLineDate,
 * holds the time under the bar's centre line and is pushed to both the bar and the top layout.
 * Record times are parsed by one of two TimeConvert methods, chosen by the NCG flag.
 */
package com.pelnezo.ivms8700.playback;

import android.view.View;
import android.widget.FrameLayout;

import com.pelnezo.ivms8700.util.CalendarUtil;
import com.pelnezo.ivms8700.util.TimeConvert;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.BasePCReceiver;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.widget.TimeBar;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PlaybackTimeBarControl {
    private PlayBackActivity mPalyBackActivity;
    private FrameLayout mTimeBarFrameLayout;
    private TimeBar mTimeBar;
    /**
     * Calendar button inside the time bar layout; it is hidden in landscape and shown in portrait
     * only when isShowCalendar is set.
     */
    private View viewCalendar;

    // 回调
    private TimeBar.TimePickedCallBack mTimeBarCallBack;
    private BasePCReceiver.OnOSDTimeListener mOSDTimeListener;

    // 时间轴中线对应的时间
    private Date mMiddleLineDate = new Date();
    private boolean isShowCalendar;
    private View.OnClickListener calendarListener;

    /**
     * Selects the parser used in convertTimeToLong; it is set through setNcgDevice.
     */
    private boolean isNcgDevice = false; // 是否是NCG设备

    public PlaybackTimeBarControl(PlayBackActivity activity, FrameLayout timeBarLayout) {
        this(activity, timeBarLayout, false);
    }

    public PlaybackTimeBarControl(PlayBackActivity activity, FrameLayout timeBarLayout, boolean isShowCalendar) {
        super();
        this.mPalyBackActivity = activity;
        mTimeBarFrameLayout = timeBarLayout;
        this.isShowCalendar = isShowCalendar;
        findViews();
        setListeners();
    }

    private void findViews() {
        mTimeBar = (TimeBar) mTimeBarFrameLayout.findViewById(R.id.playback_timebar);
        viewCalendar = mTimeBarFrameLayout.findViewById(R.id.playback_timebar_calendar);
        if (isShowCalendar) {
            viewCalendar.setVisibility(View.VISIBLE);
        }
    }

    private void setListeners() {

        mTimeBarCallBack = new TimeBar.TimePickedCallBack() {
            @Override
            public void onTimePickedCallback(Calendar calendar) {
                WindowStruct window = mPalyBackActivity.getCurrentWindow();
                // Picks are ignored for an idle window. Otherwise the window is marked
                // REQUEST_PLAYING before the bounds are checked.
                if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                    // 用户拖动进度条后，播放状态
                    window.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);

                    BaseChannel channel = window.getLastChannel();
                    if (channel != null) {
                        // Works on a cloned list. The first segment's begin time and the last
                        // segment's end time bound the allowed pick.
                        LinkedList<RecordSegment> segments = channel.getRemoteFileListWithClone();
                        if ((segments != null) && (segments.size() != 0)) {
                            // 停止录像
                            mPalyBackActivity.getToolbarControl().getRecordControl().setRecordStatus(window, false);
                            // 获得当前通道的录像回放段
                            long minBeginTime = convertTimeToLong(segments.getFirst().getBeginTime());
                            long maxEndTime = convertTimeToLong(segments.getLast().getEndTime());

                            // 开始播放
                            long curTime = calendar.getTimeInMillis();
                            // A pick before the first segment is moved up to its start. A pick at
                            // or after the last end is refused with a toast, and the window goes
                            // back to PLAYING. For segments 10:00-10:30 and 11:00-11:45, a pick at
                            // 09:50 plays from 10:00, a pick at 11:45 is refused, and a pick at
                            // 10:45 is passed on unchanged.
                            if (curTime < minBeginTime) {
                                curTime = minBeginTime;
                            } else {
                                if (curTime >= maxEndTime) {
                                    ToastUtil.showShort(mPalyBackActivity, R.string.kErrorPlaybackNoRecording);
                                    window.setWindowStatus(com.pelnezo.ivms8700.widget.WindowStruct.WindowStatusEnum.PLAYING);
                                    return;
                                }
                            }
                            // Playback restarts at curTime, with the audio state taken from the
                            // window's last channel.
                            mPalyBackActivity.getWindowGroupControl().startUnitPlayback(window, curTime, window.getLastChannel().isAudioOpen());
                        }
                    }
                }

            }

            @Override
            public void onMoveTimeCallback(long millisecond) {
                // Called while dragging: only the shared middle date and the top time label
                // change, and playback is not touched.
                mMiddleLineDate.setTime(millisecond);
                mPalyBackActivity.getTopLayoutControl().setMiddleTime(mMiddleLineDate);
            }
        };

        mOSDTimeListener = new BasePCReceiver.OnOSDTimeListener() {
            /**
             * OSD在线程中获取时间后调用，用于刷新UI
             */
            @Override
            public void onOSDTimerUI(final BasePCReceiver channel) {
                WindowStruct window = mPalyBackActivity.getCurrentWindow();
                // 更新时间和虚拟时间轴
                if ((channel.getSurfaceView() == window.getPlayViewItemContainer().getSurfaceView())
                        && !mTimeBar.getTouchDownFlag()
                        && (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)) {
                    final long playbackTime = channel.getChannel().getCurrentPlaybackTime();
                    updateTimeBar(playbackTime);
                }
            }
        };

        mTimeBar.setTimeBarCallback(mTimeBarCallBack);
        PlayBusiness.getPlaybackInstance().setOnOSDTimeListener(mOSDTimeListener);
    }

    private long convertTimeToLong(String strTime) {
        // The pick bounds are parsed here, so the NCG flag has to match the device before a pick
        // is handled.
        return isNcgDevice ? TimeConvert.parseMillisAlternate(strTime) : TimeConvert.parseMillis(strTime);
    }

    /**
     * 功能描述: 根据横竖屏重绘时间轴
     */
    public void reDrawTimeBar(boolean isLandscape) {
        if (isLandscape) {
            mTimeBarFrameLayout.setBackgroundResource(R.drawable.toolbar_landscape_bg);

            // Landscape always hides the calendar. Portrait shows it only when isShowCalendar is
            // set, and otherwise leaves its visibility as it was.
            viewCalendar.setVisibility(View.GONE);
        } else {

            mTimeBarFrameLayout.setBackgroundResource(R.drawable.list_under_bar);

            if (isShowCalendar) {
                viewCalendar.setVisibility(View.VISIBLE);
            }
        }
        // 重绘时间轴
        mTimeBar.reDrawTimeBar(isLandscape);
    }

    /**
     * 功能描述: 更新时间轴上的录像段
     */
    public void updateFileInfoList(List<RecordSegment> fileInfoList) {
        mTimeBar.addFileInfoList(fileInfoList);
    }

    /**
     * 功能描述: NCG型有时区时间
     */
    public void updateNcgFileInfoList(List<RecordSegment> fileInfoList) {
        mTimeBar.addNcgFileInfoList(fileInfoList);
    }

    /**
     * 功能描述: 重置时间条
     */
    public void resetTimeBar() {
        // The bar is reset to the start of the range chosen in CalendarUtil, taken from the
        // range's first element.
        mMiddleLineDate.setTime(CalendarUtil.getSelectedRange()[0].getTimeInMillis());
        mTimeBar.reset(mMiddleLineDate);
        mPalyBackActivity.getTopLayoutControl().setMiddleTime(mMiddleLineDate);
    }

    /**
     * 功能描述: 按当前回放时间更新时间轴和顶部时间
     */
    public void updateTimeBar(long playbackTime) {
        // Changes mMiddleLineDate in place and hands the same object to the bar and the top
        // layout.
        mMiddleLineDate.setTime(playbackTime);
        mTimeBar.setCurrentTime(mMiddleLineDate);
        mPalyBackActivity.getTopLayoutControl().setMiddleTime(mMiddleLineDate);
    }

    public View.OnClickListener getOnCalendarClickListener() {
        return calendarListener;
    }

    public void setOnCalendarClickListener(View.OnClickListener calendarClickListener) {
        this.calendarListener = calendarClickListener;
        // The listener is stored as well as attached, so getOnCalendarClickListener returns it
        // even when viewCalendar was not found.
        if (viewCalendar != null) {
            viewCalendar.setOnClickListener(calendarListener);
        }

    }

    public boolean isNcgDevice() {
        return isNcgDevice;
    }

    public void setNcgDevice(boolean isNcgDevice) {
        this.isNcgDevice = isNcgDevice;
    }

}
