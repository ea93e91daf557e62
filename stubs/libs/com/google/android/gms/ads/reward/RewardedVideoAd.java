// Stand-in for AdMob <= 19 (com.google.android.gms.ads.reward.RewardedVideoAd): loads no video unless a test says so.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /** The latest instance handed out by MobileAds.getRewardedVideoAdInstance. */
    private static RewardedVideoAd latest;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private int rewardAmount;

    public RewardedVideoAd() {
        latest = this;
    }

    /**
     * For tests only: marks the latest instance loaded with a video rewarding rewardAmount and
     * posts onRewardedVideoAdLoaded to its listener.
     */
    public static void setTestLoaded(int rewardAmount) {
        final RewardedVideoAd ad = latest;
        ad.loaded = true;
        ad.rewardAmount = rewardAmount;
        ad.handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad.listener != null) {
                    ad.listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Posts onRewardedVideoAdFailedToLoad(3), AdRequest's "no fill" code. */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(3);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Plays nothing; a loaded video posts opened, started, rewarded, completed and closed. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final int amount = rewardAmount;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return amount;
                    }
                });
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
