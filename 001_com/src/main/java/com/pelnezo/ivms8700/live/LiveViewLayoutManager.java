/*
 * Builds and drives the live-view screen's portrait and landscape controls for a
 * LivePreviewFragment, whose findView supplies every view. The constructor builds the two toolbar
 * item lists, looks up the views, and sizes both toolbars from the screen size. It also installs
 * the click and touch listeners, so every other method relies on that setup having run. On each
 * call, isTablet decides the path: tablets use the landscape control bar and page indicators,
 * phones use the portrait ones. windowMode (1 to 4) links the split-page buttons,
 * updateSelectedPage and the WindowGroup, and onClick pushes it to the group when it differs.
 */
package com.pelnezo.ivms8700.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.widget.PageIndicatorsView;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.ToolbarContainer;
import com.pelnezo.ivms8700.widget.WindowGroup;

import java.util.ArrayList;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class LiveViewLayoutManager implements View.OnClickListener, View.OnTouchListener {

	/* 竖屏播放 */
	// 播放界面
	private FrameLayout playContainer;
	private WindowGroup windowGroup;
	private TextView pageIndicatorNumView;
	// 播放控制条
	private FrameLayout controlBar;
	private PageIndicatorsView pageIndicators;
	private ImageView pageOneImage;
	private ImageView pageFourImage;
	private ImageView pageNineImage;
	private ImageView pageSixteenImage;
	private LinearLayout splitPageFrame;
	private LinearLayout ptzFrame;
	private RelativeLayout ptzPopFrame;
	private LinearLayout qualityFrame;
	private LinearLayout efFrame;
	// 播放工具条
	private ToolbarContainer toolbarContainer = null;
	// 播放标题栏
	private FrameLayout titleFrame;
	private LinearLayout titleBackView;
	private ImageView portraitDeleteImage;
	private TextView titleTextView;
	private View titleOperationView;

	/* 横屏播放 */
	// 横屏前端标题栏
	private FrameLayout landscapeTitleLayout;
	private RelativeLayout landscapePageIndicatorFrame;
	private TextView landscapeTitleTextView;
	private PageIndicatorsView landscapePageIndicators;
	private ImageView landscapeDeleteImage;
	// 横屏后端控制条
	private FrameLayout landscapeControlBar;
	private LinearLayout landscapeSplitPageFrame;
	private LinearLayout landscapePageOne;
	private ImageView landscapePageOneImage;
	private LinearLayout landscapePageFour;
	private ImageView landscapePageFourImage;
	private LinearLayout landscapePageNine;
	private ImageView landscapePageNineImage;
	private LinearLayout landscapePageSixteen;
	private ImageView landscapePageSixteenImage;
	private LinearLayout landscapePtzControlFrame;
	private LinearLayout landscapeQualityControlFrame;
	private LinearLayout landscapeFecControlFrame;
	// 横屏播放工具条
	private ToolbarContainer landscapeToolbarContainer = null;

	/** LivePreviewFragment */
	private LivePreviewFragment fragment;
	/** ToolBar */
	private double appVersion = Double.valueOf(AppConfig.clientVersion);
	/**
	 * Public and filled once by buildToolbarItems; the portrait toolbar's item width is derived
	 * from its length.
	 */
	public ArrayList<Toolbar.ToolbarItem2> toolbarItems = new ArrayList<Toolbar.ToolbarItem2>();
	/**
	 * Same items as toolbarItems with landscape drawables; its length sets the landscape item
	 * size.
	 */
	public ArrayList<Toolbar.ToolbarItem2> landscapeToolbarItems = new ArrayList<Toolbar.ToolbarItem2>();
	/** Window mode */
	private int windowMode;
	/**
	 * Set once by the constructor; when true, the portrait title frame stays hidden at setup and
	 * in showPortraitLayout.
	 */
	private boolean fullScreen = false;

	/**
	 * Calls setupViews at once, so the fragment's views must already be inflated and reachable
	 * through findView.
	 */
	public LiveViewLayoutManager(LivePreviewFragment fragment, boolean full) {
		this.fragment = fragment;
		this.fullScreen = full;
		setupViews();
	}

	/** Setup views */
	private void setupViews() {
		// Items must exist before the two toolbar setups, which divide the screen size by the item
		// counts.
		buildToolbarItems();
		findTitleViews();
		findLandscapeTitleViews();
		setupPortraitToolbar();
		setupLandscapeToolbar();
		findPlayViews();
		findLandscapeControlViews();
		// windowMode is still 0 during construction, so this matches no case and leaves every
		// split-page button unselected.
		updateSelectedPage();

		// These listeners consume all touches on the landscape overlays; see onTouch.
		landscapeTitleLayout.setOnTouchListener(this);
		landscapeToolbarContainer.setOnTouchListener(this);
		landscapeControlBar.setOnTouchListener(this);
	}
	
	private void findPlayViews() {
		playContainer = (FrameLayout) findView(R.id.liveview_play_container);
		// Found inside playContainer rather than through the fragment, so it must be a descendant
		// of the play container.
		windowGroup = (WindowGroup) playContainer.findViewById(R.id.liveview_liveviewgroup);

		controlBar = (FrameLayout) findView(R.id.liveview_controlbar);
		pageIndicators = (PageIndicatorsView) controlBar.findViewById(R.id.liveview_pageindicator);
		pageIndicatorNumView = (TextView) controlBar.findViewById(R.id.liveview_pageindicator_num);
		pageOneImage = (ImageView) controlBar.findViewById(R.id.liveview_page_one_img);
		pageOneImage.setOnClickListener(this);
		pageFourImage = (ImageView) controlBar.findViewById(R.id.liveview_page_four_img);
		pageFourImage.setOnClickListener(this);
		pageNineImage = (ImageView) controlBar.findViewById(R.id.liveview_page_nine_img);
		pageNineImage.setOnClickListener(this);
		pageSixteenImage = (ImageView) controlBar.findViewById(R.id.liveview_page_sixteen_img);
		pageSixteenImage.setOnClickListener(this);
		splitPageFrame = (LinearLayout) controlBar.findViewById(R.id.liveview_splite_page_frame);
		ptzFrame = (LinearLayout) controlBar.findViewById(R.id.liveview_ptz_frame);
		// Looked up in playContainer, not controlBar, unlike the other panels here.
		ptzPopFrame = (RelativeLayout) playContainer.findViewById(R.id.ptz_pop_frame);
		qualityFrame = (LinearLayout) controlBar.findViewById(R.id.liveview_quality_frame);
		efFrame = (LinearLayout) controlBar.findViewById(R.id.liveview_ef_frame);
	}
	
	// find portrait title layout views.
	private void findTitleViews() {
		titleFrame = (FrameLayout) findView(R.id.liveview_title_framelayout);
		// In full-screen mode the title frame is hidden, but its children are still looked up and
		// wired below.
		if (fullScreen) {
			titleFrame.setVisibility(View.GONE);
		}
		titleBackView = (LinearLayout) titleFrame.findViewById(R.id.title_back);
		titleTextView = (TextView) titleFrame.findViewById(R.id.title_title);
		titleTextView.setText(R.string.kLiveView);
		// Under the new playback UI the delete icon belongs to the activity, not this title frame;
		// updateTitleBar toggles whichever was chosen.
		if (LivePreviewFragment.isHandleNewLivePlaybackUI()) {
			portraitDeleteImage = fragment.getActivityImageView();
		} else {
			portraitDeleteImage = (ImageView) titleFrame.findViewById(R.id.liveview_delete_imageview);
		}
		
		titleBackView.setOnClickListener(this);
		titleOperationView = titleFrame.findViewById(R.id.title_operation);
		titleOperationView.setVisibility(View.GONE);
	}
	
	// setup landscape title layout views.
	private void findLandscapeTitleViews() {
		landscapeTitleLayout = (FrameLayout) findView(R.id.landscape_title_layout);
		landscapeDeleteImage = (ImageView) landscapeTitleLayout.findViewById(R.id.land_liveview_delete_imageview);
		landscapePageIndicatorFrame = (RelativeLayout) landscapeTitleLayout.findViewById(R.id.landscape_pageindicator_frame);
		landscapeTitleTextView = (TextView) landscapeTitleLayout.findViewById(R.id.land_title_textview);
		landscapePageIndicators = (PageIndicatorsView) landscapeTitleLayout.findViewById(R.id.landscape_liveview_pageindicator);
	}
	
	// find controls view in landscape layout.
	private void findLandscapeControlViews() {
		landscapeControlBar = (FrameLayout) findView(R.id.landscape_control_bar);
		landscapeSplitPageFrame = (LinearLayout) landscapeControlBar.findViewById(R.id.landscape_page_splite_frame);
		landscapePageOne = (LinearLayout) landscapeControlBar.findViewById(R.id.landscape_page_one);
		landscapePageOneImage = (ImageView) landscapeControlBar.findViewById(R.id.landscape_page_one_img);
		landscapePageOne.setOnClickListener(this);
		landscapePageFour = (LinearLayout) landscapeControlBar.findViewById(R.id.landscape_page_four);
		landscapePageFourImage = (ImageView) landscapeControlBar.findViewById(R.id.landscape_page_four_img);
		landscapePageFour.setOnClickListener(this);
		landscapePageNine = (LinearLayout) landscapeControlBar.findViewById(R.id.landscape_page_nine);
		landscapePageNineImage = (ImageView) landscapeControlBar.findViewById(R.id.landscape_page_nine_img);
		landscapePageNine.setOnClickListener(this);
		landscapePageSixteen = (LinearLayout) landscapeControlBar.findViewById(R.id.landscape_page_sixteen);
		landscapePageSixteenImage = (ImageView) landscapeControlBar.findViewById(R.id.landscape_page_sixteen_img);
		landscapePageSixteen.setOnClickListener(this);
		landscapePtzControlFrame = (LinearLayout) landscapeControlBar.findViewById(R.id.landscape_ptz_control_frame);
		landscapeQualityControlFrame = (LinearLayout) landscapeControlBar.findViewById(R.id.landscape_quality_control_frame);
		landscapeFecControlFrame = (LinearLayout) landscapeControlBar.findViewById(R.id.landscape_fec_control_frame);
	}

	// setup toolbarContainer for phone or pad.
	private void setupPortraitToolbar() {
		// set portrait liveview toolbar.
		toolbarContainer = (ToolbarContainer) findView(R.id.toolbar_container);
		// The portrait background comes through SkinResourcesUtils, while the landscape one is
		// read directly from the activity's resources.
		Drawable bottomBackground = SkinResourcesUtils.getDrawable(R.drawable.toolbar_bg);
		toolbarContainer.setBackgroundDrawable(bottomBackground);
		toolbarContainer.initView();

		// toolbarItems always holds at least six entries, so showCount is never zero unless
		// MAX_ITEM_COUNT is.
		int showCount = toolbarItems.size();
		if (toolbarItems.size() > Toolbar.MAX_ITEM_COUNT) {
			showCount = Toolbar.MAX_ITEM_COUNT;
		}
		int toolbarParam;
		// Tablets divide the height and phones the width; for example, a 1080-pixel phone width
		// with six items gives 180 per item.
		if (MyApplication.getInstance().getAppComponent().isTablet()) {
			toolbarParam = MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels / showCount;
		} else {
			toolbarParam = MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels / showCount;
		}
		// The same list is passed as both item arguments.
		toolbarContainer.getToolbar().setItems(toolbarItems, toolbarItems, toolbarParam);
	}

	// setup toolbarContainer in landscape layout.
	private void setupLandscapeToolbar() {
		// set landscape liveview toolbar.
		landscapeToolbarContainer = (ToolbarContainer) findView(R.id.land_toolbar_container);
		Drawable bottomLandscapeBackground = getContext().getResources().getDrawable(R.drawable.toolbar_landscape_bg);
		landscapeToolbarContainer.setBackgroundDrawable(bottomLandscapeBackground);
		landscapeToolbarContainer.initView();

		// Unlike the portrait toolbar, the count is not capped, and two extra slots are added to
		// the divisor.
		int toolbarParam2;
		if (MyApplication.getInstance().getAppComponent().isTablet()) {
			// Axes are swapped relative to portrait: tablets use width, phones height. For
			// example, a 1080-pixel phone height with six items gives 1080 / 8 = 135.
			toolbarParam2 = MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels
					/ (landscapeToolbarItems.size() + 2);
		} else {
			toolbarParam2 = MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels
					/ (landscapeToolbarItems.size() + 2);
		}
		landscapeToolbarContainer.getToolbar().setItems(landscapeToolbarItems, landscapeToolbarItems, toolbarParam2);
	}
	
	/** Update the selected index of the page indicator. */
	public void updatePageIndicator(int windowIndex) {
		// Tablets move only the landscape dots; phones update whichever of the dots or the number
		// text is currently visible.
		if (MyApplication.getInstance().getAppComponent().isTablet()) {
			landscapePageIndicators.setSelectIndex(windowIndex);
		} else {
			if (pageIndicators.getVisibility() == View.VISIBLE) {
				pageIndicators.setSelectIndex(windowIndex);
			}
			if (pageIndicatorNumView.getVisibility() == View.VISIBLE) {
				// The text is 1-based; for example, windowIndex 2 with five screens shows "3/5".
				pageIndicatorNumView.setText((windowIndex + 1) + "/" + windowGroup.getScreenCount());
			}
		}
	}

	public void updatePageCount(int windowCount) {
		// Phones switch from dots to a "current/total" label once the count exceeds 4. For
		// example, 9 on page 0 gives "1/9". Tablets always keep dots.
		if (windowCount > 4 && !MyApplication.getInstance().getAppComponent().isTablet()) {
			pageIndicators.setVisibility(View.GONE);
			pageIndicatorNumView.setVisibility(View.VISIBLE);
			pageIndicatorNumView.setText((windowGroup.getCurrentPage() + 1) + "/" + windowCount);
		} else {
			if (MyApplication.getInstance().getAppComponent().isTablet()) {
				setLandscapeIndicator(windowCount, windowGroup.getCurrentPage());
			} else {
				pageIndicatorNumView.setVisibility(View.GONE);
				pageIndicators.setVisibility(View.VISIBLE);
				setPortraitIndicator(windowCount, windowGroup.getCurrentPage());
			}
		}
	}

	private void setPortraitIndicator(int count, int selectIndex) {
		// Dots are reset each time: single selection, new count, then the current page, followed
		// by a relayout.
		pageIndicators.setMultiSelectable(false);
		pageIndicators.setItemCount(count);
		pageIndicators.setSelectIndex(selectIndex);
		pageIndicators.requestLayout();
	}

	private void setLandscapeIndicator(int count, int selectIndex) {
		landscapePageIndicators.setMultiSelectable(false);
		landscapePageIndicators.setItemCount(count);
		landscapePageIndicators.setSelectIndex(selectIndex);
		landscapePageIndicators.requestLayout();
	}
	
	private void buildToolbarItems() {
		// Both lists receive the same items in the same order; only the drawables differ.
		toolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
		toolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.RECORD, R.drawable.liveview_record_selector));
		toolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.PTZ, R.drawable.liveview_ptz_selector));
		toolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.QUALITY, R.drawable.liveview_quality_selector));
		toolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.SOUND, R.drawable.liveview_sound_selector));
		toolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.ENLARGE, R.drawable.liveview_enlarge_selector));
		// Voice talk is added only when the client version parses to 2.5 or more.
		if (appVersion >= 2.5) {
			toolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.VOICE_TALK, R.drawable.liveview_voicetalk_selector));
		}
		// The comparison is strict, so a web version of exactly 2.81 leaves out the alarm item.
		if (Double.valueOf(AppConfig.webVersion) > 2.81) {
			toolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.ALARM, R.drawable.liveview_fe_selector));
		}

		landscapeToolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.CAPTURE_PIC, R.drawable.landscape_capturepic_selector));
		landscapeToolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.RECORD, R.drawable.landscape_record_selector));
		landscapeToolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.PTZ, R.drawable.landscape_ptz_selector));
		landscapeToolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.QUALITY, R.drawable.landscape_quality_selector));
		landscapeToolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.SOUND, R.drawable.landscape_sound_selector));
		landscapeToolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.ENLARGE, R.drawable.landscape_enlarge_selector));
		if (appVersion >= 2.5) {
			landscapeToolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.VOICE_TALK, R.drawable.landscape_voicetalk_selector));
		}
		if (Double.valueOf(AppConfig.webVersion) > 2.81) {
			landscapeToolbarItems.add(new Toolbar.ToolbarItem2(Toolbar.ToolbarItem.ALARM, R.drawable.landscape_fe_selector));
		}
	}
	
	/**
	 * Each select method marks exactly one of the four split-page images and clears the other
	 * three.
	 */
	private void selectPortraitPageOne() {
		pageOneImage.setSelected(true);
		pageFourImage.setSelected(false);
		pageNineImage.setSelected(false);
		pageSixteenImage.setSelected(false);
	}

	private void selectPortraitPageFour() {
		pageFourImage.setSelected(true);
		pageOneImage.setSelected(false);
		pageNineImage.setSelected(false);
		pageSixteenImage.setSelected(false);
	}

	private void selectPortraitPageNine() {
		pageNineImage.setSelected(true);
		pageOneImage.setSelected(false);
		pageFourImage.setSelected(false);
		pageSixteenImage.setSelected(false);
	}

	private void selectPortraitPageSixteen() {
		pageSixteenImage.setSelected(true);
		pageNineImage.setSelected(false);
		pageOneImage.setSelected(false);
		pageFourImage.setSelected(false);
	}

	private void selectLandscapePageOne() {
		landscapePageOneImage.setSelected(true);
		landscapePageFourImage.setSelected(false);
		landscapePageNineImage.setSelected(false);
		landscapePageSixteenImage.setSelected(false);
	}

	private void selectLandscapePageFour() {
		landscapePageFourImage.setSelected(true);
		landscapePageOneImage.setSelected(false);
		landscapePageNineImage.setSelected(false);
		landscapePageSixteenImage.setSelected(false);
	}

	private void selectLandscapePageNine() {
		landscapePageNineImage.setSelected(true);
		landscapePageOneImage.setSelected(false);
		landscapePageFourImage.setSelected(false);
		landscapePageSixteenImage.setSelected(false);
	}

	private void selectLandscapePageSixteen() {
		landscapePageSixteenImage.setSelected(true);
		landscapePageNineImage.setSelected(false);
		landscapePageOneImage.setSelected(false);
		landscapePageFourImage.setSelected(false);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the overlays' space in the layout while they are hidden.
	 */
	public void hideControls() {
		landscapeToolbarContainer.setVisibility(View.INVISIBLE);
		landscapeControlBar.setVisibility(View.INVISIBLE);
		landscapePageIndicatorFrame.setVisibility(View.INVISIBLE);
	}

	/**
	 * The indicator drawable is reapplied each time, matching what refreshControlBar sets for
	 * tablets.
	 */
	public void showLandscapeControls() {
		landscapeToolbarContainer.setVisibility(View.VISIBLE);
		landscapeControlBar.setVisibility(View.VISIBLE);
		landscapePageIndicatorFrame.setVisibility(View.VISIBLE);
		landscapePageIndicators.setItemDrawable(R.drawable.landscape_pageindicators_selector);
	}
	
	/** Refresh the state of the control bar in landscape and portrait screen */
	public void refreshControlBar() {
		// Tablets show the landscape bar and hide the portrait bar; phones do the reverse.
		if (MyApplication.getInstance().getAppComponent().isTablet()) {
			landscapeControlBar.setVisibility(View.VISIBLE);
			landscapePageIndicatorFrame.setVisibility(View.VISIBLE);
			landscapePageIndicators.setItemDrawable(R.drawable.landscape_pageindicators_selector);
			controlBar.setVisibility(View.GONE);
		} else {
			controlBar.setVisibility(View.VISIBLE);
			pageIndicators.setItemDrawable(R.drawable.pageindicators_selector);
			landscapeControlBar.setVisibility(View.INVISIBLE);
			landscapePageIndicatorFrame.setVisibility(View.GONE);
		}
	}

	public void updateTitleBar(boolean showDelete) {
		// On tablets the back view is always hidden, and only the landscape delete icon toggles.
		if (MyApplication.getInstance().getAppComponent().isTablet()) {
			titleBackView.setVisibility(View.GONE);
			if (showDelete) {
				landscapeDeleteImage.setVisibility(View.VISIBLE);
			} else {
				landscapeDeleteImage.setVisibility(View.GONE);
			}
		} else {
			// Phones hide the landscape indicator frame and swap the back view with the delete
			// icon, so exactly one of them is visible.
			landscapePageIndicatorFrame.setVisibility(View.GONE);
			if (showDelete) {
				titleBackView.setVisibility(View.GONE);
				portraitDeleteImage.setVisibility(View.VISIBLE);
			} else {
				titleBackView.setVisibility(View.VISIBLE);
				portraitDeleteImage.setVisibility(View.GONE);
			}
		}
	}

	public void showPortraitLayout() {
		// The color is read from the activity, so the fragment must be attached when this runs.
		int portraitBg = getContext().getResources().getColor(R.color.bg_common_color);
		playContainer.setBackgroundColor(portraitBg); 
		landscapeTitleLayout.setVisibility(View.GONE);
		landscapeToolbarContainer.setVisibility(View.GONE);
		landscapeControlBar.setVisibility(View.GONE);
		// The title is shown only outside full-screen mode; otherwise it stays hidden as set
		// during setup.
		if (!fullScreen) {
			titleFrame.setVisibility(View.VISIBLE);
		}
		toolbarContainer.setVisibility(View.VISIBLE);
		controlBar.setVisibility(View.VISIBLE);
		// Resets the title bar to its back-button state, hiding any delete icon left from a drag.
		updateTitleBar(false);
	}

	public void showLandscapeLayout() {
		titleFrame.setVisibility(View.GONE);
		toolbarContainer.setVisibility(View.GONE);
		controlBar.setVisibility(View.GONE);
		landscapeTitleLayout.setVisibility(View.VISIBLE);
		landscapeToolbarContainer.setVisibility(View.VISIBLE);
		// The landscape control bar starts hidden here; showLandscapeControls or refreshControlBar
		// brings it back.
		landscapeControlBar.setVisibility(View.GONE);
		updateTitleBar(false);
	}

	/**
	 * Maps windowMode 1, 2, 3 and 4 to the one-, four-, nine- and sixteen-window buttons of the
	 * current device's layout.
	 */
	public void updateSelectedPage() {
		if (MyApplication.getInstance().getAppComponent().isTablet()) {
			switch (windowMode) {
			case 1:
				selectLandscapePageOne();
				break;
			case 2:
				selectLandscapePageFour();
				break;
			case 3:
				selectLandscapePageNine();
				break;
			case 4:
				selectLandscapePageSixteen();
				break;
			// Any other value, including the initial 0, leaves the button states unchanged.
			default:
				break;
			}
		} else {
			switch (windowMode) {
			case 1:
				selectPortraitPageOne();
				break;
			case 2:
				selectPortraitPageFour();
				break;
			case 3:
				selectPortraitPageNine();
				break;
			case 4:
				selectPortraitPageSixteen();
				break;
			default:
				break;
			}
		}
	}

	/** Set the visible of the page indicator in landscape controls. */
	public void setPageIndicatorHidden(boolean status) {
		// Hiding uses INVISIBLE, so the indicator keeps its space in the landscape title.
		if (status) {
			landscapePageIndicators.setVisibility(View.INVISIBLE);
		} else {
			landscapePageIndicators.setVisibility(View.VISIBLE);
		}
	}

	/** Wrapping the fragment's findView and getActivity methods. */
	public View findView(int id) {
		return fragment.findView(id);
	}

	public Context getContext() {
		return fragment.getActivity();
	}

	// Getter and setter.
	public void setWindowMode(int mode) {
		// Only stores the mode; call updateSelectedPage to reflect it on the buttons.
		windowMode = mode;
	}
	
	public WindowGroup getWindowGroup() {
		return this.windowGroup;
	}

	public LinearLayout getLandscapeQualityControlFrame() {
		return this.landscapeQualityControlFrame;
	}
	
	public LinearLayout getLandscapePtzControlFrame() {
		return this.landscapePtzControlFrame;
	}

	public LinearLayout getLandscapeFecControlFrame() {
		return this.landscapeFecControlFrame;
	}
	
	public LinearLayout getPtzFrame() {
		return ptzFrame;
	}

	public LinearLayout getEfFrame() {
		return efFrame;
	}

	public RelativeLayout getPtzPopFrame() {
		return ptzPopFrame;
	}

	public LinearLayout getQualityFrame() {
		return qualityFrame;
	}
	
	public ImageView getLandscapeDeleteImage() {
		return landscapeDeleteImage;
	}
	
	public ImageView getDeleteImage() {
		return portraitDeleteImage;
	}
	
	public Toolbar getToolbar() {
		return toolbarContainer.getToolbar();
	}
	
	public Toolbar getLandscapeToolbar() {
		return landscapeToolbarContainer.getToolbar();
	}

	public void updateSplitPageVisibility(boolean show) {
		// The split-page frame toggled is the landscape one on tablets and the portrait one on
		// phones.
		boolean isPad = MyApplication.getInstance().getAppComponent().isTablet();
		if (show) {
			if (isPad) {
				landscapeSplitPageFrame.setVisibility(View.VISIBLE);
			} else {
				splitPageFrame.setVisibility(View.VISIBLE);
			}
		} else { // GONE.
			if (isPad) {
				landscapeSplitPageFrame.setVisibility(View.GONE);
			} else {
				splitPageFrame.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// A back click changes no mode itself, but the check after the switch still runs.
		switch (v.getId()) {
		case R.id.title_back:
			fragment.startTaskInternal();
			break;
		/* Landscape page selection */
		case R.id.landscape_page_one:
			windowMode = 1;
			selectLandscapePageOne();
			break;
		case R.id.landscape_page_four:
			windowMode = 2;
			selectLandscapePageFour();
			break;
		case R.id.landscape_page_nine:
			windowMode = 3;
			selectLandscapePageNine();
			break;
		case R.id.landscape_page_sixteen:
			windowMode = 4;
			selectLandscapePageSixteen();
			break;
		/* Portrait page selection */
		case R.id.liveview_page_one_img:
			windowMode = 1;
			selectPortraitPageOne();
			break;
		case R.id.liveview_page_four_img:
			windowMode = 2;
			selectPortraitPageFour();
			break;
		case R.id.liveview_page_nine_img:
			windowMode = 3;
			selectPortraitPageNine();
			break;
		case R.id.liveview_page_sixteen_img:
			windowMode = 4;
			selectPortraitPageSixteen();
			break;
		}
		// The group is updated only when the chosen mode differs from its current one, so repeat
		// clicks do nothing.
		if (windowMode != windowGroup.getWindowMode()) {
			// The old mode is recorded before the new one is set, so the group keeps the previous
			// mode.
			windowGroup.setLastWindowMode(windowGroup.getWindowMode());
			windowGroup.setWindowMode(windowMode);
			// Refreshes the page indicator with the preview manager's current page start.
			updatePageCount(fragment.getPreviewManager().getCurrentPageStart());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes touches on the three landscape overlays, so they are not passed
		// to the play windows beneath; all other views are left unhandled.
		if (v == landscapeTitleLayout) {
			return true;
		}
		if (v == landscapeToolbarContainer) {
			return true;
		}
		if (v == landscapeControlBar) {
			return true;
		}
		return false;
	}

	public void showOverlay(boolean show, PlayWindow currentPlayWindow) {
		fragment.updateWindowSelection(show, currentPlayWindow);
	}

	public void notifyPreviewChanged() {
		fragment.setPreviewing(true);
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public TextView getLandscapeTitleTextView() {
		return landscapeTitleTextView;
	}

	public void showDialog(PlayWindow playWindow) {
		this.fragment.stopRecording(playWindow);
	}

	/** 分屏按钮是否可用（单监控点预览时不可切换） */
	public void setWindowModeSwitchEnabled(boolean enabled) {
		// Covers both portrait and landscape buttons, whichever layout is showing.
		for (View v : new View[]{pageOneImage, pageFourImage, pageNineImage, pageSixteenImage,
				landscapePageOne, landscapePageFour, landscapePageNine, landscapePageSixteen}) {
			v.setEnabled(enabled);
		}
	}

	/** 长按窗口开始拖动：标题栏显示删除图标 */
	public void showDeleteView() {
		// Shows the delete icon for the current device in place of the back view.
		updateTitleBar(true);
	}

	/** 拖动结束：标题栏恢复返回键 */
	public void setDragging(boolean dragging) {
		// Only the end of a drag changes anything; setDragging(true) leaves the title bar as it
		// is.
		if (!dragging) {
			updateTitleBar(false);
		}
	}

	/** 云台面板中的预置点栏 */
	public View getPresetLayout() {
		// Searched within ptzFrame on every call rather than cached.
		return ptzFrame.findViewById(R.id.ptz_preset_frame);
	}

	/** 云台面板中的变倍/聚焦/光圈栏 */
	public View getZoomLayout() {
		return ptzFrame.findViewById(R.id.ptz_zoom_frame);
	}

	/** 横屏的云台面板 */
	public View getMoreLayout() {
		// Returns the same landscape PTZ frame as getLandscapePtzControlFrame.
		return landscapePtzControlFrame;
	}

}
