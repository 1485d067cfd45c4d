/*
 * A LinearLayout that draws a 2 px frame whose color shows its state: the swapped color when
 * replaced, otherwise the selected color when selected, otherwise transparent. setViewSelected
 * stores the flag, tells the OnViewSelectedListener and redraws the view.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;

/**
 * 监控窗口 的布局文件
 * 
 */
public class WindowLinearLayout extends LinearLayout {
	private boolean selected = false;
	/**
	 * Takes precedence over selected when onDraw picks the frame color.
	 */
	private boolean replaced = false;
	private Paint paint = new Paint();
	private int measuredWidth, measuredHeight;
	private OnViewSelectedListener listener;

	public WindowLinearLayout(Context context) {
		this(context, null);
	}

	public WindowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置此view是否被点击选中状态
	 * 
	 * @param value
	 *            ：选中与非选中状态
	 */
	public void setViewSelected(boolean value) {
		this.selected = value;
		if (listener != null) {
			listener.onViewSelected(value);// 通知改变view对应的状态
		}
		invalidate();
	}

	public boolean isViewSelected() {
		return selected;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		measuredWidth = getMeasuredWidth();// 重新计算view的长宽
		measuredHeight = getMeasuredHeight();

		if (measuredWidth > 0 && measuredHeight > 0) {
			paint.reset();
			paint.setStyle(Paint.Style.STROKE);// 矩形边框
			paint.setStrokeWidth(2);
			if (replaced) {
				paint.setColor(getResources().getColor(
						R.color.window_frame_swaped_color));
			} else {
				if (selected == true) {
					paint.setColor(getResources().getColor(
							R.color.window_frame_selected_color));
				} else {
					paint.setColor(Color.TRANSPARENT);
				}
			}
			paint.setAntiAlias(true);
			// Two rectangles are stroked, one at the edge and one inset by 2 px. On a view 100 px
			// wide they run from 0 to 100 and from 2 to 98 across.
			canvas.drawRoundRect(new RectF(0, 0, measuredWidth, measuredHeight),
					0, 0, paint);
			canvas.drawRoundRect(new RectF(2, 2, measuredWidth - 2,
					measuredHeight - 2), 0, 0, paint);
		}
	}

	public interface OnViewSelectedListener {
		public void onViewSelected(boolean value);
	}

	/** 设置view选中状态监听器 */
	public void setOnViewSelectedListener(OnViewSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置监控窗口与子设备的关联状态
	 * 
	 * @param overViewColor 非改变：false，改变：true
	 */
	public void setViewReplaced(boolean overViewColor) {
		// Does not call invalidate, so the new color appears on the next redraw, such as the one
		// that setViewSelected triggers.
		this.replaced = overViewColor;
	}
}
