/*
 * Holds one time span together with its on-screen rectangle and draws that rectangle clipped to a
 * horizontal range. The times are fixed at construction, and setBounds can move or resize the
 * rectangle later.
 */
package com.pelnezo.ivms8700.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Calendar;

/**
 * 时间段
 * 
 *
 */
class TimeSegment {
	private int index;// 索引

	private float top;// 上边
	private float left;// 左边
	private float height;// 高度
	private float width;// 宽度

	private Calendar start;// 开始时间
	private Calendar end;// 结束

	/**
	 * Width and height arrive as int and are stored as float.
	 */
	TimeSegment(float left, float top, int width, int height, int index,
			Calendar start, Calendar end) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.index = index;
		this.start = start;
		this.end = end;
	}

	public int getIndex() {
		return index;
	}

	public long getStartMillis() {
		return start.getTimeInMillis();
	}

	public long getEndMillis() {
		return end.getTimeInMillis();
	}

	public void setBounds(float left, float top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * 判断此段是否与[xStart, xEnd]范围相交
	 * 
	 */
	public boolean overlaps(float xStart, float xEnd) {
		// Touching edges count as an overlap: a segment at left 10 with width 20 ends at 30, so a
		// range starting at xStart 30 still overlaps it.
		return !((left + width < xStart) || (left > xEnd));
	}

	public void draw(Canvas canvas, Paint paint, int xStart, int xEnd) {
		if (overlaps(xStart, xEnd)) {
			// A segment crossing both bounds takes this branch and is clipped on both sides.
			if (this.left < xStart && this.left + this.width > xStart) {// 跨界且延伸到左界内
				// Every drawn right edge gets 1 extra pixel. For example, left -5 and width 100
				// with range 0 to 50 draws from 0 to min(95, 50) + 1 = 51.
				canvas.drawRect(xStart, this.top, Math.min(this.left + this.width, xEnd) + 1,
						top + height, paint);
			} else if (this.left < xEnd && this.left + this.width > xEnd) {// 跨界且延伸到右边界

				canvas.drawRect(this.left, this.top, xEnd + 1,
						top + height, paint);
			} else {
				canvas.drawRect(this.left, this.top, this.left + this.width + 1,
						top + height, paint);
			}
		}
	}
}
