/*
 * Lets the user pick one of the accounts fetched from the server, then checks and adds the device
 * held in EzvizAccountManager.qrcodeDeviceInfo. onCreate shows the device's picture and serial
 * number, then fetches the account list into the ListView. The login button either logs in with
 * the chosen account's user name and password, or fetches an access token for the SDK; both routes
 * lead to GetDeviceInfoTask. Depending on the camera status or error code, the flow stops with a
 * message, opens AutoWifiNetConfigActivity, or, when started from serial number input, asks for a
 * verify code and runs AddDeviceTask. Each AsyncTask is kept in a field so that a second start is
 * refused while one runs and onDestroy can cancel them all.
 */
package com.pelnezo.ivms8700.ezviz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.ezviz.account.AddDeviceApi;
import com.pelnezo.ivms8700.ezviz.bean.EzvizAccessToken;
import com.pelnezo.ivms8700.ezviz.bean.EzvizAccountInfo;
import com.pelnezo.ivms8700.ezviz.bean.EzvizAccountInfoResponse;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.NetworkUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.VerifyCodeDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class EzvizAccountListActivity extends BaseActivity {

    private static final String TAG = EzvizAccountListActivity.class.getSimpleName();
    /**
     * Reference to the activity, used as the Context inside anonymous listeners and inner tasks,
     * where a plain this would point at the inner object.
     */
    private EzvizAccountListActivity self = this;
    private ListView accountListView;
    private AccountListAdapter accountAdapter;
    /**
     * Captured when the login button is pressed; EzvizLoginTask reads its user name and password
     * on the background thread, so it must be set before that task starts.
     */
    private EzvizAccountInfo selectedAccount;
    private Button loginButton;
    private TextView deviceSerialText;
    private ImageView deviceImage;
    /**
     * Replaced from the server response in GetAccountListTask.onPostExecute and null until a
     * response with params arrives; the login button and getCheckedAccount treat null as having no
     * accounts.
     */
    private List<EzvizAccountInfo> accountList;

    // AsyncTask
    private GetAccountListTask getAccountListTask;
    private EzvizLoginTask ezvizLoginTask;
    private GetDeviceInfoTask deviceInfoTask;
    private AddDeviceTask addDeviceTask;
    private VerifyCodeDialog verifyCodeDialog;

    /**
     * Written by the request handler callbacks and read in GetAccountListTask.onPostExecute;
     * onFailure resets it to null so that a failed request never fills the list.
     */
    private EzvizAccountInfoResponse accountInfoResponse;
    /**
     * Set when the verify code dialog is confirmed; goToNetConfig copies it onto qrcodeDeviceInfo
     * so that later screens can pass it on.
     */
    private String verifyCode;
    /**
     * True when the intent extra IS_FROM_SERIAL_NO_INPUT is set; goToNextStep then asks for a
     * verify code and adds the device, instead of opening AutoWifiNetConfigActivity straight away.
     */
    private boolean fromSerialNoInput = false;

    /**
     * Order matters: initViews must run before initListener and updateDeviceInfo, which use the
     * views it looks up, and the account request starts last so that its result lands in a ready
     * ListView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_ezviz_account_list_activity);
        initFromIntent();
        initViews();
        initListener();
        updateDeviceInfo();
        startGetAccountList();
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        fromSerialNoInput = intent.getBooleanExtra("IS_FROM_SERIAL_NO_INPUT", false);
    }

    /**
     * With no qrcodeDeviceInfo the views keep what the layout gives them. The picture comes from
     * the second '-'-separated field of the device type, lowercased: "X-C2C-1" splits into
     * ["X","C2C","1"], and "c2c" selects ezviz_pic_c2c. A type of "X" alone, or an unmapped model,
     * keeps ezviz_pic_default.
     */
    private void updateDeviceInfo() {
        int deviceImageRes = R.drawable.ezviz_pic_default;
        HashMap<String, Integer> resMap;
        if (EzvizAccountManager.qrcodeDeviceInfo != null) {
            resMap = new HashMap<String, Integer>();
            resMap.put("c1", R.drawable.ezviz_pic_c1);
            resMap.put("c2", R.drawable.ezviz_pic_c2);
            resMap.put("c2c", R.drawable.ezviz_pic_c2c);
            resMap.put("c2mini", R.drawable.ezviz_pic_c2mini);
            resMap.put("c2s", R.drawable.ezviz_pic_c2s);
            resMap.put("c3", R.drawable.ezviz_pic_c3);
            resMap.put("c4", R.drawable.ezviz_pic_c4);
            resMap.put("c6", R.drawable.ezviz_pic_c6);
            resMap.put("co2", R.drawable.ezviz_pic_co2);
            resMap.put("f1", R.drawable.ezviz_pic_f1);
            resMap.put("h2c", R.drawable.ezviz_pic_h2c);
            resMap.put("s1", R.drawable.ezviz_pic_s1);
            String deviceTypeAll = EzvizAccountManager.qrcodeDeviceInfo.getDeviceType();

            // the model name is the part of the device type after the first '-'
            if (!TextUtils.isEmpty(deviceTypeAll)) {
                String[] strArray = deviceTypeAll.split("-");

                if (strArray.length > 1) {
                    if (resMap.containsKey(strArray[1].toLowerCase())) {
                        deviceImageRes = resMap.get(strArray[1].toLowerCase());
                    }
                }
            }

            deviceImage.setImageResource(deviceImageRes);
            deviceSerialText.setText(EzvizAccountManager.qrcodeDeviceInfo.getSerialNo());
        }
    }

    private void initViews() {
        deviceSerialText = (TextView) findViewById(R.id.ezviz_device_txt);
        deviceImage = (ImageView) findViewById(R.id.ezviz_device_img);
        accountListView = (ListView) findViewById(R.id.listview_ezviz_accounts);
        loginButton = (Button) findViewById(R.id.btn_login_to_ezviz_account);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Pressing login with nothing checked shows a hint only when there are accounts to
                // choose from; with a null or empty list the press does nothing.
                selectedAccount = getCheckedAccount();
                if (selectedAccount == null) {
                    if (accountList != null && accountList.size() > 0) {
                        ToastUtil.showLong(self,R.string.ezviz_choose_account);
                    }
                } else {
                    Logger2.warn(TAG, "this account will be used to login:"
                            + selectedAccount.toString());
                    // clients older than 2.7 log in with the account's user name and password,
                    // newer ones get an access token for the current session
                    if (Double.valueOf(AppConfig.clientVersion) < 2.7){
                    	// The version string is compared as a decimal number, so "2.6" takes this
                    	// login path and "2.7" or "3.0" the token path; "2.10" parses as 2.1 and
                    	// also logs in.
                    	startEzvizLogin(self);
                    } else {
                        requestEzvizToken();
                    }
                }
            }
        });

        // top menu
        super.mTitle = (TextView) findViewById(R.id.title_title);
        super.mTitle.setText(R.string.ezviz_title_add_device);
        super.mBack = findViewById(R.id.title_back);
        super.mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                returnToQrcodeScan();
            }
        });
        super.mRightImg =  (ImageView) findViewById(R.id.title_ic_right);
        super.mRightImg
                .setVisibility(View.GONE);
    }

    /**
     * Goes back by starting EzvizQrcodeScanActivity and finishing this one, rather than only
     * finishing, so both the title back arrow and the hardware back key land on the scan screen.
     */
    private void returnToQrcodeScan(){
        Intent intent = new Intent(self, EzvizQrcodeScanActivity.class);
        startActivity(intent);
        self.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here and reported as consumed; any other key returns
        // whatever the base class returns.
        boolean isHandled = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            returnToQrcodeScan();
            break;
        default:
            isHandled = super.onKeyDown(keyCode, event);
            break;
        }

        return isHandled;
    }

    private void initListener() {

        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only tells the adapter which position is checked; the login button
                // later looks for the account whose isChecked flag is set.
                accountAdapter.setCheckedPosition(position);
            }
        });
    }

    /**
     * Returns the first account, in list order, whose isChecked flag is true; returns null when
     * the list is null or no account is checked.
     */
    private EzvizAccountInfo getCheckedAccount() {

        EzvizAccountInfo account;

        if (accountList != null) {

            int length = accountList.size();

            for (int i = 0; i < length; i++) {
                account = accountList.get(i);
                if (true == account.isChecked()) {
                    return account;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * The adapter is created once around the current accountList object; later calls only notify
     * it of changes.
     */
    private void refreshAccountList() {
        if (accountAdapter == null) {
            accountAdapter = new AccountListAdapter(self, accountList);
            accountListView.setAdapter(accountAdapter);
        }
        accountAdapter.notifyDataSetChanged();
    }

    /*---------------------------------request account list asynctask =>start------------------------------*/
    private void startGetAccountList() {
        // When offline, no request is sent and no progress dialog appears. Otherwise a new task
        // starts only if none has run or the last one is no longer RUNNING, so repeated calls
        // never run two requests at once.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showLong(self,R.string.networkOffline);
            Logger2.warn(TAG, "exeGetAccountListTask: off-line");
        } else {
            if (getAccountListTask == null ||
                    getAccountListTask.getStatus() != AsyncTask.Status.RUNNING) {
                // The loading dialog opened here is closed in GetAccountListTask.onPostExecute.
                ProgressDialogUtil.show(curActivityInstance,R.string.dialog_loading);
                getAccountListTask = new GetAccountListTask();
                getAccountListTask.execute();
            } else {
                Logger2.warn(TAG, "mGetGuestInfoTask = null or is running");
            }
        }
    }

    // get account list task.
    class GetAccountListTask extends AsyncTask<Void, Void, Void> {
        private String errorMessage;

        @Override
        protected Void doInBackground(Void... params) {
            requestAccountListInBackground(params);
            return null;
        }

        /**
         * Hands the request to EzvizAccountManager with a handler that parses the body into
         * accountInfoResponse; the method always returns null, and the outcome travels through
         * that field instead.
         */
        protected Void requestAccountListInBackground(Void... params) {
            EzvizAccountManager.getInstance().requestAccounts(new JsonResponseHandler(self, true) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    super.onSuccess(statusCode, headers, content);
                    Logger2.debug(TAG, "getEzvizAccount:onSuccess statusCode--->" + statusCode);
                    accountInfoResponse = HttpClientManager.getInstance().fromJson(content,
                            EzvizAccountInfoResponse.class);
                    // A status of 200 counts as success but still needs params to fill the list.
                    // Any other status, or a body that did not parse, shows the server's
                    // description or the generic failure message.
                    if (accountInfoResponse!=null&&200 == accountInfoResponse.getStatus()) {
                        if (accountInfoResponse.getParams() == null) {
                            errorMessage =getResources().getString(R.string.ezviz_get_account_failed);
                            Logger2.warn(TAG, "mEzvizAccountInfoResponse.getParams = null");
                            ToastUtil.showShort(self,errorMessage);
                        }
                    } else {
                        if (accountInfoResponse == null) {
                            errorMessage =getResources().getString(R.string.ezviz_get_account_failed);
                        } else {
                            errorMessage=accountInfoResponse.getDescription();
                        }

                        Logger2.warn(TAG, "getEzvizAccount error,response:" + errorMessage);
                        ToastUtil.showShort(self,errorMessage);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String content, Throwable error) {
                    super.onFailure(statusCode, headers, content, error);
                    accountInfoResponse = null;
                    Logger2.debug(TAG, "getEzvizAccount:onFailure response--->" + content);
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ProgressDialogUtil.dismiss();
            // Only a response with params and a non-empty account list reaches the adapter; an
            // empty list leaves the ListView as it was.
            if (accountInfoResponse != null && accountInfoResponse.getParams() != null) {
                accountList = accountInfoResponse.getParams().getAccountList();
                if (accountList != null && accountList.size() > 0) {
                    refreshAccountList();
                }
            }
        }
    }
    /*
     * ---------------------------------request account list asynctask =>end
     * ------------------------------
     */

    /*---------------------------------request ezviz token =>start------------------------------*/
    public void requestEzvizToken() {
        // Posts the stored session ID to the token URL built from the server address. On a code
        // 200 reply with data, it installs the access token in EZOpenSDK and then checks the
        // device. With no session ID nothing is sent and no dialog appears; a failed request, or a
        // reply without code 200 or data, only logs and leaves the user on this screen.
        String sessionId = AppPreferences.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            RequestParams params = new RequestParams();
            params.put("sessionID", sessionId);
            params.put("mimeType", "json");
            String url = String.format(AppConfig.Urls.ezvizTokenUrl, AppConfig.Urls.getServerUrl());
            Logger2.debug(TAG, "getEzvizToken:url--->" + url);
            ProgressDialogUtil.show(self,R.string.dialog_loading);
            HttpClientManager.getInstance().post(url, params, new TextHttpResponseHandler() {

                // failure case.
                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                    ProgressDialogUtil.dismiss();
                    Logger2.warn(TAG, "getEzvizToken failed.");
                }

                // success case. Pass the access token to the SDK.
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The loading dialog closes before the device check starts, so on this path
                    // GetDeviceInfoTask runs without one, unlike on the login path.
                    ProgressDialogUtil.dismiss();
                    Logger2.debug(TAG, "getEzvizToken:onSuccess statusCode--->" + statusCode);
                    EzvizAccessToken ezvizTokenInfo = new Gson().fromJson(responseString, EzvizAccessToken.class);

                    if (ezvizTokenInfo!=null&&200 == ezvizTokenInfo.getCode()) {
                        if (ezvizTokenInfo.getData() == null) {
                            Logger2.debug(TAG, "EzvizTokenBussiness.getData = null");
                        } else {
                            if (EZOpenSDK.getInstance() != null) {
                                EZOpenSDK.getInstance().setAccessToken(ezvizTokenInfo.getData().getAccessToken());
                            }

                            startGetDeviceInfo(self);
                        }
                    }
                }
            });
        }
    }
    /*
     * ---------------------------------request ezviz token =>end
     * ------------------------------
     */

    /*---------------------------------login =>start------------------------------*/
    private class EzvizLoginTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {
            return loginEzviz(args);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleLoginResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogUtil.show(self,R.string.dialog_loading);
        }

        protected Boolean loginEzviz(Void... args) {
            Boolean result = EzvizAccountManager.getInstance().login(selectedAccount.getUserName(),
                    selectedAccount.getPassword());
            String readResult = result ? "success" : "failure";
            Logger2.warn(TAG, "EzvizBussiness.getIns().login() " + readResult);
            return result;
        }

        /**
         * On success, the loading dialog opened in onPreExecute stays open through
         * GetDeviceInfoTask, whose handleCameraInfo closes it; a failed login closes it here
         * because no further task will.
         */
        protected void handleLoginResult(Boolean result) {
            super.onPostExecute(result);
            if (result == false) {
                ToastUtil.showLong(self, R.string.ezviz_login_failure);
                ProgressDialogUtil.dismiss();
            } else {
                startGetDeviceInfo(self);
            }
        }
    }

    /**
     * Uses the same offline and already-running guards as startGetAccountList, but the progress
     * dialog is shown by the task's onPreExecute rather than here.
     */
    private void startEzvizLogin(Activity activity) {
        if (!NetworkUtils.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
            ToastUtil.showLong(activity, R.string.networkOffline);
            Logger2.warn(TAG, "executeEzvizLoginTask: off-line");
        } else {
            if (ezvizLoginTask == null || ezvizLoginTask.getStatus() != AsyncTask.Status.RUNNING) {
                ezvizLoginTask = new EzvizLoginTask();
                ezvizLoginTask.execute();
            } else {
                Logger2.warn(TAG, "mEzvizLoginTask is running");
            }
        }
    }
    /*---------------------------------login =>end------------------------------*/

    /*---------------------------------get device info =>start------------------------------*/
    private void startGetDeviceInfo(Activity activity) {
        // Shared by both login routes; it shows no dialog of its own and refuses to start while a
        // previous check is RUNNING.
        if (!NetworkUtils.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
            ToastUtil.showLong(activity,R.string.networkOffline);
            Logger2.warn(TAG, "executeGetDeviceInfoTask: off-line");
        } else {
            if (deviceInfoTask == null ||
                    deviceInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
                deviceInfoTask = new GetDeviceInfoTask();
                deviceInfoTask.execute();
            } else {
                Logger2.warn(TAG, "mExecuteGetDeviceInfoTask is running");
            }
        }
    }

    /**
     * Asks the SDK for the camera with the scanned serial number. Either a camera comes back, or a
     * null result plus errorCode lets handleCameraInfo choose between a message and the next step.
     */
    private class GetDeviceInfoTask extends AsyncTask<Void, Integer, CameraInfo> {
        /**
         * Stays 0 when no BaseException is thrown, for example when EzvizAPI.getInstance() is
         * null; 0 matches no case in handleDeviceInfoError and so goes on to goToNextStep.
         */
        private int errorCode;

        @Override
        protected CameraInfo doInBackground(Void... args) {
            return fetchCameraInfo(args);
        }

        @Override
        protected void onPostExecute(CameraInfo result) {
            handleCameraInfo(result);
        }

        // 继续判断设备是否添加过
        protected CameraInfo fetchCameraInfo(Void... args) {
            CameraInfo result = null;
            try {
                if (EzvizAPI.getInstance() != null) {
                    result = EzvizAPI.getInstance().getCameraInfo(1, EzvizAccountManager.qrcodeDeviceInfo.getSerialNo());
                }
            } catch (BaseException e) {
                e.printStackTrace();
                errorCode = e.getErrorCode();
            }
            return result;
        }

        // 处理设备信息的结果
        protected void handleCameraInfo(CameraInfo result) {
            super.onPostExecute(result);

            // A returned camera with status 1 stops with the added-by-user message; any other
            // status goes on to goToNextStep.
            if (result != null) {
                int status = result.getStatus();
                Logger2.warn(TAG, "status=" + status);
                if (status == 1) {
                    ToastUtil.showLong(self,R.string.ezviz_device_added_by_user);
                } else {
                    goToNextStep();
                }
            } else {
                Logger2.warn(TAG, "result == null, errorCode=" + errorCode);

                handleDeviceInfoError(errorCode);
            }
            // Closes the dialog on every outcome, including the one kept open from the login path.
            ProgressDialogUtil.dismiss();
        }
    }

    /**
     * Three codes show the added-by-others message, and 102007 and 102009 show the serial number
     * and timeout messages. Every other code goes on to goToNextStep, whether it is listed here or
     * not.
     */
    protected void handleDeviceInfoError(int errorCode) {
        Logger2.warn(TAG, "GetDeviceInfoTask onError:" + errorCode);
        switch (errorCode) {
            case 120022:
            case 2002:
            case 120024:
                ToastUtil.showLong(self,R.string.scan_device_add_by_others);
                break;
            case 20021:
                goToNextStep();
                break;
            case 2000:
            case 20002:
                goToNextStep();
                break;
            case 102007:
                ToastUtil.showLong(self,R.string.serial_number_error);
                break;
            case 102009:
                ToastUtil.showLong(self,R.string.ezviz_connect_time_out);
                break;
            default:
                goToNextStep();
                break;
        }

    }

    /**
     * From serial number input, the user must first give a verify code and the device is added
     * here; from the QR code path, AutoWifiNetConfigActivity opens at once. This activity is not
     * finished either way, so going back returns here.
     */
    private void goToNextStep() {
        if (fromSerialNoInput) {
            showVerifyCodeDialog();
        } else {
            Intent intent = new Intent(self, AutoWifiNetConfigActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds a new dialog on each call and overwrites verifyCodeDialog, so onDestroy can cancel
     * only the latest one; touching outside the dialog does not close it.
     */
    private void showVerifyCodeDialog() {
        verifyCodeDialog = new VerifyCodeDialog(self, getResources()
                .getString(R.string.input_device_verify_code), getResources().getString(
                R.string.input_device_verify_code_msg),getResources().getString(
                R.string.input_device_verify_code));
        verifyCodeDialog.show();
        verifyCodeDialog.setCodeEditable(false);
        verifyCodeDialog.setCanceledOnTouchOutside(false);
        verifyCodeDialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyCode = verifyCodeDialog.getInputText();
                // An empty code keeps the dialog open with an error toast; a non-empty one is
                // stored in verifyCode, which goToNetConfig later copies onto qrcodeDeviceInfo.
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.showLong(self,R.string.ezviz_edit_verify_code_error);
                } else {
                    verifyCodeDialog.cancel();
                    startAddDevice(EzvizAccountManager.qrcodeDeviceInfo.getSerialNo(), verifyCode);
                }
            }
        });
    }
    /*---------------------------------get device info =>end------------------------------*/

    /*---------------------------------add device =>start------------------------------*/
    private void startAddDevice(String serialNo, String verifyCode) {
        // Uses the same offline and running guards as the other starters; the dialog shown here is
        // closed in handleAddDeviceResponse.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showLong(self,R.string.networkOffline);
            Logger2.warn(TAG, "executeAddDeviceTask: off-line");
        } else {
            if (addDeviceTask == null ||
                    addDeviceTask.getStatus() != AsyncTask.Status.RUNNING) {
                ProgressDialogUtil.show(self,R.string.dialog_loading);
                addDeviceTask = new AddDeviceTask(serialNo, verifyCode);
                addDeviceTask.execute();
            } else {
                Logger2.warn(TAG, "executeAddDeviceTask = null or is running");
            }
        }
    }

    /**
     * Carries its own serial number and verify code, so a running task is not affected if the
     * verifyCode field changes; addResult stays null unless the call returns or throws a
     * BaseException.
     */
    class AddDeviceTask extends AsyncTask<Void, Integer, AddDeviceApi.AddDeviceResult> {
        private String serialNo;
        private String verifyCode;
        private AddDeviceApi.AddDeviceResult addResult;

        public AddDeviceTask(String serialNo, String verifyCode) {
            this.serialNo = serialNo;
            this.verifyCode = verifyCode;
        }

        @Override
        protected AddDeviceApi.AddDeviceResult doInBackground(Void... params) {
            return addDeviceInBackground(params);
        }

        /**
         * A BaseException becomes a result holding its error code, so handleAddDeviceResult can
         * map it. A JSONException leaves addResult null, which handleAddDeviceResponse treats as
         * going on to network configuration.
         */
        protected AddDeviceApi.AddDeviceResult addDeviceInBackground(Void... params) {
            try {
                addResult = AddDeviceApi.addDevice(serialNo, verifyCode);
            } catch (BaseException e) {
                e.printStackTrace();
                addResult = new AddDeviceApi.AddDeviceResult();
                addResult.setCode(e.getErrorCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return addResult;
        }

        @Override
        protected void onPostExecute(AddDeviceApi.AddDeviceResult result) {
            handleAddDeviceResponse(result);
        }

        protected void handleAddDeviceResponse(AddDeviceApi.AddDeviceResult result) {
            super.onPostExecute(result);
            ProgressDialogUtil.dismiss();
            if (result != null) {
                handleAddDeviceResult(result.getCode());
            } else {
                goToNetConfig();
            }
        }
    }

    /**
     * Codes 5000, 5001, 2007 and 2009 end with a message, and 200 with the success message, all
     * staying on this screen. Code 5002 offers to retry the verify code. Code 2000, and any code
     * not listed, goes to goToNetConfig.
     */
    private void handleAddDeviceResult(int code) {
        switch (code) {
            case 5000:
                ToastUtil.showLong(self,R.string.ezviz_device_added_by_user);
                return;
            case 2000:
                goToNetConfig();
                return;
            case 5002:
                showVerifyCodeError();
                return;
            case 2009:
                ToastUtil.showLong(self,R.string.ezviz_connect_time_out);
                return;
            case 2007:
                ToastUtil.showLong(self,R.string.serial_number_error);
                return;
            case 5001:
                ToastUtil.showLong(self,R.string.scan_device_add_by_others);
                return;
            case 200:
                ToastUtil.showLong(self,R.string.added_camera_success_txt);
                return;
            default:
                goToNetConfig();
                return;
        }
    }

    /**
     * Copies the verify code onto the shared qrcodeDeviceInfo before leaving;
     * EzvizConnectIntreduceActivity later sends it on as EXTRA_DEVICE_CODE.
     */
    private void goToNetConfig() {
        EzvizAccountManager.qrcodeDeviceInfo.setSerialVerifyCode(verifyCode);
        Intent intent = new Intent(self, AutoWifiNetConfigActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a notice with the title and divider hidden. Its cancel button just closes it; its
     * retry button closes it and reopens the verify code input.
     */
    private void showVerifyCodeError() {
        final AlertDialog alertDialog = new AlertDialog.Builder(self).create();
        // show() comes before setContentView because AlertDialog builds its own content when first
        // shown; replacing the window content afterwards keeps dialog_notice in place.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_notice);
        TextView textView = (TextView) window.findViewById(R.id.tv_title);
        textView.setVisibility(View.GONE);
        View dividerView = window.findViewById(R.id.view_title_divider);
        dividerView.setVisibility(View.GONE);
        TextView text = (TextView) window.findViewById(R.id.tv_content);
        text.setText(R.string.input_device_verify_code_error);
        Button cancelButton = (Button) window.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.cancel();
            }
        });

        Button confirmButton = (Button) window.findViewById(R.id.confirm_btn);
        confirmButton.setText(R.string.retry);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.cancel();
                showVerifyCodeDialog();
            }
        });

        // cancel() also dismisses, so this runs after either button as well as after any other
        // dismissal.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getInstance().unregisterLockScreenReceiver(self);
            }
        });
    }

    /*---------------------------------add device =>end------------------------------*/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels each task still held, so that its onPostExecute, which would touch this finished
        // activity's dialogs and views, does not run; the verify code dialog is cancelled for the
        // same reason.
        if (getAccountListTask != null) {
            getAccountListTask.cancel(true);
            getAccountListTask = null;
        }

        if (ezvizLoginTask != null) {
            ezvizLoginTask.cancel(true);
            ezvizLoginTask = null;
        }

        if (deviceInfoTask != null) {
            deviceInfoTask.cancel(true);
            deviceInfoTask = null;
        }

        if (addDeviceTask != null) {
            addDeviceTask.cancel(true);
            addDeviceTask = null;
        }

        if (verifyCodeDialog != null) {
            verifyCodeDialog.cancel();
            verifyCodeDialog = null;
        }
    }
}
