/*
 * Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener
 * (com.google.android.gms:play-services-ads, not served here). The stand-in serves no ads, so no
 * reward is ever earned.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
