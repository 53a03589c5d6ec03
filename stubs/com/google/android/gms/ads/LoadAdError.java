/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError (com.google.android.gms:play-services-ads,
 * not served here): why an ad did not load; from the stand-in always "no fill".
 */
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
