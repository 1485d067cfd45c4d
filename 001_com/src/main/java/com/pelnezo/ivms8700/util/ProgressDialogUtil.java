/*
 * Keeps at most one loading dialog at a time in a static field. show builds and displays a dialog
 * with a spinning image and a message only when none is showing, and dismiss cancels it and clears
 * the field so the next show starts fresh. createDialog reads the cancelable flag, so show sets
 * that flag before it builds the dialog.
 */
package com.pelnezo.ivms8700.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

public class ProgressDialogUtil {
    private static Dialog progressDialog;
    /**
     * Starts false, so a dialog built through createDialog before any show call ignores back
     * presses and outside touches; after the first show it stays true.
     */
    private static boolean cancelable = false;

    public static void dismiss() {
        if (null != progressDialog) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    public static void show(final Activity activity, final int strResId) {
        // A call while a dialog is already visible is ignored, so its message is not replaced.
        if (null == progressDialog || !progressDialog.isShowing()) {
            dismiss();
             // Checked after dismiss, so a finishing activity is left with no dialog at all.
             if (activity.isFinishing()) {
                 return;
             }
        	cancelable = true;
            progressDialog = createDialog(activity, activity.getString(strResId));
            progressDialog.show();
        }
    }

    public static Dialog createDialog(final Activity activity, final String message) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pelnezo_progress_dialog,
                null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
        ImageView imageVIew = (ImageView) view.findViewById(R.id.img);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
        imageVIew.startAnimation(hyperspaceJumpAnimation);

        tipTextView.setText(message);

        Dialog dialog = new Dialog(activity, R.style.loading_dialog);
        if (null != dialog.getWindow()) {
            // A default ColorDrawable is transparent, so only the inflated layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setContentView(
                layout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        return dialog;
    }
}
