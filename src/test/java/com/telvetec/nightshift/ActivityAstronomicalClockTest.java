/*
 * Drives ActivityAstronomicalClock under Robolectric with a fixed Joda clock and reads the
 * rendered fields. The first test passes a GlobalParcel with an observatory in the intent, and the
 * expected figures are worked from the Meeus examples. The second test starts without an
 * observatory and checks that the ticker only refreshes while the activity is resumed. Each test
 * moves the main looper on by hand after changing the clock, and releaseClock returns Joda to the
 * system clock.
 */
package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.zenrevio.Coordinates3;

@RunWith(RobolectricTestRunner.class)
public class ActivityAstronomicalClockTest {

    /** Meeus, Astronomical Algorithms, example 12.b: 1987 April 10, 19:21:00 UT. */
    private static final DateTime INSTANT = new DateTime(1987, 4, 10, 19, 21, 0, DateTimeZone.UTC);

    @After
    public void releaseClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static String text(ActivityController<ActivityAstronomicalClock> controller, int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void showsJulianDayAndSiderealTimesOfTheInstant() {
        // Fixing the Joda clock makes every "now" the clock reads equal to INSTANT.
        DateTimeUtils.setCurrentMillisFixed(INSTANT.getMillis());
        // The US Naval Observatory, 77°03'56" W (Meeus, example 13.b).
        Observatory usno = new Observatory(1, "USNO", null, null, "US",
                new Coordinates3(38.9214, -(77 + 3 / 60.0 + 56 / 3600.0), 92), 92, 21.0, false,
                null, null, null, null);
        GlobalParcel global = new GlobalParcel(INSTANT);
        global.setObservatory(usno, PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()), false);
        // The parcel travels as an intent extra under this key, in the same way the other screens
        // receive it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAstronomicalClock.class)
                .putExtra("com.telvetec.nightshift.global", global);

        ActivityController<ActivityAstronomicalClock> controller =
                Robolectric.buildActivity(ActivityAstronomicalClock.class, intent).setup();
        // Runs the tasks setup() posted to the main looper, including the first tick.
        shadowOf(Looper.getMainLooper()).idle();

        // 1987 April 10, 19:21 UT is JD 2446896.30625, shown with grouping separators and five
        // decimals.
        assertEquals("2,446,896.30625", text(controller, R.id.clock_julian_day));
        // Mean sidereal time at Greenwich 8h34m57.0896s (Meeus 12.b); local 3h26m41.4s.
        assertEquals("8h 34m 57s ", text(controller, R.id.clock_gmst));
        // Local time is GMST − 77.065556/15 h = 8h34m57.09s − 5h08m15.73s = 3h26m41.36s, which is
        // shown truncated to whole seconds.
        assertEquals("3h 26m 41s ", text(controller, R.id.clock_lmst));
        assertEquals("USNO (77.065556 W)", text(controller, R.id.clock_lmst_location));
        // Ending the lifecycle stops the ticker, so no callbacks are left on the looper for the
        // next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void tickerStopsWhilePausedAndRunsAgainOnResume() {
        DateTimeUtils.setCurrentMillisFixed(INSTANT.getMillis());
        ActivityController<ActivityAstronomicalClock> controller =
                Robolectric.buildActivity(ActivityAstronomicalClock.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2,446,896.30625", text(controller, R.id.clock_julian_day));
        // Without an observatory extra, the local sidereal time field stays empty.
        assertEquals("", text(controller, R.id.clock_lmst));

        controller.pause();
        DateTimeUtils.setCurrentMillisFixed(INSTANT.plusDays(1).getMillis());
        // The clock has moved on a day, but after three seconds of looper time the display is
        // unchanged, so nothing ticks while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2,446,896.30625", text(controller, R.id.clock_julian_day));

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming refreshes straight away, and one day later the Julian day is exactly 1.0
        // higher.
        assertEquals("2,446,897.30625", text(controller, R.id.clock_julian_day));

        // Ticking on: one second later the clock shows the next second.
        DateTimeUtils.setCurrentMillisFixed(INSTANT.plusDays(1).plusSeconds(1).getMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second is 1/86400 ≈ 0.0000116 days, so .30625 becomes .3062616, which is shown as
        // .30626.
        assertEquals("2,446,897.30626", text(controller, R.id.clock_julian_day));
        controller.pause().stop().destroy();
    }
}
