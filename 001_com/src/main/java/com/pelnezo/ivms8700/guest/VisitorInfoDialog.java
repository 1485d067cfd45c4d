/*
 * Displays one visitor's details in a dialog and registers the visit with the server when the
 * register button is tapped. setVisitorInfo stores the VisitorInfoParam and copies its fields into
 * the views. The same object is later sent as it is, except that an empty VIP flag is first set to
 * "0". A tap checks the network, refuses to start while a previous RegisterVisitorTask is running,
 * shows a progress dialog, and runs the task. In the background, the task calls
 * GuestApi.visitorRegister and stores the parsed reply in registerResponse. When the task ends,
 * the progress dialog closes, an event may be reported, and the dialog dismisses itself only if
 * the reply had status 200.
 */
package com.pelnezo.ivms8700.guest;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoParam;
import com.pelnezo.ivms8700.guest.bean.VisitorRegisterResponse;
import com.pelnezo.ivms8700.util.EventReporter;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.NetworkUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.ToastUtil;

import org.apache.http.Header;

public class VisitorInfoDialog extends Dialog implements View.OnClickListener{
    private final String TAG = VisitorInfoDialog.class.getSimpleName();

    private Activity activity;
    private TextView nameView;
    private ImageView genderView;
    private ImageView vipView;
    private TextView countView;
    private TextView phoneView;
    private TextView carView;
    private TextView masterNameView;
    private TextView houseView;
    private TextView timeView;
    private TextView reasonView;
    private Button registerButton;

    /**
     * Must be set through setVisitorInfo before the register button is tapped, because the
     * background task reads it without a null check.
     */
    private VisitorInfoParam visitorInfo;

    /** 访客登记结果 */
    private VisitorRegisterResponse registerResponse;

    /**
     * Kept so that a tap while the last registration is still running can be recognised and
     * ignored.
     */
    private RegisterVisitorTask task;

    public VisitorInfoDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
        // The layout is set in the constructor, so the views exist as soon as the dialog is built.
        // This means setVisitorInfo can be called before show, unlike the wheel setters of
        // TimePickerDialog.
        setContentView(R.layout.pelnezo_guest_info_layout);

        initViews();
    }

    public void setVisitorInfo(VisitorInfoParam visitorInfo) {
        this.visitorInfo = visitorInfo;

        updateUi();
    }

    private void updateUi(){
        if (null == visitorInfo) {
            // With no visitor, the views keep whatever text they already show.
            Logger2.debug(TAG, "setDataToUI:null == mVisitInfoParam");
        } else {
            nameView.setText(visitorInfo.getVisitorName());
            setGenderIcon(visitorInfo.getVisitorSex());
            setVipVisibility(visitorInfo.getIsVip());
            // The head count gets a person suffix, so a population of 3 shows as 3人.
            countView.setText(String.format("%d人", visitorInfo.getPopulation()));
            phoneView.setText(visitorInfo.getPhoneNumber());
            carView.setText(visitorInfo.getCarNumber());
            masterNameView.setText(visitorInfo.getMasterName());
            houseView.setText(visitorInfo.getMasterRoomNumber());
            timeView.setText(buildTimeRange());
            reasonView.setText(visitorInfo.getReason());
        }
    }

    private String buildTimeRange() {
        String startTime = visitorInfo.getStartTime();
        String endTime = visitorInfo.getEndTime();
        String timeRange = "";
        String start = "";
        String end = "";
        int split = 0;
        // Both ends are required; if either is null or empty, the range is the empty string.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            // Everything up to and including the first '-' is dropped, so 2024-03-05 09:00 becomes
            // 03-05 09:00.
            split = startTime.indexOf("-");
            if (-1 != split) {
                start = startTime.substring(split + 1);
            } else {
                start = startTime;
            }

            split = endTime.indexOf("-");
            if (-1 != split) {
                end = endTime.substring(split + 1);
            } else {
                end = endTime;
            }

            // The result looks like 03-05 09:00 - 03-05 18:00. A time with no '-' is used whole.
            StringBuffer timeBuffer = new StringBuffer(start);
            timeBuffer.append(" - ").append(end);
            timeRange = timeBuffer.toString();
        }
        return timeRange;
    }

    private void setGenderIcon(int sex) {
        // Any value other than 1 or 2, such as 0, is shown with the same icon as 1.
        if ((1 != sex) && (2 != sex)) {
            sex = 1;
        }

        switch (sex) {
            case 1:
                genderView.setImageResource(R.drawable.visit_info_gender_male);
                break;
            case 2:
                genderView.setImageResource(R.drawable.visit_info_gender_female);
                break;
        }
    }

    private void setVipVisibility(String vip) {
        // Only the exact string "1" shows the VIP badge. INVISIBLE keeps the badge's space in the
        // layout, so the other views do not shift.
        if (!TextUtils.isEmpty(vip) && vip.equals("1")) {
            vipView.setVisibility(View.VISIBLE);
        } else {
            vipView.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.visit_info_name);
        genderView = (ImageView) findViewById(R.id.visit_info_gender);
        vipView = (ImageView) findViewById(R.id.visit_info_vip);
        countView = (TextView) findViewById(R.id.visit_info_count);
        phoneView = (TextView) findViewById(R.id.visit_info_phone);
        carView = (TextView) findViewById(R.id.visit_info_car);
        masterNameView = (TextView) findViewById(R.id.visit_info_master_name);
        houseView = (TextView) findViewById(R.id.visit_info_house);
        timeView = (TextView) findViewById(R.id.visit_info_time);
        reasonView = (TextView) findViewById(R.id.visit_info_reson);
        registerButton = (Button) findViewById(R.id.visit_info_register);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, R.string.networkOffline);
            Logger2.debug(TAG, "register btn onClick: off-line");
            return;
        }

        executeGetGuestInfoTask();
    }

    private void executeGetGuestInfoTask() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, R.string.networkOffline);
            Logger2.debug(TAG, "executeGetGuestInfoTask: off-line");
            return;
        }

        // A task that is still RUNNING turns the tap into a no-op. A pending or finished task is
        // replaced by a new one, because an AsyncTask can execute only once.
        if ((null != this.task) && (AsyncTask.Status.RUNNING == task.getStatus())) {
            Logger2.debug(TAG, "mGetGuestInfoTask = null or is running");
            return;
        }

        // The progress dialog shown here is closed only in onPostExecute.
        ProgressDialogUtil.show(activity, R.string.dialog_loading);
        task = new RegisterVisitorTask();
        task.execute();
    }

    class RegisterVisitorTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // This changes the shared visitorInfo so that an empty VIP flag is sent as "0"; the
            // change stays on the object after the task.
            String isVip = visitorInfo.getIsVip();
            visitorInfo.setIsVip(TextUtils.isEmpty(isVip) ? "0" : isVip);
            // visitorRegister runs on this background thread. With a blank session it sends
            // nothing, neither callback runs, and registerResponse is left as it was.
            GuestApi.getInstance().visitorRegister(visitorInfo, new JsonResponseHandler(activity) {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Clearing the response keeps onPostExecute from dismissing the dialog after a
                    // failed request.
                    registerResponse = null;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger2.debug(TAG, "visitorRegister:onSuccess response--->" + responseString);
                    super.onSuccess(statusCode, headers, responseString);

                    // A null parse result is handled like a non-200 status in the check below.
                    registerResponse = (VisitorRegisterResponse) HttpClientManager.getInstance().parseJson(responseString, VisitorRegisterResponse.class);

                    if ((null != registerResponse) && (200 == registerResponse.getStatus())) {
                        ToastUtil.show(activity, R.string.visitor_regist_success);
                        Logger2.debug(TAG, "visitorRegister success");

                    } else {

                        Resources res = MyApplication.getInstance().getResources();
                        String defaultErrorMsg = res.getString(R.string.visitor_regist_failure);
                        // The server's description is preferred as the failure message. The
                        // default text is used when there is no parsed reply or its description is
                        // empty.
                        String toastMsg = ((null != registerResponse) && (!TextUtils.isEmpty(registerResponse.getDescription())))?
                                registerResponse.getDescription() : defaultErrorMsg;
                        ToastUtil.show(activity, toastMsg);
                        Logger2.debug(TAG, "visitorRegister error");
                    }
                }
            });
            // Always true; onPostExecute ignores the result and goes by registerResponse instead.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs on the main thread after doInBackground has returned, and reads the
            // registerResponse that the callbacks stored.
            ProgressDialogUtil.dismiss();

            // The event is reported only when the web version is above 2.81 (3.0 qualifies, 2.8
            // does not) and the visitor login flag is not set. It is sent whether or not
            // registration succeeded.
            if ((Double.valueOf(AppConfig.webVersion) > 2.81) && (!AppPreferences.getInstance().isVisitorLoginSuccess())) {
                EventReporter.report("3", "441001", "[访客登记]" + visitorInfo.getVisitorName());
            }
            
            // Only a 200 reply closes the dialog; on failure it stays open so the register button
            // can be tapped again.
            if ((null != registerResponse) && (200 == registerResponse.getStatus())) {
                dismiss();
            }
        }
    }

}
