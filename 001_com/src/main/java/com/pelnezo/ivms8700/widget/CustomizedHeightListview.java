/*
 * List view that caps its own height. After the normal measure pass, a height above the limit is
 * written into the layout params, so the following layout pass sizes the list to the limit and its
 * content scrolls inside it.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.util.Logger2;

public class CustomizedHeightListview extends ListView{

	private static final String TAG = CustomizedHeightListview.class.getName();
	
	/**
	 * Read once, through the application singleton, when the class is first loaded; the
	 * application instance must exist by then.
	 */
	private static final int MAX_HEIGHT = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.visit_dialog_max_height);

	public CustomizedHeightListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredHeight = getMeasuredHeight();
		Logger2.debug(TAG, "onMeasure called, listview height is " + measuredHeight);
		if (measuredHeight > MAX_HEIGHT) {
			int param = MAX_HEIGHT;
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = param;
			setLayoutParams(params);

		}
	}


}
