/*
 * Manages the gesture pattern lock settings: a switch that turns the lock on or off, a switch for
 * drawing the pattern trace, a row to change the pattern and a row to reset it by logging in
 * again. onResume reads PatternLockUtils and PrefUtils to set both switches, and it shows the
 * trace and change rows only when a pattern exists. Turning the lock switch on or off hands
 * control to SetPatternActivity or ConfirmPatternActivity. A broadcast receiver is registered in
 * onCreate and removed in onDestroy; it shows or hides the forget row and can close this screen
 * when other gesture screens send their actions.
 */
package com.pelnezo.ivms8700.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.gesture.ConfirmPatternActivity;
import com.pelnezo.ivms8700.gesture.SetPatternActivity;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.PrefDefaults;
import com.pelnezo.ivms8700.util.PrefUtils;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;

public class GestureSetActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = GestureSetActivity.class.getName();

    /**
     * These rows follow the lock state. forgetPwdLayout is also set from the start intent and by
     * broadcasts.
     */
    private View showLineLayout, updatePwdLayout, forgetPwdLayout;

    private CheckBox gestureOpenCheckBox, gestureShowLineCheckBox;



    /**
     * Receives the four actions registered in onCreate. A blank action is ignored, and any
     * exception while handling one is printed rather than thrown.
     */
    private BroadcastReceiver gestureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!StringUtil.isBlank(intent.getAction())) {
                    // The forget action reveals the reset row, while the confirm and clear actions
                    // hide it again; gesture_set_finish closes this screen.
                    if (intent.getAction().equals("com.pelnezo.ivms8700.forget_gesture_password")) {
                        forgetPwdLayout.setVisibility(View.VISIBLE);
                    } else if (intent.getAction().equals("com.pelnezo.ivms8700.confirm_gesture_password")) {
                        forgetPwdLayout.setVisibility(View.GONE);
                    }else if (intent.getAction().equals("com.pelnezo.ivms8700.clear_gesture_password")) {
                        forgetPwdLayout.setVisibility(View.GONE);
                    }else if (intent.getAction().equals("com.pelnezo.ivms8700.gesture_set_finish")) {
                        GestureSetActivity.this.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug(TAG, "onCreate");
        setContentView(R.layout.pelnezo_gesture_set);
        // One receiver instance is registered with four single-action filters, and one
        // unregisterReceiver call in onDestroy removes all of them.
        registerReceiver(gestureReceiver, new IntentFilter("com.pelnezo.ivms8700.forget_gesture_password"));
        registerReceiver(gestureReceiver, new IntentFilter("com.pelnezo.ivms8700.confirm_gesture_password"));
        registerReceiver(gestureReceiver, new IntentFilter("com.pelnezo.ivms8700.clear_gesture_password"));
        registerReceiver(gestureReceiver, new IntentFilter("com.pelnezo.ivms8700.gesture_set_finish"));
        initTitleBar();
        bindViews();

    }

    private void initTitleBar() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_gesture);

        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        findViewById(R.id.title_operation).setVisibility(View.GONE);


    }

    private void bindViews() {
        findViewById(R.id.rl_gesture_pwd_update).setOnClickListener(this);
        findViewById(R.id.rl_gesture_pwd_forget).setOnClickListener(this);

        showLineLayout = findViewById(R.id.lin_gesture_show_line);
        updatePwdLayout = findViewById(R.id.lin_gesture_pwd_update);
        forgetPwdLayout = findViewById(R.id.lin_gesture_pwd_forget);
        gestureOpenCheckBox = (CheckBox) findViewById(R.id.cb_gesture_open);
        gestureShowLineCheckBox = (CheckBox) findViewById(R.id.cb_gesture_show_line);
        gestureShowLineCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The value is saved on every change. When onResume's setChecked changes
                        // the box, this only rewrites the value it has just read.
                        PrefUtils.putBoolean("pref_key_pattern_visible", isChecked,
                                GestureSetActivity.this);
                    }
                });

        // The ForgetGesture extra sets the starting state of the reset row; broadcasts can change
        // it later.
        if (getIntent().getBooleanExtra("ForgetGesture", false)) {
            forgetPwdLayout.setVisibility(View.VISIBLE);
        }else{
            forgetPwdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug(TAG,
                "onResume, activity memory is:" + GestureSetActivity.this);
        // 先移除监听，避免下面 setChecked 触发回调
        gestureOpenCheckBox.setOnCheckedChangeListener(null);

        // 显示轨迹
        gestureShowLineCheckBox.setChecked(PrefUtils.getBoolean("pref_key_pattern_visible", PrefDefaults.PATTERN_VISIBLE_DEFAULT, GestureSetActivity.this));

        // The lock state is read again on every resume. After SetPatternActivity or
        // ConfirmPatternActivity returns, the switch therefore shows whether a pattern now exists,
        // not the tap that opened those screens.
        if (PatternLockUtils.hasPattern()) {
            // 设置成功则显示轨迹 、修改密码
            showLineLayout.setVisibility(View.VISIBLE);
            updatePwdLayout.setVisibility(View.VISIBLE);
            // 手势密码开关状态
            gestureOpenCheckBox.setChecked(true);
        } else {
            // 未设置手势密码，不显示轨迹、修改密码
            showLineLayout.setVisibility(View.GONE);
            updatePwdLayout.setVisibility(View.GONE);
            // 手势密码开关状态
            gestureOpenCheckBox.setChecked(false);
        }

        /** 设置手势密码开关的事件处理 */
        gestureOpenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // The box has already flipped when this runs. The screens started here decide the real
            // outcome, and onResume then reads it back.
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // 开启
                    // 跳转到设置手势页面
                    startActivity(new Intent(GestureSetActivity.this,
                            SetPatternActivity.class));
                    MyApplication.getInstance().resetCounter();
                } else {
                    // Switching off opens the confirm screen with CancelGesture set to true,
                    // unlike the change-pattern row, which starts it with no extras. With no
                    // stored pattern, nothing is started.
                    if (PatternLockUtils.hasPattern()) {
                        // 关闭
                        // 跳转到确认手势页面
                        Intent intent = new Intent(GestureSetActivity.this, ConfirmPatternActivity.class);
                        intent.putExtra("CancelGesture",true);
                        startActivity(intent);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.rl_gesture_pwd_update:// 修改手势密码

                // Changing the pattern first goes through ConfirmPatternActivity, and only when a
                // pattern is stored.
                if (PatternLockUtils.hasPattern()) {

                    startActivity(new Intent(this, ConfirmPatternActivity.class));
                }
                break;

            case R.id.rl_gesture_pwd_forget://忘记手势密码
                showForgetPasswordDialog();
                break;

            default:
                break;
        }
    }

    private void showForgetPasswordDialog() {
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when it is first shown and would otherwise overwrite dialog_notice.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_notice);

        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText("提  示");
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText("忘记手势密码，需重新登录！");
        Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        confirm_btn.setText("重新登录");
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming drops the stored pattern, the session id, auto-login and the saved
                // password. It then opens LoginActivity and asks MyApplication to close all
                // tracked activities.
                PatternLockUtils.clearPattern();
                AppPreferences.getInstance().setSessionId("");
                AppPreferences.getInstance().setAutoLogin(false);
                AppPreferences.getInstance().setPsw("");
                GestureSetActivity.this.startActivity(new Intent(GestureSetActivity.this, LoginActivity.class));
                MyApplication.getInstance().closeAllActivities();
                dialog.cancel();
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides the soft keyboard whenever the screen comes back after being stopped.
        SystemUtil.hideKeyboard(this);
        Logger2.debug(TAG, "onRestart");

    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch prints it so that super.onDestroy still runs.
            unregisterReceiver(gestureReceiver);
            gestureReceiver = null;
        } catch (Exception e) {
           e.printStackTrace();
        }
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy");
    }

}
