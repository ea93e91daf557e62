/*
 * Offers WeChat login through UMShareAPI OAuth and a link to phone login, and on start asks for
 * coarse location if it has not been granted. UMShareAPI needs this activity's results, saved
 * state and destroy passed on to it, which the lifecycle overrides below do. A successful login
 * closes the screen.
 */
package com.zenleren.interestingsale.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.listener.WxLoginHandler;
import com.zenleren.interestingsale.util.LocationHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import pub.devrel.easypermissions.EasyPermissions;

public class WXLoginActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_wechat_login;
    }

    @Override
    public void initViews() {
        titleView.setText("登录");
    }

    @Override
    public void loadData() {
        // Asks only when the permission is missing; 100 is the request code the result comes back
        // with.
        if (!EasyPermissions.hasPermissions(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            EasyPermissions.requestPermissions(this,
                    "应用程序需要使用读取位置权限。",
                    100,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    public void doWXLogin(View view) {
        loginWithWeChat();
    }

    public void doPhoneLogin(View view) {
        Intent intent = new Intent(this, PhoneLoginActivity.class);
        startActivity(intent);
    }

    /**
     * 登录
     */
    private void loginWithWeChat() {
        // WxLoginHandler receives the OAuth result; on success this activity finishes and returns
        // to the screen that opened it.
        WxLoginHandler handler = new WxLoginHandler(this);
        handler.setCallback(new WxLoginHandler.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                finish();
            }
        });
        UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, handler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on lets the WeChat OAuth reply reach the handler given to
        // doOauthVerify.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        // Releases the location helper for this context along with the share API.
        LocationHelper.getInstance(this).release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }
}
