/*
 * Lets the user toggle verbose logging and email the app's log files. The checkbox sets Logger2's
 * level directly and persists the choice in AppPreferences. The email row checks external storage,
 * zips the log folder into a fixed-name archive, and hands it to an email app through a share
 * chooser.
 */
package com.pelnezo.ivms8700.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.util.LogFileType;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.ZipUtil;
import com.pelnezo.ivms8700.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 发送日志
 */
public class SendLogsActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = SendLogsActivity.class.getSimpleName();
    
    /**
     * Mirrors the persisted log-check preference; the user is the only one who changes it.
     */
    private CheckBox mLogCheckBox;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_send_logs);
        initTitle();
        initLogCheckBox();
    }
    
    private void initTitle()
    {
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_check_logs_title);
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        findViewById(R.id.title_operation).setVisibility(View.GONE);
    }
    
    private void initLogCheckBox()
    {
        findViewById(R.id.rl_email_log).setOnClickListener(this);
        mLogCheckBox = (CheckBox) findViewById(R.id.cb_log_type_set);
        // The saved state is applied before the listener is attached, so restoring it does not
        // fire the callback or re-write the preference.
        mLogCheckBox.setChecked(AppPreferences.getInstance().isLogCheck());
        mLogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checked switches Logger2 to INFO so more is logged; unchecked limits it to
                // ERROR. The choice is saved so the box shows the same state next time.
                if (isChecked)
                {
                    Logger2.logLevel = Log.INFO;
                } else
                {
                    Logger2.logLevel = Log.ERROR;
                }
                AppPreferences.getInstance().setLogCheck(isChecked);
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_back:
                finish();
                break;
            case R.id.rl_email_log:
                sendLogsByEmail();
                break;
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        Logger2.debug(TAG, "onResume");
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Logger2.debug(TAG, "onDestroy");
    }
    
    private void sendLogsByEmail()
    {
        try
        {
            // Logs are only sent when external storage is mounted; otherwise a toast explains and
            // nothing is zipped.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                ToastUtil.show(this, R.string.sd_disable);
                return;
            }
            File logFolder = new File(new StringBuffer().append(Logger2.getLogFolder()).toString());
            /** 先判断file是否存在 */
            if (!logFolder.exists())
            {
                ToastUtil.show(this, R.string.file_not_exist);
                return;
            }
            
            // The archive always has the same name, logs_android.zip, in the zip folder. Any
            // earlier copy is deleted first so the new zip does not mix with old content.
            File zipFile =
                new File(new StringBuffer().append(Logger2.getZipFolder()).append("/").append("logs_android")
                    .append(".zip").toString());
            if (zipFile.exists())
            {
                zipFile.delete();
            }
            Collection<File> items = new ArrayList<File>();
            items.add(logFolder);
            // Zips the whole log folder as one item.
            ZipUtil.zipFiles(items, zipFile);
            
            // A single empty recipient leaves the address for the user to fill in inside the email
            // app.
            String[] emailAddr = {""};
            
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Subject is the zip file name plus "-" and the date formatted with the DD pattern.
            intent.putExtra(Intent.EXTRA_SUBJECT, new StringBuffer().append(zipFile.getName()).append(
                "-" + Logger2.formatDate(LogFileType.DD.getValue())).toString());
            intent.putExtra(Intent.EXTRA_EMAIL, emailAddr);
            // Attaches the archive by file URI with a generic binary type; the chooser lists apps
            // that accept this send intent.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipFile));
            
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            intent.setType("application/octet-stream");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.tx_choose_email)));
        } catch (Exception e)
        {
            // Any failure in checking, zipping or launching is shown to the user as the
            // exception's text.
            e.printStackTrace();
            ToastUtil.show(this, e.toString());
        }
    }
    
}
