/*
 * Gives playback screens a shared base that keeps a timer for hiding on-screen controls in
 * landscape, and controls screen wake and the keyguard. The timer task is created when the
 * fragment resumes or rotates into landscape. It is cancelled on pause or destroy in landscape, or
 * on rotation to portrait. Its timeout clears touchConsumed through stopTaskState, while startTask
 * and notifyTaskTick restart its timing. touchListener feeds user activity into notifyTaskTick
 * unless a caller replaces it, and subclasses override startTask and stopTaskState to show and
 * hide their own controls.
 */
package com.pelnezo.ivms8700.playback;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

public abstract class PlaybackBaseFragment extends BaseFragment {
    
    private TimeoutTask toolbarTask;
    
    private PowerManager powerManager;
	
	private WakeLock wakeLock;
	
	protected IdleCallback touchListener;
	
	/**
	 * True while the controls count as shown; toggleTask uses it to choose between hiding and
	 * showing.
	 */
	protected boolean touchConsumed = false;
	
	private boolean keyguardDisabled = false;
	
	private KeyguardManager.KeyguardLock keyguardLock;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
	    // Full wake lock that also turns the screen on when acquired, tagged with the concrete
	    // class name.
	    wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
	    // The default idle callback only restarts the timer, so each touch postpones the timeout.
	    touchListener = new IdleCallback() {
			@Override
			public void onIdle() {
				notifyTaskTick();
			}
		};
		super.onCreate(savedInstanceState);
		PlaybackState.reset();
    }
	
	public void setTouchListener(IdleCallback listener){
		touchListener = listener;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(view !=null){
			// On ACTION_DOWN anywhere on the root view, hides the soft keyboard of the focused
			// view; returning false leaves the touch to the rest of the view tree.
			view.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (event.getAction() == MotionEvent.ACTION_DOWN
							&& getActivity().getCurrentFocus() != null
							&& getActivity().getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return false;
				}
			});
		}
    }
  	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		// The task must exist before startTask, because startTask does nothing while toolbarTask
		// is null.
		if(MyApplication.getInstance().getAppComponent().isLandscape()){
			startTaskInternal();
			startTask();
		}else{
			stopTaskState();
			cancelTask();
		}
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
    public void onResume() {
		// Only creates the timer on resume, without marking the controls as shown.
		if(MyApplication.getInstance().getAppComponent().isLandscape()){
			startTaskInternal();
		}
        super.onResume();
        MobclickAgent.onPageStart("VideoView");
    }
	
	@Override
    public void onPause() {
	    if(MyApplication.getInstance().getAppComponent().isLandscape()){
	      cancelTask();
	    }
	    super.onPause();
	    MobclickAgent.onPageEnd("VideoView");
	}
	
	@Override
	public void onDestroy() {
		if(MyApplication.getInstance().getAppComponent().isLandscape()){
			cancelTask();
		}
		// Gives back the keyguard taken by disableKeyguard and resets the flag, so a later
		// disableKeyguard takes a fresh lock.
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
			keyguardDisabled = false;
		}
		super.onDestroy();
	}
	
	public void toggleTask() {
		if(touchConsumed)
			stopTaskState();
		else
			startTask();
	}
	
	protected void startTask() {
		// Without a running task nothing is marked as shown, so touchConsumed stays false in
		// portrait.
		if(toolbarTask!=null) {
			touchConsumed = true;
			toolbarTask.recordStartTime();
		}
	}
	
	public void notifyTaskTick() {
		if(toolbarTask!=null) {
			toolbarTask.recordStartTime();
		}
	}
	
	protected void stopTaskState() {
		touchConsumed = false;
	}

	private void startTaskInternal() {
		// Guard keeps at most one task alive; cancelTask nulls the field so the next call starts a
		// new one.
		if(toolbarTask==null){
			toolbarTask = new TimeoutTask(new TimeoutTask.TimeoutListener() {
				@Override
				public void onTimeout() {
					stopTaskState();
				}
			});
			toolbarTask.execute(null, null, null);
		}
	}
	
	private void cancelTask(){
		if(toolbarTask!=null){
			toolbarTask.cancel(false);
			toolbarTask = null;
		}
	}
	
	public void acquireWakeLock() {
		// The isHeld checks keep acquire and release paired, since a reference-counted wake lock
		// needs one release per acquire.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	
	public void disableKeyguard() {
		// If the activity is detached nothing happens and the flag stays false, so a later call
		// tries again.
		if (!keyguardDisabled) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
				keyguardLock = keyguardManager.newKeyguardLock(getClass().getName());
				keyguardLock.disableKeyguard();
				keyguardDisabled = true;
			}
		}
	}	
}
