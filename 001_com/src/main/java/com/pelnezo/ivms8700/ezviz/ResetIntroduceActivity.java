/*
 * Help screen whose content comes entirely from its layout, with a title and a reset button. Both
 * the back arrow and the reset button only close the screen; this code performs no reset itself.
 */
package com.pelnezo.ivms8700.ezviz;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;

public class ResetIntroduceActivity extends BaseActivity {
    private static final String TAG = ResetIntroduceActivity.class.getSimpleName();

    private TextView mResetBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_wifi_reset_introduce);

        // mBack, mTitle and mRightImg are inherited from BaseActivity. The right-hand title icon
        // is hidden.
        mBack = findViewById(R.id.title_back);
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.reset_device);
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightImg.setVisibility(View.GONE);
        mResetBtn = (TextView) findViewById(R.id.btnReset);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetIntroduceActivity.this.finish();
            }
        });
        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetIntroduceActivity.this.finish();
            }
        });
    }
}
