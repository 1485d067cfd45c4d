/*
 * Horizontal time scale for playback. currentTime sits on the red centre line, visibleMs spans the
 * width, record segments are drawn as green blocks, and a tick is drawn every 10 minutes. Dragging
 * shifts currentTime and reports each step through onTimeChanged, while lifting, cancelling or
 * tapping reports the final time through onTimeSelected. While a finger is down, setCurrentTime
 * ignores playback progress.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.util.TimeConvert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 回放时间刻度条：中线为当前时间，录像段画为色块。拖动时通知onTimeChanged，松手或点按通知onTimeSelected（定位回放）。
 */
public class TimeBar extends View {
	/** 可见时长：竖屏2小时，横屏4小时 */
	private static final long HOUR_MS = 3600 * 1000L;

	public interface TimeBarCallback {
		void onTimeChanged(long time);

		void onTimeSelected(Calendar time);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<TimeSegment> segments = new ArrayList<TimeSegment>();
	private TimeBarCallback callback;
	/**
	 * Starts at the wall clock until resetTime or setCurrentTime moves it.
	 */
	private long currentTime = System.currentTimeMillis();
	private long visibleMs = 2 * HOUR_MS;
	private boolean touchDown = false;
	private float lastX, downX;

	public TimeBar(Context context) {
		this(context, null);
	}

	public TimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Label text size in pixels.
		paint.setTextSize(20);
	}

	public void setTimeBarCallback(TimeBarCallback callback) {
		this.callback = callback;
	}

	/** 是否正在拖动 */
	public boolean getTouchDownFlag() {
		return touchDown;
	}

	public void setLandscape(boolean landscape) {
		visibleMs = (landscape ? 4 : 2) * HOUR_MS;
		invalidate();
	}

	public void setRecordSegments(List<RecordSegment> list) {
		segments.clear();
		if (list != null) {
			for (RecordSegment s : list) {
				Calendar start = Calendar.getInstance();
				start.setTimeInMillis(TimeConvert.parseTime(s.getBeginTime()));
				Calendar end = Calendar.getInstance();
				end.setTimeInMillis(TimeConvert.parseTime(s.getEndTime()));
				// Begin and end strings go through TimeConvert.parseTime into Calendars. onDraw
				// sets each segment's bounds again every frame.
				segments.add(new TimeSegment(0, 0, 0, 0, segments.size(), start, end));
			}
		}
		invalidate();
	}

	public void updateRecordSegments(List<RecordSegment> list) {
		setRecordSegments(list);
	}

	/** 横竖屏切换后按新尺寸重画 */
	public void reset() {
		invalidate();
	}

	/** 跳到时间（不论是否在拖动） */
	public void resetTime(Date date) {
		currentTime = date.getTime();
		invalidate();
	}

	/** 播放进度；拖动时不更新 */
	public void setCurrentTime(Date date) {
		if (!touchDown) {
			resetTime(date);
		}
	}

	private float toX(long time) {
		// Maps a time to x with currentTime at the centre. At width 1000 with 2 hours visible, a
		// time 36 minutes later lands at 500 + 300 = 800.
		return getWidth() / 2f + (time - currentTime) * getWidth() / (float) visibleMs;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setColor(Color.rgb(90, 170, 90));
		for (TimeSegment s : segments) {
			float left = toX(s.getStartMillis());
			// The block's width is the end x minus the start x, truncated to an int, and is
			// recomputed from the current centre time on every draw.
			s.setBounds(left, h / 3f, (int) (toX(s.getEndMillis()) - left), h / 3);
			s.draw(canvas, paint, 0, w);
		}
		// 每10分钟一刻度，整点标时间
		paint.setColor(Color.GRAY);
		long step = 10 * 60 * 1000L;
		// Starts at the 10-minute boundary at or before the left edge and runs up to the right
		// edge.
		for (long t = (currentTime - visibleMs / 2) / step * step; t <= currentTime + visibleMs / 2; t += step) {
			float x = toX(t);
			// Hour ticks are whole hours counted from the epoch. They get a longer line and an
			// HH:MM label.
			boolean hour = t % HOUR_MS == 0;
			canvas.drawLine(x, 0, x, hour ? h / 3f : h / 6f, paint);
			if (hour) {
				canvas.drawText(String.format("%tR", t), x + 2, h - 4, paint);
			}
		}
		paint.setColor(Color.RED);
		canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDown = true;
				lastX = event.getX();
				downX = lastX;
				break;
			case MotionEvent.ACTION_MOVE:
				if (getWidth() > 0) {
					// The content follows the finger: dragging 100px right at width 1000 with 2
					// hours visible moves currentTime 720,000 ms (12 minutes) earlier.
					currentTime -= (long) ((event.getX() - lastX) * visibleMs / getWidth());
					lastX = event.getX();
					invalidate();
					if (callback != null) {
						callback.onTimeChanged(currentTime);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchDown = false;
				// 点按：跳到点按处的时间
				if (Math.abs(event.getX() - downX) < 10 && getWidth() > 0) {
					currentTime += (long) ((event.getX() - getWidth() / 2f) * visibleMs / getWidth());
					invalidate();
				}
				// Reached after both drags and taps, and also on ACTION_CANCEL.
				if (callback != null) {
					Calendar selected = Calendar.getInstance();
					selected.setTimeInMillis(currentTime);
					callback.onTimeSelected(selected);
				}
				break;
			default:
				break;
		}
		// Consumes every event, so the view keeps receiving the move and up events of the gesture.
		return true;
	}
}
