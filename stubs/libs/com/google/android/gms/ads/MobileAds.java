// Stand-in for AdMob <= 19 (com.google.android.gms.ads.MobileAds): no ads SDK here.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }

    /** A new RewardedVideoAd each call; RewardedVideoAd.setTestLoaded acts on the latest one. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
