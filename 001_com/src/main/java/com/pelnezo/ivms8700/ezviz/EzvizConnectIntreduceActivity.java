/*
 * Introduction screen shown before Wi-Fi setup of the device held in
 * EzvizAccountManager.qrcodeDeviceInfo. Next copies that device's SSID, password, serial number,
 * verify code and type into an intent for AutoWifiConnectingActivity and finishes this screen;
 * with no serial number it shows a data error and finishes instead. The back arrow only finishes,
 * and tapping the reset hint opens ResetIntroduceActivity.
 */
package com.pelnezo.ivms8700.ezviz;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.util.Logger2;

public class EzvizConnectIntreduceActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = EzvizConnectIntreduceActivity.class.getSimpleName();
	private EzvizConnectIntreduceActivity self = this;

	private Button nextButton;
	private TextView resetIntroText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_net_config_introduce_activity);
		initViews();
		initResetText();
	}

	/**
	 * Appends the how-to-reset label, in parentheses and blue, to the tips text and renders it
	 * through Html.fromHtml; the whole TextView, not just the blue part, is the click target.
	 */
	private void initResetText() {
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(getResources().getString(R.string.ezviz_wifi_intro_tips_3));
		strBuffer.append("(<font color=\"#2554bd\">");
		strBuffer.append(getResources().getString(R.string.how_to_reset));
		strBuffer.append("</color>)");
		Logger2.warn(TAG, "initResetText:strBuffer=" + strBuffer.toString());
		resetIntroText.setText(Html.fromHtml(strBuffer.toString()));
	}

	private void initViews() {
		resetIntroText = (TextView) findViewById(R.id.wifi_net_config_intro_reset);
		resetIntroText.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.btnNext);
		nextButton.setOnClickListener(this);
		// top menu
		super.mTitle = (TextView) findViewById(R.id.title_title);
		super.mTitle.setText(R.string.ezviz_title_wifi_intro);
		super.mBack = findViewById(R.id.title_back);
		super.mBack.setOnClickListener(this);
		super.mRightImg =  (ImageView) findViewById(R.id.title_ic_right);
		super.mRightImg
				.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			self.finish();
			break;
		case R.id.btnNext:
			// qrcodeDeviceInfo must already be set when Next is pressed; an empty serial number
			// ends this screen with the data error toast rather than starting the connection.
			if (!TextUtils.isEmpty(EzvizAccountManager.qrcodeDeviceInfo.getSerialNo())) {

				Intent newPage = new Intent(self, AutoWifiConnectingActivity.class);
				// These extra keys are the names AutoWifiConnectingActivity must read them under;
				// the verify code is the one goToNetConfig stored, or whatever qrcodeDeviceInfo
				// held on other routes.
				newPage.putExtra("com.videogo.EXTRA_WIFI_SSID", EzvizAccountManager.qrcodeDeviceInfo.getSsid());
				newPage.putExtra("com.videogo.EXTRA_WIFI_PASSWORD", EzvizAccountManager.qrcodeDeviceInfo.getPswd());
				if(!TextUtils.isEmpty(EzvizAccountManager.qrcodeDeviceInfo.getSerialNo())) {
					newPage.putExtra("com.videogo.EXTRA_DEVICE_ID", EzvizAccountManager.qrcodeDeviceInfo.getSerialNo());
	                newPage.putExtra("com.videogo.EXTRA_DEVICE_CODE", EzvizAccountManager.qrcodeDeviceInfo.getSerialVerifyCode());
	                newPage.putExtra("com.videogo.EXTRA_DEVICE_TYPE", EzvizAccountManager.qrcodeDeviceInfo.getDeviceType());
				}

				startActivity(newPage);
				finish();
			} else {
				Toast.makeText(getApplicationContext(), R.string.getDataErr, Toast.LENGTH_LONG).show();
				finish();
			}
			break;
		case R.id.wifi_net_config_intro_reset:
			Intent intent = new Intent(this, ResetIntroduceActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
