/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms:play-services-ads,
 * not served here). ERROR_CODE_NO_FILL is the code every ad load of the stand-in fails with.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
