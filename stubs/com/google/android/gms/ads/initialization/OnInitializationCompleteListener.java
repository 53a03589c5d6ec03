/*
 * Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener
 * (com.google.android.gms:play-services-ads, not served here).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
