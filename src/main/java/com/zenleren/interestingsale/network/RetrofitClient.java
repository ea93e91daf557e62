/*
 * Lazily builds one shared Retrofit instance, backed by an OkHttp client with fixed timeouts and a
 * response interceptor, and creates service implementations from it. Every response passes through
 * the interceptor, which reads the JSON "code" field. A code of 401 sends a message to a static
 * handler. The handler shows a toast, clears the stored uid and token, and opens WXLoginActivity.
 * getInstance keeps the most recently passed context in a static field that both the handler and
 * the interceptor use.
 */
package com.zenleren.interestingsale.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenleren.interestingsale.BuildConfig;
import com.zenleren.interestingsale.activity.WXLoginActivity;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.ToastUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    public Retrofit retrofit;
    /**
     * Overwritten on every getInstance call, so the handler and the interceptor use the most
     * recent caller's context.
     */
    private static Context appContext;
    private static RetrofitClient instance = null;

    private RetrofitClient() {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new ResponseInterceptor());//添加response拦截器
        // A call can wait up to 15 seconds to connect and 20 seconds for each read or write.
        // retryOnConnectionFailure lets OkHttp retry silently after connection-level failures.
        httpClient.connectTimeout(15, TimeUnit.SECONDS);
        httpClient.readTimeout(20, TimeUnit.SECONDS);
        httpClient.writeTimeout(20, TimeUnit.SECONDS);
        httpClient.retryOnConnectionFailure(true);
        OkHttpClient client = httpClient.build();

        // Retrofit requires this base URL to end with "/", or building fails; the relative paths
        // in ApiService resolve against it.
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())//添加gson转换器
                .client(client)
                .build();
    }

    public static synchronized RetrofitClient getInstance(Context context) {
        // Updated before the null check, even when the instance already exists.
        appContext = context;
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public <T> T create(final Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * A Handler built with no Looper binds to the thread that initializes this class. The
     * fragments that call getInstance run on the main thread, which is where the toast and
     * startActivity run.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    ToastUtils.showToast(appContext, "登录超时，请重新登录");
                    // A uid of -1 and a null token together mark the user as logged out.
                    PreferenceUtils.putInt(appContext, AppConfig.uidKey, -1);
                    PreferenceUtils.putString(appContext, AppConfig.tokenKey, null);
                    Intent intent = new Intent(appContext, WXLoginActivity.class);
                    appContext.startActivity(intent);
                    break;
            }

        }
    };

    /**
     * Set with the token whose 401 started re-login, so each session starts it once, however many
     * of its calls come back 401; a later session's token that expires starts it again.
     */
    private boolean tokenExpired = false;//token失效
    private String expiredToken;
    public class ResponseInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {

            // the token this call carries (RequestBuilder put the stored one in its body)
            Context context = appContext;
            // Read before the request goes out, so the comparison below uses the token this call
            // was sent with.
            String token = context == null ? null : PreferenceUtils.getString(context, AppConfig.tokenKey, null);
            Response response = chain.proceed(chain.request());
            // peekBody copies up to 1 MiB without consuming the body, so Retrofit can still read
            // all of it. A longer body is cut off in the copy, fails to parse below and is passed
            // on unchanged.
            String data = response.peekBody(1024 * 1024).string();
            // response bodies may carry login tokens, so they are only logged in debug builds
            if (BuildConfig.DEBUG) {
                Log.e("response", data);
            }
            try {
                // A body that is not JSON or has no "code" field throws JSONException. It is only
                // printed, and the response still goes through.
                JSONObject object = new JSONObject(data);
                int code = object.getInt("code");
                // The lock makes concurrent 401 replies check and update the flag and the expired
                // token as one step. Three parallel calls with the same token therefore send only
                // one message.
                synchronized (this) {
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED && !(tokenExpired && TextUtils.equals(token, expiredToken))) {
                        tokenExpired = true;//token失效只走一次
                        expiredToken = token;
                        handler.sendEmptyMessage(code);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The response goes back unchanged, so a 401 code still reaches the caller's callback
            // in its body.
            return response;
        }
    }
}
