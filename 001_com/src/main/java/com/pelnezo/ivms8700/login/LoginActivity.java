/*
 * Runs the login screen: it checks the entered name, password and configured server, then sends
 * one GET carrying the encrypted password, its strength level, the MAC address, the server host
 * and any captcha. The reply status picks the next step: 200 with a session id saves credentials
 * and platform data and moves to MainActivity once the skin theme loads, 208 fetches a captcha
 * image and resubmits with the typed code, and other statuses show a message, with 202, 203 and
 * 204 also opening the password change screen. captchaKey links fetchCaptcha to the next login so
 * the resubmission carries the key of the image shown.
 */
package com.pelnezo.ivms8700.login;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.ezviz.EzvizAccountManager;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.login.bean.LoginBody;
import com.pelnezo.ivms8700.main.HomeModelManager;
import com.pelnezo.ivms8700.main.MainActivity;
import com.pelnezo.ivms8700.more.PasswordChangeActivity;
import com.pelnezo.ivms8700.skin.SkinThemeSwitcher;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.VerifyCodeDialog;

import org.apache.http.Header;
import org.json.JSONObject;

import solid.ren.skinlibrary.listener.ILoaderListener;

/**
 * 登录：用户名、密码、自动登录，服务器设置入口；弱密码/首次登录/密码过期转修改密码，平台要求时输入验证码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /** 平台要求输入图形验证码 */
    private static final int STATUS_NEED_CAPTCHA = 208;

    private EditText nameEdit;
    private EditText pswEdit;
    private CheckBox autoLoginBox;
    private TextView serverText;
    /**
     * Empty until a captcha is fetched; after that it is sent with every later login from this
     * screen, button logins included.
     */
    private String captchaKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_login);
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_login);
        findViewById(R.id.title_back).setVisibility(View.GONE);
        mRightText = (TextView) findViewById(R.id.title_txt_right);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText(R.string.server_set);
        findViewById(R.id.title_operation).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        serverText = (TextView) findViewById(R.id.tv_login_server);
        nameEdit = (EditText) findViewById(R.id.edt_login_name);
        pswEdit = (EditText) findViewById(R.id.edt_login_psw);
        autoLoginBox = (CheckBox) findViewById(R.id.cb_auto_login);
        // Starts checked on each creation; the stored choice is only written on success, not read
        // back here.
        autoLoginBox.setChecked(true);
        // Only the saved name is filled in; the password is not.
        nameEdit.setText(AppPreferences.getInstance().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume so a server changed in SetServerActivity shows on return; a blank
        // server leaves the text after the label empty.
        String server = AppConfig.Urls.getServerUrl();
        serverText.setText(getString(R.string.server_set) + "：" + (StringUtil.isBlank(server) ? "" : server));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_operation:
            startActivity(new Intent(this, SetServerActivity.class));
            break;
        case R.id.btn_login:
            // Button logins send an empty captcha; only the captcha dialog passes typed text.
            login("");
            break;
        default:
            break;
        }
    }

    private void login(String captcha) {
        // The name is trimmed but the password is used as typed, so surrounding spaces count as
        // part of it.
        final String name = nameEdit.getText().toString().trim();
        final String psw = pswEdit.getText().toString();
        final String server = AppConfig.Urls.getServerUrl();
        if (StringUtil.isBlank(name)) {
            ToastUtil.show(this, R.string.tx_name_isnull);
            return;
        }
        if (StringUtil.isBlank(psw)) {
            ToastUtil.show(this, R.string.tx_psw_isnull);
            return;
        }
        if (StringUtil.isBlank(server)) {
            ToastUtil.show(this, R.string.server_address_empty);
            return;
        }
        // Strength is computed locally from name and password, sent as passwordLevel and stored
        // unchanged on success.
        final int level = PasswordChecker.getInstance().checkPasswordLevel(name, psw).level;
        RequestParams params = new RequestParams();
        params.put("username", name);
        params.put("password", StringUtil.encrypt(psw));
        params.put("passwordLevel", level);
        params.put("mac", SystemUtil.getMacAddress(this));
        // Only the host part of the server URL is sent; a server text without a scheme gives a
        // null host.
        params.put("loginAddr", Uri.parse(server).getHost());
        params.put("captcha", captcha);
        params.put("captchaKey", captchaKey);
        String url = String.format(AppConfig.Urls.loginUrl, server);
        Logger2.debug(TAG, "url--->" + url);
        // Shown before the request and dismissed in both callbacks.
        ProgressDialogUtil.show(this, R.string.dialog_loading);
        // Parameters travel as a query string appended to the URL.
        HttpClientManager.getInstance().sendRequest(url + "?" + params.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ProgressDialogUtil.dismiss();
                Logger2.debug(TAG, "login response--->" + responseString);
                LoginBody body = HttpClientManager.getInstance().fromJson(responseString, LoginBody.class);
                // A null from fromJson ends with a data error message and no navigation.
                if (null == body) {
                    ToastUtil.show(LoginActivity.this, R.string.getDataErr);
                } else if (200 == body.getStatus() && null != body.getParams()
                        && !StringUtil.isBlank(body.getParams().getSessionID())) {
                    onLoginSuccess(name, psw, level, Uri.parse(server).getHost(), body);
                } else if (STATUS_NEED_CAPTCHA == body.getStatus()) {
                    fetchCaptcha();
                } else if (231 == body.getStatus() && !StringUtil.isBlank(body.getDescription())) {
                    ToastUtil.show(LoginActivity.this, body.getDescription());
                } else {
                    // The message comes first; for 202 to 204 the password change screen then
                    // opens with the user name, and this screen stays underneath since it is not
                    // finished.
                    ToastUtil.show(LoginActivity.this, errorText(body.getStatus()));
                    // 首次登录、密码强度低、密码过期：先修改密码
                    if (202 == body.getStatus() || 203 == body.getStatus() || 204 == body.getStatus()) {
                        Intent intent = new Intent(LoginActivity.this, PasswordChangeActivity.class);
                        intent.putExtra("KEY_USER_NAME", name);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ProgressDialogUtil.dismiss();
                Logger2.debug(TAG, "login onFailure--->" + responseString);
                ToastUtil.show(LoginActivity.this, R.string.loginErr);
            }
        });
    }

    /**
     * 200 and 231 only arrive here when the reply lacked usable params, a session id or a
     * description, so both read as a data error; unlisted codes get the generic login error.
     */
    private int errorText(int status) {
        switch (status) {
        case 200:
        case 231:
            return R.string.getDataErr;
        case 207:
            return R.string.serverErr;
        case 205:
        case 221:
            return R.string.pswErr;
        case 220:
            return R.string.nameNotExist;
        case 240:
            return R.string.userFrozen;
        case 241:
            return R.string.userIsLogin;
        case 202:
            return R.string.login_pswd_login_first;
        case 203:
            return R.string.login_pswd_level_low;
        case 204:
            return R.string.login_pswd_overtime;
        default:
            return R.string.loginErr;
        }
    }

    private void onLoginSuccess(String name, String psw, int level, String host, LoginBody body) {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setName(name);
        // Keeps the upper-case MD5 hex of the password, not the password itself.
        prefs.setPsw(StringUtil.md5HexUpper(psw));
        prefs.setPswLevel(level);
        prefs.setSessionId(body.getParams().getSessionID());
        prefs.setAutoLogin(autoLoginBox.isChecked());
        prefs.addServerAddress(host);
        // getPushServer is dereferenced directly, so a successful reply has to include push server
        // details.
        prefs.setPushIp(body.getParams().getPushServer().getPushServerAddr());
        prefs.setPushPort(body.getParams().getPushServer().getPushServerPort());
        prefs.setCurrentSkin(body.getParams().getSkinType());
        // The whole params object is persisted through LoginInfoStore for use after this screen.
        LoginInfoStore.getInstance().save(body.getParams());
        VersionManager.getInstance().parseVersionInfo(body.getParams().getVersion());
        // A client version parsing below 2.5 clears the push settings saved just above, leaving an
        // empty address and port -1.
        if (2.5 > Double.valueOf(AppConfig.clientVersion)) {
            prefs.setPushIp("");
            prefs.setPushPort(-1);
        }
        // 2.1及以下平台补全平台信息
        MyApplication.exitToLogin = 2.1 < Double.valueOf(AppConfig.clientVersion);
        if (!MyApplication.exitToLogin) {
            // Platform id, model and version are replaced with locally built values before
            // loadModels reads them below.
            body.getParams().setPlatformId(8700);
            body.getParams().setModel(VersionManager.getInstance().buildModelJson());
            body.getParams().setVersion(VersionManager.getInstance().buildVersionJson());
        }
        // Reads platform id and model from params, so for versions up to 2.1 it sees the values
        // just filled in.
        HomeModelManager.getInstance().loadModels(body.getParams().getPlatformId(), body.getParams().getModel());
        // The login event is reported only when the web version parses above 2.81.
        if (Double.valueOf(AppConfig.webVersion) > 2.81) {
            EventReporter.report("0", "440101", "[登录]登录用户:" + name);
        }
        // Account lookup runs in the background and is not awaited before navigation.
        EzvizAccountManager.getInstance().requestAccountsInBackground();
        // MainActivity opens only from the theme callback, so navigation waits for the skin to
        // load.
        SkinThemeSwitcher.applyTheme(prefs.getCurrentSkin(), new ILoaderListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onFailed(String errMsg) {
                Logger2.error("changeSkin fail ", errMsg);
                // Failure takes the success path, so a theme error still opens MainActivity and
                // finishes this screen.
                onSuccess();
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /** 获取图形验证码后让用户输入，再次登录 */
    private void fetchCaptcha() {
        // The reply is read as JSON whose params hold captchaKey and the image as Base64 text.
        String url = String.format(AppConfig.Urls.captchaUrl, AppConfig.Urls.getServerUrl()) + "?mimeType=json";
        HttpClientManager.getInstance().sendRequest(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject params = new JSONObject(responseString).getJSONObject("params");
                    // optString gives an empty string when captchaKey is missing, and that empty
                    // key is what the next login sends.
                    captchaKey = params.optString("captchaKey");
                    // Invalid Base64 throws IllegalArgumentException, and that or a JSON error
                    // reaches the catch and shows a data error.
                    byte[] png = Base64.decode(params.optString("captcha"), Base64.DEFAULT);
                    ImageView captchaImage = (ImageView) findViewById(R.id.iv_captcha);
                    // Bytes that do not decode as an image give a null bitmap, leaving the view
                    // empty without an exception.
                    captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
                    captchaImage.setVisibility(View.VISIBLE);
                    final VerifyCodeDialog dialog = new VerifyCodeDialog(LoginActivity.this, getString(R.string.tx_captcha),
                            getString(R.string.tx_captcha), getString(R.string.tx_captcha));
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // Retries with the typed code and the key stored above; a second 208
                            // reply fetches a fresh captcha and repeats this dialog.
                            login(dialog.getInputText());
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    ToastUtil.show(LoginActivity.this, R.string.getDataErr);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request leaves captchaKey as it was and shows no dialog.
                ToastUtil.show(LoginActivity.this, R.string.getDataErr);
            }
        });
    }
}
