/*
 * Lets the user enter a server address and port, checks them, and saves the resulting server URL
 * to preferences. On start it splits the stored URL back into address and port fields, or defaults
 * the port to 443 when nothing is stored. Saving runs validateInput first, which pushes the values
 * into AppConfig.Urls. saveServer then reads the built URL back from there, so the two calls must
 * stay in that order. A history row opens HistoryServerAddrListActivity, whose pick only replaces
 * the address field. A log row opens SendLogsActivity.
 */
package com.pelnezo.ivms8700.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.more.SendLogsActivity;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.RegexUtils;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.util.ToastUtil;

/**
 * 设置服务器地址
 */
public class SetServerActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private EditText addressEdit;

    private EditText portEdit;

    /**
     * Holds the address last parsed from preferences or last read by validateInput; it is
     * overwritten on every save attempt.
     */
    private String address;

    private String port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_server);
        initViews();
        initTitleBar();
        loadServerAddress();
    }

    private void initViews() {
        addressEdit = (EditText) findViewById(R.id.edt_adderss);
        portEdit = (EditText) findViewById(R.id.edt_port);
        findViewById(R.id.rl_check_logs).setOnClickListener(this);

        View v = findViewById(R.id.lin_history);
        v.setOnClickListener(this);
        String addrs = AppPreferences.getInstance().getServerAddrString();
        // The history row appears only when preferences hold a non-empty address string, so the
        // list screen is never opened with nothing saved.
        if (addrs == null || addrs.length() <= 0) {
            v.setVisibility(View.GONE);
        }

        TextView text = (TextView) findViewById(R.id.about_version_text);
        text.setText(SystemUtil.getVersionInfo(this));
    }

    /**
     * 加载服务器地址
     */
    private void loadServerAddress() {
        String addr = AppPreferences.getInstance().getServerAddr();
        if (StringUtil.isBlank(addr)) {
            // First run or a blank stored address: the address field stays empty and the port
            // field starts at 443.
            portEdit.setText("443");
        } else {
            String[] arr = addr.split(":");
            if (arr != null) {
                String tempAddr = arr[1];
                address = tempAddr.substring(tempAddr.lastIndexOf("/") + 1);
                port = arr[2];
                addressEdit.setText(address);
                portEdit.setText(port);
            }

            // Puts the cursor after the loaded address so typing appends to it.
            if (!StringUtil.isBlank(addressEdit.getText().toString().trim())) {
                addressEdit.setSelection(addressEdit.getText().toString().trim().length());
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.server_set);

        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);

        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightText = (TextView) findViewById(R.id.title_txt_right);
        mRightImg.setVisibility(View.GONE);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText(R.string.save);
        findViewById(R.id.title_operation).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_operation:// 保存
            saveServer();
            break;
        case R.id.rl_check_logs:
            Intent intent = new Intent(this, SendLogsActivity.class);
            startActivity(intent);
            break;
        case R.id.title_back:// 关闭
            closeSettings();
            break;
        case R.id.lin_history:
            Intent historyIntent = new Intent(this, HistoryServerAddrListActivity.class);
            // Request code 100 is the one onActivityResult checks before accepting a picked
            // address.
            startActivityForResult(historyIntent, 100);
            break;
        default:
            break;
        }
    }

    /**
     * 保存服务器地址
     */
    private void saveServer() {
        if (validateInput()) {
            // The URL saved here is the one validateInput just passed to
            // AppConfig.Urls.setServerUrl, so it reflects the current field contents.
            AppPreferences.getInstance().setServerAddr(AppConfig.Urls.getServerUrl());
            Logger2.debug(TAG, "url--->" + AppConfig.Urls.getServerUrl());
            closeSettings();
        }
    }

    /**
     * @desc 关闭页面
     */
    private void closeSettings() {
        SystemUtil.hideKeyboard(this);
        finish();
    }

    /**
     * 验证数据输入是否正确 Boolean 设定数据输入是否成功
     */
    private boolean validateInput() {
        // Checks run in a fixed order: address not blank, address passes
        // RegexUtils.isServerAddress, port not blank, port parses to 0 to 65535. The first failure
        // shows its toast and returns false. AppConfig is updated only when all checks pass.
        boolean rst = false;
        address = addressEdit.getText().toString().trim();
        port = portEdit.getText().toString().trim();

        if (StringUtil.isBlank(address)) {
            ToastUtil.show(this, R.string.server_address_empty);
        } else {
            // Moves the cursor to the end of the trimmed address, which may be shorter than the
            // text in the field.
            addressEdit.setSelection(address.length());
            if (!RegexUtils.isServerAddress(address)) {
                ToastUtil.show(this, R.string.server_address_format_err);
            } else {
                if (StringUtil.isBlank(port)) {
                    ToastUtil.show(this, R.string.server_port_empty);
                } else {
                    int _port;
                    try {
                        // For example "8080" gives 8080 and passes, "70000" parses but fails the
                        // range check, and "abc" becomes -1 and fails.
                        _port = Integer.parseInt(port);
                    } catch (NumberFormatException e) {
                        // 非数字或超出int范围的端口按格式错误处理
                        _port = -1;
                    }
                    if (_port < 0 || _port > 65535) {
                        ToastUtil.show(this, R.string.server_port_format_err);
                    } else {
                        // The trimmed text is forwarded, not _port, so a port typed as "0443"
                        // reaches the URL as "0443" even though it parsed to 443.
                        AppConfig.Urls.setServerUrl(address, port);
                        rst = true;
                    }
                }
            }
        }
        return rst;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from the history list is applied; the port field keeps its
        // current value.
        if (data != null && 100 == requestCode && RESULT_OK == resultCode) {
            String selectedHisAddrString = data.getStringExtra("ext_addr");
            if (StringUtil.isNotEmpty(selectedHisAddrString)) {
                addressEdit.setText(selectedHisAddrString);
            }
        }
    }
}
