package com.zenleren.interestingsale.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows a short toast. A null text (e.g. a missing server message) shows nothing.
     */
    public static void showToast(Context context, String text) {
        if (text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
