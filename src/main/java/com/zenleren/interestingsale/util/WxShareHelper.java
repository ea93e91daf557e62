/*
 * Keeps one lazily built instance per process that wraps an IWXAPI created from AppConfig.wxAppId
 * over the application context. shareMiniProgram packs the path into a mini-program object, wraps
 * that in a media message with a title and a thumbnail, and sends it as a request aimed at a chat
 * session.
 */
package com.zenleren.interestingsale.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenleren.interestingsale.R;

/**
 * Shares WeChat mini-program cards to a chat. The outcome is not reported back.
 */
public class WxShareHelper {

    /*低版本微信打开的网页，以及小程序原始id（占位）*/
    private static final String WEBPAGE_URL = "www.mall.example";
    private static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";

    private static WxShareHelper instance;

    private final Context context;
    private final IWXAPI api;

    private WxShareHelper(Context context) {
        // The static instance outlives any screen, so it keeps only the application context and
        // never the caller's activity.
        this.context = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(this.context, AppConfig.wxAppId);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized WxShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WxShareHelper(context);
        }
        return instance;
    }

    /**
     * A null thumb is replaced by the default share image.
     */
    public void shareMiniProgram(String path, String title, Bitmap thumb) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = WEBPAGE_URL;
        miniProgram.userName = MINI_PROGRAM_ID;
        miniProgram.path = path;

        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = title;
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share_default);
        }
        message.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is built from the current milliseconds, so shares made in different
        // milliseconds get different ids.
        req.transaction = "miniProgram" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
