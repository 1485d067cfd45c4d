/*
 * Base activity that applies the saved theme, registers in the application's activity list and
 * reports to analytics, and it also runs a two-tab switch in the title bar. initViews binds the
 * title and tab views and gives both tabs one shared click listener and one shared touch listener.
 * showTabs replaces the title text with the tabs and selects tab one. A click restyles the tabs
 * through selectTabOne or selectTabTwo, updates the two selection flags, and then calls the
 * onTabSelected hook. The touch listener reads those flags to swallow taps on the tab that is
 * already selected.
 */
package com.pelnezo.ivms8700.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import anet.channel.util.Utils;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import solid.ren.skinlibrary.base.SkinBaseActivity;
import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 所有Activity的基类
 */
public class BaseFragmentActivity extends SkinBaseActivity {
    protected Activity activity;
    protected TextView titleView;
    protected ImageView rightImg;
    protected View titleBar;
    protected TextView rightText;
    protected View backView;
    /**
     * 标题tab切换布局/条件、其他布局切换
     */
    protected View tabChangeView;
    /**
     * tab01 button
     */
    protected TextView tabOneText;
    /**
     * tab02 button
     */
    protected TextView tabTwoText;

    /**
     * These flags record which tab is selected; after each selectTabOne or selectTabTwo call
     * exactly one of them is true, and TabTouchListener reads them.
     */
    protected boolean tabOneEnabled = true;
    protected boolean tabTwoEnabled = false;
    /**
     * One instance serves both tabs, and onClick tells them apart by view id.
     */
    private final TabClickListener tabClickListener = new TabClickListener();
    private TabTouchListener tabTouchListener = new TabTouchListener();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppPreferences.getInstance().getAppTheme());
        MyApplication.addActivity(this);
        //友盟推送
        PushAgent.getInstance(Utils.context).onAppStart();
        activity = this;
    }


    /**
     * 初始化视图
     */
    protected void initViews(){
        titleView = (TextView)findViewById(R.id.title_title);
        backView = findViewById(R.id.title_back);
        rightImg = (ImageView)findViewById(R.id.title_ic_right);
        rightText = (TextView)findViewById(R.id.title_txt_right);
        tabChangeView =findViewById(R.id.lin_tab_change);
        tabOneText = (TextView) findViewById(R.id.tv_tab01);
        tabTwoText = (TextView) findViewById(R.id.tv_tab02);
        tabOneText.setOnClickListener(tabClickListener);
        tabTwoText.setOnClickListener(tabClickListener);
        tabOneText.setOnTouchListener(tabTouchListener);
        tabTwoText.setOnTouchListener(tabTouchListener);
    }

    /**
     * Labels change only when at least two names are given, and any extra names are ignored; with
     * null or fewer names the current texts stay. Tab one is then selected without calling
     * onTabSelected.
     */
    protected void showTabs(String[] tabsName){
        //隐藏具体页面的标题文字
        tabChangeView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        if(tabsName != null && tabsName.length >= 2){
            //设置tab显示文字
            tabOneText.setText(tabsName[0]);
            tabTwoText.setText(tabsName[1]);
        }
        selectTabOne();
    }

    protected void selectTabOne(){
        // The keyboard is hidden on every tab switch, including the one made by showTabs.
        SystemUtil.hideKeyboard(this);
        //设置tab01选中
        tabOneText.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.shape_tab01_item_sel));
        tabTwoText.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.shape_tab02_item_def));
        tabOneText.setTextColor(SkinResourcesUtils.getColorStateList(R.color.common_title_bg));
        tabTwoText.setTextColor(SkinResourcesUtils.getColorStateList(R.color.white));
        tabOneEnabled = true;
        tabTwoEnabled = false;
    }

    protected void selectTabTwo(){
        SystemUtil.hideKeyboard(this);
        //设置tab02选中
        tabOneText.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.shape_tab01_item_def));
        tabTwoText.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.shape_tab02_item_sel));
        tabOneText.setTextColor(SkinResourcesUtils.getColorStateList(R.color.white));
        tabTwoText.setTextColor(SkinResourcesUtils.getColorStateList(R.color.common_title_bg));
        tabOneEnabled = false;
        tabTwoEnabled = true;
    }


    /**
     * Subclasses override this hook, which is called after restyling with 0 for tab one and 1 for
     * tab two; the default is empty.
     */
    protected void onTabSelected(int tabIndex) {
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
        MyApplication.removeActivity(activity);
        super.onDestroy();
    }

    /** 隐藏或显示标题栏 */
    public void setTitleBarVisibility(int visible){
        // 不是显示/不可见/隐藏
        if (visible != View.VISIBLE && visible != View.INVISIBLE && visible != View.GONE)
            return;
        // Any value other than VISIBLE, INVISIBLE or GONE has already returned before this line.
        titleBar.setVisibility(visible);
    }

    /** tab 切换按钮监听器*/
    protected class TabClickListener implements View.OnClickListener{
        public TabClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The container ids lin_tab01 and lin_tab02 map the same way as the text views, so a
            // subclass may attach this listener to them too.
            switch (v.getId()) {
                case R.id.lin_tab01:
                case R.id.tv_tab01:
                    selectTabOne();
                    // Restyling happens before notifying, so onTabSelected sees the flags already
                    // updated.
                    onTabSelected(0);
                    break;
                case R.id.lin_tab02:
                case R.id.tv_tab02:
                    selectTabTwo();
                    onTabSelected(1);
                    break;
                default:
                    break;
            }
        }
    }

    /** 触摸tab时 */
    protected class TabTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is checked. Returning true on the selected tab consumes the
            // gesture, so no click fires and onTabSelected is not repeated. For example, with tab
            // one selected, touching tab one returns true, while touching tab two returns false
            // and its click then runs selectTabTwo and onTabSelected(1).
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                if(v == tabOneText || v ==tabTwoText){
                    boolean selected = (v == tabOneText ? tabOneEnabled : tabTwoEnabled);
                    // 已选中时消费事件
                    return selected;
                }
            }
            // Other views and other actions pass through to normal handling.
            return false;
        }
    }
}
