/*
 * Shows the new version's name and its description, taken from the update info stored in
 * ApkUpdater, and starts the download when the user confirms. That info must be set before the
 * dialog is constructed, since initViews reads it at once. For a forced update (forceUpdate 1),
 * cancelling is blocked and confirming switches the dialog to a progress bar fed by
 * progressHandler. Otherwise the dialog closes and progress appears in the notification. Message
 * what 10 sets the percent; what 11 marks failure, closes the dialog and shows a toast.
 */
package com.pelnezo.ivms8700.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.util.ToastUtil;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    
    private View infoLayout;
    private View progressLayout;
    private TextView versionNameView;
    private TextView descriptionView;
    private ProgressBar progressBar;
    private TextView percentView;
    private View cancelButton;
    private View confirmButton;
    
    
    /**
     * Starts true and turns false only when a failure message arrives.
     */
    public boolean updateOk = true;

    @SuppressLint("HandlerLeak") 
    private Handler progressHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 10:
                int progress = msg.arg1;
                progressBar.setProgress(progress);
                percentView.setText(progress + "%");
                break;
            case 11:
                updateOk = false;
                dismiss();
                ToastUtil.showLong(activity, R.string.update_error);
                break;
            }
        }
        
    };

    public UpdateDialog(Activity context){
        super(context, R.style.CustomDialog);
        this.activity = context;
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.dialog_udpate_new_version_info);
        initViews();
    }

    private void initViews() {
        infoLayout = findViewById(R.id.layout_info);
        
        progressLayout = findViewById(R.id.layout_progress);
        progressBar = (ProgressBar) findViewById(R.id.update_dialog_bar);
        progressBar.setMax(100);
        percentView = (TextView) findViewById(R.id.update_dialog_txt_percent);
        
        cancelButton = findViewById(R.id.dialog_cancel_btn);
        confirmButton = findViewById(R.id.dialog_confirm_btn);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        
        // A forced update removes the cancel button and its divider and disables both back-key and
        // outside-touch dismissal.
        if(1 == ApkUpdater.getInstance().getUpdateInfo().getForceUpdate()){
            cancelButton.setVisibility(View.GONE);
            findViewById(R.id.dialog_btn_divider).setVisibility(View.GONE);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
        
        versionNameView = (TextView) findViewById(R.id.dialog_new_version_name);
        descriptionView = (TextView) findViewById(R.id.dialog_new_version_description);
        versionNameView.setText(ApkUpdater.getInstance().getUpdateInfo().getVersionName());
        String description = ApkUpdater.getInstance().getUpdateInfo().getUpdateInfo();
        if(!TextUtils.isEmpty(description)) {
            // Semicolons in the description become line breaks, so "a;b" is shown on two lines.
            descriptionView.setText(description.replace(";", "\n"));
        }
    }

    private void showProgress(){
        infoLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_cancel_btn:
            dismiss();
            break;

        case R.id.dialog_confirm_btn:
            // In forced mode the dialog stays open to show progress. Either way downloadApk is
            // called, and it starts nothing when offline or when a download is already running.
            if(1 == ApkUpdater.getInstance().getUpdateInfo().getForceUpdate()){
                showProgress();
            } else {
                dismiss();    
            }
            ApkUpdater.getInstance().downloadApk(activity, progressHandler);
            break;

        }
    }

}
