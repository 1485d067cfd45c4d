/*
 * Base activity that applies the saved theme, registers itself in the application's activity list,
 * starts the push agent and reports resume and pause to analytics. Subclasses call initeBaseView
 * after setting their layout to bind the shared title bar and tab views. onDestroy dismisses the
 * shared progress dialog and removes the activity from the list.
 */
package com.pelnezo.ivms8700.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import solid.ren.skinlibrary.base.SkinBaseActivity;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends SkinBaseActivity {
	protected Activity curActivityInstance;
	protected TextView mTitle;
	protected ImageView mRightImg;
	protected View mTitleBar;
	protected TextView mRightText;
	protected View mBack;
	/**
	 * 标题tab切换布局/条件、其他布局切换
	 */
	protected View lin_tab_change;
	/**
	 * tab01 button
	 */
	protected TextView tv_tab01;
	/**
	 * tab02 button
	 */
	protected TextView tv_tab02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before the subclass inflates its layout, so the saved theme applies to
		// its views.
		setTheme(AppPreferences.getInstance().getAppTheme());
		MyApplication.addActivity(this);
		//友盟推送
		PushAgent.getInstance(this).onAppStart();
		curActivityInstance = this;
	}
	
  	
	/**
	 * 初始化视图
	 */
	protected void initeBaseView(){
		// findViewById returns null for any view the layout lacks, so a missing title or tab view
		// leaves its field null.
		mTitle = (TextView)findViewById(R.id.title_title);
		mBack = findViewById(R.id.title_back);
		mRightImg = (ImageView)findViewById(R.id.title_ic_right);
		mRightText = (TextView)findViewById(R.id.title_txt_right);
		lin_tab_change =findViewById(R.id.lin_tab_change);
		tv_tab01 = (TextView) findViewById(R.id.tv_tab01);
		tv_tab02 = (TextView) findViewById(R.id.tv_tab02);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PatternLockUtils.onActivityResumed();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ProgressDialogUtil.dismiss();
		// The activity is removed before super.onDestroy, which pairs with the addActivity call in
		// onCreate.
		MyApplication.removeActivity(curActivityInstance);
		super.onDestroy();
	}
	
}
