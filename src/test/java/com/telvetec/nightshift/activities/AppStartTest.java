package com.telvetec.nightshift.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.telvetec.nightshift.ActivitySplash;
import com.telvetec.nightshift.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.dashboard.DashboardCurrentFragment;
import app.dashboard.DashboardForecastFragment;
import app.dashboard.DashboardSummaryFragment;
import app.dashboard.HighlightsFragment;
import standin.WebStandIn;

/**
 * The app's start, as Android would run it: the launcher activity of the manifest, then the
 * dashboard it opens, with the web stand-in serving the weather and the images. Each screen it
 * shows is saved as a picture (target/screens, or -Dscreens.dir). The device gives no location
 * permission, so the dashboard shows what it shows then: a message, and the default place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    private WebStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void startsAndReachesTheDashboard() throws Exception {
        Activity splash = AppDriver.launchFromManifest();
        assertTrue(splash instanceof ActivitySplash);
        AppDriver.picture(splash, "01-splash");

        DashboardActivity dashboard = (DashboardActivity) AppDriver.follow(splash, 20000);
        AppDriver.waitForTab(dashboard, DashboardSummaryFragment.class, 60000);
        File summary = AppDriver.picture(dashboard, "02-dashboard-summary");
        assertTrue(summary.length() > 0);

        dashboard.navigateTo(0);
        AppDriver.waitForTab(dashboard, DashboardCurrentFragment.class, 20000);
        // The satellite picture comes from the stand-in.
        AppDriver.waitUntil("the satellite image",
                () -> dashboard.findViewById(R.id.satellite_progress_bar).getVisibility() != View.VISIBLE, 20000);
        AppDriver.picture(dashboard, "03-dashboard-current");

        dashboard.navigateTo(2);
        AppDriver.waitForTab(dashboard, HighlightsFragment.class, 20000);
        AppDriver.picture(dashboard, "04-dashboard-highlights");

        dashboard.navigateTo(5);
        AppDriver.waitForTab(dashboard, DashboardForecastFragment.class, 20000);
        AppDriver.picture(dashboard, "05-dashboard-forecast");

        DrawerLayout drawer = dashboard.findViewById(R.id.dashboard_drawer);
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.waitUntil("the open drawer", () -> drawer.isDrawerOpen(GravityCompat.START), 5000);
        AppDriver.picture(dashboard, "06-drawer");
        assertFalse(dashboard.isFinishing());
    }
}
