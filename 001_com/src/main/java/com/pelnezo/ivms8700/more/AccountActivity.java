/*
 * Shows the signed-in account: the user name and server host are read from AppPreferences and
 * placed in text views. A change-password row opens PasswordChangeActivity, and it is shown only
 * when AppConfig.serverType is not 1. The activity handles clicks for both the back button and
 * that row itself, choosing the action by view id in onClick.
 */
package com.pelnezo.ivms8700.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        initViews();
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.account_info);

        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        findViewById(R.id.title_operation).setVisibility(View.GONE);

        TextView accountUserNameView = (TextView) findViewById(R.id.account_user_name);
        String userName = AppPreferences.getInstance().getName();
        // An empty stored name leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(userName)) {
            accountUserNameView.setText(userName);
        }

        View accountServerIpLayout = findViewById(R.id.account_server_ip_layout);
        TextView accountIPView = (TextView) findViewById(R.id.account_ip);
        String serverAddr = AppPreferences.getInstance().getServerAddr();
        if (!TextUtils.isEmpty(serverAddr)) {
            String ip = serverAddr.split(":")[1];
            ip = ip.substring(ip.lastIndexOf("/") + 1);
            accountIPView.setText(ip);
        }

        View changePasswordView = findViewById(R.id.account_change_password);
        changePasswordView.setOnClickListener(this);
        accountServerIpLayout.setVisibility(View.VISIBLE);
        // The row is hidden when serverType is 1 and shown for every other value.
        changePasswordView.setVisibility(AppConfig.serverType == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.account_change_password:
                startActivity(new Intent(this, PasswordChangeActivity.class));
                break;

            default:
                break;
        }
    }
}
