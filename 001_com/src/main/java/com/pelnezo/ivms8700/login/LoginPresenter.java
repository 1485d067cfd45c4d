/*
 * Drives the login screen's automatic login and update check, and reports the outcomes only
 * through the View2 callbacks. autoLogin replays the stored credentials as query parameters to the
 * login URL. On status 200 with a session ID it persists session, push-server, skin and version
 * data, then loads the home models and reports success; other statuses are mapped to localized
 * error strings. checkUpdate resets the AppConfig server fields and sends the installed version
 * name. When a newer version exists, it stores the returned UpdateInfoParam in the ApkUpdater
 * singleton, where UpdateDialog and the download task later read it.
 */
package com.pelnezo.ivms8700.login;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.login.bean.LoginBody;
import com.pelnezo.ivms8700.login.bean.UpdateInfoParam;
import com.pelnezo.ivms8700.login.bean.UpdateInfoResponse;
import com.pelnezo.ivms8700.main.HomeModelManager;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public class LoginPresenter implements LoginContract.Presenter {

    private final String TAG = getClass().getSimpleName();

    private LoginContract.View2 view;

    public LoginPresenter(LoginContract.View2 v) {
        this.view = v;
        // The presenter registers itself with the view immediately, so the view must be non-null
        // and ready to take a presenter at construction time.
        view.setPresenter(this);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * 如果勾选自动登录，则进行自动登录，否则返回登录失败的结果。
     */
    public void autoLogin() {
        try {
            final String userName = AppPreferences.getInstance().getName();
            String pwd = AppPreferences.getInstance().getPsw();
            int pswdLevel = AppPreferences.getInstance().getPswLevel();

            // Auto-login needs the preference flag plus a non-empty stored name and password. If
            // any is missing, the view gets a plain failure with no error message.
            if (AppPreferences.getInstance().isAutoLogin() && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
                RequestParams reqParams = new RequestParams();
                reqParams.put("username", userName);
                reqParams.put("password", pwd);
                reqParams.put("passwordLevel", pswdLevel);
                reqParams.put("mac", SystemUtil.getMacAddress(MyApplication.getInstance()));
                // The login address is reduced by extractFileName and may be null when the stored
                // server address is blank or has no slash.
                reqParams.put("loginAddr", extractFileName(AppPreferences.getInstance().getServerAddr()));
                reqParams.put("captcha", "");
                reqParams.put("captchaKey", "");
                String url = String.format(AppConfig.Urls.loginUrl, AppConfig.Urls.getServerUrl());
                Logger2.debug(TAG, "url--->" + url);
                // All parameters, the password included, travel in the URL query string built by
                // RequestParams.
                HttpClientManager.getInstance().sendRequest(url + "?" + reqParams.toString(), new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Logger2.debug(TAG, "autoLogin onSuccess response--->" + responseString);
                        LoginBody loginBody = HttpClientManager.getInstance().fromJson(responseString, LoginBody.class);
                        // A response body that cannot be parsed reports failure together with a
                        // generic data-error message.
                        if (null == loginBody) {
                            view.showLoginResult(false);
                            view.showError(MyApplication.getInstance().getResources().getString(R.string.getDataErr));
                        } else if (200 == loginBody.getStatus()) {
                            // A 200 status without a session ID counts as failure, with no error
                            // message and nothing stored.
                            if (!StringUtil.isBlank(loginBody.getParams().getSessionID())) {
                                LoginInfoStore.getInstance().save(loginBody.getParams());
                                AppPreferences.getInstance().setSessionId(loginBody.getParams().getSessionID());
                                // 保存推送服务地址和端口号
                                AppPreferences.getInstance().setPushIp(loginBody.getParams().getPushServer().getPushServerAddr());
                                AppPreferences.getInstance().setPushPort(loginBody.getParams().getPushServer().getPushServerPort());

                                AppPreferences.getInstance().setAutoLogin(true);
                                // 保存登陆皮肤id
                                AppPreferences.getInstance().setCurrentSkin(loginBody.getParams().getSkinType());
                                // 保存版本信息
                                VersionManager.getInstance().parseVersionInfo(loginBody.getParams().getVersion());
                                // 低于2.5时清除保存的推送服务地址和端口号
                                if (2.5 > Double.valueOf(AppConfig.clientVersion)) {
                                    AppPreferences.getInstance().setPushIp("");
                                    AppPreferences.getInstance().setPushPort(-1);
                                }

                                // 2.1及以下平台补全平台信息
                                if (2.1 >= Double.valueOf(AppConfig.clientVersion)) {
                                    Logger2.debug(TAG, "is 2.1 platform");
                                    loginBody.getParams().setPlatformId(8700);
                                    loginBody.getParams().setModel(VersionManager.getInstance().buildModelJson());
                                    loginBody.getParams().setVersion(VersionManager.getInstance().buildVersionJson());
                                    MyApplication.exitToLogin = false;
                                } else {
                                    MyApplication.exitToLogin = true;
                                }
                                HomeModelManager.getInstance().loadModels(loginBody.getParams().getPlatformId(), loginBody.getParams().getModel());
                                view.showLoginResult(true);
                                
                                // The login event is reported only when the web version is
                                // strictly greater than 2.81, so exactly 2.81 is not reported.
                                if (Double.valueOf(AppConfig.webVersion) > 2.81) {
                                    EventReporter.report("0", "440101", "[登录]登录用户:" + userName);
                                }
                            } else {
                                view.showLoginResult(false);
                            }
                        } else {
                            // The server's description text is used only for status 231, with a
                            // generic message when it is blank.
                            String errMsg = loginBody.getDescription();
                            // Statuses 205 and 221 both show the password error. Any status not
                            // listed falls back to the generic login error.
                            switch (loginBody.getStatus()) {
                                case 207:
                                    view.showError(MyApplication.getInstance().getResources().getString(R.string.serverErr));
                                    break;
                                case 205:
                                    view.showError(MyApplication.getInstance().getResources().getString(R.string.pswErr));
                                    break;
                                case 221:
                                    view.showError(MyApplication.getInstance().getResources().getString(R.string.pswErr));
                                    break;
                                case 220:
                                    view.showError(MyApplication.getInstance().getResources().getString(R.string.nameNotExist));
                                    break;
                                case 240:
                                    view.showError(MyApplication.getInstance().getResources().getString(R.string.userFrozen));
                                    break;
                                case 241:
                                    view.showError(MyApplication.getInstance().getResources().getString(R.string.userIsLogin));
                                    break;
                                case 202:
                                    view.showError(MyApplication.getInstance().getResources().getString(R.string.login_pswd_login_first));
                                    break;
                                case 203:
                                    view.showError(MyApplication.getInstance().getResources().getString(R.string.login_pswd_level_low));
                                    break;
                                case 204:
                                    view.showError(MyApplication.getInstance().getResources().getString(R.string.login_pswd_overtime));
                                    break;
                                case 231:
                                    if (StringUtil.isBlank(errMsg)) {
                                        view.showError(MyApplication.getInstance().getResources().getString(R.string.getDataErr));
                                    } else {
                                        view.showError(errMsg);
                                    }
                                    break;
                                default:
                                    view.showError(MyApplication.getInstance().getResources().getString(R.string.loginErr));
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Logger2.debug(TAG, "autoLogin onFailure response--->" + responseString);
                        // Turning auto-login off means the next autoLogin call fails at once on
                        // the preference check, without a request.
                        AppPreferences.getInstance().setAutoLogin(false);
                        view.showLoginResult(false);
                    }
                });
            } else {
                view.showLoginResult(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查更新
     */
    public void checkUpdate(Activity context) {
        // With no activity, the method returns without any view callback.
        if (null == context) {
            return;
        }

        // The server address and type are reset before the request, so a failed or empty answer
        // leaves them cleared rather than holding the previous values.
        AppConfig.minVersion = "2.5";
        RequestParams reqParams = new RequestParams();
        // 初始化服务器地址
        AppConfig.serverAddress = "";
        AppConfig.serverType = 0;

        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Logger2.debug(TAG, "versionName:" + verName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, verName stays empty and is still sent as
            // curVersionCode.
            e.printStackTrace();
        }
        reqParams.put("clientType", 1);
        reqParams.put("curVersionCode", verName);
        String url = String.format(AppConfig.Urls.newVersionInfoUrl, AppConfig.Urls.getServerUrl());
        Logger2.debug(TAG, "checkUpdate url--->" + url + "?"
                + reqParams.toString());
        HttpClientManager.getInstance().sendUpdateRequest(url + "?" + reqParams.toString(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger2.debug(TAG, "checkUpdate onSuccess response--->" + responseString);
                UpdateInfoResponse updateInfoResponse = HttpClientManager.getInstance().fromJson(responseString, UpdateInfoResponse.class);
                if (null != updateInfoResponse && 200 == updateInfoResponse.getStatus()) {
                    UpdateInfoParam mUpdateInfoParam = updateInfoResponse.getParams();
                    Logger2.debug(TAG, "mUpdateInfoParam=" + mUpdateInfoParam);
                    if (null != mUpdateInfoParam) {
                        // The minor version and the server fields are taken from the params
                        // whenever they are present, even when no new version exists.
                        VersionManager.getInstance().parseMinorVersion(mUpdateInfoParam.getBaseVersion());
                        AppConfig.serverAddress = mUpdateInfoParam.getPublicKey();
                        AppConfig.serverType = mUpdateInfoParam.getUserSource();
                    }
                    // A missing params object and a newVersionExist of 0 both mean no update.
                    if (null == mUpdateInfoParam || 0 == mUpdateInfoParam.getNewVersionExist()) {
                        view.showUpdateResult(false);
                    } else {
                        // Stored before the view is told, because UpdateDialog reads this info as
                        // soon as it is constructed.
                        ApkUpdater.getInstance().setUpdateInfo(mUpdateInfoParam);
                        view.showUpdateResult(true);
                    }
                } else {
                    view.showUpdateResult(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger2.debug(TAG, "checkUpdate onFailure response--->" + responseString);
                view.showUpdateResult(false);
            }
        });
    }

    /**
     * Takes the text after the last slash and cuts it at the last colon only when that colon comes
     * after the slash. For example, "a/b:c" gives "b", "a/b" gives "b", "a:b/c" gives "c", and a
     * blank input or one with no slash gives null.
     */
    private String extractFileName(String loginAddr) {
        String filename = null;
        if (!StringUtil.isBlank(loginAddr)) {
            int start = loginAddr.lastIndexOf("/");
            if (-1 != start) {
                int end = loginAddr.lastIndexOf(":");
                // 没有端口号（最后的冒号在斜杠之前）时取斜杠后的全部内容
                if (-1 == end || end < start) {
                    filename = loginAddr.substring(start + 1);
                } else {
                    filename = loginAddr.substring(start + 1, end);
                }
            }
        }
        return filename;
    }
}
