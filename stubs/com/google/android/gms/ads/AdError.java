/*
 * Stand-in for the Google Mobile Ads SDK's AdError (com.google.android.gms:play-services-ads,
 * not served here).
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
