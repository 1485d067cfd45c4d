/*
 * Registered through WheelView.addChangingListener; each call receives the wheel that changed.
 */
package com.pelnezo.ivms8700.widget.wheelview;

/**
 * 滚轮变化回调：onChanging 在拖动中每换一项调用，onChanged 在选中项确定后调用。
 */
public interface OnWheelChangedListener {
    void onChanging(WheelView wheel);

    void onChanged(WheelView wheel);
}
