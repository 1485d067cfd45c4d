/*
 * Collects display measurements and UI flags for the app's layouts. The constructor reads density,
 * pixel width and height, and the status bar height from the given Context once. The other heights
 * and the live-window sizes start at 0 and change only through their setters. Orientation, menu
 * key, tablet metrics and the stored session id are not cached; they are read fresh on each call.
 */
package com.pelnezo.ivms8700.application.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;

/**
 * 屏幕信息
 */
public class ScreenInfo {
	/**
	 * Screen flags and sizes. Density, screen width and height and the status bar height are
	 * filled from the display; MyApplication sets the bar heights; the play-area sizes stay 0
	 * until the screens set them.
	 */
	private boolean fullScreen;
	
	private int screenWidth;

	private int contentHeight;
	
	private int tabHeight;
	
	private int titleHeight;
	
	private int statusBarHeight;
	
	private int navBarHeight;
	
	private int bottomHeight;

	private int bodyHeight;
	
	private int footerHeight;
	
	private int maxHeight;
	
	private int dialogHeight;
	
	private float density;

	private int screenHeight;

	private int actionBarHeight;

	private int toolbarHeight;

	private int windowHeight;

	private int playAreaHeight;

	private int liveWindowWidth;

	private int liveWindowHeight;
	
	/**
	 * The context is kept for the object's whole life because hasNavigationBar, isTablet and
	 * isLandscape query it on every call.
	 */
	private Context context = null;
	
	public ScreenInfo(Context context){
		this.context = context;
		// This runs only once, so after a rotation the width and height still hold the values from
		// construction, while isLandscape reports the new orientation.
		initMetrics();
	}
	
	private void initMetrics(){
		Resources res = context.getResources();
		// widthPixels and heightPixels are physical pixels for the orientation current at this
		// moment.
		DisplayMetrics metrics = res.getDisplayMetrics();
		setDensity(metrics.density);
		setScreenWidth(metrics.widthPixels);
		setScreenHeight(metrics.heightPixels);
		setStatusBarHeight(SystemUtil.getStatusBarHeight(context));
	}
	
	public void setDensity(float density) {
		this.density = density;
	}
	
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}
	
	public void setContentHeight(int contentHeight) {
		this.contentHeight = contentHeight;
	}
	
	public int getContentHeight() {
		return contentHeight;
	}
	
	public void setTabHeight(int tabHeight) {
		this.tabHeight = tabHeight;
	}
	
	public int getTabHeight() {
		return tabHeight;
	}
	
	public void setTitleHeight(int titleHeight) {
		this.titleHeight = titleHeight;
	}
	
	public int getTitleHeight() {
		return titleHeight;
	}
	
	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}
	
	public int getStatusBarHeight() {
		return statusBarHeight;
	}
	
	public void setBottomHeight(int bottomHeight) {
		this.bottomHeight = bottomHeight;
	}
	
	public int getBottomHeight() {
		return bottomHeight;
	}

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    public void setBodyHeight(int bodyHeight) {
        this.bodyHeight = bodyHeight;
    }

    public int getBodyHeight() {
        return bodyHeight;
    }
	
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	public int getMaxHeight() {
		return maxHeight;
	}
	
	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}
	
	public boolean isFullScreen() {
		return fullScreen;
	}
	
	public void setNavBarHeight(int navBarHeight) {
		this.navBarHeight = navBarHeight;
	}
	
	public void setDialogHeight(int dialogHeight) {
		this.dialogHeight = dialogHeight;
	}
	
	public int getDialogHeight() {
		return dialogHeight;
	}
	
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * This alias returns the same titleHeight as getTitleHeight, so setTitleHeight feeds both.
	 */
	public int getTitleBarHeight() {
		return titleHeight;
	}

	/**
	 * This alias returns the same bottomHeight as getBottomHeight.
	 */
	public int getBottomBarHeight() {
		return bottomHeight;
	}

	public void setActionBarHeight(int actionBarHeight) {
		this.actionBarHeight = actionBarHeight;
	}

	public int getActionBarHeight() {
		return actionBarHeight;
	}

	public void setToolbarHeight(int toolbarHeight) {
		this.toolbarHeight = toolbarHeight;
	}

	public int getToolbarHeight() {
		return toolbarHeight;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	public void setPlayAreaHeight(int playAreaHeight) {
		this.playAreaHeight = playAreaHeight;
	}

	public void setLiveWindowWidth(int liveWindowWidth) {
		this.liveWindowWidth = liveWindowWidth;
	}

	public int getLiveWindowWidth() {
		return liveWindowWidth;
	}

	public void setLiveWindowHeight(int liveWindowHeight) {
		this.liveWindowHeight = liveWindowHeight;
	}

	/** Gap inside and between live windows: 1 dp. */
	public int getWindowPadding() {
		// The density is rounded to whole pixels: 1.5 gives 2, 2.75 gives 3, and 0.75 gives 1.
		return Math.round(density);
	}

	public int getWindowMargin() {
		// Returns the same rounded value as getWindowPadding, so padding and margin always match.
		return Math.round(density);
	}

	public boolean isShowStatusBar() {
		// Only the full-screen flag decides the result; it is false until setFullScreen(true) is
		// called.
		return !fullScreen;
	}

	public boolean hasNavigationBar() {
		// A device without a permanent menu key is taken to have an on-screen navigation bar; the
		// bar itself is not measured.
		return !ViewConfiguration.get(context).hasPermanentMenuKey();
	}

	public boolean isTablet() {
		return SystemUtil.isTablet(context.getResources().getDisplayMetrics());
	}

	/** A session is held from a successful login until logout. */
	public boolean isLoggedIn() {
		// Reads the stored session id on each call, and a blank id counts as logged out.
		return !StringUtil.isBlank(AppPreferences.getInstance().getSessionId());
	}

	/** This client always works against a platform: no local-only mode, admin or assistant UI. */
	public boolean isLocalMode() {
		return false;
	}

	public boolean isAdmin() {
		return false;
	}

	public boolean isAssistantEnabled() {
		return false;
	}

	public boolean isAddChannelHidden() {
		return false;
	}

	public boolean isLandscape(){
		Resources res = context.getResources();
		int orientation =res.getConfiguration().orientation;
		// Any value other than ORIENTATION_LANDSCAPE, including ORIENTATION_UNDEFINED, is treated
		// as not landscape.
		switch (orientation){			    
			case Configuration.ORIENTATION_LANDSCAPE:		
				return true;
	        case Configuration.ORIENTATION_PORTRAIT:	    
	        default:
	            return false;
        }
    }
}
