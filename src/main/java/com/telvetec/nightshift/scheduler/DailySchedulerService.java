package com.telvetec.nightshift.scheduler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.SkyEventUtils;
import com.telvetec.nightshift.ObservingHighlight;
import com.telvetec.nightshift.ObservingParams;

import alarms.AlarmHelper;
import calculation.ObservatoryUtil;
import app.dashboard.DashboardViewModel;
import app.nightshift.parcel.Observatory;
import app.observatory2.SkyViewModel;
import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Rebuilds weather alarms for every saved observatory with notifications on and for the current
 * location. It also walks the highlights of the next 12 hours.
 */
public class DailySchedulerService extends JobIntentService implements ObservatoryUtil.ObservatoryCallback {

    public static void enqueue(Context context, Intent intent) {
        // Each JobIntentService class needs its own fixed job id: 1001 here, 1002 for conditions,
        // 1003 for highlights.
        JobIntentService.enqueueWork(context, DailySchedulerService.class, 1001, intent);
    }

    private int locationPermission;
    private int backgroundLocationPermission;

    /**
     * Counted down once the current location's alarm is set: the job ends when onHandleWork
     * returns, so it waits for that callback.
     */
    private volatile CountDownLatch located = new CountDownLatch(0);

    @Override
    protected void onHandleWork(Intent intent) {

        NightshiftUtils.logMessage("DailySchedulerService::onHandleWork");

        /* check for all observatories to rebuild running weather events and highlights alarms */

        /* load saved Observatories */
        DashboardViewModel viewModel = new DashboardViewModel(getApplication());
        // An empty list schedules no saved observatories. The current location is still handled
        // below.
        ArrayList<Observatory> observatories = viewModel.getNotifiedObservatories();

        DateTime now = new DateTime();

        SharedPreferences versionPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        /* start updating current location */
        if(versionPreferences.getBoolean("notifications_conditions_current_location", false)) {
            locationPermission = ContextCompat.checkSelfPermission(DailySchedulerService.this,
                    Manifest.permission.ACCESS_FINE_LOCATION);

            // ACCESS_BACKGROUND_LOCATION exists only from Android 10. Before that, fine location
            // also covers background use, so it counts as granted.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                backgroundLocationPermission = ContextCompat.checkSelfPermission(DailySchedulerService.this,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            else {
                backgroundLocationPermission = PackageManager.PERMISSION_GRANTED;
            }

            if(locationPermission == PackageManager.PERMISSION_GRANTED && backgroundLocationPermission == PackageManager.PERMISSION_GRANTED) {
                // Id 0 is the current position. Its result arrives asynchronously in
                // onObservatoryResult, which schedules it separately from the saved list.
                NightshiftUtils.logMessage("Access to current location granted");
                FirebaseCrashlytics.getInstance().log("B|LocationUtil permission granted");

                /* get current location */
                located = new CountDownLatch(1);
                ObservatoryUtil.getObservatory(this, viewModel, 0, true, true);
            }
        }

        /* for each observatory, set alarm for any weather notifications */
        for(Observatory observatory: observatories) {
            // Called for every notified observatory on each daily run. Equal request codes replace
            // earlier alarms instead of stacking them.
            AlarmHelper.scheduleObservatory(getApplicationContext(), observatory);
        }

        /* Highlight scheduling */
        String debugScheduled = "";
        // Highlights are only examined when the highlights preference is on. The window runs from
        // now to now plus 12 hours.
        if(versionPreferences.getBoolean("notifications_highlights", false)) {
            debugScheduled = "";
            debugScheduled += "Highlights alarm enabled, planned for ";

                SkyViewModel skyViewModel = new SkyViewModel(getApplication());
                ArrayList<ObservingParams> compositeHighlights = SkyEventUtils.collectEvents(now.plusHours(12), skyViewModel,null);
                /* build a highlight for each collected event and note those that are notified */
                for(ObservingParams highlight : compositeHighlights) {
                    // The final argument 1 and the 12-hour end bound the highlight to the same
                    // window the events were collected for.
                    ObservingHighlight bestHighlight = NightshiftUtils.buildHighlight(getApplicationContext(), highlight, now, now.plusHours(12), 1);
                    if (bestHighlight != null && AlarmHelper.shouldNotify(getApplicationContext(), bestHighlight)) {
                        debugScheduled += "(" + bestHighlight.getTitle() + ") ";
                    }
                }
        }

        /* nothing is notified any more: stop the daily runs and the boot receiver */
        if(observatories.isEmpty() && !versionPreferences.getBoolean("notifications_conditions_current_location", false)
                && !versionPreferences.getBoolean("notifications_highlights", false)) {
            new DailySchedulerAlarmReceiver().cancelAlarm(getApplicationContext());
        }

        try {
            located.await(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Callback from ObservatoryUtil.getObservatory. A null observatory means no location was
     * obtained, and nothing is scheduled.
     */
    @Override
    public void onObservatoryResult(Observatory observatory, ObservatoryUtil.LocationStatus locationStatus) {
        NightshiftUtils.logError("DaylySchedulderService::onObservatoryAvailable");

        if(observatory != null) {
            NightshiftUtils.logMessage("observatory != null");

            /* schedule weather notifications */
            AlarmHelper.scheduleObservatory(getApplicationContext(), observatory);
        }
        located.countDown();

    }
}
