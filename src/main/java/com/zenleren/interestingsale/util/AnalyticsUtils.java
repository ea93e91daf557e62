package com.zenleren.interestingsale.util;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Umeng statistics wrappers. The two activity pairs are the same calls under two names
 * (BaseActivity uses one, BaseFragmentActivity and MainActivity the other).
 */
public class AnalyticsUtils {

    public static void startActivityTracking(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void endActivityTracking(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void resumeActivity(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void pauseActivity(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    /**
     * The page is named after the context's class (for a fragment, its activity).
     */
    public static void startPageTracking(Context context) {
        MobclickAgent.onPageStart(context.getClass().getSimpleName());
    }

    public static void endPageTracking(Context context) {
        MobclickAgent.onPageEnd(context.getClass().getSimpleName());
    }
}
