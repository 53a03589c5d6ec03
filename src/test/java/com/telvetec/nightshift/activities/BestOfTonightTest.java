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

import app.dashboard.DashboardSummaryFragment;
import standin.WebStandIn;

/**
 * The night's best objects, listed from the dashboard's quick link as the app starts, for the Teide
 * observatory (28.30° N, 16.51° W) on the evening of 10 October 2026 (new Moon), and the details
 * screen a row of the list opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BestOfTonightTest {

    private WebStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putBoolean("conditions_useweather", false).commit();
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 10, 10, 20, 0, DateTimeZone.UTC).getMillis());
    }

    @After
    public void tearDown() throws Exception {
        DateTimeUtils.setCurrentMillisSystem();
        standIn.stop();
        Databases.reset();
    }

    @Test
    public void theListAndTheDetailsNameTheConstellationsInWords() throws Exception {
        AppDriver.placeDevice(28.30, -16.51);
        DashboardActivity dashboard = (DashboardActivity) AppDriver.follow(AppDriver.launchFromManifest(), 20000);
        AppDriver.waitForTab(dashboard, DashboardSummaryFragment.class, 60000).getView().findViewById(R.id.quicklink_bot).performClick();
        GenericBodyListActivity list = (GenericBodyListActivity) AppDriver.follow(dashboard, 20000);
        RecyclerView results = list.findViewById(R.id.body_list_recycler);
        waitFor("the rows", () -> row(results, "M 33") != null);

        // Uranus stands in Taurus in 2026; M 33, the Triangulum Galaxy, lies in Triangulum.
        String uranus = text(row(results, "Uranus").itemView, R.id.iconlist_item_subtitle);
        assertTrue(uranus, uranus.startsWith("Planet in Taurus, magnitude "));
        View m33 = row(results, "M 33").itemView;
        assertEquals("Spiral galaxy in Triangulum, magnitude 5.7", text(m33, R.id.iconlist_item_subtitle));

        m33.performClick();
        ActivityBodyDetails details = (ActivityBodyDetails) AppDriver.follow(list, 20000);
        TextView badge = details.findViewById(R.id.textBadgeSubtitle);
        waitFor("the details", () -> badge.getText().toString().contains(" in "));
        assertEquals("Spiral galaxy in Triangulum", badge.getText().toString());
    }
}
