/*
 * Acts as the Umeng auth listener for WeChat. onComplete turns the returned map, plus a location
 * when one is known, into a JSON body and posts it; a successful reply writes the token and uid to
 * preferences and then calls the optional LoginCallback. The callback must be set before the reply
 * arrives for it to be told. A refused reply, a network failure, an authorisation error and a
 * cancel each show a toast. A reply with no body is dropped with no toast.
 */
package com.zenleren.interestingsale.listener;

import android.app.Activity;
import android.location.Location;

import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.LocationHelper;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Finishes a WeChat login: the authorisation data WeChat returns is sent to login/wechat, and on
 * success the token and uid are stored as after a phone login and the callback is told.
 */
public class WxLoginHandler implements UMAuthListener {

    /**
     * Used as the context for the request, the preferences, the location lookup and the toasts,
     * and held strongly for the handler's life.
     */
    private Activity activity;
    /**
     * Optional: when it is null a successful login is still stored, but nobody is notified.
     */
    private LoginCallback callback;

    public WxLoginHandler(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Nothing needs to happen when authorisation begins.
     */
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        // Every entry WeChat returned (openid, unionid, name, iconurl, access_token...) is sent as
        // it comes. lat and lng are added, as in the phone login, only when a location is known.
        RequestBuilder builder = RequestBuilder.create(activity);
        // A null map still sends a request, carrying only the stored token, if any, and the
        // location.
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                builder.put(entry.getKey(), entry.getValue());
            }
        }
        // getInstance also rebinds the helper's shared context to this activity.
        Location location = LocationHelper.getInstance(activity).getLocation();
        if (location != null) {
            builder.put("lat", location.getLatitude());
            builder.put("lng", location.getLongitude());
        }
        RequestBody body = builder.build();
        RetrofitClient.getInstance(activity).create(ApiService.class)
                .loginWechat(body)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {
                        Flag flag = response.body();
                        // Retrofit gives a null body when the body cannot be read, for example on
                        // an HTTP error status, so such replies end here with no message.
                        if (flag == null) {
                            return;
                        }
                        if (flag.success) {
                            // RequestBuilder.create adds this stored token to every later request,
                            // which is what makes the user logged in.
                            PreferenceUtils.putString(activity, AppConfig.tokenKey, flag.token);
                            PreferenceUtils.putInt(activity, AppConfig.uidKey, flag.uid);
                            if (callback != null) {
                                callback.onLoginSuccess();
                            }
                        } else {
                            // The server's message is shown as sent, and nothing is stored.
                            ToastUtils.showToast(activity, flag.message);
                        }
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {
                        ToastUtils.showToast(activity, "网络异常");
                    }
                });
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        ToastUtils.showToast(activity, "微信授权失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        ToastUtils.showToast(activity, "已取消微信授权");
    }

    /**
     * Only success is reported here; failures reach the user through toasts.
     */
    public interface LoginCallback {
        void onLoginSuccess();
    }
}
