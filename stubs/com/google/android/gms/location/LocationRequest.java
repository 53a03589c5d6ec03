/*
 * Stand-in for Play services location's LocationRequest
 * (com.google.android.gms:play-services-location, not usable here): how often and how precisely
 * the stand-in FusedLocationProviderClient asks Android's LocationManager for fixes.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

public final class LocationRequest {
    // The library's priorities.
    private static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_NO_POWER = 105;

    // The library's defaults for create().
    int priority = 102;
    long interval = 3600000L;
    long fastestInterval = 600000L;
    int numUpdates = Integer.MAX_VALUE;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    /**
     * The enabled provider that serves this request: GPS first for high accuracy, the network
     * first otherwise, the passive provider for no power; null when none of them is enabled.
     */
    String chooseProvider(LocationManager manager) {
        String[] order;
        if (priority == PRIORITY_HIGH_ACCURACY) {
            order = new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        } else if (priority == PRIORITY_NO_POWER) {
            order = new String[] {LocationManager.PASSIVE_PROVIDER};
        } else {
            order = new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        }
        for (String provider : order) {
            if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        return null;
    }
}
