/*
 * Holds one play window's view tree, inflated from window_item_player, and keeps handles to its
 * parts: surface, progress bar, add and refresh icons, PTZ, arrow and record frames, and info
 * text. It also carries placement data set by its owner: a serial number, page, row and column
 * indexes, and a Rect, plus a flag for whether a channel is playing. resetState returns the
 * visible parts to the idle look, and isInPlayArea combines the serial with the view's visibility.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

/**
 * 播放窗口的视图：选中边框、播放画面、加载进度、添加/刷新图标、云台框、录像框和底部信息文字。
 * 在WindowGroup中按所在页、行、列（CGRect）摆放。
 */
public class PlayItemContainer extends FrameLayout {
	private WindowLinearLayout windowLayout;
	private CustomSurfaceView surfaceView;
	private View surfaceViewBG;
	private ProgressBar progressBar;
	private ImageView addChannelImageView;
	private ImageView refreshImageView;
	private TextView windowInfoText;
	private PTZPopFrame ptzPopFrame;
	private View allArrowFrame;
	private View recordFrame;
	/**
	 * -1 means not yet numbered. isInPlayArea treats any negative serial as outside the play area.
	 */
	private int windowSerial = -1;
	private int screenIndex, rowIndex, columnIndex;
	/**
	 * Null until setCGRect is called.
	 */
	private Rect cgRect;
	private boolean havePlayingChannel = false;

	public PlayItemContainer(Context context) {
		this(context, null);
	}

	public PlayItemContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.window_item_player, this, true);
		// Runs right after inflation, so every handle is bound before any getter or resetState is
		// used.
		findSubViews();
	}

	/**
	 * Looks up each handle by id in the inflated tree. The casts depend on the layout's view
	 * types. It is called from the constructor and again from init.
	 */
	public void findSubViews() {
		windowLayout = (WindowLinearLayout) findViewById(R.id.window_layout);
		surfaceView = (CustomSurfaceView) findViewById(R.id.window_surfaceview);
		surfaceViewBG = findViewById(R.id.window_surface_bg);
		progressBar = (ProgressBar) findViewById(R.id.window_progressbar);
		addChannelImageView = (ImageView) findViewById(R.id.window_add_imageview);
		refreshImageView = (ImageView) findViewById(R.id.window_refresh_imageview);
		windowInfoText = (TextView) findViewById(R.id.window_bottom_textview);
		ptzPopFrame = (PTZPopFrame) findViewById(R.id.window_ptz_pop_frame);
		allArrowFrame = findViewById(R.id.window_arrow_frame);
		recordFrame = findViewById(R.id.window_record_frame);
	}

	/** 初始化：绑定子视图并回到空闲状态 */
	public void init() {
		findSubViews();
		resetState();
	}

	/** 空闲状态：无画面、可添加通道 */
	public void resetState() {
		// INVISIBLE keeps the surface's space in the layout, unlike the GONE used below for
		// progress, refresh and record.
		surfaceView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.GONE);
		refreshImageView.setVisibility(View.GONE);
		addChannelImageView.setVisibility(View.VISIBLE);
		recordFrame.setVisibility(View.GONE);
		// The PTZ and arrow frames are not changed here, so their visibility stays as the caller
		// left it.
		windowInfoText.setText("");
		// The flag is cleared along with the views, so isHavePlayingChannel, hasPlayingChannel and
		// hasVideo all report false.
		havePlayingChannel = false;
	}

	public WindowLinearLayout getWindowLayout() {
		return windowLayout;
	}

	public CustomSurfaceView getSurfaceView() {
		return surfaceView;
	}

	public View getWindowSurfaceViewBG() {
		return surfaceViewBG;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public ImageView getAddChannelImageView() {
		return addChannelImageView;
	}

	public ImageView getRefreshImageView() {
		return refreshImageView;
	}

	public TextView getWindowInfoText() {
		return windowInfoText;
	}

	public PTZPopFrame getPTZPopFrame() {
		return ptzPopFrame;
	}

	public View getAllArrowFrame() {
		return allArrowFrame;
	}

	public void setRecordFrameVisible(boolean visible) {
		recordFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getWindowSerial() {
		return windowSerial;
	}

	public void setWindowSerial(int windowSerial) {
		this.windowSerial = windowSerial;
	}

	public int getScreenIndex() {
		return screenIndex;
	}

	public void setScreenIndex(int screenIndex) {
		this.screenIndex = screenIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/** 在WindowGroup中的位置和大小 */
	public Rect getCGRect() {
		return cgRect;
	}

	public void setCGRect(Rect cgRect) {
		this.cgRect = cgRect;
	}

	public void setHavePlayingChannel(boolean havePlayingChannel) {
		this.havePlayingChannel = havePlayingChannel;
	}

	public boolean isHavePlayingChannel() {
		return havePlayingChannel;
	}

	public boolean hasPlayingChannel() {
		// Reads the same single field as isHavePlayingChannel and hasVideo.
		return havePlayingChannel;
	}

	public boolean hasVideo() {
		return havePlayingChannel;
	}

	/** 是否在窗口区域内（已编号且显示） */
	public boolean isInPlayArea() {
		// Needs both a serial of 0 or more and VISIBLE, so INVISIBLE or GONE windows count as
		// outside.
		return windowSerial >= 0 && getVisibility() == View.VISIBLE;
	}
}
