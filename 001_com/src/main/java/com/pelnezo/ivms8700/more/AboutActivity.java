/*
 * Shows a fixed about screen: the title bar gets the about caption and a back button that finishes
 * the activity, and its operation area is hidden. Two text views then show the app name resource
 * and the version string that SystemUtil.getVersionInfo returns for this context.
 */
package com.pelnezo.ivms8700.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.util.SystemUtil;

/**
 * 关于我们界面
 */
public class AboutActivity extends BaseActivity {

    private TextView appNameView;
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pelnezo_more_about);
        initViews();

    }


    /**
     * 初始化界面
     */
    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_about_title);

        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The shared title bar layout has an operation area, but this screen has no action for it,
        // so it is removed from the layout.
        findViewById(R.id.title_operation).setVisibility(View.GONE);

        appNameView = (TextView) findViewById(R.id.about_app_name);
        appNameView.setText(R.string.app_name);
        versionView = (TextView) findViewById(R.id.about_version_text);
        versionView.setText(SystemUtil.getVersionInfo(this));
    }
}
