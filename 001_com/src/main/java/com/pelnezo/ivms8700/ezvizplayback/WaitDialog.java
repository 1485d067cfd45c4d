/*
 * Dialog that shows an optional message from the wait_dialog layout and guards show, dismiss and
 * cancel.
 */
package com.pelnezo.ivms8700.ezvizplayback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

public class WaitDialog extends Dialog {
  private Context context;
  private TextView messageView = null;

  private String message = null;

  /**
   * context must be an Activity, because the guarded methods cast it without checking.
   */
  public WaitDialog(Context context, int theme) {
    super(context, theme);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.wait_dialog);

    messageView = (TextView) findViewById(R.id.wait_tv);

    // The text view is shown only when message is non-empty at creation time; otherwise it is set
    // to GONE so it takes no space.
    if (!TextUtils.isEmpty(message)) {
      messageView.setVisibility(View.VISIBLE);
      messageView.setText(message);
    } else
      messageView.setVisibility(View.GONE);
  }

  /**
   * Skips the call when context is null or the activity is finishing, and swallows any exception
   * from the dialog; dismiss and cancel follow the same pattern.
   */
  @Override
  public void show() {
    if (context == null)
      return;
    if (((Activity) context).isFinishing())
      return;
    try {
      super.show();
    } catch (Exception e) {

    }
  }

  @Override
  public void dismiss() {
    if (context == null)
      return;
    if (((Activity) context).isFinishing())
      return;
    try {
      super.dismiss();
    } catch (Exception e) {

    }
  }

  @Override
  public void cancel() {
    if (context == null)
      return;
    if (((Activity) context).isFinishing())
      return;
    try {
      super.cancel();
    } catch (Exception e) {

    }
  }
}
