// Stand-in for Umeng share (com.umeng.socialize.PlatformConfig): keeps nothing, no SDK here.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
