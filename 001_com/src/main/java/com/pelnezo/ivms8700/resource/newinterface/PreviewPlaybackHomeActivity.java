/*
 * Hosts a two-tab screen whose content area switches between a live-preview fragment and one of
 * two playback fragments, with a slide-in function menu above it. onCreate sets the theme and
 * layout, builds the tabs and places the menu fragment; the first onResume adds the live fragment.
 * Each tab switch or menu pick then runs showCameraInMode, which hides, removes, adds or updates
 * fragments, found by their class-name tags, inside one transaction. The mode field picks the
 * builder, and the camera carried across a switch comes from whichever fragment was showing. The
 * function bar's visibility, changed by the camera-name click, fragment callbacks and rotation,
 * also drives its margin and the arrow icon.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseFragment;
import com.pelnezo.ivms8700.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.ezvizplayback.EzvizPlaybackFragment;
import com.pelnezo.ivms8700.live.LivePreviewFragment;
import com.pelnezo.ivms8700.live.control.LiveControl;
import com.pelnezo.ivms8700.playback.PlaybackFragment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.newinterface.fragment.RefreshableFragment;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.videogo.util.DateTimeUtil;

public class PreviewPlaybackHomeActivity extends BaseFragmentActivity implements
		View.OnClickListener, LivePreviewFragment.RemoveButtonHost {

	private static final String logTag = PreviewPlaybackHomeActivity.class
			.getSimpleName();

	/**
	 * Each fragment tag is the fragment's class name, so findFragmentByTag with either this
	 * constant or X.class.getName() finds the same instance.
	 */
	private static final String liveFragmentTag = LivePreviewFragment.class
			.getName();
	private static final String playbackFragmentTag = PlaybackFragment.class
			.getName();
	private static final String ezvizPlaybackFragmentTag = EzvizPlaybackFragment.class
			.getName();

	/**
	 * One interpolator serves both directions of the function-bar slide.
	 */
	private static final DecelerateInterpolator interpolator = new DecelerateInterpolator();

	private View titleBar2;
	private View nameBar;

	private TextView cameraNameView;
	private ImageView removeButton;

	private FragmentManager fragmentManager;
	private View functionBar;
	/**
	 * A single listener instance is shared by both slide animations; it fixes the bar's margins
	 * once each animation ends.
	 */
	private final ViewAnimationListener animationListener = new ViewAnimationListener();

	/**
	 * Makes sure the live fragment is added only on the first onResume, not on every return to the
	 * screen.
	 */
	private boolean firstResume = true;

	/**
	 * Passed to the fragment factories as the third argument. It is never reassigned in this
	 * class, so a fresh PlaybackFragment gets true exactly when it is built with no camera.
	 */
	private boolean playbackDefault = true;

	/**
	 * Set by onTabSelected before any fragment switch; showCameraInMode reads it to choose the
	 * live or the playback path.
	 */
	public ViewMode mode = ViewMode.LIVE;

	public static enum ViewMode {
		LIVE, PLAYBACK
	}

	/**
	 * On a touch-down, a focused EditText loses focus and the soft keyboard closes when the finger
	 * lands outside the field; normal dispatch follows either way. For any other action it runs
	 * the default activity path itself: the window's views first, then onTouchEvent if none of
	 * them consumed the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean myRe = false;
		View v;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			v = this.getCurrentFocus();
			if (isTouchOutside(v, ev)) {
				if (v != null) {
					v.clearFocus();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (imm != null && v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			myRe = super.dispatchTouchEvent(ev);
		} else {
			if (getWindow().superDispatchTouchEvent(ev)) {
				return true;
			}
			myRe = onTouchEvent(ev);
		}
		return myRe;
	}

	/**
	 * Returns false when nothing is focused or the focused view is not an EditText. Otherwise it
	 * compares the touch point with the field's window rectangle using strict bounds. Example: a
	 * field at left 100, top 200, 300 wide and 50 high spans x 100–400 and y 200–250, so a touch
	 * at (400, 220) counts as outside.
	 */
	public boolean isTouchOutside(View v, MotionEvent event) {
		boolean isOutSide = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获得输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				isOutSide = false;
			} else {
				isOutSide = true;
			}
		}
		return isOutSide;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks up its styled
		// attributes.
		setTheme(AppPreferences.getInstance().getStyledIndicatorsTheme());

		setContentView(R.layout.activity_review_playback_home);

		fragmentManager = getSupportFragmentManager();

		// initUi must run first because it fills backView and rightImg from the base class before
		// listeners are attached to them.
		initUi();

		initContentViews();

		showFunctionFragment();
	}

	private void initContentViews() {
		titleBar2 = findViewById(R.id.layout_title_bar);
		nameBar = findViewById(R.id.layout_name_bar);

		cameraNameView = (TextView) findViewById(R.id.review_playback_camera_name);
		cameraNameView.setOnClickListener(this);

		removeButton = (ImageView) findViewById(R.id.layout_review_window_remove);

		functionBar = findViewById(R.id.layout_res_function);
		// 锁定当前layout，进行margin调整，初始显示
		functionBar.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) functionBar
						.getLayoutParams();
				params.setMargins(0, 0, 0, functionBar.getHeight());
				functionBar.requestLayout();
			}
		});
	}

	/**
	 * Replaces the content of the function-bar container with a new menu fragment; onCreate is the
	 * only caller.
	 */
	private void showFunctionFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.layout_res_function,
				new ReviewPlaybackMenuFragment());
		transaction.commit();
	}

	private void initUi() {
		initViews();
		// Tab index 0 is live view and index 1 is playback, the order onTabSelected relies on.
		showTabs(new String[] {
				this.getResources().getString(R.string.kLiveView),
				this.getResources().getString(R.string.kPlayback) });
		backView.setOnClickListener(this);
		rightImg.setImageResource(R.drawable.ic_edit_white);
		rightImg.setOnClickListener(this);
		// The edit icon starts hidden; fragments reveal it through setEditVisibility, and clicking
		// it refreshes the visible refreshable fragment.
		rightImg.setVisibility(View.GONE);
	}

	/**
	 * Ignores any value other than VISIBLE, GONE or INVISIBLE, so a bad argument leaves the icon
	 * unchanged.
	 */
	public void setEditVisibility(int visability) {
		if (visability == View.VISIBLE || visability == View.GONE
				|| visability == View.INVISIBLE) {
			rightImg.setVisibility(visability);
		}
	}

	@Override
	protected void onTabSelected(int index) {
		// Index 0 means live, and any other index means playback.
		mode = index == 0 ? ViewMode.LIVE : ViewMode.PLAYBACK;

		Camera targetCamera = null;
		// A live camera is carried into playback only while the selected window is actually
		// PLAYING; otherwise null is passed and the playback code picks its own camera.
		if (ViewMode.PLAYBACK == mode) {
			LivePreviewFragment livePreviewFragment = (LivePreviewFragment) fragmentManager
					.findFragmentByTag(LivePreviewFragment.class.getName());
			if (livePreviewFragment != null
					&& livePreviewFragment.getPreviewManager().getSelectedWindow()
							.getPlayState() == PlayWindow.PlayState.PLAYING) {
				targetCamera = livePreviewFragment.getCurrentCamera();
			}
		}

		// When returning to live, the ezviz playback camera overrides the plain playback camera if
		// both fragments exist.
		if (ViewMode.LIVE == mode) {
			final PlaybackFragment playbackFragment = (PlaybackFragment) fragmentManager
					.findFragmentByTag(PlaybackFragment.class.getName());

			if (playbackFragment != null) {
				targetCamera = playbackFragment.getCamera();
			}

			final EzvizPlaybackFragment ezvizPlaybackFragment = (EzvizPlaybackFragment) fragmentManager
					.findFragmentByTag(ezvizPlaybackFragmentTag);
			if (ezvizPlaybackFragment != null) {
				targetCamera = ezvizPlaybackFragment.getCamera();
			}
		}

		// Passing false means an existing live fragment keeps its own camera; the carried camera
		// takes effect only when the live fragment has to be created.
		showCameraInMode(targetCamera, false);
	}

	/**
	 * Used when a camera is picked from the menu: it collapses or expands the function bar, then
	 * forces the camera onto the live fragment if one already exists.
	 */
	public void showCamera(final Camera camera) {
		toggleFunctionBar();
		showCameraInMode(camera, true);
	}

	private void showCameraInMode(final Camera Camera,boolean b) {
		if (ViewMode.PLAYBACK == mode) {
			showPlaybackCamera(Camera);
		} else if (ViewMode.LIVE == mode) {
			showLiveCamera(Camera,b);
		}
	}

	/**
	 * The plain playback fragment is only hidden, so its state survives; the ezviz playback
	 * fragment is removed, so it is rebuilt the next time playback opens.
	 */
	private void showLiveCamera(final Camera camera, boolean is) {
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		LivePreviewFragment livePreviewFragment = (LivePreviewFragment) fragmentManager
				.findFragmentByTag(liveFragmentTag);
		final PlaybackFragment playbackFragment = (PlaybackFragment) fragmentManager
				.findFragmentByTag(playbackFragmentTag);
		final EzvizPlaybackFragment ezvizPlaybackFragment = (EzvizPlaybackFragment) fragmentManager
				.findFragmentByTag(ezvizPlaybackFragmentTag);

		if (playbackFragment != null) {
			transaction.hide(playbackFragment);
		}

		if (ezvizPlaybackFragment != null) {
			transaction.remove(ezvizPlaybackFragment);
		}

		// A new live fragment gets switchListener, so its release callback toggles the function
		// bar. The camera may be null, as it is on the first onResume.
		if (livePreviewFragment == null) {
			livePreviewFragment = LivePreviewFragment
					.newInstance(camera, true, playbackDefault);
			livePreviewFragment.setLiveState(switchListener);
			transaction.add(R.id.layout_review_playback_content,
					livePreviewFragment, liveFragmentTag);
		} else {
			transaction.show(livePreviewFragment);
			if (camera!=null && is) {
				livePreviewFragment.setCamera(camera);
			}
		}
		transaction.commit();
	}

	/**
	 * The current live camera is read before the live fragment is hidden, so it can serve as the
	 * playback camera when none is passed.
	 */
	private void showPlaybackCamera(Camera circuit) {
		final FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		final LivePreviewFragment livePreviewFragment = (LivePreviewFragment) fragmentManager
				.findFragmentByTag(liveFragmentTag);
		final PlaybackFragment playbackFragment = (PlaybackFragment) fragmentManager
				.findFragmentByTag(playbackFragmentTag);

		final EzvizPlaybackFragment ezvizPlaybackFragment = (EzvizPlaybackFragment) fragmentManager
				.findFragmentByTag(ezvizPlaybackFragmentTag);

		Camera currentLiveCamera = null;
		if (livePreviewFragment != null) {
			currentLiveCamera = livePreviewFragment.getPreviewManager()
					.getSelectedWindow().getCamera();
			transaction.hide(livePreviewFragment);
		}

		// Picks which playback fragment leaves the screen. For an ezviz camera with direct ezviz
		// playback enabled, the plain fragment is hidden; in every other case the ezviz fragment
		// is removed.
		if (circuit != null && circuit.isEzvizDevice()) {
			if (AppPreferences.getInstance().isEzPlaybackDirect()) {
				if (playbackFragment != null) {
					transaction.hide(playbackFragment);
				}
			} else {
				if (ezvizPlaybackFragment != null) {
					transaction.remove(ezvizPlaybackFragment);
				}
			}
		} else {
			if (ezvizPlaybackFragment != null) {
				transaction.remove(ezvizPlaybackFragment);
			}
		}

		// There are three cases. First, an explicit ezviz camera goes to the ezviz fragment if
		// direct playback is on, or to the plain fragment if it is off. Second, with no camera
		// given, an ezviz live camera goes to the ezviz fragment under direct playback. Third,
		// everything else goes to the plain PlaybackFragment.
		if (circuit != null && circuit.isEzvizDevice()) {
			if (AppPreferences.getInstance().isEzPlaybackDirect()) {
				if (ezvizPlaybackFragment == null) {
					transaction.add(
							R.id.layout_review_playback_content,
							EzvizPlaybackFragment.newInstance(circuit,
									DateTimeUtil.getNow()),
							ezvizPlaybackFragmentTag);
				} else {
					// An existing ezviz fragment is given the camera and the current time. If it
					// is hidden, it is shown; if it is already visible, refreshPlayback is called.
					ezvizPlaybackFragment.setCamera(circuit);
					ezvizPlaybackFragment.setPlaybackTime(DateTimeUtil.getNow());
					if (ezvizPlaybackFragment.isHidden()) {
						transaction.show(ezvizPlaybackFragment);
					} else {
						ezvizPlaybackFragment.refreshPlayback();
					}
				}
			} else {
				if (playbackFragment == null) {
					final PlaybackFragment newFragment = PlaybackFragment
							.newInstance(circuit, true, false);
					newFragment.setLiveListener(switchListener);
					transaction.add(R.id.layout_review_playback_content,
							newFragment, playbackFragmentTag);
				} else {
					playbackFragment.setCameraForController(circuit);
					if (playbackFragment.isHidden()) {
						transaction.show(playbackFragment);
					} else {
						playbackFragment.refreshPlayback();
					}
				}
			}

		} else if (circuit == null && currentLiveCamera != null
				&& currentLiveCamera.isEzvizDevice()
				&& AppPreferences.getInstance().isEzPlaybackDirect()) {

			if (ezvizPlaybackFragment == null) {
				transaction.add(
						R.id.layout_review_playback_content,
						EzvizPlaybackFragment.newInstance(currentLiveCamera,
								DateTimeUtil.getNow()), ezvizPlaybackFragmentTag);
			} else {
				ezvizPlaybackFragment.setCamera(currentLiveCamera);
				ezvizPlaybackFragment.setPlaybackTime(DateTimeUtil.getNow());
				if (ezvizPlaybackFragment.isHidden()) {
					transaction.show(ezvizPlaybackFragment);
				} else {
					ezvizPlaybackFragment.refreshPlayback();
				}
			}

		} else {
			// The third argument is true only when no camera was given and playbackDefault holds.
			// For example, a first switch to playback with nothing playing live creates the
			// fragment with true.
			if (playbackFragment == null) {
				final PlaybackFragment newFragment = PlaybackFragment
						.newInstance(circuit, true, circuit == null
								&& playbackDefault);
				newFragment.setLiveListener(switchListener);
				transaction.add(R.id.layout_review_playback_content,
						newFragment, playbackFragmentTag);
			} else {
				playbackFragment.setCameraForController(circuit);
				if (playbackFragment.isHidden()) {
					transaction.show(playbackFragment);
				} else {
					playbackFragment.refreshPlayback();
				}
			}
		}
		transaction.commit();

	}

	/**
	 * In landscape the function bar is collapsed, the window goes fullscreen and the title and
	 * name bars are hidden. Portrait reverses this. Any other orientation value only shows the
	 * bars and leaves the window flags alone.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final int visibility;
		Logger2.log(logTag,
				"onConfigurationChanged, newConfigorientation=" + newConfig.orientation);
		if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			visibility = View.GONE;
			if (isFunctionBarVisible()) {
				toggleFunctionBar();
			}
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			visibility = View.VISIBLE;
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			visibility = View.VISIBLE;
		}

		setControlsVisibility(visibility);
	}

	private void setControlsVisibility(final int visibility) {
		// Skips the call when the views are not yet looked up; nameBar is assigned in the same
		// step, so it is not checked separately.
		if (titleBar2 == null || cameraNameView == null) {
			return;
		}
		titleBar2.setVisibility(visibility);
		nameBar.setVisibility(visibility);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger2.log(logTag, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
			// Null camera with true: a new live fragment starts without a camera, because
			// showLiveCamera creates it when none exists.
			showLiveCamera(null,true);
		}
		Logger2.log(logTag, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the ezviz playback fragment gets a chance to consume Back; if isBackHandled returns
	 * true, the activity stays open.
	 */
	@Override
	public void onBackPressed() {
		Fragment ezvizPlaybackFragment = fragmentManager
				.findFragmentByTag(EzvizPlaybackFragment.class.getName());

		if (ezvizPlaybackFragment != null
				&& ezvizPlaybackFragment instanceof BaseFragment) {
			final BaseFragment baseFragment = (BaseFragment) ezvizPlaybackFragment;
			if (baseFragment.isBackHandled()) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.review_playback_camera_name:
			toggleFunctionBar();
			break;
		case R.id.title_ic_right:
			refreshVisibleFragment();
			break;
		}
	}

	/**
	 * Does nothing while the function bar is visible. Otherwise it refreshes only the first
	 * visible RefreshableFragment, in fragment-manager order, and skips the null slots the support
	 * library may leave in the list.
	 */
	private void refreshVisibleFragment() {
		if (functionBar.getVisibility() != View.VISIBLE
				&& fragmentManager != null) {
			for (Fragment fragment : fragmentManager.getFragments()) {
				if (fragment != null && fragment.isVisible()
						&& fragment instanceof RefreshableFragment) {
					((RefreshableFragment) fragment).refresh();
					break;
				}
			}
		}
	}

	/**
	 * Handed to the live and plain playback fragments; their release callback collapses or expands
	 * the function bar.
	 */
	private LiveControl switchListener = new LiveControl() {

		@Override
		public void release() {
			toggleFunctionBar();
		}
	};

	/**
	 * From INVISIBLE, the bar becomes visible and slides down from minus its height to 0 over 300
	 * ms, and the arrow points up. From VISIBLE, it slides from 0 to minus its height and turns
	 * INVISIBLE, and the arrow points down. From GONE there is no animation, and the arrow is
	 * still set to down. For example, a 120 px bar slides from −120 to 0 when shown.
	 */
	public void toggleFunctionBar() {
		int resDrawable = R.drawable.ic_arrow_down;
		if (View.INVISIBLE == functionBar.getVisibility()) {
			resDrawable = R.drawable.ic_arrow_up;
			functionBar.setVisibility(View.VISIBLE);
			TranslateAnimation translate = new TranslateAnimation(0, 0,
					-functionBar.getHeight(), 0);
			translate.setDuration(300);
			translate.setInterpolator(interpolator);
			translate.setAnimationListener(animationListener);
			functionBar.startAnimation(translate);
		} else if (functionBar.getVisibility() == View.VISIBLE) {
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0,
					-functionBar.getHeight());
			translate.setDuration(300);
			translate.setInterpolator(interpolator);
			translate.setAnimationListener(animationListener);
			functionBar.startAnimation(translate);
			functionBar.setVisibility(View.INVISIBLE);
		}

		// setBounds is needed because setCompoundDrawables draws nothing for a drawable without
		// bounds.
		Drawable drawable = getResources().getDrawable(resDrawable);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		cameraNameView.setCompoundDrawables(null, null, drawable, null);
	}

	private boolean isFunctionBarVisible() {
		return functionBar.getVisibility() == View.VISIBLE;
	}

	public ImageView getRemoveButton() {
		return removeButton;
	}

	/**
	 * A translate animation moves only the drawing, not the layout, so the layout change is
	 * applied once the slide finishes.
	 */
	private class ViewAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// The bottom margin is set to 0 when the bar ends visible and to minus its height when
			// it ends invisible. The animation is then cleared and layout requested so the new
			// margin takes effect.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) functionBar
					.getLayoutParams();
			if (functionBar.getVisibility() == View.VISIBLE) {
				params.setMargins(0, 0, 0, 0);
			} else if (View.INVISIBLE == functionBar.getVisibility()) {
				params.setMargins(0, 0, 0, -functionBar.getHeight());
			}
			functionBar.clearAnimation();
			functionBar.requestLayout();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

	}

}
