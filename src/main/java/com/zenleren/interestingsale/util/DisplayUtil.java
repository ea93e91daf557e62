package com.zenleren.interestingsale.util;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to px for the screen density, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
