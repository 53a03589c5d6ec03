/*
 * Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAdLoadCallback
 * (com.google.android.gms:play-services-ads, not served here). From the stand-in only
 * onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedInterstitialAdLoadCallback {
    public void onAdLoaded(RewardedInterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
