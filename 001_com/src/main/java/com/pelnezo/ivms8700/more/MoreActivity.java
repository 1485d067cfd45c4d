/*
 * Hosts MoreFragment as the root fragment of a container and registers itself with ActivityStack
 * while it is alive. It also reports app start to the push agent and notifies PatternLockUtils on
 * each resume.
 */
package com.pelnezo.ivms8700.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.framework.base.ActivityStack;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.umeng.message.PushAgent;

public class MoreActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_more);

		ActivityStack.getInstance().addActivity(this);
		PushAgent.getInstance(this).onAppStart();
		// On recreation the fragment manager restores the fragment, so adding it again would stack
		// a duplicate.
		if (savedInstanceState == null) {
			showFragment(new MoreFragment());
		}
	}

	protected void showFragment(Fragment fragment) {
		if (fragment != null) {
			// The fragment's simple class name is both its tag and its back-stack entry name.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.activity_more, fragment,
							fragment.getClass().getSimpleName())
					.addToBackStack(fragment.getClass().getSimpleName())
					.commitAllowingStateLoss();
		}
	}

	protected int getTitleBarStyle() {
		return 0;
	}

	protected int getNavigationStyle() {
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// With one entry left, popping it would leave the container empty, so the activity
		// finishes instead. Other keys and deeper stacks go to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && getSupportFragmentManager().getBackStackEntryCount() == 1) {
			this.finish();

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PatternLockUtils.onActivityResumed();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

}
