/*
 * Lays out PlayItemContainer children as pages placed side by side, each page a windowMode by
 * windowMode grid, and scrolls by whole group widths to show currentPage. Every touch goes through
 * dispatchTouchEvent, first to a GestureDetector for tap, double tap and long press, then to
 * handleDragAndScroll. That method either moves a long-pressed window with the finger or turns the
 * page on a wide horizontal swipe. The selection flag lives in each child's window layout. Mode
 * changes are only reported to the long-click listener; this class does not rebuild the grid on
 * them.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 播放窗口组：子视图为PlayItemContainer，按分屏模式（每页 mode x mode 个窗口）分页横排，可左右滑动翻页。
 * 单击选中窗口，双击切换单屏/多屏，长按后拖动交换窗口。
 */
public class WindowGroup extends ViewGroup {

	public interface PageChangeListener {
		void onPageChanged(int currentPage, int lastPage);
	}

	public interface CurrentSelectedListener {
		void onWindowSingleClick();
	}

	/** 长按、拖动和分屏切换；lastmode为-1表示双击切换 */
	public interface WindowLongClickListener {
		default void onWindowLongPress(PlayItemContainer selected) {
		}

		default void onDrag(int index, PlayItemContainer selected, int x, int y) {
		}

		default void onWindowDragged(PlayItemContainer src, PlayItemContainer dest) {
		}

		default void onWindowDragEnd() {
		}

		default void onWindowModeChanged(int curSelectedIndex, PlayItemContainer selected, int mode, int lastmode) {
		}
	}

	/**
	 * Side length of the grid: the default 2 gives four windows per page.
	 */
	private int windowMode = 2;
	/**
	 * Only stored and returned here, for callers.
	 */
	private int lastWindowMode = 2;
	private int currentPage = 0;
	/**
	 * Number of pages; page turns are clamped to 0 through screenCount - 1.
	 */
	private int screenCount = 1;
	private boolean allowScroll = true;
	private boolean canDouble = true;
	private boolean touchEnable = true;
	/**
	 * Zero means each window's size is derived from the group size in computeCGRect.
	 */
	private int liveWindowWidth, liveWindowHeight;
	private PageChangeListener pageChangeListener;
	private CurrentSelectedListener selectedListener;
	private WindowLongClickListener longClickListener;
	private final GestureDetector gestureDetector;
	/**
	 * dragSource is non-null only from a long press until the next UP or CANCEL; dragTarget keeps
	 * the window last hovered over.
	 */
	private PlayItemContainer dragSource, dragTarget;
	/**
	 * Point of the last ACTION_DOWN, used both as the drag origin and as the swipe start.
	 */
	private float downX, downY;

	public WindowGroup(Context context) {
		this(context, null);
	}

	public WindowGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				PlayItemContainer hit = findItem(e.getX(), e.getY(), null);
				if (hit != null) {
					selectItem(hit);
				}
				// Fires even when the tap hit no window.
				if (selectedListener != null) {
					selectedListener.onWindowSingleClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				PlayItemContainer hit = findItem(e.getX(), e.getY(), null);
				// Without a long-click listener, a double tap does nothing, not even select the
				// window.
				if (canDouble && hit != null && longClickListener != null) {
					selectItem(hit);
					// Passes the current windowMode, with -1 as lastmode to mark a double tap.
					longClickListener.onWindowModeChanged(indexOfChild(hit), hit, windowMode, -1);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				dragSource = findItem(e.getX(), e.getY(), null);
				if (dragSource != null) {
					dragTarget = null;
					// The window is then drawn above the others, and it also becomes the last
					// child, which findItem checks first.
					dragSource.bringToFront();
					if (longClickListener != null) {
						longClickListener.onWindowLongPress(dragSource);
					}
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While any child reports zooming, gestures, drag and swipe are skipped here, so those
		// touches act only inside the children.
		if (touchEnable && !isZooming()) {
			gestureDetector.onTouchEvent(ev);
			handleDragAndScroll(ev);
		}
		// Children still get every event. Returning true keeps later MOVE and UP events coming to
		// this group even when no child consumed the DOWN.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private void handleDragAndScroll(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragSource != null) {
					// A long press delivers no new DOWN, so the window's offset is measured from
					// the original press point.
					dragSource.setTranslationX(x - downX);
					dragSource.setTranslationY(y - downY);
					if (longClickListener != null) {
						longClickListener.onDrag(indexOfChild(dragSource), dragSource, (int) x, (int) y);
					}
					PlayItemContainer target = findItem(x, y, dragSource);
					if (longClickListener != null) {
						// The target may be null when the finger is over no other visible window.
						longClickListener.onWindowDragged(dragSource, target);
					}
					dragTarget = target;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragSource != null) {
					dragSource.setTranslationX(0);
					dragSource.setTranslationY(0);
					dragSource = null;
					if (longClickListener != null) {
						longClickListener.onWindowDragEnd();
					}
				} else if (allowScroll && Math.abs(x - downX) > getWidth() / 4 && Math.abs(x - downX) > Math.abs(y - downY)) {
					// Moving the finger left (x < downX) goes to the next page, moving it right to
					// the previous one. The result is clamped to the valid pages, so at either end
					// page equals currentPage and nothing fires.
					int page = Math.max(0, Math.min(screenCount - 1, currentPage + (x < downX ? 1 : -1)));
					if (page != currentPage) {
						int last = currentPage;
						setCurrentPage(page);
						if (pageChangeListener != null) {
							pageChangeListener.onPageChanged(page, last);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	private boolean isZooming() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PlayItemContainer && ((PlayItemContainer) child).getSurfaceView().isZooming()) {
				return true;
			}
		}
		return false;
	}

	private PlayItemContainer findItem(float x, float y, View exclude) {
		// Children are placed in content coordinates, but the group is scrolled by currentPage
		// times its width. For example, on page 1 with width 1080, a tap at x 100 is tested at
		// 1180.
		int cx = (int) x + getScrollX(), cy = (int) y + getScrollY();
		// Goes from the last child to the first, so the child drawn on top wins where children
		// overlap.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child != exclude && child instanceof PlayItemContainer && child.getVisibility() == View.VISIBLE
					&& cx >= child.getLeft() && cx < child.getRight() && cy >= child.getTop() && cy < child.getBottom()) {
				return (PlayItemContainer) child;
			}
		}
		return null;
	}

	void selectItem(PlayItemContainer item) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PlayItemContainer && child != item) {
				((PlayItemContainer) child).getWindowLayout().setViewSelected(false);
			}
		}
		// Clears every other child first, so at most this one stays selected.
		item.getWindowLayout().setViewSelected(true);
	}

	/**
	 * 窗口在组中的区域：第screenIndex页、第columnIndex列、第rowIndex行
	 */
	public Rect computeCGRect(int screenIndex, int columnIndex, int rowIndex) {
		// Positive live sizes override the even split. For example, with a 1080x720 group in mode
		// 2, w is 540 and h is 360.
		int w = liveWindowWidth > 0 ? liveWindowWidth : getWidth() / windowMode;
		int h = liveWindowHeight > 0 ? liveWindowHeight : getHeight() / windowMode;
		// Pages are one group width apart, or w times windowMode before the first layout.
		// Continuing the example, page 1, column 1, row 0 gives left 1080 + 540 = 1620 and the
		// rect (1620, 0, 2160, 360).
		int left = screenIndex * (getWidth() > 0 ? getWidth() : w * windowMode) + columnIndex * w;
		int top = rowIndex * h;
		return new Rect(left, top, left + w, top + h);
	}

	private Rect rectOf(int index, View child) {
		Rect rect = child instanceof PlayItemContainer ? ((PlayItemContainer) child).getCGRect() : null;
		if (rect == null) {
			int n = windowMode * windowMode;
			// Without a rect from the child, the index is split into page, column and row. With
			// mode 2 (four per page), index 5 gives page 1, column 5 % 4 % 2 = 1, row 5 % 4 / 2 =
			// 0.
			rect = computeCGRect(index / n, index % n % windowMode, index % n / windowMode);
		}
		return rect;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Rect r = rectOf(i, child);
			// Each child is measured exactly to its rect, so onLayout can place it with its
			// measured size.
			child.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Rect rect = rectOf(i, child);
			child.layout(rect.left, rect.top, rect.left + child.getMeasuredWidth(), rect.top + child.getMeasuredHeight());
		}
		// Re-aligns the scroll after each layout, so a width change keeps the current page in
		// view.
		scrollTo(currentPage * getWidth(), 0);
	}

	public int getWindowMode() {
		return windowMode;
	}

	public void setWindowMode(int windowMode) {
		// The floor of 1 keeps the divisions and modulos in computeCGRect and rectOf from dividing
		// by zero.
		this.windowMode = Math.max(1, windowMode);
	}

	public int getLastWindowMode() {
		return lastWindowMode;
	}

	public void setLastWindowMode(int lastWindowMode) {
		this.lastWindowMode = lastWindowMode;
	}

	/** 请求切换到mode分屏，由长按监听的onWindowModeChanged处理 */
	public void changeWindowModel(int mode) {
		PlayItemContainer selected = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The loop runs to the end, so if several children are flagged, the last one counts.
			if (child instanceof PlayItemContainer && ((PlayItemContainer) child).getWindowLayout().isViewSelected()) {
				selected = (PlayItemContainer) child;
			}
		}
		if (longClickListener != null) {
			// With no selected child, the listener gets index -1 and null.
			longClickListener.onWindowModeChanged(selected == null ? -1 : indexOfChild(selected), selected, windowMode, mode);
		}
	}

	public void changeWindowMode(int mode) {
		changeWindowModel(mode);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		// There is no range check here; handleDragAndScroll and setScreenCount pass in-range
		// pages.
		scrollTo(currentPage * getWidth(), 0);
	}

	public int getScreenCount() {
		return screenCount;
	}

	public void setScreenCount(int screenCount) {
		this.screenCount = Math.max(1, screenCount);
		// Pulls the current page back when the page count shrinks below it.
		if (currentPage >= this.screenCount) {
			setCurrentPage(this.screenCount - 1);
		}
	}

	public void setAllowScorll(boolean allowScroll) {
		this.allowScroll = allowScroll;
	}

	public void setIsCanDouble(boolean canDouble) {
		this.canDouble = canDouble;
	}

	public void setIsTouchEnable(boolean touchEnable) {
		this.touchEnable = touchEnable;
	}

	public void setLiveWindowWidth(int width) {
		liveWindowWidth = width;
	}

	public void setLiveWindowHeight(int height) {
		liveWindowHeight = height;
	}

	public void setOnPageChangeListener(PageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setOnCurrentSelectedWindowListener(CurrentSelectedListener listener) {
		selectedListener = listener;
	}

	public void setOnWindowLongClickListener(WindowLongClickListener listener) {
		longClickListener = listener;
	}
}
