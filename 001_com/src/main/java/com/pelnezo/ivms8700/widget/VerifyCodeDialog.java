/*
 * Builds a styled dialog from a layout and fills the title, message and input hint from the
 * constructor arguments. The cancel button cancels the dialog. Confirmation is left to the caller:
 * setConfirmListener attaches the caller's handler to the confirm button, and that handler reads
 * getInputText. Nothing here dismisses the dialog on confirm.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

/**
 * 设备验证码输入框：标题、说明、输入框，取消 / 确定。
 */
public class VerifyCodeDialog extends Dialog {
    private final EditText codeEdit;

    public VerifyCodeDialog(Context context, String title, String message, String hint) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.verify_code_dialog);
        ((TextView) findViewById(R.id.verify_code_title)).setText(title);
        ((TextView) findViewById(R.id.verify_code_message)).setText(message);
        codeEdit = (EditText) findViewById(R.id.verify_code_input);
        codeEdit.setHint(hint);
        findViewById(R.id.verify_code_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /** true 时验证码明文显示，false 时按密码隐藏；都可输入 */
    public void setCodeEditable(boolean editable) {
        codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | (editable
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    public void setConfirmListener(View.OnClickListener listener) {
        // The confirm button is looked up again on each call, and each call replaces its previous
        // listener.
        findViewById(R.id.verify_code_confirm).setOnClickListener(listener);
    }

    public String getInputText() {
        // Trimmed, so surrounding spaces are dropped; an empty field yields an empty string, not
        // null.
        return codeEdit.getText().toString().trim();
    }
}
