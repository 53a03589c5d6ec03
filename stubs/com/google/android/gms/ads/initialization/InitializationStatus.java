/*
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus
 * (com.google.android.gms:play-services-ads, not served here). The app reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
