/*
 * Loads one child page into the inherited pager: NewDoorListActivity when
 * MyApplication.exitToLogin is set, otherwise DoorListActivity, registered under the same child
 * name either way.
 */
package com.pelnezo.ivms8700.door;

import android.content.Intent;
import android.os.Bundle;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.door.rebuild.NewDoorListActivity;

/**
 * 门禁首页
 */
public class DoorHomeActivity extends BaseDoorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**判断门禁改版后是否需要直接进入新门禁列表**/
		Class<?> nextClass = MyApplication.exitToLogin ? NewDoorListActivity.class : DoorListActivity.class;
		Intent intent = new Intent(this,nextClass);
		pageViews.add(startChildActivity("NewDoorListActivity", intent));
		
		pagerAdapter.setViews(pageViews);
		pagerAdapter.notifyDataSetChanged();
		
	}
}
