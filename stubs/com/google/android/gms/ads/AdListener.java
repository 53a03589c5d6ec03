/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms:play-services-ads,
 * not served here): what a banner reports about its loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
