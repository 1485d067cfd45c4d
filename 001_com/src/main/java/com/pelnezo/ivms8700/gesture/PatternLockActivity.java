/*
 * Unlock screen that reuses ConfirmPatternActivity's drawing and failure counting. It replaces
 * both outcome hooks without calling super, so none of the parent's broadcasts are sent and no new
 * pattern is set up. A correct pattern just closes the screen, opening MainActivity if asked; too
 * many misses wipe the stored login and return to LoginActivity.
 */
package com.pelnezo.ivms8700.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.main.MainActivity;
import com.pelnezo.ivms8700.util.PatternLockUtils;

/**
 * 手势解锁：启动时（extra isAutoLogin，解锁后进入首页）和超时后回到前台时显示
 */
public class PatternLockActivity extends ConfirmPatternActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title back button is hidden, and onBackPressed sends the task to the background, so
        // neither one closes this screen.
        findViewById(R.id.title_back).setVisibility(View.GONE);
    }

    @Override
    protected void onConfirmed() {
        MyApplication.getInstance().resetCounter();
        if (getIntent().getBooleanExtra("isAutoLogin", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /** 多次错误：清除手势和登录信息，重新登录 */
    @Override
    protected void onTooManyFailures() {
        PatternLockUtils.clearPattern();
        // Session id, auto-login and saved password are all cleared, so the next start needs a
        // full login.
        AppPreferences.getInstance().setSessionId("");
        AppPreferences.getInstance().setAutoLogin(false);
        AppPreferences.getInstance().setPsw("");
        startActivity(new Intent(this, LoginActivity.class));
        MyApplication.getInstance().closeAllActivities();
        finish();
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
