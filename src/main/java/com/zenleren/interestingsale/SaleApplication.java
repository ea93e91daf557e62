/*
 * Sets up the process-wide SDKs. The constructor registers the Weixin app id and secret from
 * AppConfig with PlatformConfig, and it runs before onCreate. onCreate then starts the X5 web core
 * environment, and after that configures MobclickAgent for normal scenario tracking with manual
 * page collection.
 */
package com.zenleren.interestingsale;

import android.app.Application;
import android.util.Log;

import com.zenleren.interestingsale.util.AppConfig;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class SaleApplication extends Application {

    public SaleApplication() {
        PlatformConfig.setWeixin(AppConfig.wxAppId, AppConfig.wxAppSecret);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initX5();
        initUmeng();
    }

    private void initUmeng() {
        UMConfigure.init(this, 1, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }

    private void initX5() {
        // The callback only logs whether the X5 core ended up backing web views; the core-finished
        // hook is left empty.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
