/*
 * Handles an observing-conditions alarm for one observatory: it resolves the observatory, runs the
 * conditions calculation, and posts a notification when the first rating reaches the user's
 * threshold. Id 0 stands for the current location, which needs its preference and location
 * permissions. Any other id must still be a saved observatory. The work continues through
 * callbacks, from onObservatoryResult to initialize to CalculateUtil, which ends in
 * onCalculationFinished. onHandleWork blocks on the finished latch until one of those callbacks
 * counts it down. The fields observatoryId and preferences are set in onHandleWork and read later
 * by the callbacks.
 */
package com.telvetec.nightshift.scheduler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.SkyEventUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.activities.DashboardActivity;

import calculation.CalculateUtil;
import calculation.ObservatoryUtil;
import app.dashboard.DashboardViewModel;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.nightshift.parcel.WeatherCollection;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ObservingConditionsService extends JobIntentService implements ObservatoryUtil.ObservatoryCallback, CalculateUtil.ResultListener {

    public static void enqueue(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, ObservingConditionsService.class, 1002, intent);
    }

    /**
     * Ends in 2 so it differs from the alarm id in ObservingConditionsAlarmReceiver, which ends in
     * 1. For example, observatory 7 uses alarm 701 and notification 702.
     */
    private int notificationId(int observatoryId) {
        return observatoryId * 100 + 2;
    }

    /**
     * Written by onHandleWork and read by onCalculationFinished, both for the notification id and
     * for the dashboard extra. The calculation result's observatory is not used for these.
     */
    private int observatoryId;

    SharedPreferences preferences;

    /**
     * Counted down when the run has ended in a callback (no observatory, or the calculation's
     * result): the job ends when onHandleWork returns, so it waits for that.
     */
    private volatile CountDownLatch finished = new CountDownLatch(0);

    @Override
    protected void onHandleWork(Intent intent) {
        NightshiftUtils.logMessage("ObservingConditionsService::onHandleWork");

        /* load preferences */
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        /* extract observatory ID info */
        if(intent.hasExtra("com.telvetec.nightshift.observatoryid")) {

            // The key was checked just above, so the value is the id stored by the alarm. Id 0
            // selects the current location.
            observatoryId = intent.getExtras().getInt("com.telvetec.nightshift.observatoryid");

            DashboardViewModel viewModel = new DashboardViewModel(getApplication());

            /* current position or saved observatory? */
            if(observatoryId == 0 ? preferences.getBoolean("notifications_conditions_current_location", false)
                    : viewModel.hasObservatory(observatoryId)) {

                if (observatoryId == 0) {
                    /* current position needs location permissions */
                    int locationPermission = PackageManager.PERMISSION_GRANTED;
                    // Starts as granted and is only rechecked from Android Q on. On older versions
                    // fine location alone is enough.
                    int backgroundLocationPermission = PackageManager.PERMISSION_GRANTED;

                    locationPermission = ContextCompat.checkSelfPermission(ObservingConditionsService.this,
                            Manifest.permission.ACCESS_FINE_LOCATION);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        backgroundLocationPermission = ContextCompat.checkSelfPermission(ObservingConditionsService.this,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }

                    if (locationPermission == PackageManager.PERMISSION_GRANTED) {
                        if(backgroundLocationPermission == PackageManager.PERMISSION_GRANTED) {

                            FirebaseCrashlytics.getInstance().log("B|LocationUtil permission granted");

                            // The latch is replaced before the request starts, so a callback that
                            // arrives early still counts down this latch. On every path that skips
                            // getObservatory, the latch keeps count 0 and the wait below returns
                            // at once.
                            finished = new CountDownLatch(1);
                            ObservatoryUtil.getObservatory(this, viewModel, observatoryId, true, true);
                        }
                    }
                } else { /* saved observatory */
                    finished = new CountDownLatch(1);
                    ObservatoryUtil.getObservatory(this, viewModel, observatoryId, true, true);
                }
            }
        }

        // Waits at most five minutes. After a timeout the job ends even if the calculation is
        // still running. An interrupt is restored on the thread rather than swallowed.
        try {
            finished.await(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void initialize(Observatory observatory) {

        NightshiftUtils.logMessage("ObservingConditionsService::initialize");

        preferences.getBoolean("notifications_conditions_weather", false);

        // Passes this service as the listener, so the result comes back in onCalculationFinished.
        // Each run is calculated from the current time.
        CalculateUtil.startCalculation(this, new DateTime(), observatory, false, false);
    }

    @Override
    public void onCalculationFinished(GlobalParcel result, WeatherCollection weather, ArrayList publicAppointments, ArrayList groupAppointments) {
        NightshiftUtils.logMessage("ObservingConditionsService::onCalculationFinished");

        String notificationConditions;

        /* stop here if data is not sufficient */
        if (result == null || result.getColorRanges().getFirstRating() == null) {
            // The latch must be counted down on this early exit too. Otherwise onHandleWork would
            // wait out the full five minutes.
            finished.countDown();
            return;
        }

        // The rating picks the notification title. Below, its ordinal is compared with the
        // notifications_conditions_rating preference, which is parsed as an integer. With the
        // default "0" every rating passes, and a non-numeric value would throw
        // NumberFormatException.
        switch (result.getColorRanges().getFirstRating()) {
            case EXCELLENT:
                notificationConditions = getString(R.string.rating_condition_excellent); break;
            case GOOD: notificationConditions = getString(R.string.rating_condition_good); break;
            case FAIR: notificationConditions = getString(R.string.rating_condition_fair); break;
            case POOR: notificationConditions = getString(R.string.rating_condition_poor); break;
            case VERYPOOR: notificationConditions = getString(R.string.rating_condition_verypoor); break;

            default: notificationConditions = getString(R.string.rating_none); break;
        }

        /* check the rating threshold */
        if(result.getColorRanges().getFirstRating().ordinal() >= Integer.parseInt(preferences.getString("notifications_conditions_rating", "0"))) {

            /* fire a notification if the threshold was reached */

            /* prepare intent on tap */
            Intent dashboardDetailsIntent = new Intent(this, DashboardActivity.class);

            /* tell dashboard that it is opened by tapping the notification */
            dashboardDetailsIntent.putExtra("com.telvetec.nightshift.observatoryid", observatoryId);
            dashboardDetailsIntent.putExtra("com.telvetec.nightshift.notificationopen", true);

            /* tell the app on which channel the notification happend */
            dashboardDetailsIntent.putExtra("com.telvetec.nightshift.notificationchannel", "com.telvetec.nightshift.observingconditions");

            /* observatory name */
            String notificationText = String.format(Locale.US, getString(R.string.notification_conditions_text),
                    (result.getSelectedObservatory().getName() != null ? result.getSelectedObservatory().getName() : "[]"));

            /* add "show details" instructions */
            notificationText = notificationText.concat(getString(R.string.notification_conditions_expansion));

            /* send notification */
            NightshiftUtils.sendNotification(this, notificationId(observatoryId), "com.telvetec.nightshift.observingconditions",
                    dashboardDetailsIntent, R.drawable.ic_optics_reflector_white, notificationConditions,
                    notificationText, notificationText);


        }
        // Reached whether or not a notification was sent, which releases onHandleWork.
        finished.countDown();
    }


    @Override
    public void onObservatoryResult(Observatory observatory, ObservatoryUtil.LocationStatus locationStatus) {
        NightshiftUtils.logMessage("ObservingConditionsService::onObservatoryAvailable");

        if(observatory != null) {
            /* determine address for current location */
            if(observatory.getId() == 0) {
                // Only the current location (id 0) is reverse-geocoded. If no address is found,
                // the observatory keeps its existing address.
                Address address = SkyEventUtils.reverseGeocode(getApplicationContext(), getResources().getConfiguration().locale, observatory.getLocation());
                if(address != null) {
                    observatory.setAddress(address);
                }
            }

            initialize(observatory);
        } else {
            // No observatory means no calculation will follow, so the wait is released here.
            finished.countDown();
        }
    }
}
