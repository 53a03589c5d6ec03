/*
 * Stand-in for the Google Mobile Ads SDK's RewardItem (com.google.android.gms:play-services-ads,
 * not served here). The app reads nothing from it, and the stand-in never grants one.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
