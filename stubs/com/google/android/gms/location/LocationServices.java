/*
 * Stand-in for Play services location's LocationServices
 * (com.google.android.gms:play-services-location), whose clients need the Play services app,
 * which no machine here has. Its clients read Android's own LocationManager instead.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
