/*
 * Shows a web page in a WebView, with the title and URL taken from the launching intent, and lets
 * that page's scripts open a product detail screen. BaseActivity calls initViews before loadData,
 * so the WebView is found and configured before loadUrl runs. A page script calls
 * mObject.goProductDetail(id). The id is parsed to an int and passed to ProductDetailActivity.
 * onDestroy releases the WebView.
 */
package com.zenleren.interestingsale.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zenleren.interestingsale.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class ActiveActivity extends BaseActivity {
    private String title;
    private String url;

    private WebView webView;
    @Override
    public int getLayoutId() {
        return R.layout.activity_topic;
    }

    @Override
    public void initViews() {
        title = getIntent().getStringExtra("title");
        titleView.setText(title);
        // A missing "url" extra leaves this null, and loadData still passes it to loadUrl.
        url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.webView);
        configureWebView();
    }

    @Override
    public void loadData() {
        webView.loadUrl(url);
    }

    private void configureWebView() {
        //开启Js支持
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportMultipleWindows(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // The default agent string is kept, and the marker is appended to it with no separator.
        settings.setUserAgentString(settings.getUserAgentString() + "app_android");
        // Exposes the bridge to page scripts under the name mObject; only its @JavascriptInterface
        // methods are callable from the page.
        webView.addJavascriptInterface(new JsBridge(),"mObject");
    }

    private void openProductDetail(String productId) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // The id arrives as a string from script; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        intent.putExtra("productId", Integer.valueOf(productId));
        startActivity(intent);
    }

    /**
     * Inner rather than static, so the bridge can call the activity's openProductDetail.
     */
    public class JsBridge{
        @JavascriptInterface
        public void goProductDetail(String productId){
            openProductDetail(productId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where the activity is destroyed before initViews assigned the view.
        if (webView != null){
            webView.destroy();
        }
    }
}
