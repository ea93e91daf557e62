// Stand-in for Umeng share (com.umeng.socialize.ShareAction): no WeChat client here, so sharing fails unless a test says otherwise.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;

public class ShareAction {
    /** For tests only: true makes the next share() succeed, false cancel; null means it fails. */
    private static Boolean testResult;

    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    /**
     * For tests only: makes the next share() call onStart then onResult (true) or onCancel (false)
     * instead of failing.
     */
    public static void setTestResult(Boolean shared) {
        testResult = shared;
    }

    public ShareAction withMedia(UMMin media) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Calls onStart, then onError (WeChat is not installed) on the main looper, or the outcome set
     * by setTestResult once.
     */
    public void share() {
        final Boolean result = testResult;
        testResult = null;
        if (listener == null) {
            return;
        }
        final UMShareListener callback = listener;
        final SHARE_MEDIA media = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(media);
                if (result == null) {
                    callback.onError(media, new Throwable("没有安装微信"));
                } else if (result) {
                    callback.onResult(media);
                } else {
                    callback.onCancel(media);
                }
            }
        });
    }
}
