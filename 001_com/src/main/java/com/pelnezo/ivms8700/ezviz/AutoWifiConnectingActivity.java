/*
 * Runs device setup on a background task. The task starts the SDK's Wi-Fi configuration with the
 * serial number, network name and password from the intent extras, then asks AddDeviceApi to add
 * the device with its verify code. The result is an integer code that onPostExecute turns into a
 * message, and only then is the progress view hidden and the done button enabled. Wi-Fi
 * configuration is stopped in onDestroy whether or not the task has finished.
 */
package com.pelnezo.ivms8700.ezviz;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.ezviz.account.AddDeviceApi;
import com.pelnezo.ivms8700.util.Logger2;
import com.videogo.openapi.EZOpenSDK;

/**
 * The device joins the Wi-Fi named in the extras and is then added to the signed-in cloud
 * account with its verify code; the result is shown and "done" closes the page.
 */
public class AutoWifiConnectingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AutoWifiConnectingActivity.class.getSimpleName();
    private TextView statusText;
    private View doneButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_wifi_connecting_ezviz);
        statusText = (TextView) findViewById(R.id.ezviz_wifi_status);
        doneButton = findViewById(R.id.btnNext);
        doneButton.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.ezviz_title_wifi_intro);
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightImg.setVisibility(View.GONE);

        final String serial = getIntent().getStringExtra("com.videogo.EXTRA_DEVICE_ID");
        final String code = getIntent().getStringExtra("com.videogo.EXTRA_DEVICE_CODE");
        statusText.setText(getString(R.string.ezviz_wifi_connecting, getIntent().getStringExtra("com.videogo.EXTRA_WIFI_SSID")));
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    EZOpenSDK.getInstance().startConfigWifi(AutoWifiConnectingActivity.this, serial,
                            getIntent().getStringExtra("com.videogo.EXTRA_WIFI_SSID"), getIntent().getStringExtra("com.videogo.EXTRA_WIFI_PASSWORD"));
                    AddDeviceApi.AddDeviceResult result = AddDeviceApi.addDevice(serial, code);
                    // A null result or any exception becomes -1, which falls through to the
                    // generic failure text like any other unknown code.
                    return result == null ? -1 : result.getCode();
                } catch (Exception e) {
                    Logger2.warn(TAG, "addDevice: " + e);
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer code) {
                // A result that arrives after the page began closing is dropped, so no views of a
                // finishing activity are touched.
                if (isFinishing()) {
                    return;
                }
                findViewById(R.id.ezviz_wifi_progress).setVisibility(View.GONE);
                doneButton.setEnabled(true);
                // 200 shows the success text, and 5000 and 5001 show the texts for a device
                // already added by this user or by another. Any other code is put into the failure
                // text, for example -1 after an exception.
                if (code == 200) {
                    statusText.setText(R.string.added_camera_success_txt);
                } else if (code == 5000) {
                    statusText.setText(R.string.ezviz_device_added_by_user);
                } else if (code == 5001) {
                    statusText.setText(R.string.scan_device_add_by_others);
                } else {
                    statusText.setText(getString(R.string.ezviz_wifi_connect_fail, code));
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Called on every destroy, whether the task is still running or not, before the base class
        // tears down.
        EZOpenSDK.getInstance().stopConfigWiFi();
        super.onDestroy();
    }
}
