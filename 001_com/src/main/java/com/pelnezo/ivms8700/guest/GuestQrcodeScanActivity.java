/*
 * A visitor lookup screen built on CaptureActivity. A scanned QR code, or a visit code typed into
 * the text field, is sent to GuestApi.getVisitorInfo, and the result is shown in a
 * VisitorInfoDialog. Both inputs store a query type and a code in shared fields and go through
 * queryGuestInfo, which pauses decoding and runs one GuestInfoTask at a time. The task's response
 * handler writes visitorInfoResponse, which onPostExecute then reads to choose between the dialog
 * and an error toast. restartPreviewAndDecode is called one second after a failure, or at once
 * when the dialog is dismissed.
 */
package com.pelnezo.ivms8700.guest;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.activity.CaptureActivity;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoParam;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoResponse;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.NetworkUtils;
import com.pelnezo.ivms8700.util.ProgressDialogUtil;
import com.pelnezo.ivms8700.util.ToastUtil;

import org.apache.http.Header;

public class GuestQrcodeScanActivity extends CaptureActivity implements View.OnKeyListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String logTag = GuestQrcodeScanActivity.class.getSimpleName();

    private Button fastRegisterButton;
    private View backButton;

    private EditText visitCodeEdit;
    /**
     * Set to 3 for a scanned result and 4 for a typed code, then passed with guestCode to
     * getVisitorInfo.
     */
    private int queryType;
    private String guestCode;
    /**
     * Cleared at the start of each task and filled by the response handler; onPostExecute treats
     * null as a failure.
     */
    private VisitorInfoResponse visitorInfoResponse;

    private GuestInfoTask guestInfoTask;
    private VisitorInfoDialog visitorInfoDialog;
    private GuestQrcodeScanActivity activity;

    /**
     * Guards the one-time squaring of the crop view, so repeated layout passes and resumes don't
     * redo it.
     */
    private boolean layoutReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_guest_qrcode_scanner);
        activity = this;
        initViews();
        startScanLineAnimation();
    }

    private void initViews() {
        // These fields come from CaptureActivity, so they are bound here, before
        // startScanLineAnimation runs in onCreate.
        scanSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = findViewById(R.id.capture_container);
        scanCropView = findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);

        visitCodeEdit = (EditText) findViewById(R.id.visit_code_edit);
        visitCodeEdit.setOnKeyListener(this);
        backButton = findViewById(R.id.top_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running lookup is cancelled so its onPostExecute does not show a toast or
                // dialog on a finishing screen.
                if (guestInfoTask != null
                        && guestInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
                    guestInfoTask.cancel(true);
                }
                finish();
            }
        });
        fastRegisterButton = (Button) findViewById(R.id.btn_fast_register);
        fastRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestQrcodeScanActivity.this, GuestQuickRegisterActivity.class);
                GuestQrcodeScanActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout listener is registered only until the crop view has been squared once.
        if (!layoutReady) {
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener and cancelling the task keep their callbacks from reaching the
        // destroyed activity.
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (guestInfoTask != null
                && guestInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            guestInfoTask.cancel(true);
        }
    }

    @Override
    public void decodeSuccess(String result) {
        Logger2.debug(logTag, "codeResult -> " + result);
        // An empty result only shows a message and sends no query.
        if (TextUtils.isEmpty(result)) {
            ToastUtil.show(activity, R.string.guest_qrcode_empty);
        } else {
            queryType = 3;
            guestCode = result;
            queryGuestInfo();
        }
    }

    @Override
    public void onGlobalLayout() {
        if (!layoutReady) {
            // The height is set to the measured width, so a crop view 600 pixels wide becomes 600
            // by 600.
            int width = scanCropView.getWidth();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scanCropView.getLayoutParams();
            lp.width = width;
            lp.height = width;
            scanCropView.setLayoutParams(lp);
            Logger2.debug(logTag, "onGlobalLayout:lp.height=" + lp.height + ", lp.width=" + lp.width);
            layoutReady = true;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter key submits the typed visit code
        if ((event.getAction() == KeyEvent.ACTION_UP)
                && keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only the key release counts, so each Enter press submits once. The code is trimmed,
            // so a code of spaces alone counts as empty.
            String visitorCode = visitCodeEdit.getText().toString().trim();
            if (visitorCode.isEmpty()) {
                ToastUtil.show(activity,
                        R.string.guest_scan_qrcode_visit_code_error);
            } else if (visitorCode.length() < 4) {
                ToastUtil.show(activity,
                        R.string.guest_scan_qrcode_visit_code_error);
            } else {
                queryType = 4;
                guestCode = visitorCode;
                queryGuestInfo();
            }
            // The field is cleared after every Enter, whether or not the code was accepted.
            visitCodeEdit.setText("");
        }
        // Returning false leaves the key event unconsumed, so the EditText still handles it as
        // well.
        return false;
    }

    private void queryGuestInfo() {
        // Offline input is dropped with a message. While a lookup is running, new input is ignored
        // rather than queued.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.show(activity, R.string.networkOffline);
            Logger2.debug(logTag, "executeGetGuestInfoTask: off-line");
        } else if (guestInfoTask == null
                || guestInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            // This pause is paired with the restartPreviewAndDecode calls on the failure path and
            // on dialog dismissal.
            pauseDecode();
            ProgressDialogUtil.show(activity, R.string.dialog_loading);
            guestInfoTask = new GuestInfoTask();
            guestInfoTask.execute();
        } else {
            Logger2.debug(logTag, "mGetGuestInfoTask = null or is running");
        }
    }

    class GuestInfoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The field is reset first, so a result left from an earlier lookup cannot be shown
            // for this one.
            visitorInfoResponse = null;
            queryVisitorInfo();
            Logger2.debug(logTag, "GetGuestInfoTask:doInBackground done");
            // The returned value is always true; onPostExecute judges success from
            // visitorInfoResponse alone.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Logger2.debug(logTag, "GetGuestInfoTask:onPostExecute called");
            ProgressDialogUtil.dismiss();
            // Only a parsed response with status 200 opens the dialog; anything else shows an
            // error.
            if (visitorInfoResponse != null && visitorInfoResponse.getStatus() == 200) {
                showVisitorInfoDialog();
            } else {
                String defaultFailedStr = getResources().getString(R.string.visitor_get_visitor_info_failed);
                // The server's description is shown when it is present and non-empty; otherwise
                // the default failure text is used.
                String errorStr = (visitorInfoResponse != null) && (true != TextUtils.isEmpty(visitorInfoResponse.getDescription())) ? visitorInfoResponse.getDescription() : defaultFailedStr;
                ToastUtil.show(GuestQrcodeScanActivity.this, errorStr);
                // The 1000 ms delay keeps the next decode from following the error toast at once.
                restartPreviewAndDecode(1000L);
            }
        }

        protected Boolean queryVisitorInfo() {
            // 获取访客信息
            GuestApi.getInstance().getVisitorInfo(queryType, guestCode, new JsonResponseHandler(GuestQrcodeScanActivity.this) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Logger2.debug(logTag, "getVisitorInfo:onSuccess response--->" + response);
                    super.onSuccess(statusCode, headers, response);
                    // HttpClientManager parses the JSON body into a VisitorInfoResponse, and
                    // onPostExecute checks this field.
                    visitorInfoResponse = HttpClientManager.getInstance().fromJson(response, VisitorInfoResponse.class);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    super.onFailure(statusCode, headers, response, throwable);
                    Logger2.debug(logTag, "getVisitorInfo:onFailure response--->" + response);
                    // Any HTTP failure leaves the response null, which onPostExecute reports with
                    // the default failure text.
                    visitorInfoResponse = null;
                }
            });
            return true;
        }
    }


    public void showVisitorInfoDialog() {
        VisitorInfoParam visitorInfo = visitorInfoResponse.getParams();
        // The dialog is built once and reused; its dismiss listener restarts scanning with no
        // delay.
        if (visitorInfoDialog == null) {
            visitorInfoDialog = new VisitorInfoDialog(this);
            visitorInfoDialog.setCanceledOnTouchOutside(true);
            visitorInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Logger2.debug(logTag, "visitorInfoDialog onDismiss");
                    restartPreviewAndDecode(0L);
                }
            });
        }
        // The operate type is set to 0 on every showing, so any value already in the bean is
        // overwritten before the dialog gets it.
        visitorInfo.setOperateType(0);
        visitorInfoDialog.setVisitorInfo(visitorInfo);
        visitorInfoDialog.show();
    }
}
