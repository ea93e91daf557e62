/*
 * Hosts a web-based rock-paper-scissors game in a WebView, passing user id, token and reward
 * details as JSON appended to the page URL. The page calls back through JsBridge: goShare shares a
 * WeChat mini-program card and, when the share succeeds, reloads the game with the game id; goGet
 * either opens FillOrderActivity as a one-item free claim or opens the coupon page, then finishes;
 * goHome posts "goHome" and finishes all activities. reward, read in initViews, selects the free
 * or coupon branch everywhere, and gameParams built in loadData is reused by the share callback.
 */
package com.zenleren.interestingsale.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.ProductDetail;
import com.zenleren.interestingsale.entity.SkuItem;
import com.zenleren.interestingsale.util.ActivityStack;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends BaseActivity {
    private int productId;
    private int couponId;
    private String token;
    /**
     * "free" selects the free-item flow and any other non-empty value the coupon flow; null or
     * empty means loadData loads no page.
     */
    private String reward;
    private String imageUrl;
    private String baseUrl;
    private String gameUrl;
    private String gameId;
    private Bitmap shareBitmap;

    private WebView webView;
    private int uid;
    private ProductDetail.SkuListBean skuBean;
    private List<SkuItem> skuList;
    /**
     * Built once in loadData; the share callback adds game_id to this same object.
     */
    private JSONObject gameParams;

    public GameActivity() {
        // The JSON text is appended directly after "data=" to form the page URL.
        baseUrl = AppConfig.baseUrl + "game/roshambo/index.html?data=";
    }

    private SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // Used as the share image for free rewards. If the load has not finished when sharing,
            // shareToWeChat falls back to the default drawable.
            shareBitmap = Bitmap.createScaledBitmap(resource, 500, 400, true);
            // A 500x400 image comes back as Glide's own bitmap: keep a copy, as onDestroy recycles it.
            if (shareBitmap == resource) {
                shareBitmap = resource.copy(resource.getConfig(), false);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_game;
    }

    @Override
    public void initViews() {
        titleView.setText("石头剪刀布");
        productId = getIntent().getIntExtra("product_id", 0);
        couponId = getIntent().getIntExtra("coupon_id", 0);
        reward = getIntent().getStringExtra("reward");
        imageUrl = getIntent().getStringExtra("imageUrl");
        skuBean = (ProductDetail.SkuListBean) getIntent().getSerializableExtra("skuBean");

        uid = PreferenceUtils.getInt(getBaseContext(), AppConfig.uidKey, 0);
        token = PreferenceUtils.getString(getBaseContext(), AppConfig.tokenKey, null);

        webView = findViewById(R.id.webView);
        configureWebView();
        // Starts loading imageUrl as a bitmap into bitmapTarget for the share thumbnail.
        Glide.with(this).asBitmap().load(imageUrl).into(bitmapTarget);
    }

    private void configureWebView() {
        WebSettings webSetting = webView.getSettings();
        // JavaScript must be on for the game page and for calls into JsBridge.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);

        String ua = webSetting.getUserAgentString();
        // Appended with no separator, for example "...Mobile Safari/537.36app_android".
        webSetting.setUserAgentString(ua + "app_android");

        // Exposed to page scripts as "mObject"; only methods marked @JavascriptInterface are
        // callable.
        webView.addJavascriptInterface(new JsBridge(), "mObject");
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void loadData() {
        // For a free reward the URL data holds uid, token, client "android", reward "free",
        // free_id, product_id and sku_id; for a coupon it holds reward "coupon" and coupon_id
        // instead.
        if (!TextUtils.isEmpty(reward)) {
            try {
                gameParams = new JSONObject();
                gameParams.put("uid", uid);
                gameParams.put("token", token);
                gameParams.put("client", "android");

                if (TextUtils.equals(reward, "free")) {
                    gameParams.put("reward", "free");
                    // The free branch needs skuBean from the intent.
                    gameParams.put("free_id", skuBean.getFree_id());
                    gameParams.put("product_id", productId);
                    gameParams.put("sku_id", skuBean.getId());
                } else {
                    gameParams.put("reward", "coupon");
                    gameParams.put("coupon_id", couponId);
                }

                gameUrl = baseUrl + gameParams.toString();

                webView.loadUrl(gameUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from JsBridge.goGet; finishing after starting the next screen keeps back navigation
     * from returning to the finished game.
     */
    private void onGameWon() {
        if (TextUtils.equals(reward, "free")) {
            openFillOrder();
        } else {
            openCouponPage();
        }
        finish();
    }

    private void openCouponPage() {
        startActivity(new Intent(this, CouponActivity.class));
    }

    /**
     * One SkuItem with count 1; the nonzero free_id makes FillOrderActivity run its claim flow.
     */
    private void openFillOrder() {
        skuList = new ArrayList<>();
        SkuItem skuItem = new SkuItem();
        skuItem.sku_id = skuBean.getId();
        skuItem.count = 1;
        skuList.add(skuItem);
        Intent intent = new Intent(getBaseContext(), FillOrderActivity.class);
        intent.putExtra("skuList", (Serializable) skuList);
        intent.putExtra("free_id", skuBean.getFree_id());
        startActivity(intent);
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        // On a completed share, game_id is added to gameParams and the page reloads with it; a
        // later share overwrites the same key.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            try {
                gameParams.put("game_id", gameId);
                String gameUrl = baseUrl + gameParams.toString();
                webView.loadUrl(gameUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getBaseContext(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getBaseContext(), "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Free rewards share the product detail path with productId and the loaded bitmap, or the
     * default drawable when none is ready; coupon rewards share the index path with the default
     * drawable.
     */
    public void shareToWeChat() {
        UMMin web = new UMMin("www.mall.example");
        UMImage image;
        if (TextUtils.equals(reward, "free")) {
            web.setTitle("我正在免费拿这个商品，你也来试试吧！");
            web.setPath("pages/product/detail?product_id=" + productId);
            if (shareBitmap != null) {
                image = new UMImage(this, shareBitmap);
            } else {
                image = new UMImage(this, R.drawable.ic_share_default);
            }
        } else {
            web.setTitle("全场都能免费拿，快来挑战吧！");
            web.setPath("pages/index/index");
            image = new UMImage(this, R.drawable.ic_share_default);
        }
        web.setThumb(image);
        web.setDescription("");
        web.setUserName("YOUR_MINI_PROGRAM_ID");
        new ShareAction(this).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView and recycling the bitmap frees them once this screen is gone.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    /**
     * Methods here are invoked by the game page's JavaScript.
     */
    public class JsBridge {
        @JavascriptInterface
        public void goHome() {
            // The "goHome" string event is posted before every activity is finished.
            EventBus.getDefault().post("goHome");
            ActivityStack.getInstance().finishAll();
        }

        @JavascriptInterface
        public void goShare(String gid) {
            // Stored so the share callback can send this id back to the page.
            gameId = gid;
            shareToWeChat();
        }

        @JavascriptInterface
        public void goGet() {
            Log.e("game", "okokk");
            onGameWon();
        }
    }
}
