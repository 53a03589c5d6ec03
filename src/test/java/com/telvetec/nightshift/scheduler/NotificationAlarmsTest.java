/*
 * Drives the notification chain end to end under Robolectric. The bell toggles an observatory's
 * alarm, and fired alarms hand work to services whose onHandleWork runs on a worker thread. The
 * daily scheduler and the boot receiver re-arm the alarms. Joda's clock is pinned per test with
 * setNow and the default zone is set to UTC, so trigger times compare against fixed UTC instants.
 * Alarms are found in the ShadowAlarmManager by receiver class and request code, and firing one
 * idles the main looper so its receiver runs. tearDown restores the clock and zone and closes the
 * database singletons, so no test sees another's rows or time.
 */
package com.telvetec.nightshift.scheduler;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.activities.DashboardActivity;
import com.telvetec.nightshift.database.Databases;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import alarms.AlarmHelper;
import app.dashboard.DashboardViewModel;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.zenrevio.Coordinates3;
import permissions.PermissionRequester;

/**
 * The notifications from the bell to the notification: the bell arms and cancels an observatory's
 * alarm, the alarms fire into their services, the daily scheduler and boot re-arm them. Times are
 * fixed through Joda's clock, in UTC.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmsTest {

    /**
     * Notification channel ids that the posted notifications and their dashboard intents must
     * carry.
     */
    private static final String CONDITIONS = "com.telvetec.nightshift.observingconditions";
    private static final String HIGHLIGHTS = "com.telvetec.nightshift.highlights";

    private DateTimeZone savedZone;
    private Application app;
    private SharedPreferences prefs;
    private DashboardViewModel model;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        savedZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Written before the view model exists, into the same preferences later handed to
        // GlobalParcel, so the app and the test's own rating calculation read the same setting.
        prefs.edit().putBoolean("conditions_useweather", false).commit();
        model = new DashboardViewModel(app);
        // Kept as a shadow so the tests can list, fire and inspect scheduled alarms; cancelling
        // through the real AlarmManager removes them from this list.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the fixed clock and zone, which are JVM-wide and would otherwise leak into later
        // tests.
        DateTimeZone.setDefault(savedZone);
        DateTimeUtils.setCurrentMillisSystem();
        Databases.reset();
    }

    // ---- helpers ----

    private static void setNow(int year, int month, int day, int hour, int minute) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(year, month, day, hour, minute, DateTimeZone.UTC).getMillis());
    }

    private int saveObservatory(String name, boolean notified) throws Exception {
        Observatory place = new Observatory(0, name, "Drenthe", null, "NL", new Coordinates3(52.81, 6.40, 0.0), 15, 21.3,
                notified, null, new DateTime(1700000000000L), null, null);
        // onWorker returns a boxed Long, so it is unboxed to long first and then narrowed to the
        // int id that the app's other calls take.
        return (int) (long) onWorker(() -> model.insertObservatory(place));
    }

    /** The pending alarm that fires into this receiver with this request code, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver, int requestCode) {
        // Matches both the receiver's class name and the request code, since several alarms can
        // share one receiver; the first match wins.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(scheduled.operation).getSavedIntent();
            if (fired.getComponent().getClassName().equals(receiver.getName())
                    && shadowOf(scheduled.operation).getRequestCode() == requestCode) {
                return scheduled;
            }
        }
        return null;
    }

    private ShadowAlarmManager.ScheduledAlarm conditionsAlarm(int observatoryId) {
        // The request code is the observatory id times 100 plus 1, so id 7 gives 701; the current
        // location uses id 0, which gives 1.
        return alarm(ObservingConditionsAlarmReceiver.class, observatoryId * 100 + 1);
    }

    private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        // The daily scheduler's alarm uses request code -1, which no observatory code of the form
        // id*100+1 can equal for ids of 0 and up.
        return alarm(DailySchedulerAlarmReceiver.class, -1);
    }

    private boolean bootReceiverEnabled() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /** Fires the alarm as the system would and returns the intent its receiver got. */
    private Intent fire(ShadowAlarmManager.ScheduledAlarm scheduled) {
        alarms.fireAlarm(scheduled);
        // Idling the main looper delivers the broadcast, so the receiver has run by the time the
        // saved intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(scheduled.operation).getSavedIntent();
    }

    /**
     * Runs work on a worker thread, as JobIntentService runs onHandleWork. The main looper is served
     * only while the work waits, and not after it returns: what arrives then is lost when the job
     * ends.
     */
    private static void runJob(Runnable work) throws Exception {
        // The one-element array lets the thread factory hand back the worker thread, so the loop
        // can read that thread's state.
        Thread[] thread = {null};
        ExecutorService worker = Executors.newSingleThreadExecutor(r -> thread[0] = new Thread(r));
        try {
            Future<?> job = worker.submit(work);
            long deadline = System.currentTimeMillis() + 120000;
            while (!job.isDone()) {
                if (System.currentTimeMillis() > deadline) {
                    // Two minutes without the future completing fails the test rather than hanging
                    // it.
                    fail("the job did not end");
                }
                Thread.State state = thread[0].getState();
                // The looper is served only while the worker is parked, because that is when the
                // work may be waiting for a callback posted to the main looper. A job that never
                // blocks gets no main-looper time. The test thread runs the looper itself, as the
                // main thread.
                if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                Thread.sleep(5);
            }
            // Rethrows any exception from the work, wrapped in an ExecutionException, so a failing
            // job fails the test.
            job.get();
        } finally {
            worker.shutdown();
        }
    }

    private void runDailyScheduler() throws Exception {
        // The service is created through Robolectric so its onCreate runs; onHandleWork is then
        // called directly instead of through the job queue.
        DailySchedulerService service = Robolectric.buildService(DailySchedulerService.class).create().get();
        runJob(() -> service.onHandleWork(new Intent(app, DailySchedulerAlarmReceiver.class)));
    }

    private void runConditions(Intent intent) throws Exception {
        ObservingConditionsService service = Robolectric.buildService(ObservingConditionsService.class).create().get();
        runJob(() -> service.onHandleWork(intent));
    }

    private boolean bell(int observatoryId) throws Exception {
        Boolean[] state = {null};
        // The callback may arrive through the main looper, so the looper is idled in a loop for up
        // to 20 seconds; a null state afterwards means the bell never answered.
        PermissionRequester.requestNotifications(app, model, prefs, observatoryId, enabled -> state[0] = enabled);
        long deadline = System.currentTimeMillis() + 20000;
        while (state[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("the bell reported no state", state[0]);
        return state[0];
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Maps each rating to the title the conditions notification is expected to use; any other
     * value falls back to rating_none.
     */
    private static String conditionsTitle(Context context, SkyConstants.Quality rating) {
        switch (rating) {
            case EXCELLENT: return context.getString(R.string.rating_condition_excellent);
            case GOOD: return context.getString(R.string.rating_condition_good);
            case FAIR: return context.getString(R.string.rating_condition_fair);
            case POOR: return context.getString(R.string.rating_condition_poor);
            case VERYPOOR: return context.getString(R.string.rating_condition_verypoor);
            default: return context.getString(R.string.rating_none);
        }
    }

    // ---- the bell ----

    @Test
    public void theBellArmsTheObservatorysAlarmAndCancelsIt() throws Exception {
        // At 09:00 the alarm is due at 16:00 the same day.
        setNow(2024, 10, 15, 9, 0);
        int id = saveObservatory("Dwingeloo", false);

        // The first ring arms the alarm, records the observatory, arms the daily scheduler and
        // enables the boot receiver. The second ring removes the observatory's alarm and record.
        assertTrue(bell(id));

        ShadowAlarmManager.ScheduledAlarm armed = conditionsAlarm(id);
        assertNotNull(armed);
        assertEquals(new DateTime(2024, 10, 15, 16, 0, DateTimeZone.UTC).getMillis(), armed.getTriggerAtMs());
        assertEquals(id, shadowOf(armed.operation).getSavedIntent().getIntExtra("com.telvetec.nightshift.observatoryid", -1));
        assertTrue(onWorker(() -> model.hasObservatory(id)));
        assertNotNull(dailyAlarm());
        assertTrue(bootReceiverEnabled());

        assertFalse(bell(id));

        assertNull(conditionsAlarm(id));
        assertFalse(onWorker(() -> model.hasObservatory(id)));
    }

    @Test
    public void theCurrentLocationsBellKeepsItsStateInThePreferences() throws Exception {
        setNow(2024, 10, 15, 17, 30);

        // Id 0 is the current location, which has no row: its state lives in a preference instead,
        // and its alarm uses request code 1.
        assertTrue(bell(0));
        assertTrue(prefs.getBoolean("notifications_conditions_current_location", false));
        // Past four, the check is tomorrow's.
        assertEquals(new DateTime(2024, 10, 16, 16, 0, DateTimeZone.UTC).getMillis(), conditionsAlarm(0).getTriggerAtMs());

        assertFalse(bell(0));
        assertFalse(prefs.getBoolean("notifications_conditions_current_location", true));
        assertNull(conditionsAlarm(0));
    }

    // ---- the observing-conditions notification ----

    @Test
    public void theConditionsAlarmPostsTheRatingOfTheNightAndOpensTheDashboard() throws Exception {
        setNow(2024, 10, 15, 9, 0);
        int id = saveObservatory("Dwingeloo", true);
        // Arms the alarm directly, as the bell would, for an observatory saved with notifications
        // on.
        AlarmHelper.scheduleObservatory(app, onWorker(() -> model.findObservatory(id)));

        // The clock moves to the trigger time before firing, so the service rates the night as of
        // 16:00.
        setNow(2024, 10, 15, 16, 0);
        Intent fired = fire(conditionsAlarm(id));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The receiver only enqueues job 1002; the notification comes from running the service on
        // the intent the receiver got.
        assertNotNull("the receiver hands the work on", shadowOf(jobs).getPendingJob(1002));
        runConditions(fired);

        // The expected title is recomputed the way the app would, from the same observatory,
        // preferences and fixed clock, rather than hard-coded.
        GlobalParcel night = new GlobalParcel(new DateTime());
        night.setObservatory(onWorker(() -> model.findObservatory(id)), prefs, false);
        night.calculate(prefs, null);
        // The notification id is the observatory id times 100 plus 2, one above the alarm's
        // request code.
        Notification posted = shadowOf(notifications()).getNotification(id * 100 + 2);
        // runJob stops serving the main looper once the work returns, so finding the notification
        // proves it was posted while the job still ran.
        assertNotNull("posted before the job ended", posted);
        assertEquals(CONDITIONS, posted.getChannelId());
        assertEquals(conditionsTitle(app, night.getColorRanges().getFirstRating()),
                posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Dwingeloo"));

        // Tapping opens the dashboard on this observatory, with extras marking it as opened from a
        // notification of the conditions channel.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra("com.telvetec.nightshift.observatoryid", -1));
        assertTrue(open.getBooleanExtra("com.telvetec.nightshift.notificationopen", false));
        assertEquals(CONDITIONS, open.getStringExtra("com.telvetec.nightshift.notificationchannel"));
    }

    @Test
    public void aRatingBelowTheThresholdPostsNothing() throws Exception {
        setNow(2024, 10, 15, 16, 0);
        int id = saveObservatory("Dwingeloo", true);
        GlobalParcel night = new GlobalParcel(new DateTime());
        night.setObservatory(onWorker(() -> model.findObservatory(id)), prefs, false);
        night.calculate(prefs, null);
        // The threshold preference holds an ordinal as a string. With the night's ordinal r,
        // threshold r+1 posts nothing and threshold r posts, so an equal rating passes. For r = 2,
        // "3" suppresses and "2" posts.
        int rating = night.getColorRanges().getFirstRating().ordinal();
        // Built by hand instead of fired, since the service reads only the observatory id extra
        // from it here.
        Intent fired = new Intent(app, ObservingConditionsAlarmReceiver.class).putExtra("com.telvetec.nightshift.observatoryid", id);

        prefs.edit().putString("notifications_conditions_rating", Integer.toString(rating + 1)).commit();
        runConditions(fired);
        assertNull(shadowOf(notifications()).getNotification(id * 100 + 2));

        prefs.edit().putString("notifications_conditions_rating", Integer.toString(rating)).commit();
        runConditions(fired);
        assertNotNull(shadowOf(notifications()).getNotification(id * 100 + 2));
    }

    @Test
    public void anObservatoryWhoseNotificationsAreOffPostsNothing() throws Exception {
        setNow(2024, 10, 15, 16, 0);
        int id = saveObservatory("Quiet", false);

        runConditions(new Intent(app, ObservingConditionsAlarmReceiver.class).putExtra("com.telvetec.nightshift.observatoryid", id));

        // The whole notification list is empty, not just this observatory's id.
        assertEquals(0, shadowOf(notifications()).size());
    }

    // ---- the daily scheduler and boot ----

    @Test
    public void theDailySchedulerArmsTheCurrentLocationOnceLocatedBeforeItsJobEnds() throws Exception {
        setNow(2024, 10, 15, 9, 0);
        // The current-location preference, both location permissions and a last known GPS fix are
        // set up so the scheduler finds a location.
        prefs.edit().putBoolean("notifications_conditions_current_location", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.81);
        here.setLongitude(6.40);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        runDailyScheduler();

        // runJob stops idling the looper once the work returns, so this alarm must have been armed
        // while the job was still running.
        assertNotNull(conditionsAlarm(0));
    }

    @Test
    public void withNothingNotifiedTheDailySchedulerStopsItselfAndTheBootReceiver() throws Exception {
        setNow(2024, 10, 15, 9, 0);
        // Arming the daily alarm directly also enables the boot receiver, as asserted next.
        new DailySchedulerAlarmReceiver().scheduleAlarm(app);
        assertTrue(bootReceiverEnabled());

        // Nothing is saved and the current-location preference is unset, so the run cancels its
        // own alarm and disables the boot receiver.
        runDailyScheduler();

        assertNull(dailyAlarm());
        assertFalse(bootReceiverEnabled());
    }

    @Test
    public void bootReArmsTheNotifiedObservatories() throws Exception {
        setNow(2024, 10, 15, 9, 0);
        int watched = saveObservatory("Watched", false);
        int quiet = saveObservatory("Quiet", false);
        // Only Watched is rung, so Quiet stays off, though both were saved with notifications off.
        assertTrue(bell(watched));
        assertTrue(bootReceiverEnabled());
        // A reboot clears every alarm.
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling each alarm through the real AlarmManager empties the shadow's list, as a
        // reboot would.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            manager.cancel(scheduled.operation);
        }
        assertNull(conditionsAlarm(watched));

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowAlarmManager.ScheduledAlarm daily = dailyAlarm();
        assertNotNull(daily);
        // Boot re-arms the daily alarm as a repeating one with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        fire(daily);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Firing the daily alarm enqueues job 1001; the service is then run by hand to do the
        // work.
        assertNotNull(shadowOf(jobs).getPendingJob(1001));
        runDailyScheduler();
        // It arms only the observatories whose notifications are on.
        assertNotNull(conditionsAlarm(watched));
        // Quiet was never rung and the current-location preference is unset, so neither gets an
        // alarm.
        assertNull(conditionsAlarm(quiet));
        assertNull(conditionsAlarm(0));
    }

    // ---- highlights ----

    @Test
    public void theDailySchedulerArmsTheFullMoonsNoticeAndItsAlarmPostsIt() throws Exception {
        // Full Moon: 2024-01-25 17:54 UTC; the scheduler looks at the day from 12 hours ahead.
        setNow(2024, 1, 25, 5, 0);
        prefs.edit().putBoolean("notifications_highlights", true).commit();

        runDailyScheduler();

        ShadowAlarmManager.ScheduledAlarm notice = null;
        // Finds the highlight alarm by its title extra; if several carried the full-Moon title,
        // the last one would be kept.
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(scheduled.operation).getSavedIntent();
            if (app.getString(R.string.event_fullmoon).equals(fired.getStringExtra("com.telvetec.nightshift.highlight.title"))) {
                notice = scheduled;
            }
        }
        assertNotNull(notice);
        // Twelve hours before the full Moon, within ten minutes.
        long expected = new DateTime(2024, 1, 25, 5, 54, DateTimeZone.UTC).getMillis();
        // The trigger may lie up to ten minutes from 05:54 either way.
        assertEquals(expected, notice.getTriggerAtMs(), 10 * 60 * 1000L);

        // The clock is moved to the trigger time before firing, as the system would fire the alarm
        // then.
        setNow(2024, 1, 25, 5, 54);
        Intent fired = fire(notice);
        HighlightsService service = Robolectric.buildService(HighlightsService.class).create().get();
        runJob(() -> service.onHandleWork(fired));

        // The notification id travels in the alarm's intent extra, so the test reads it there
        // rather than computing it.
        Notification posted = shadowOf(notifications()).getNotification(fired.getIntExtra("com.telvetec.nightshift.highlight.id", -1));
        assertNotNull(posted);
        assertEquals(HIGHLIGHTS, posted.getChannelId());
        assertEquals(app.getString(R.string.event_fullmoon), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(HIGHLIGHTS, open.getStringExtra("com.telvetec.nightshift.notificationchannel"));
    }
}
