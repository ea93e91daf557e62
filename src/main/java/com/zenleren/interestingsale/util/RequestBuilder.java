package com.zenleren.interestingsale.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the JSON body of a request. create adds the stored login token under "token", which is
 * how the server identifies the user; a null context (a fragment not yet attached) adds none.
 */
public class RequestBuilder {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final JSONObject params = new JSONObject();

    private RequestBuilder() {
    }

    public static RequestBuilder create(Context context) {
        RequestBuilder builder = new RequestBuilder();
        String token = context == null ? null : PreferenceUtils.getString(context, AppConfig.tokenKey, null);
        if (!TextUtils.isEmpty(token)) {
            builder.put("token", token);
        }
        return builder;
    }

    /**
     * Takes any JSON value: numbers, booleans, Strings and org.json.JSONArray (kept as a real array).
     */
    public RequestBuilder put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestBody build() {
        return RequestBody.create(JSON, params.toString());
    }
}
