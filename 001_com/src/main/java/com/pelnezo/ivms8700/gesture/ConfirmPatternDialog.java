/*
 * A password check shown over ConfirmPatternActivity. It shows the stored account name, reads the
 * typed password, hashes it and compares the hash with the value from AppPreferences. On a match
 * it calls the owning activity's onPasswordConfirmed and resets the application's counter. The
 * dialog closes after any non-blank attempt, while a blank entry only shows a message and leaves
 * the dialog open.
 */
package com.pelnezo.ivms8700.gesture;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ToastUtil;

public class ConfirmPatternDialog extends Dialog {

    private ConfirmPatternActivity activity;

    private static int dialogStyle = R.style.CustomDialog;

    public ConfirmPatternDialog(ConfirmPatternActivity context) {
        super(context, dialogStyle);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_login_pwd);
        // The keyboard opens with the dialog, and the window resizes so the buttons stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ((TextView) findViewById(R.id.tv_content)).setText(AppPreferences.getInstance().getName());
        final EditText pwdEdit = (EditText) findViewById(R.id.et_pwd);
        Button cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final Button confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before any outcome, so it does not cover the toast or the
                // screen underneath.
                imm.hideSoftInputFromWindow(confirmButton.getWindowToken(), 0);
                if (StringUtil.isBlank(pwdEdit.getText().toString())) {
                    ToastUtil.show(activity, R.string.tx_psw_isnull);
                    // Returning here skips dismiss(), so a blank entry keeps the dialog open for
                    // another try.
                    return;
                }
                // Only the hash of the typed text is compared with the value from getPsw, so both
                // sides must use the same hashing and letter case.
                String MDpsw = StringUtil.md5HexUpper(pwdEdit.getText().toString());
                String psw = AppPreferences.getInstance().getPsw();
                if (psw.equals(MDpsw)) {
                    activity.onPasswordConfirmed();
                    // The counter is reset only on success; a wrong password leaves it as it was.
                    MyApplication.getInstance().resetCounter();
                } else {
                    ToastUtil.show(activity, R.string.pswErr);
                }
                dismiss();
            }
        });
    }
}
