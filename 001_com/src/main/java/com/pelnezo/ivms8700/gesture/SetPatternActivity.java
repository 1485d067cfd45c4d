/*
 * Records a new pattern by asking for it twice and saving it through PatternLockUtils only when
 * both drawings give the same text. firstPattern holds the first drawing between calls to
 * onPatternDetected. A mismatch clears it and starts over. Stealth mode is never set here, so the
 * trace is always shown.
 */
package com.pelnezo.ivms8700.gesture;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.util.PatternLockUtils;

import java.util.List;

/**
 * 设置手势密码：绘制两次一致后保存
 */
public class SetPatternActivity extends AppCompatActivity implements PatternView.OnPatternListener {
    private TextView tipText;
    private PatternView patternView;
    /**
     * Text of the first accepted drawing; null while that drawing is still awaited.
     */
    private String firstPattern;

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
        patternView.setOnPatternListener(this);
    }

    @Override
    public void onPatternDetected(List<Integer> pattern) {
        patternView.clearPattern();
        String text = PatternView.toText(pattern);
        // A drawing under four cells is refused without touching firstPattern, so a short second
        // drawing keeps the first one.
        if (pattern.size() < 4) {
            tipText.setText(R.string.gesture_too_short);
        } else if (firstPattern == null) {
            firstPattern = text;
            tipText.setText(R.string.gesture_draw_again);
        } else if (firstPattern.equals(text)) {
            PatternLockUtils.setPattern(text);
            finish();
        } else {
            firstPattern = null;
            tipText.setText(R.string.gesture_not_same);
        }
    }
}
