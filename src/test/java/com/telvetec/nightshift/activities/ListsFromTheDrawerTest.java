package com.telvetec.nightshift.activities;

import static com.telvetec.nightshift.activities.ScreenDriver.drawerItem;
import static com.telvetec.nightshift.activities.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.nightshift.ActivityBodyList;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.database.Databases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebStandIn;

/** The planner, its first list, the planet list and the deep-sky search, opened from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ListsFromTheDrawerTest {

    private WebStandIn web;

    @Before
    public void setUp() throws Exception {
        web = WebStandIn.start();
        web.pointAppAt(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        // A device always has an id; the dashboard's summary tab hashes it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void tearDown() throws Exception {
        web.stop();
        Databases.reset();
    }

    /** Taps the drawer item and opens the screen with the intent the dashboard started. */
    private static <T extends Activity> T open(Activity dashboard, int title, Class<T> screen) {
        drawerItem(dashboard, title).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theListsOpenFromTheDashboardsDrawer() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor("the dashboard's drawer", () -> drawerItem(dashboard, R.string.title_activity_observation_planner) != null);

        PlannerInputActivity planner = open(dashboard, R.string.title_activity_observation_planner, PlannerInputActivity.class);
        waitFor("the planner's lists", () -> planner.findViewById(R.id.planner_bestoftonight).hasOnClickListeners());
        planner.findViewById(R.id.planner_bestoftonight).performClick();
        Intent listIntent = shadowOf(planner).getNextStartedActivity();
        GenericBodyListActivity list = Robolectric.buildActivity(GenericBodyListActivity.class, listIntent).setup().get();
        RecyclerView results = list.findViewById(R.id.body_list_recycler);
        // Today's sky decides between a list and the message that there is nothing to see.
        waitFor("list 1 or its message", () -> list.findViewById(R.id.body_list_message).getVisibility() == View.VISIBLE
                || (results.getAdapter() != null && list.findViewById(R.id.body_list_progress).getVisibility() == View.GONE));
        assertEquals(list.getString(R.string.planner_type_bestoftonight), list.getSupportActionBar().getTitle());

        ActivityBodyList planets = open(dashboard, R.string.catalog_planet_plural, ActivityBodyList.class);
        assertEquals(SkyConstants.PLANETS.size(),
                ((RecyclerView) planets.findViewById(R.id.body_list_recycler)).getAdapter().getItemCount());

        BodyListActivity deepSky = open(dashboard, R.string.catalog_deepsky_plural, BodyListActivity.class);
        RecyclerView catalogue = deepSky.findViewById(R.id.body_list_recycler);
        waitFor("the catalogue", () -> catalogue.getAdapter() != null && catalogue.getAdapter().getItemCount() > 0);
    }
}
