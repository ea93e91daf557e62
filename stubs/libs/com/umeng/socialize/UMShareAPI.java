// Stand-in for Umeng share (com.umeng.socialize.UMShareAPI): no WeChat client here, so sign-in fails unless a test says otherwise.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    /** For tests only: the data the next doOauthVerify completes with; null means it fails. */
    private static Map<String, String> testAuthorization;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * For tests only: makes the next doOauthVerify call onStart then
     * onComplete(platform, 0 (ACTION_AUTH), data) instead of failing.
     */
    public static void setTestAuthorization(Map<String, String> data) {
        testAuthorization = data;
    }

    /**
     * Calls onStart, then onError (WeChat is not installed) on the main looper, or onComplete with
     * the data of setTestAuthorization once.
     */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = testAuthorization;
        testAuthorization = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (data != null) {
                    listener.onComplete(platform, 0, data);
                } else {
                    listener.onError(platform, 0, new Throwable("没有安装微信"));
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
