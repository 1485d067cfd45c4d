/*
 * Links the playback time bar to the preview player in both directions. Choosing a time on the bar
 * replays the selected window from that time up to the end of its last record segment. Progress
 * callbacks move the bar's cursor while the selected window is playing and the bar is not being
 * touched. The one currentDate object is shared by the time bar callback, the progress path, clear
 * and setPlaybackTime as the time handed to the bar. alternateParsing, set through setCascade,
 * picks which TimeConvert parser reads segment times.
 */
package com.pelnezo.ivms8700.playback;

import android.view.View;
import android.widget.FrameLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.BasePlayer;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.live.bean.BaseChannel;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.util.CalendarUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.util.TimeConvert;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.TimeBar;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TimeBarController {


    private PlaybackFragment playbackManager;
    /**
     * One Date object is reused and changed in place before each call to the time bar.
     */
    private Date currentDate = new Date();
    private TimeBar timeBar;
    private FrameLayout container;
    private View calendarButton;
    /**
     * When true the calendar button is shown, but only in portrait; landscape always hides it.
     */
    private boolean showCalendar;
    private TimeBar.TimeBarCallback timeBarCallback;
    private BasePlayer.BaseCallback playCallback;
    /**
     * False by default; setCascade switches parseTime to the alternate TimeConvert parser.
     */
    private boolean alternateParsing = false;
    /**
     * Latest progress time from the selected window, stored only by the progress callback; 0 until
     * the first one arrives.
     */
    private long playbackTime = 0;

    public TimeBarController(PlaybackFragment playbackManager, FrameLayout container, boolean showCalendar) {
        this.playbackManager = playbackManager;
        this.container = container;
        this.showCalendar = showCalendar;

        initViews();
        initCallbacks();
    }

    private void initViews() {
        timeBar = (TimeBar) container.findViewById(R.id.playback_timebar);
        calendarButton = container.findViewById(R.id.playback_timebar_calendar);
        // The button is only ever made visible here; otherwise it keeps its visibility from the
        // layout.
        if (showCalendar) {
            calendarButton.setVisibility(View.VISIBLE);
        }
    }

    private void initCallbacks() {
        timeBarCallback = new TimeBar.TimeBarCallback() {
            @Override
            public void onTimeChanged(long timestamp) {
                // Only moves the stored time; playback is not touched until a time is selected.
                currentDate.setTime(timestamp);
            }

            @Override
            public void onTimeSelected(Calendar selectTime) {
                PlayWindow selectedWindow = playbackManager.getPlayWindow();
                // No replay without a selected window or when that window is IDLE.
                if (null == selectedWindow
                        || selectedWindow.getPlayState() == PlayWindow.PlayState.IDLE) {
                    return;
                }

                // require at least one record segment
                BaseChannel baseChannel = selectedWindow.getChannel();
                if (null == baseChannel) {
                    return;
                }
                LinkedList<RecordSegment> recordSegmentList = baseChannel.getRemoteFileListWithClone();
                int listSize = null == recordSegmentList ? 0 : recordSegmentList.size();
                if (listSize == 0) {
                    return;
                }

                // The state is set only once the channel and segment checks have passed.
                selectedWindow.setPlayState(PlayWindow.PlayState.REQUEST_PLAYING);

                // reset recording state before replaying
                playbackManager.getControllers().getRecordController().setRecordingState(selectedWindow, false);

                // The playable range runs from the first segment's begin time to the last
                // segment's end time.
                long startTimeMillis = parseTime(recordSegmentList.getFirst()
                        .getBeginTime());
                long endTimeMillis = parseTime(recordSegmentList.getLast()
                        .getEndTime());

                long currentSelectTime = selectTime.getTimeInMillis();
                // Example: segments 10:00–11:00 and 14:00–15:00. Selecting 10:30 gives
                // 10:30–15:00; selecting 09:00 keeps 10:00–15:00; selecting 15:30 shows the
                // no-recording toast, sets the window back to PLAYING and returns. A time in a gap
                // such as 12:00 is used as the start unchanged.
                if (currentSelectTime >= startTimeMillis) {
                    startTimeMillis = currentSelectTime;
                    if (currentSelectTime >= endTimeMillis) {
                        ToastUtil.showToast(playbackManager.getActivityContext(), R.string.kErrorPlaybackNoRecording);
                        selectedWindow.setPlayState(PlayWindow.PlayState.PLAYING);
                        return;
                    }
                }

                // The window was already checked for a channel; this also needs a camera before
                // asking the window group to play the computed range.
                if (null != selectedWindow.getChannel() && selectedWindow.getCamera() != null) {
                    playbackManager.getWindowGroupController().playChannel(selectedWindow, selectedWindow.getDevice(), selectedWindow.getChannel(),
                            startTimeMillis, endTimeMillis, false);
                }
            }
        };

        // Registered with the shared preview player manager, so it receives progress for every
        // player.
        playCallback = new BasePlayer.BaseCallback() {
            @Override
            public void onProgress(BasePlayer player) {
                PlayWindow selectedWindow = playbackManager.getPlayWindow();
                // Progress from any player but the selected window's surface is ignored.
                if (null != selectedWindow
                        && player.getSurfaceView() == selectedWindow.getPlayView().getSurfaceView()) {
                    // check whether user has touched the timeBar
                    if (!timeBar.getTouchDownFlag() &&
                            selectedWindow.getPlayState() == PlayWindow.PlayState.PLAYING) {
                        long playbackTime = player.getPlayParams().getCurrentPlaybackTime();

                        // The local variable hides the field, so the field is assigned explicitly
                        // for getPlaybackTime.
                        TimeBarController.this.playbackTime = playbackTime;

                        setPlaybackTime(playbackTime);
                    }
                }
            }
        };

        timeBar.setTimeBarCallback(timeBarCallback);
        PlayerManager.getPreviewInstance().addCallback(playCallback);
    }

    /**
     * Public so callers can read segment times with the same parser that the time bar selection
     * uses.
     */
    public long parseTime(String timeString) {
        if (alternateParsing) {
            return TimeConvert.parseMillisAlternate(timeString);
        }
        return TimeConvert.parseMillis(timeString);
    }

    /**
     * Landscape swaps the background and always hides the calendar; portrait shows it again only
     * if showCalendar is set.
     */
    public void setLandscape(boolean isLandscape) {
        if (isLandscape) {
            container.setBackgroundResource(R.drawable.toolbar_landscape_bg);
            calendarButton.setVisibility(View.GONE);
        } else {
            container.setBackgroundResource(R.drawable.list_under_bar);
            if (showCalendar) {
                calendarButton.setVisibility(View.VISIBLE);
            }
        }

        timeBar.setLandscape(isLandscape);
    }

    public void setSegments(List<RecordSegment> recordTimeList) {
        timeBar.setRecordSegments(recordTimeList);
    }

    public void setCascadeSegments(List<RecordSegment> recordTimeList) {
        timeBar.updateRecordSegments(recordTimeList);
    }

    /**
     * Uses the first Calendar from CalendarUtil's selected range as the reset time; the stored
     * playbackTime field is left unchanged.
     */
    public void clear() {
        Calendar[] result = CalendarUtil.getSelectedRange();
        Calendar currentCal = result[0];
        currentDate.setTime(currentCal.getTimeInMillis());
        timeBar.resetTime(currentDate);
    }

    /**
     * Moves the bar's cursor only; the playbackTime field is not updated here.
     */
    public void setPlaybackTime(long playbackTime) {
        currentDate.setTime(playbackTime);
        timeBar.setCurrentTime(currentDate);
    }

    public void setCascade(boolean useAlternateParsing) {
        this.alternateParsing = useAlternateParsing;
    }

    public long getPlaybackTime() {
        return playbackTime;
    }

    public TimeBar getTimeBar() {
        return timeBar;
    }
}
