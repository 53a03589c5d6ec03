/*
 * Finds the observatory to show, either from the device location or from the database, and reports
 * it through an ObservatoryCallback together with a LocationStatus. getObservatory is the entry
 * point. It stores the callback, preferences, default SQM and current-location setting in static
 * fields that the other methods read, so it must run first. An id of 0 goes through
 * acquireLocation, then the last known location, then, if allowed, a fresh GPS request guarded by
 * a six-second timeout. Any other id is loaded by an AsyncTask, and results go out through
 * notifyCallback.
 */
package calculation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.activities.DashboardActivity;

import app.nightshift.parcel.Observatory;
import app.route.Reading;
import app.zenrevio.Coordinates3;
import app.dashboard.DashboardViewModel;

public abstract class ObservatoryUtil {

    /**
     * Tells the callback how the result was obtained; only GPS_FRESH, GPS_LAST_KNOWN and
     * DATABASE_OK are reported together with an observatory.
     */
    public enum LocationStatus {
        GPS_FRESH,
        GPS_LAST_KNOWN,
        GPS_CACHE,
        GPS_TIMEOUT,
        GPS_UNAVAILABLE,
        GPS_NO_PERMISSION,
        DATABASE_OK,
        DATABASE_FAILED
    }

    /**
     * Implemented by the Context passed to getObservatory, which casts that context to this type.
     */
    public interface ObservatoryCallback {
        void onObservatoryResult(Observatory observatory, ObservatoryUtil.LocationStatus status);
    }

    /**
     * Shared state written by getObservatory and read by the asynchronous listeners. A second call
     * made before the first finishes sends the first call's results to the newer callback and
     * settings.
     */
    private static int observatoryId;
    private static Double sqm;
    private static boolean useCurrentLocation;
    private static SharedPreferences prefs;
    private static ObservatoryCallback callback;
    /**
     * The handler and runnable of the pending fresh-location timeout, kept so that the location
     * callback can cancel them.
     */
    private static android.os.Handler handler = null;
    private static Runnable timeoutRunnable = null;

    // Check if we have permission to access location
    // If we have, determine the observatory founded on the last known location
    // (falling back to a fresh location), otherwise report the missing permission.
    private static void acquireLocation(@NonNull Context context, boolean tidek, boolean prechek) {
        NightshiftUtils.logError("ObservatoryUtil::acquireLocation");
        // resl starts as denied and resl2 as granted, so on the path that checks only fine
        // location, the background permission cannot block access.
        int resl = PackageManager.PERMISSION_DENIED;
        int resl2 = PackageManager.PERMISSION_GRANTED;
        // With prechek on Android 10 or later, background location is required as well; in every
        // other case only fine location is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && prechek) {
            resl = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            resl2 = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !prechek) {
            resl = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (resl == PackageManager.PERMISSION_GRANTED && resl2 == PackageManager.PERMISSION_GRANTED) {
            NightshiftUtils.logMessage("LOC Permission granted");
            FusedLocationProviderClient mFused = LocationServices.getFusedLocationProviderClient(context);
            // tidek is passed on to decide whether a missing last location may fall back to a
            // fresh GPS request.
            getLastKnownLocation(context, mFused, tidek);
        }
        else {
            NightshiftUtils.logMessage("LOC Permission denied");
            notifyCallback(null, LocationStatus.GPS_NO_PERMISSION);
        }
    }

    // Retrieve default SQM value from settings
    public static Double getDefaultSqm(SharedPreferences localPrefs) {
        // The stored string defaults to 21.00, and when parsing it against
        // SkyConstants.COMFORT_RANGE yields no value, the method also falls back to 21.0.
        Reading conditionsSqm = NightshiftUtils.parseDoubleInRange(localPrefs.getString("observatory_default_sqm", "21.00"), SkyConstants.COMFORT_RANGE, true);
        if (conditionsSqm.getValue() != null) {
            return conditionsSqm.getValue();
        }
        else {
            return 21.0;
        }
    }

    // Get a fresh GPS location (NOTE: Can take quite a while!)
    // We need to check below if GPS is enabled, otherwise it won't work.
    private static void getFreshLocation(@NonNull Context context, @NonNull final FusedLocationProviderClient mFused) {
        NightshiftUtils.logError("ObservatoryUtil::getFreshLocationOld");
        boolean isUpdateNeeded = NightshiftUtils.refreshLocationDate(prefs);
        // The cached coordinates are stored as the raw long bits of doubles, so a missing key
        // reads as zero bits, which decode to 0.0 degrees.
        double lat = Double.longBitsToDouble(prefs.getLong("cached_observatory_lat", 0));
        double lon = Double.longBitsToDouble(prefs.getLong("cached_observatory_lon", 0));
        // A fresh request is made when a refresh is due or the cached latitude is within 0.001
        // degrees of zero, which covers an empty cache; otherwise the cache branch answers at
        // once.
        if (Math.abs(lat) <= 0.001d || isUpdateNeeded) {
            FirebaseCrashlytics.getInstance().log("B|ObservatoryUtil update needed");
            final LocationRequest request = LocationRequest.create();
            request.setPriority(102);
            // Updates arrive every 1000 ms, or every 500 ms at the fastest, but the callback below
            // unsubscribes after the first delivery, so only one result is used.
            request.setInterval(1000L);
            request.setFastestInterval(500L);
            request.setNumUpdates(5000);
            final LocationCallback locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    NightshiftUtils.logMessage("LOC ObservatoryUtil result received");
                    // Cancels the pending timeout and the subscription before reporting, so the
                    // first result wins and GPS_TIMEOUT cannot follow it.
                    if (handler != null && timeoutRunnable != null) {
                        NightshiftUtils.logMessage("LOC Remove handler callbacks");
                        handler.removeCallbacks(timeoutRunnable);
                    }
                    if (mFused != null) {
                        NightshiftUtils.logMessage("LOC Remove location updates");
                        mFused.removeLocationUpdates(this);
                    }
                    if (locationResult != null) {
                        NightshiftUtils.logMessage("LOC location result available");
                        notifyCallback(getObservatoryFromLocation(locationResult.getLastLocation(), sqm), LocationStatus.GPS_FRESH);
                    } else {
                        NightshiftUtils.logMessage("LOC location result NOT available!");
                        notifyCallback(null, LocationStatus.GPS_UNAVAILABLE);
                    }
                }
            };

            // Check if GPS is enabled
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(request);
            final LocationSettingsRequest locationSettingsRequest = builder.build();

            // Only a successful settings check leads to requestLocationUpdates; a failed check
            // either launches the resolution dialog or reports GPS_UNAVAILABLE.
            Task<LocationSettingsResponse> settingsClientTask = LocationServices.getSettingsClient(context).checkLocationSettings(locationSettingsRequest);
            settingsClientTask.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingResponse) {
                    NightshiftUtils.logError("ObservatoryUtil::getFreshLocationOld::checkLocationSettings::onSuccess");
                    Task<Void> requestUpdateTask = mFused.requestLocationUpdates(request, locationCallback, null);
                    // A failed update request is only logged, so the outcome then comes from the
                    // timeout.
                    requestUpdateTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            NightshiftUtils.logError("ObservatoryUtil::getFreshLocationOld::requestLocationUpdates::onFailure: " + e.getMessage());
                        }
                    });
                    requestUpdateTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void locationResponse) {
                            NightshiftUtils.logError("ObservatoryUtil::getFreshLocationOld::requestLocationUpdates::onSuccess");
                        }
                    });
                    // After 6000 ms with no result, the subscription is removed and GPS_TIMEOUT is
                    // reported; each request replaces the static handler and runnable.
                    timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            NightshiftUtils.logError("ObservatoryUtil::getFresLocation::requestLocationUpdates::timeout");
                            mFused.removeLocationUpdates(locationCallback);
                            notifyCallback(null, LocationStatus.GPS_TIMEOUT);
                        }
                    };
                    // The timeout is posted on the looper of the thread running this listener, so
                    // that thread needs a looper for the handler to work.
                    Looper looper = Looper.myLooper();
                    handler = new Handler(looper);
                    handler.postDelayed(timeoutRunnable, 6000);
                }
            });
            settingsClientTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    NightshiftUtils.logMessage("LOC ObservatoryUtil Settings check failed: " + e.getMessage());
                    // When the resolution launches no status is reported, and a context that is not
                    // an Activity throws ClassCastException at the cast.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // DashboardActivity.REQUEST_LOCATION_SETTINGS identifies the result
                            // when the activity receives it back from the settings dialog.
                            resolvable.startResolutionForResult((Activity) context, DashboardActivity.REQUEST_LOCATION_SETTINGS);
                        } catch (IntentSender.SendIntentException ignored) {
                            // If the dialog cannot be started, the request ends as
                            // GPS_UNAVAILABLE.
                            notifyCallback(null, LocationStatus.GPS_UNAVAILABLE);
                        }
                    }
                    else {
                        notifyCallback(null, LocationStatus.GPS_UNAVAILABLE);
                    }
                }
            });
        }
        else {
            // Reached when a cached location exists and no refresh is due; this branch reports
            // GPS_CACHE.
            FirebaseCrashlytics.getInstance().log("B|ObservatoryUtil from cache");
            Location loc = new Location("CACHE");
            loc.setLatitude(lat);
            loc.setLongitude(lon);
            notifyCallback(null, LocationStatus.GPS_CACHE);
        }
    }

    private static void getLastKnownLocation(@NonNull Context context, @NonNull final FusedLocationProviderClient mFused, final boolean tidek) {
        NightshiftUtils.logError("ObservatoryUtil::getLastKnownLocation");
        // Asks the fused provider for its last stored fix, which returns quickly but may be null
        // when no fix exists.
        Task<Location> locationTask = mFused.getLastLocation();
        locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location loc) {
                NightshiftUtils.logError("ObservatoryUtil::getLastKnownLocation::onSuccess");
                if (loc != null) {
                    // A non-null fix becomes an observatory with the default SQM and is reported
                    // as GPS_LAST_KNOWN.
                    notifyCallback(getObservatoryFromLocation(loc, sqm), LocationStatus.GPS_LAST_KNOWN);
                }
                else {
                    // With tidek set, a missing fix ends the request as GPS_UNAVAILABLE; otherwise
                    // a slower fresh GPS request starts.
                    if (tidek) notifyCallback(null, LocationStatus.GPS_UNAVAILABLE);
                    else getFreshLocation(context, mFused);
                }
            }
        });
        locationTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                NightshiftUtils.logError("ObservatoryUtil::getLastKnownLocation::onFailure: " + e.getMessage());
                // A failed lookup is handled the same way as a null fix.
                if (tidek) notifyCallback(null, LocationStatus.GPS_UNAVAILABLE);
                else getFreshLocation(context, mFused);
            }
        });
    }

    // A custom threader to handle the observatory database interaction
    private static class ObservatoryLoadTask extends AsyncTask<Integer, Void, Observatory> {
        DashboardViewModel database;
        final Context context;

        public ObservatoryLoadTask(Context context, DashboardViewModel database) {
            this.context = context;
            this.database = database;
        }

        /**
         * Runs off the main thread and reads only the first id; a null id returns null, which
         * onPostExecute reports as DATABASE_FAILED.
         */
        protected Observatory doInBackground(Integer... obsIds) {
            Observatory observatory = null;
            Integer observatoryID = obsIds[0];
            if (observatoryID != null)
                observatory = database.getObservatory(observatoryID);
            return observatory;
        }

        @Override
        protected void onPreExecute() {
            NightshiftUtils.logError("ObservatoryUtil::GetObservatoryFromDatabase");
        }

        /**
         * Runs on the main thread. An observatory without its own SQM takes the default read in
         * getObservatory before DATABASE_OK is reported.
         */
        protected void onPostExecute(Observatory observatory) {
            if (observatory != null) {
                FirebaseCrashlytics.getInstance().log("B|Get observatory from database successful|ID = " + observatory.getId());
                if (observatory.getSqm() == null) observatory.setSqm(sqm);
                notifyCallback(observatory, LocationStatus.DATABASE_OK);
            }
            else {
                FirebaseCrashlytics.getInstance().log("B|Get observatory from database failed");
                notifyCallback(null, LocationStatus.DATABASE_FAILED);
            }
        }
    }

    /**
     * The context must implement ObservatoryCallback or the cast below throws ClassCastException.
     * obsId 0 means the current location and any other value is a database id. tidek forbids the
     * fresh GPS fallback, and prechek adds the background permission check on Android 10 and
     * later.
     */
    public static void getObservatory(@NonNull Context context, @NonNull DashboardViewModel database, int obsId, final boolean tidek, boolean prechek) {
        NightshiftUtils.logError("ObservatoryUtil::getObservatory");
        observatoryId = obsId;
        callback = (ObservatoryCallback) context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // sqm and useCurrentLocation are read once here, and both the location and database paths
        // then use the same defaults.
        sqm = getDefaultSqm(prefs);
        useCurrentLocation = prefs.getBoolean("notifications_conditions_current_location", false);

        if (observatoryId == 0) {
            NightshiftUtils.logMessage("LOC Observatory = current location");
            acquireLocation(context, tidek, prechek);
        }
        else {
            NightshiftUtils.logMessage("LOC Observatory = database location");
            new ObservatoryLoadTask(context, database).execute(observatoryId);
        }
    }

    public static Observatory getObservatoryFromLocation(Location loc, Double sqm) {
        NightshiftUtils.logError("ObservatoryUtil::getObservatoryFromLocation");
        // Coordinates are rounded to six decimals: for example, 48.1234567 becomes
        // round(48123456.7) = 48123457 and then 48.123457. Accuracy is kept unrounded.
        double lat = (double) Math.round(loc.getLatitude() * 1e6);
        double lon = (double) Math.round(loc.getLongitude() * 1e6);
        double acc = (double) loc.getAccuracy();
        // Id 0 marks the observatory as the current location, the same value getObservatory uses
        // to choose GPS. useCurrentLocation comes from the static field and stays false until
        // getObservatory has run.
        return new Observatory(0, null, null, null, null,
                new Coordinates3(lat / 1e6, lon / 1e6, acc), 0, sqm, useCurrentLocation, null, null,
                null, null);
    }

    // Get the start-up observatory to be opened
    public static int getStartupObservatoryId(Intent intent, SharedPreferences localPrefs) {
        NightshiftUtils.logError("ObservatoryUtil::getStartupObservatoryId");
        // An observatory id passed in the intent extras takes precedence over the preferences.
        if (intent.hasExtra("com.telvetec.nightshift.observatoryid")) {
            Bundle extras = intent.getExtras();
            return extras.getInt("com.telvetec.nightshift.observatoryid");
        }
        else if (Integer.parseInt(localPrefs.getString("observatory_startup", "1")) == 0) {
            return 0;
        }
        else {
            // Otherwise the last selected id is used, defaulting to 0, which also selects the
            // current location.
            return localPrefs.getInt("last_selected_observatory_id", 0);
        }
    }

    private static void notifyCallback(Observatory result, LocationStatus status) {
        NightshiftUtils.logError("ObservatoryUtil::prepareCallback");
        // callback stays null until getObservatory has run, so calling this method earlier throws
        // NullPointerException.
        callback.onObservatoryResult(result, status);
    }
}
