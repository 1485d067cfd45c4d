/*
 * Checks a drawn pattern against the stored one before the user may turn the gesture lock off or
 * replace it. onCreate sets up the shared pattern layout and sends PatternView events to
 * onPatternDetected. A correct pattern calls onConfirmed; a wrong one counts a failure, and after
 * MAX_TRIES misses onTooManyFailures runs. The forget link opens ConfirmPatternDialog, whose
 * success path is onPasswordConfirmed. PatternLockActivity overrides onConfirmed and
 * onTooManyFailures to reuse the same drawing and counting for unlocking.
 */
package com.pelnezo.ivms8700.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.PrefDefaults;
import com.pelnezo.ivms8700.util.PrefUtils;

import java.util.List;

/**
 * 确认手势密码：通过后关闭手势（extra CancelGesture）或进入重新设置；忘记手势可用登录密码验证
 */
public class ConfirmPatternActivity extends AppCompatActivity implements PatternView.OnPatternListener {
    /**
     * Number of wrong drawings allowed; with 5, the tip counts down 4, 3, 2, 1 and the fifth miss
     * ends the screen.
     */
    protected static final int MAX_TRIES = 5;
    protected TextView tipText;
    protected PatternView patternView;
    /**
     * Wrong attempts made in this activity instance; only onPatternDetected increments it and
     * nothing resets it.
     */
    private int failedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_gesture_pattern);
        ((TextView) findViewById(R.id.title_title)).setText(R.string.tx_gesture);
        findViewById(R.id.title_operation).setVisibility(View.GONE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tipText = (TextView) findViewById(R.id.gesture_tip);
        tipText.setText(R.string.gesture_draw);
        patternView = (PatternView) findViewById(R.id.gesture_pattern_view);
        // The preference says whether the trace is visible, so it is negated to get stealth mode.
        patternView.setInStealthMode(!PrefUtils.getBoolean("pref_key_pattern_visible", PrefDefaults.PATTERN_VISIBLE_DEFAULT, this));
        patternView.setOnPatternListener(this);
        View forget = findViewById(R.id.gesture_forget);
        forget.setVisibility(View.VISIBLE);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmPatternDialog(ConfirmPatternActivity.this).show();
            }
        });
    }

    @Override
    public void onPatternDetected(List<Integer> pattern) {
        // The view is cleared before the check; it hands over a copy of the cells, so pattern
        // below stays intact.
        patternView.clearPattern();
        if (PatternLockUtils.isPatternCorrect(PatternView.toText(pattern))) {
            onConfirmed();
        } else if (++failedCount >= MAX_TRIES) {
            onTooManyFailures();
        } else {
            tipText.setText(getString(R.string.gesture_wrong, MAX_TRIES - failedCount));
        }
    }

    /** 忘记手势时登录密码验证通过（ConfirmPatternDialog），旧手势作废 */
    public void onPasswordConfirmed() {
        PatternLockUtils.clearPattern();
        // Takes the same exit as a correct drawing, so without CancelGesture the user goes on to
        // draw a new pattern.
        onConfirmed();
    }

    protected void onConfirmed() {
        // Sent on every confirmation, before the branch on CancelGesture.
        sendBroadcast(new Intent("com.pelnezo.ivms8700.confirm_gesture_password"));
        if (getIntent().getBooleanExtra("CancelGesture", false)) {
            PatternLockUtils.clearPattern();
            sendBroadcast(new Intent("com.pelnezo.ivms8700.clear_gesture_password"));
        } else {
            startActivity(new Intent(this, SetPatternActivity.class));
        }
        finish();
    }

    protected void onTooManyFailures() {
        sendBroadcast(new Intent("com.pelnezo.ivms8700.forget_gesture_password"));
        finish();
    }
}
