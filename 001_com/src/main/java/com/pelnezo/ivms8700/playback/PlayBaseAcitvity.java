/*
 * Base activity for playback screens that tracks whether the user is active, using a TimeoutTask
 * that clears the active flag after a stretch with no recorded input. The timer runs only while a
 * user is logged in: it starts on resume and on configuration changes, and it stops on pause,
 * finish, or a configuration change while logged out. It also offers paired wake-lock and keyguard
 * helpers, and it resets the shared PlaybackState each time a screen is created.
 */
package com.pelnezo.ivms8700.playback;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.BaseActivity;

public class PlayBaseAcitvity extends BaseActivity {
	/**
	 * Set by activate and toggleActive, and cleared by deactivate and by the idle timeout.
	 */
	protected boolean active = false;
	protected IdleCallback timeoutListener;
	private TimeoutTask idleTimer;
	private PowerManager powerManager;
	private WakeLock wakeLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Built once per activity; acquireWakeLock and releaseWakeLock check isHeld so that
		// repeated calls stay balanced.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass()
					.getName());
		
		// The default idle callback restarts the idle clock, and setTimeoutListener replaces it.
		timeoutListener = new IdleCallback() {
			@Override
			public void onIdle() {
				resetIdleTimer();	
			}
		};
		
		super.onCreate(savedInstanceState);
		
		// Clears the medium, selection, files and time left over from an earlier playback screen.
		PlaybackState.reset();
	}
	
	public void setTimeoutListener(IdleCallback listener) {
		this.timeoutListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A touch-down that reaches the activity hides the soft keyboard of the focused view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) { // click
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(ev);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When logged in, the timer is created if needed and activate restarts its clock; when
		// logged out, the flag is cleared and the timer is cancelled.
		if ((MyApplication.getInstance().getAppComponent().isLoggedIn())) {
			startIdleTimer();
			activate();
		} else {
			deactivate();
			stopIdleTimer();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {	
		if ((MyApplication.getInstance().getAppComponent().isLoggedIn()))
			startIdleTimer();
		super.onResume();
	}

	@Override
	protected void onPause() {
		stopIdleTimer();
		super.onPause();
	}
	
	@Override
	public void finish() {		
		stopIdleTimer();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Restores the keyguard only if disableKeyguard disabled it, so the flag and the lock stay
		// paired.
		if (keyguardDisabled && keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardDisabled = false;
		}
		super.onDestroy();
	}

	public void toggleActive() {		
		if (active) {
			deactivate();
		} else {
			activate();
		}
	}
	
	protected void activate() {
		// Does nothing while no timer runs, for instance before onResume or after onPause, so
		// active stays false then.
		if (idleTimer != null) {
			active = true;
			idleTimer.recordStartTime();
		}	
	}
	
	public void resetIdleTimer() {
		if (idleTimer != null)
			idleTimer.recordStartTime();	
	}
	
	protected void deactivate() {
		active = false;
	}
	
	private void startIdleTimer() {
		if (idleTimer == null) {
			// At most one timer exists at a time; onTimeout fires on the main thread on every poll
			// after eight idle seconds, and calling deactivate again only clears the flag again.
			idleTimer = new TimeoutTask(new TimeoutTask.TimeoutListener() {
				@Override
				public void onTimeout() {
					PlayBaseAcitvity.this.deactivate();
				}
			});
			idleTimer.execute((Object[]) null, (Void[]) null, null);
		}
	}
	
	private void stopIdleTimer() {
		if (idleTimer != null) {
			// cancel(false) lets the task's loop see isCancelled and exit within about one 500 ms
			// sleep, and clearing the field lets startIdleTimer create a fresh task.
			idleTimer.cancel(false);
			idleTimer = null;
		}
	}
	
	public void acquireWakeLock() {
		if (!wakeLock.isHeld())
			wakeLock.acquire();
	}
	
	public void releaseWakeLock() {
		if (wakeLock.isHeld())
			wakeLock.release();
	}
	
	private boolean keyguardDisabled = false;
	private KeyguardManager.KeyguardLock keyguardLock;
	public void disableKeyguard() {
		// The lock object is kept so that onDestroy can re-enable the same keyguard.
		if (!keyguardDisabled) {
			//屏幕解锁
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			keyguardLock = keyguardManager.newKeyguardLock(getClass().getName());
			keyguardLock.disableKeyguard();
			keyguardDisabled = true;
		}
	}
	

}
