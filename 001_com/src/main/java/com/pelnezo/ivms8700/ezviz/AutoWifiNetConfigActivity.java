/*
 * Collects the Wi-Fi name and password for a device being added and stores them in
 * EzvizAccountManager.qrcodeDeviceInfo, the object shared with the later setup screens. The name
 * field starts from the SSID already held there. After storing, it opens the connect introduction
 * and closes itself.
 */
package com.pelnezo.ivms8700.ezviz;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.util.ToastUtil;

/**
 * Wi-Fi setup of a cloud device: the network name and password go into the shared device info,
 * then the connect introduction follows.
 */
public class AutoWifiNetConfigActivity extends BaseActivity implements View.OnClickListener {
    private EditText ssidEdit;
    private EditText passwordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_wifi_net_config_ezviz);
        ssidEdit = (EditText) findViewById(R.id.ezviz_wifi_ssid);
        passwordEdit = (EditText) findViewById(R.id.ezviz_wifi_password);
        ssidEdit.setText(EzvizAccountManager.qrcodeDeviceInfo.getSsid());
        findViewById(R.id.btnNext).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.ezviz_title_wifi_intro);
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightImg.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The back arrow only closes; any other click comes from the next button.
        if (v.getId() == R.id.title_back) {
            finish();
            return;
        }
        // The name is trimmed and must not be empty, or a toast is shown and nothing is stored.
        String ssid = ssidEdit.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.showShort(this, R.string.ezviz_wifi_ssid_empty);
            return;
        }
        EzvizAccountManager.qrcodeDeviceInfo.setSsid(ssid);
        // The password is stored exactly as typed, untrimmed, and may be empty.
        EzvizAccountManager.qrcodeDeviceInfo.setPswd(passwordEdit.getText().toString());
        startActivity(new Intent(this, EzvizConnectIntreduceActivity.class));
        // Finished so that going back from the introduction skips this page.
        finish();
    }
}
