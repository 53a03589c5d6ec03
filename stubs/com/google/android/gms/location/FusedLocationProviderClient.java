/*
 * Stand-in for Play services location's FusedLocationProviderClient
 * (com.google.android.gms:play-services-location), which needs the Play services app, which no
 * machine here has. It reads Android's LocationManager: the last location is the newest last
 * known fix of the enabled providers, and updates come from the provider that suits the
 * request's priority.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** What undoes each callback's registration, whichever client made it. */
    private static final Map<LocationCallback, Runnable> registrations = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                    newest = fix;
                }
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** Updates reach the callback on the given looper, or on the calling thread's if it is null. */
    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper();
        }
        if (looper == null) {
            return Tasks.forException(new IllegalStateException("No looper on this thread to deliver updates on"));
        }
        String provider = request.chooseProvider(manager);
        if (provider == null) {
            return Tasks.forException(new IllegalStateException("No location provider is enabled"));
        }
        LocationListener listener = new LocationListener() {
            private int delivered;
            private long lastDelivery = Long.MIN_VALUE;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                // Fixes that come faster than the request's fastest interval are dropped.
                if (delivered > 0 && now - lastDelivery < request.fastestInterval) {
                    return;
                }
                delivered++;
                lastDelivery = now;
                if (delivered >= request.numUpdates) {
                    removeLocationUpdates(callback);
                }
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        };
        removeLocationUpdates(callback);
        try {
            manager.requestLocationUpdates(provider, request.interval, 0f, listener, looper);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        synchronized (registrations) {
            registrations.put(callback, () -> manager.removeUpdates(listener));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Runnable undo;
        synchronized (registrations) {
            undo = registrations.remove(callback);
        }
        if (undo != null) {
            undo.run();
        }
        return Tasks.forResult(null);
    }
}
