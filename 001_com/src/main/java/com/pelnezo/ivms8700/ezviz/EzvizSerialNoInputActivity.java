/*
 * Screen for typing a device serial number by hand as an alternative to scanning. SerialNoFilter
 * caps the text at nine characters, and Next accepts it only when the trimmed text has at least
 * nine, so an accepted serial is exactly nine characters. An accepted serial goes into the shared
 * EzvizAccountManager.qrcodeDeviceInfo, and the account list screen starts with
 * IS_FROM_SERIAL_NO_INPUT set. Back hides the keyboard and closes the screen.
 */
package com.pelnezo.ivms8700.ezviz;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.util.ToastUtil;

/**
 * 序列号输入页面。
 */
public class EzvizSerialNoInputActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = EzvizSerialNoInputActivity.class.getSimpleName();
    private EditText edtSerialNo = null;
    private Button btnNext = null;
    private EzvizSerialNoInputActivity mActivity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_ezviz_serial_input_activity);
        initViews();
    }

    /**
     * 方法描述：初始化View
     */
    private void initViews() {
        edtSerialNo = (EditText) findViewById(R.id.et_search_info);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // mTitle, mBack and mRightImg are title-bar fields inherited from BaseActivity. The
        // right-hand icon is hidden on this screen.
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.ezviz_title_serial_input);
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightImg.setVisibility(View.GONE);

        edtSerialNo.setFilters(new InputFilter[]{new SerialNoFilter()});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                SystemUtil.hideKeyboard(mActivity);
                //进入设备添加向导，并传入序列号
                String strSerialNo = edtSerialNo.getText().toString().trim();
                Logger2.debug(TAG, "edtSerialNo:" + strSerialNo);
                // Trimming happens before the check. Because the filter stops the raw text at nine
                // characters, a trimmed length of nine means there were no surrounding spaces.
                if (TextUtils.isEmpty(strSerialNo)
                        || strSerialNo.length() < 9) {
                    ToastUtil.showLong(mActivity,
                            R.string.ezviz_edit_serial_error);
                } else {
                    Intent intent = new Intent(EzvizSerialNoInputActivity.this,
                            EzvizAccountListActivity.class);
                    intent.putExtra("IS_FROM_SERIAL_NO_INPUT", true);

                    // Only the serial is set after clean(), so the verification code and device
                    // type keep whatever clean() leaves. This screen is not finished and stays
                    // beneath the account list.
                    EzvizAccountManager.qrcodeDeviceInfo.clean();
                    EzvizAccountManager.qrcodeDeviceInfo.setSerialNo(strSerialNo);

                    startActivity(intent);
                }
                break;
            case R.id.title_back:
                SystemUtil.hideKeyboard(this);
                mActivity.finish();
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rejects an edit whole when the current text plus the inserted text would exceed nine
     * characters. It never truncates. Example: seven characters plus a three-character paste gives
     * 10, so nothing is inserted. The replaced range is subtracted, so only the resulting length
     * is checked when a selection is overwritten.
     */
    private class SerialNoFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            String destString = dest.toString();
            int sourceLen = source.toString().length();
            int destLen = destString.length();
            // dend - dstart is the length of the text being replaced. Example: overwriting a
            // 2-character selection in a 9-character field with 2 characters gives 2 + 9 - 2 = 9,
            // which is allowed.
            int Len = sourceLen + destLen - (dend - dstart);
            if (Len > 9) {
                return "";
            }
            return source;
        }
    }
}
