/*
 * Linear layout that intercepts every touch event, so its children never receive touches and the
 * events go to the layout's own onTouchEvent instead.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Desc: 该类的作用是用于禁止下层控件的触控事件
 */

public class ForbidLinearLayout extends LinearLayout {

    public ForbidLinearLayout(Context context) {
        super(context);
    }


    public ForbidLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForbidLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Returning true on every call takes the gesture from the children from its first event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

}
