/*
 * Checks the dashboard's best-of-tonight quick link at a fixed clock and place: it launches the
 * app, opens the list, reads row subtitles, then opens M 33's details and checks the altitude
 * diagram. The diagram's private fields are read through the reflective field helper. The sky
 * maths for the expected transit is redone inline, so the check does not depend on the app's own
 * astronomy code.
 */
package com.telvetec.nightshift.activities;

import static com.telvetec.nightshift.activities.ScreenDriver.row;
import static com.telvetec.nightshift.activities.ScreenDriver.text;
import static com.telvetec.nightshift.activities.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.nightshift.ActivityBodyDetails;
import com.telvetec.nightshift.DiagramViewNew;
import com.telvetec.nightshift.EventTime;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.database.Databases;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import app.dashboard.DashboardSummaryFragment;
import standin.WebStandIn;

/**
 * The night's best objects, listed from the dashboard's quick link as the app starts, for the Teide
 * observatory (28.30° N, 16.51° W) on the evening of 10 October 2026 (new Moon), and the details
 * screen a row of the list opens, with its altitude curve.
 */
@RunWith(RobolectricTestRunner.class)
public class BestOfTonightTest {

    private WebStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
        // Writes the conditions_useweather preference as false before any activity starts; commit
        // writes it synchronously, so the app reads the new value on its first load.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putBoolean("conditions_useweather", false).commit();
        // Freezes Joda's clock at 20:00 UTC on 10 October 2026, so every Joda "now" in the app
        // sees that evening; tearDown releases it.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 10, 10, 20, 0, DateTimeZone.UTC).getMillis());
    }

    @After
    public void tearDown() throws Exception {
        // The clock is released before anything else, so a failing stop or reset cannot leave
        // later tests on the frozen time.
        DateTimeUtils.setCurrentMillisSystem();
        standIn.stop();
        Databases.reset();
    }

    @Test
    public void theListAndTheDetailsNameTheConstellationsInWords() throws Exception {
        // The coordinates are those of the observatory named in the class comment, given before
        // launch so the app starts there.
        AppDriver.placeDevice(28.30, -16.51);
        DashboardActivity dashboard = (DashboardActivity) AppDriver.follow(AppDriver.launchFromManifest(), 20000);
        // The summary tab may take up to 60 seconds to appear; the quick link is clicked on that
        // fragment's own view.
        AppDriver.waitForTab(dashboard, DashboardSummaryFragment.class, 60000).getView().findViewById(R.id.quicklink_bot).performClick();
        GenericBodyListActivity list = (GenericBodyListActivity) AppDriver.follow(dashboard, 20000);
        RecyclerView results = list.findViewById(R.id.body_list_recycler);
        // The list is read only once a row for M 33 exists, since it is the row the rest of the
        // test needs.
        waitFor("the rows", () -> row(results, "M 33") != null);

        // Uranus stands in Taurus in 2026; M 33, the Triangulum Galaxy, lies in Triangulum.
        String uranus = text(row(results, "Uranus").itemView, R.id.iconlist_item_subtitle);
        // The subtitle itself is the failure message, and only the prefix is fixed because the
        // planet's magnitude is left open.
        assertTrue(uranus, uranus.startsWith("Planet in Taurus, magnitude "));
        View m33 = row(results, "M 33").itemView;
        assertEquals("Spiral galaxy in Triangulum, magnitude 5.7", text(m33, R.id.iconlist_item_subtitle));

        m33.performClick();
        ActivityBodyDetails details = (ActivityBodyDetails) AppDriver.follow(list, 20000);
        TextView badge = details.findViewById(R.id.textBadgeSubtitle);
        // The badge is read only once its text holds " in ", the shape of the final subtitle.
        waitFor("the details", () -> badge.getText().toString().contains(" in "));
        assertEquals("Spiral galaxy in Triangulum", badge.getText().toString());

        // The altitude curve starts at each point's time at rangeMin and runs to rangeMax 12 hours
        // later: M 33 (RA 23.46°, Dec +30.66°) peaks at 87.6° when it transits, and is down 12 hours on.
        DiagramViewNew diagram = details.findViewById(R.id.diagram);
        // The private dataPoints field is null until the curve is built, so the checks below wait
        // for it.
        waitFor("the curve", () -> field(diagram, "dataPoints") != null);
        // For an object north of the zenith the meridian altitude is 90 − (dec − lat) = 90 − 2.36
        // = 87.64, matched within 0.5.
        assertEquals(90 - (30.66 - 28.30), (double) field(diagram, "rangeMin"), 0.5);
        assertTrue((double) field(diagram, "rangeMax") < 0);
        // Noon UTC on the fixed day, which starts the half-day window that holds M 33's evening
        // transit.
        long start = new DateTime(2026, 10, 10, 12, 0, DateTimeZone.UTC).getMillis();
        // Days since the epoch minus 10957.5 counts days from 2000-01-01 12:00 UTC (10957 = 30 ×
        // 365 + 7 leap days), which feeds the usual sidereal-time formula; subtracting 16.51
        // applies the west longitude.
        double siderealTime = 280.46061837 + 360.98564736629 * (start / 86400000.0 - 10957.5) - 16.51;
        // Java's % keeps the sign of the dividend, so −50 % 360 is −50; adding 360 and taking %
        // 360 again gives 310. The degrees still to turn are then divided by the sidereal rate to
        // give milliseconds.
        long transit = start + (long) (((23.46 - siderealTime) % 360 + 360) % 360 / 360.98564736629 * 86400000L);
        // The smallest distance from any curve point to the computed transit; it must be under
        // 600000 ms, that is 10 minutes.
        long nearest = Long.MAX_VALUE;
        for (Object point : (List<?>) field(diagram, "dataPoints")) {
            nearest = Math.min(nearest, Math.abs(((EventTime) point).getTime().getMillis() - transit));
        }
        assertTrue(nearest < 600000L);
    }

    /**
     * Looks the field up on the target's runtime class only, not its superclasses, and turns any
     * reflection failure into an AssertionError so the test fails rather than throwing a checked
     * exception.
     */
    private static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
