/*
 * Launches the manifest's launcher activity through AppDriver and follows it to the dashboard. The
 * supporter flag is first stored as true, so finding it false afterwards shows the splash wrote
 * it. The test polls for up to 20 seconds until an activity start appears on either the splash's
 * shadow or the application's. It then checks that the start targets DashboardActivity, that the
 * splash is finishing, and that a default preference value is present.
 */
package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvetec.nightshift.activities.AppDriver;
import com.telvetec.nightshift.activities.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash asks billing for subscriptions (the stand-in has none), stores the supporter flag and
 * opens the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void opensTheDashboardWithTheSupporterFlagFalse() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
        // commit writes synchronously, so the true value is in place before the splash starts
        // reading preferences.
        prefs.edit().putBoolean("preferences_supporter_flag", true).commit();

        Activity splash = AppDriver.launchFromManifest();
        assertTrue(splash instanceof ActivitySplash);
        AppDriver.waitUntil("the splash to open the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null
                || shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 20000);

        // peek leaves the intent in place, so it picks whichever shadow recorded the start; get
        // then takes the intent from that one.
        Intent next = shadowOf(splash).peekNextStartedActivity() != null ? shadowOf(splash).getNextStartedActivity()
                : shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(prefs.contains("preferences_supporter_flag"));
        assertFalse(prefs.getBoolean("preferences_supporter_flag", true));
        // The preference defaults are in place.
        assertEquals("1", prefs.getString("display_dashboardtab", null));
    }
}
