// Stand-in for AdMob <= 19 (com.google.android.gms.ads.reward.RewardItem).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
