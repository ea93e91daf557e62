package com.zenleren.interestingsale.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One static progress dialog with a spinner and a message: create, then show, then dismiss from
 * the request callbacks.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;
    private static Context dialogContext;

    /**
     * Replaces the previous dialog, closing it first if it is still on screen.
     */
    public static void create(Context context, String message) {
        dismiss();
        dialogContext = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void show() {
        dialog.show();
    }

    /**
     * Safe to call more than once, and after the activity that created the dialog is finishing.
     */
    public static void dismiss() {
        if (dialog == null) {
            return;
        }
        boolean ownerGone = dialogContext instanceof Activity
                && (((Activity) dialogContext).isFinishing() || ((Activity) dialogContext).isDestroyed());
        if (!ownerGone && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        dialogContext = null;
    }
}
