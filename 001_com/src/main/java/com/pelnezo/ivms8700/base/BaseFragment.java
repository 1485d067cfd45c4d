/*
 * Fragment base that keeps the activity it is attached to and lets subclasses claim the back key.
 */
package com.pelnezo.ivms8700.base;

import android.app.Activity;

import solid.ren.skinlibrary.base.SkinBaseFragment;

public class BaseFragment extends SkinBaseFragment {

	private Activity host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.host = activity;
    }

    public Activity getHostActivity(){
    	// Returns null until onAttach has run.
    	return this.host;
    }
    
    /**
     * 是否消除返回键的事件,处理事件返回true,反之false
     */
    public  boolean isBackHandled(){
    	return false;
    }
}
