/*
 * Lets a user change their password along one of two paths, chosen in onCreate by whether the
 * starting intent carries a user name. On open it fetches the platform's minimum password level.
 * The new-password field is re-rated on every keystroke. On submit, validateInput copies the three
 * fields into the shared string fields. Then changePasswordWithLogin or changePasswordBySession
 * sends MD5-hashed passwords to the server. The async HTTP callbacks never touch the screen
 * directly: they post integer codes to PasswordChangeHandler. On the main thread, that handler
 * closes the progress dialog, updates the level hint, returns to MainActivity, or logs out and
 * reopens the login screen.
 */
package com.pelnezo.ivms8700.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.androidpn.PushRegistrar;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.login.PasswordChecker;
import com.pelnezo.ivms8700.login.VersionManager;
import com.pelnezo.ivms8700.login.bean.FetchPswdLevelResponse;
import com.pelnezo.ivms8700.login.bean.LoginBody;
import com.pelnezo.ivms8700.main.HomeModelManager;
import com.pelnezo.ivms8700.main.MainActivity;
import com.pelnezo.ivms8700.more.bean.LogoutBody;
import com.pelnezo.ivms8700.more.bean.PasswordChangeBody;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.PasswordLevelView;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

/** 
 * 直接登录->修改密码 或者 主界面->更多->修改密码
 */
public class PasswordChangeActivity extends BaseActivity
{
    private static final String TAG = PasswordChangeActivity.class.getSimpleName();
    private EditText originPswdEdit;
    private EditText newPswdEdit;
    private EditText newPswdRepeatEdit;
    
    private TextView levelInfoText;
    private PasswordLevelView levelView;
    
    private TextView levelNameText;
    
    /**
     * Written only by validateInput on each submit, as trimmed field text. Both change methods
     * read these three after validation has passed, so they are never empty there.
     */
    private String originPswd;
    private String newPswd;
    private String newPswdConfirm;
    
    /**
     * User name sent to the login-flow request and passed to PasswordChecker for rating. onCreate
     * sets it from the intent extra, falling back to the stored preference name when the extra is
     * absent or empty.
     */
    private String userName;
    
    /**
     * Minimum level the server demands, read from the level response. It stays 0 until that
     * response arrives, so a submit made before then is checked against 0. In handler case 4, 1
     * picks the mid hint, 2 the high hint, and any other value the low hint.
     */
    private int platformPswdLevel;
    
    private final int MIN_LEVEL_LOW = 4;
    
    /**
     * True when opened from the login screen (intent has KEY_USER_NAME), which selects
     * changePasswordWithLogin. False when opened from the main screen, which selects
     * changePasswordBySession. A null extra value still counts as the login flow.
     */
    private boolean isLoginFlow = true;
    
    /**
     * Created during construction on the main thread, so its messages run on the UI thread. That
     * is what lets the HTTP callbacks hand off dismissal, navigation and text updates safely.
     */
    private final PasswordChangeHandler handler = new PasswordChangeHandler();
    
    /** 修改密码成功 */
    private final int MSG_CHANGE_SUCCESS = 17;
    
    /** 修改密码失败，显示失败信息 */
    private final int MSG_CHANGE_FAILED = 18;
    
    /** 正在向服务器发送请求，显示进度对话框 */
    private final int MSG_UPLOADING = 19;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_more_change_pswd);
        // The key's presence, not its value, decides the flow: an extra holding an empty name
        // still keeps isLoginFlow true.
        if (getIntent().hasExtra("KEY_USER_NAME"))
        {
            userName = getIntent().getStringExtra("KEY_USER_NAME");
        } else
        {
            isLoginFlow = false;
        }
        userName = (TextUtils.isEmpty(userName)) ? AppPreferences.getInstance().getName() : userName;
        initViews();
        // Runs after initViews because handler case 4 writes into levelInfoText, which must
        // already be bound.
        fetchPasswordLevel();
    }
    
    private void initViews()
    {
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_pswd_change);
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightImg.setVisibility(View.GONE);
        TextView mRightTxt = (TextView) findViewById(R.id.title_txt_right);
        mRightTxt.setVisibility(View.VISIBLE);
        mRightTxt.setText(getString(R.string.submit));
        // The submit action: nothing is sent unless validateInput passes. The progress dialog is
        // posted before either request starts. Each request path must later post a code that
        // dismisses it.
        findViewById(R.id.title_operation).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (validateInput())
                {
                    handler.sendEmptyMessage(MSG_UPLOADING);
                    // Reports the change event only when the parsed web version is above 2.81 and
                    // the session is not a visitor login. Double.valueOf throws on a non-numeric
                    // version string.
                    if (Double.valueOf(AppConfig.webVersion) > 2.81 && !AppPreferences.getInstance().isVisitorLoginSuccess())
                    {
                        EventReporter.report(
                            "0",
                            "440103", "[修改密码]修改密码用户:"
                                + AppPreferences.getInstance().getName());
                    }
                    
                    // Flow chosen at creation: the login-flow request carries user name and level,
                    // while the session request relies on the stored session ID.
                    if (isLoginFlow)
                    {
                        changePasswordWithLogin();
                    } else
                    {
                        changePasswordBySession();
                    }
                }
            }
        });
        
        levelInfoText = (TextView) findViewById(R.id.txt_pswd_level_info);
        originPswdEdit = (EditText) findViewById(R.id.edt_pswd_origin);
        newPswdEdit = (EditText) findViewById(R.id.edt_pswd_new);
        levelView = (PasswordLevelView) findViewById(R.id.level_pswd);
        
        levelNameText = (TextView) findViewById(R.id.txt_level_pswd_name);
        
        newPswdRepeatEdit = (EditText) findViewById(R.id.edt_pswd_new_repeat);
        
        // Every edit re-rates the new password against userName. The level shown by levelView is
        // what validateInput later compares with platformPswdLevel and what the login flow sends
        // as passwordLevel.
        newPswdEdit.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                PasswordLevelView.LevelInfo levelInfo =
                    PasswordChecker.getInstance().checkPasswordLevel(userName, s.toString());
                levelView.setLevelInfo(levelInfo);
                // The level name label starts hidden and is revealed by the first edit, then stays
                // visible even if the field is cleared.
                if (View.GONE == levelNameText.getVisibility())
                {
                    levelNameText.setVisibility(View.VISIBLE);
                }
                levelNameText.setText(levelInfo.levelName);
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }
    
    /**
     * Asks the server for the platform's password-level rule. The only visible result is
     * platformPswdLevel plus handler message 4, which shows the matching hint. A failed request
     * only logs, leaving the level at 0 and the hint text unchanged.
     */
    private void fetchPasswordLevel()
    {
        RequestParams params = new RequestParams();
        params.put("mimeType", "json");
        String url = String.format(AppConfig.Urls.passwordLevelUrl, AppConfig.Urls.getServerUrl());
        Logger2.debug(TAG, "url--->" + url + "?" + params.toString());
        HttpClientManager.getInstance().get(url, params, new JsonResponseHandler(curActivityInstance)
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable error)
            {
                super.onFailure(statusCode, headers, responseStr, error);
                Logger2.debug(TAG, "onFailure response--->" + responseStr);
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStr)
            {
                super.onSuccess(statusCode, headers, responseStr);
                Logger2.debug(TAG, "onSuccess response--->" + responseStr);
                
                // If Gson throws or yields null, info stays null and nothing else happens: no hint
                // update, level left as before.
                FetchPswdLevelResponse info = null;
                try
                {
                    Type type = new TypeToken<FetchPswdLevelResponse>()
                    {
                    }.getType();
                    Gson gson = new Gson();
                    info = gson.fromJson(responseStr, type);
                } catch (Exception e)
                {
                    Logger2.debug(TAG, e.getMessage());
                    e.printStackTrace();
                }
                if (null != info)// 返回了正常的数据
                {
                    // Any status other than 200 is ignored silently. On 200, message 4 is sent
                    // even when params is null, so the hint is then chosen from the unchanged
                    // level (0 by default, which shows the low hint).
                    if (200 == info.getStatus())
                    {
                        FetchPswdLevelResponse.Params params = info.getParams();
                        if (null != params)
                        {
                            platformPswdLevel = params.getPlatformPasswordLevel();
                        }
                        
                        handler.sendEmptyMessage(4);
                    }
                }
            }
        });
    }
    
    private String extractLoginAddr(String serverAddr)
    {
        if (StringUtil.isBlank(serverAddr))
        {
            return null;
        }
        int index = serverAddr.lastIndexOf("/");
        if (index == -1)
        {
            return null;
        }
        int portIndex = serverAddr.lastIndexOf(":");
        // Also covers a missing colon, since lastIndexOf returns -1, which is below any found
        // slash index.
        if (portIndex < index)
        {
            return serverAddr.substring(index + 1);
        }
        return serverAddr.substring(index + 1, portIndex);
    }
    
    /** 直接通过登录页面到达的该页面 */
    protected void changePasswordWithLogin()
    {
        // Captured before any preference writes so the host sent as loginAddr and the host later
        // added to the address list both come from the address used at login.
        final String url2change = AppPreferences.getInstance().getServerAddr();
        RequestParams requestParams = new RequestParams();
        requestParams.put("username", userName);
        // Both passwords are sent as upper-case MD5 hex, never as plain text; the session flow
        // hashes the same way.
        requestParams.put("oldPassword", StringUtil.md5HexUpper(originPswd));
        requestParams.put("newPassword", StringUtil.md5HexUpper(newPswd));
        // Sends the level shown on screen, i.e. the rating of the last edit to the new-password
        // field.
        requestParams.put("passwordLevel", levelView.getCurrentLevel());
        requestParams.put("mac", SystemUtil.getMacAddress(this));
        requestParams.put("loginAddr", extractLoginAddr(url2change));
        final String url = String.format(AppConfig.Urls.loginModifyPasswordUrl, AppConfig.Urls.getServerUrl());
        Logger2.debug("debug", "url--->" + url);
        HttpClientManager.getInstance().get(url, requestParams, new JsonResponseHandler(curActivityInstance)
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable error)
            {
                super.onFailure(statusCode, headers, responseStr, error);
                Logger2.debug(TAG, "onFailure response--->" + responseStr);
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseStr)
            {
                super.onSuccess(statusCode, headers, responseStr);
                Logger2.debug(TAG, "onSuccess response--->" + responseStr);
                LoginBody loginBody =
                    HttpClientManager.getInstance().fromJson(responseStr, LoginBody.class);
                // Unparseable body: message 0 only dismisses the progress dialog, and the toast
                // gives the generic data error.
                if (null == loginBody)
                {
                    handler.sendEmptyMessage(0);
                    ToastUtil.show(PasswordChangeActivity.this, R.string.getDataErr);
                    return;
                }
                // A response without params is treated as a rejection. Status 207 shows a fixed
                // server error. For 231 and any other status, the server's description is
                // preferred, with a fixed string used when it is blank.
                if (null == loginBody.getParams())
                {
                    handler.sendEmptyMessage(0);
                    int status = loginBody.getStatus();
                    switch (status)
                    {
                        case 207:
                            ToastUtil.show(PasswordChangeActivity.this, R.string.serverErr);
                            break;
                        case 231:
                            if (StringUtil.isBlank(loginBody.getDescription()))
                            {
                                ToastUtil.show(PasswordChangeActivity.this, R.string.getDataErr);
                            } else
                            {
                                ToastUtil.show(PasswordChangeActivity.this, loginBody.getDescription());
                            }
                            break;
                        default:
                            if (StringUtil.isBlank(loginBody.getDescription()))
                            {
                                ToastUtil.show(PasswordChangeActivity.this, R.string.loginErr);
                            } else
                            {
                                ToastUtil.show(PasswordChangeActivity.this, loginBody.getDescription());
                            }
                            break;
                    }
                    return;
                }
                // Params present but no session ID is also treated as failure; nothing is stored.
                if (StringUtil.isBlank(loginBody.getParams().getSessionID()))
                {
                    handler.sendEmptyMessage(0);
                    ToastUtil.show(PasswordChangeActivity.this, R.string.getDataErr);
                    return;
                }
                
                // Stores the new credentials and session as if logged in. The server address is
                // written twice: this line stores the captured address, but a later line in this
                // block overwrites it with AppConfig.Urls.getServerUrl(), which is the value that
                // remains. Auto-login is switched on with the new hashed password.
                AppPreferences.getInstance().setServerAddr(url2change);
                AppPreferences.getInstance().setPswLevel(
                    PasswordChecker.getInstance().checkPasswordLevel(userName, newPswd).level);
                AppPreferences.getInstance().setPsw(StringUtil.md5HexUpper(newPswd));
                AppPreferences.getInstance().setName(userName);
                AppPreferences.getInstance().setServerAddr(AppConfig.Urls.getServerUrl());
                AppPreferences.getInstance().setSessionId(loginBody.getParams().getSessionID());
                AppPreferences.getInstance().setAutoLogin(true);
                AppPreferences.getInstance().addServerAddress(extractLoginAddr(url2change));
                AppPreferences.getInstance().setPushIp(loginBody.getParams().getPushServer().getPushServerAddr());
                AppPreferences.getInstance().setPushPort(loginBody.getParams().getPushServer().getPushServerPort());
                // Saves the whole login params object and feeds its version data to VersionManager
                // before the platform check below, which may read VersionManager to rebuild model
                // and version JSON.
                LoginInfoStore.getInstance().save(loginBody.getParams());
                VersionManager.getInstance().parseVersionInfo(loginBody.getParams().getVersion());
                // When the configured client version parses below 2.5, the push address just
                // stored is cleared (empty IP, port -1).
                if (2.5 > Double.valueOf(AppConfig.clientVersion)) // 客户端这里2.5
                {
                    AppPreferences.getInstance().setPushIp("");
                    AppPreferences.getInstance().setPushPort(-1);
                }
                // Looks for a PlatformId element in the raw response text, in closing-tag or
                // empty-tag form. When neither is found, the platform ID, model JSON and version
                // JSON are filled in locally before the models are loaded below.
                if (!responseStr.contains("</PlatformId>") && !responseStr.contains("<PlatformId/>"))
                {
                    Logger2.debug(TAG, "is 2.1 platform");
                    loginBody.getParams().setPlatformId(8700);
                    loginBody.getParams().setModel(VersionManager.getInstance().buildModelJson());
                    loginBody.getParams().setVersion(VersionManager.getInstance().buildVersionJson());
                    MyApplication.exitToLogin = false;
                }
                // Loads home models from the login params, including any values filled in by the
                // branch above.
                HomeModelManager.getInstance().loadModels(loginBody.getParams().getPlatformId(),
                    loginBody.getParams().getModel());
                // Message 2 dismisses the dialog and opens MainActivity; this is the only success
                // exit of the login flow.
                handler.sendEmptyMessage(2);
            }
        });
    }
    
    /** 主界面->更多->修改密码 */
    protected void changePasswordBySession()
    {
        // Uses the session saved by the earlier login. If it is blank, only a toast is shown and
        // no request is sent.
        String sessionId = AppPreferences.getInstance().getSessionId();
        if (StringUtil.isBlank(sessionId))
        {
            ToastUtil.show(curActivityInstance.getApplicationContext(), curActivityInstance.getApplicationContext()
                .getString(R.string.txtExceptionOper));
        } else
        {
            RequestParams requestParams = new RequestParams();
            requestParams.put("sessionID", sessionId);
            requestParams.put("oldPassword", StringUtil.md5HexUpper(originPswd));
            requestParams.put("newPassword", StringUtil.md5HexUpper(newPswd));
            final String url = String.format(AppConfig.Urls.modifyPasswordUrl, AppConfig.Urls.getServerUrl());
            Logger2.debug("debug", "url--->" + url);
            HttpClientManager.getInstance().get(url, requestParams, new JsonResponseHandler(curActivityInstance)
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseStr, Throwable error)
                {
                    super.onFailure(statusCode, headers, responseStr, error);
                    Logger2.debug(TAG, "onFailure response--->" + responseStr);
                    // No bundle is attached here, so the handler dismisses the dialog but shows no
                    // server text; the base handler's own failure handling is all the user gets.
                    handler.sendEmptyMessage(MSG_CHANGE_FAILED);
                }
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseStr)
                {
                    super.onSuccess(statusCode, headers, responseStr);
                    Logger2.debug(TAG, "onSuccess response--->" + responseStr);
                    PasswordChangeBody pswdChangeBody =
                        HttpClientManager.getInstance().fromJson(responseStr,
                            PasswordChangeBody.class);
                    if (null == pswdChangeBody)
                    {
                        handler.sendEmptyMessage(MSG_CHANGE_FAILED);
                        ToastUtil.show(PasswordChangeActivity.this, R.string.getDataErr);
                        return;
                    }
                    int status = pswdChangeBody.getStatus();
                    // Only status 200 counts as success; it leads to logoutAndRelogin, so the user
                    // must log in again with the new password.
                    if (status == 200)
                    {
                        handler.sendEmptyMessage(MSG_CHANGE_SUCCESS);
                    } else
                    {
                        // The server description travels in the message bundle under "info"; the
                        // handler shows it only when it is non-null.
                        Message msg = Message.obtain();
                        msg.what = MSG_CHANGE_FAILED;
                        Bundle bundle = new Bundle();
                        bundle.putString("info", pswdChangeBody.getDescription());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }
    
    /**
     * After a successful session-flow change, it logs out of both push registrations and the
     * server session, clears stored credentials and restarts at the login screen. Any exception
     * inside is only printed.
     */
    private void logoutAndRelogin()
    {
        try
        {
            final PushRegistrar regPush = new PushRegistrar(MyApplication.getInstance().getApplicationContext());
            
            // Both push logouts run on a separate thread that nobody waits for, so they may still
            // be running after the login screen opens.
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    regPush.logoutFromMag();
                    regPush.logoutFromHpns();
                }
            }).start();
            String sessionId = AppPreferences.getInstance().getSessionId();
            if (StringUtil.isBlank(sessionId))
            {
                ToastUtil.show(curActivityInstance.getApplicationContext(), curActivityInstance.getApplicationContext()
                    .getString(R.string.txtExceptionOper));
            } else
            {
                
                RequestParams requestParams = new RequestParams();
                requestParams.put("sessionID", sessionId);
                String url = String.format(AppConfig.Urls.logoutUrl, AppConfig.Urls.getServerUrl());
                Logger2.debug(TAG, "url--->" + url);
                
                // Asynchronous: its callbacks only show a toast (success-and-relogin, or logout
                // failed) and do not affect the navigation below.
                HttpClientManager.getInstance().get(url, requestParams, new JsonResponseHandler(curActivityInstance)
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error)
                    {
                        super.onFailure(statusCode, headers, responseBody, error);
                        Logger2.debug(TAG, "onFailure response--->" + responseBody);
                        showLogoutFailed();
                    }
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody)
                    {
                        super.onSuccess(statusCode, headers, responseBody);
                        Logger2.debug(TAG, "onSuccess response--->" + responseBody);
                        LogoutBody logoutBody =
                            HttpClientManager.getInstance().fromJson(responseBody, LogoutBody.class);
                        if (null == logoutBody)
                        {
                            showLogoutFailed();
                            return;
                        }
                        int status = logoutBody.getStatus();
                        
                        if (status == 200)
                        {
                            showChangeSuccess();
                        } else
                        {
                            showLogoutFailed();
                            return;
                        }
                    }
                });
                
                // 清空
                AppPreferences.getInstance().setSessionId("");
                // Runs right after the logout request is dispatched, not in its callbacks.
                // Auto-login is turned off and the stored hash cleared, and the login screen opens
                // with isLogout set while the server result is still pending.
                AppPreferences.getInstance().setAutoLogin(false);
                AppPreferences.getInstance().setPsw("");
                Intent intent = new Intent(curActivityInstance.getApplicationContext(), LoginActivity.class);
                intent.putExtra("isLogout", true);
                curActivityInstance.startActivity(intent);
                // Called after startActivity so the new login screen is started before every
                // tracked activity, this one included, is closed.
                MyApplication.getInstance().closeAllActivities();
            }
        } catch (Exception e)
        {
            // Any exception while setting up the logout is only printed; the user then stays on
            // this screen.
            e.printStackTrace();
        }
    }
    
    /**
     * Used by the login flow: opens MainActivity, closes this screen, and also finishes the
     * LoginActivity that launched it, so back navigation does not return to login.
     */
    private void returnToMain()
    {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        MyApplication mApplication = MyApplication.getInstance();
        mApplication.finishActivity(LoginActivity.class.getName());
    }
    
    private void showLogoutFailed()
    {
        ToastUtil.show(curActivityInstance.getApplicationContext(), curActivityInstance.getApplicationContext()
            .getString(R.string.logout_failed));
    }
    
    private void showChangeSuccess()
    {
        ToastUtil.show(curActivityInstance.getApplicationContext(), curActivityInstance.getApplicationContext()
            .getString(R.string.change_pswd_success_and_relogin));
    }
    
    /** 检测输入框是否合法 */
    private boolean validateInput()
    {
        // 获取编辑框的值
        originPswd = originPswdEdit.getText().toString().trim();
        // Fields are trimmed, so whitespace-only input counts as empty and leading or trailing
        // spaces are never part of the password.
        newPswd = newPswdEdit.getText().toString().trim();
        newPswdConfirm = newPswdRepeatEdit.getText().toString().trim();
        
        // 检测合法性
        if (originPswd.isEmpty() || newPswd.isEmpty() || newPswdConfirm.isEmpty())
        {
            Logger2.debug(TAG, "strOriginPswd.isEmpty() || strNewPswd.isEmpty() || strNewPswdConfirm.isEmpty()");
            ToastUtil.show(this, R.string.change_pswd_not_input);
            return false;
        }
        // Compares after trimming, so "abc " and "abc" match.
        if (!newPswd.equals(newPswdConfirm))
        {
            Logger2.debug(TAG, "not the same new pawd!");
            ToastUtil.show(this, R.string.change_pswd_new_pswd_not_same);
            return false;
        }
        
        // The level comes from the strength view, which reflects the last edit of the new-password
        // field. Example: platform level 2 with a password rated 1 fails, and the toast names the
        // required level's hint from PasswordChecker.
        int currentLevel = levelView.getCurrentLevel();
        if (currentLevel < platformPswdLevel)
        {
            Logger2.debug(TAG, "pswd level < curPlatformPswdLevel!");
            ToastUtil.show(this, String.format(getResources().getString(R.string.change_pswd_level_toast),
                PasswordChecker.getInstance().getLevelHint(platformPswdLevel)));
            return false;
        }
        return true;
    }
    
    /**
     * Runs on the main thread. Code 0 only dismisses the dialog. Code 2 dismisses it and goes to
     * the main screen. Code 4 shows the hint for platformPswdLevel. The named constants drive
     * upload progress, success and failure.
     */
    @SuppressLint("HandlerLeak")
    private class PasswordChangeHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            
                case 0:
                    ProgressDialogUtil.dismiss();
                    break;
                case 2:
                    ProgressDialogUtil.dismiss();
                    returnToMain();
                    break;
                // Maps the fetched level to a hint: 1 gives mid, 2 gives high, and 0 or any other
                // value gives low.
                case 4:
                    int levelInfo = 0;
                    switch (platformPswdLevel)
                    {
                        case 1:
                            levelInfo = R.string.change_pswd_info_mid;
                            break;
                        case 2:
                            levelInfo = R.string.change_pswd_info_high;
                            break;
                        default:
                            levelInfo = R.string.change_pswd_info_low;
                            break;
                    }
                    levelInfoText.setText(getResources().getString(levelInfo));
                    break;
                // logoutAndRelogin runs first. It starts the login screen and closes all
                // activities; the dialog is dismissed afterwards.
                case MSG_CHANGE_SUCCESS:// 跳转到登录页面
                    logoutAndRelogin();
                    ProgressDialogUtil.dismiss();
                    break;
                // Dismisses the progress dialog, then shows the server description only when one
                // was attached; messages with no bundle data end silently.
                case MSG_CHANGE_FAILED:// 回调信息
                    ProgressDialogUtil.dismiss();
                    Bundle data = msg.getData();
                    String info = null;
                    if (data == null)
                    {
                        info = null;
                    } else
                    {
                        info = (String) data.get("info");
                    }
                    if (info != null)
                    {
                        ToastUtil.show(curActivityInstance, info);
                    }
                    break;
                case MSG_UPLOADING:
                    ProgressDialogUtil.show(curActivityInstance, R.string.change_pswd_uploading);
                    break;
            
            }
        }
    }
}
