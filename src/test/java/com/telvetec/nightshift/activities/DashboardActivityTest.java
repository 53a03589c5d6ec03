/*
 * Drives the dashboard end to end under Robolectric. Each test commits preferences, places the
 * device or stores an observatory through DashboardViewModel on the database worker, starts
 * DashboardActivity through AppDriver and waits for the expected tab fragment. The computed day is
 * read back from the GlobalParcel in that fragment's arguments and compared with the views, the
 * database and the preferences. setUp starts a WebStandIn before each test, and tearDown stops it
 * and restores the system clock, since two tests freeze Joda time. openSummaryWithSky swaps the
 * running WebStandIn for one fed from files in a temporary folder.
 */
package com.telvetec.nightshift.activities;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.telvetec.nightshift.ActivityAstronomicalClock;
import com.telvetec.nightshift.ObservingHighlight;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyEventParcel;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.dashboard.DashboardCurrentFragment;
import app.dashboard.DashboardForecastFragment;
import app.dashboard.DashboardSummaryFragment;
import app.dashboard.DashboardViewModel;
import app.dashboard.HighlightsFragment;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.nightshift.parcel.WeatherCollection;
import app.zenrevio.Coordinates3;
import standin.WebStandIn;

/**
 * The dashboard computes the day of the start-up observatory (the current location, which the
 * device knows, or the observatory chosen last time) with the stand-in's weather, shows the tab the
 * setting names, and its cards show the computed day; the bells store their state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardActivityTest {

    /**
     * The device is placed at this pair, and stored observatories use it; the forecast link test
     * expects these values back at three decimals.
     */
    private static final double DWINGELOO_LAT = 52.8350, DWINGELOO_LON = 6.3706;
    /**
     * Used by the summary test: the device is placed here, the places.tsv row carries the same
     * values, and the weather check asks the WebStandIn for its steps at this point.
     */
    private static final double PARANAL_LAT = -24.6275, PARANAL_LON = -70.4044;

    /**
     * JUnit creates this folder before each test and deletes it after; openSummaryWithSky writes
     * the WebStandIn's data files into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * openSummaryWithSky reassigns this field, so tearDown always stops whichever instance is
     * current.
     */
    private WebStandIn standIn;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Every test gets a fresh WebStandIn, and tests that need specific weather restart it on
        // their own data.
        standIn = AppDriver.startStandIn();
        // Each test commits the settings it needs into these default preferences before it starts
        // the dashboard.
        prefs = PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
    }

    @After
    public void tearDown() {
        standIn.stop();
        // Undoes setCurrentMillisFixed from the tests that freeze Joda time, so later tests see
        // the real clock again.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * The tab setting and the device position are set before AppDriver.start, so they are in place
     * when the activity starts.
     */
    private DashboardActivity openDashboard(String tab, double latitude, double longitude) throws Exception {
        // commit writes synchronously, so the value is stored before the activity is launched on
        // the next line.
        prefs.edit().putString("display_dashboardtab", tab).commit();
        AppDriver.placeDevice(latitude, longitude);
        return (DashboardActivity) AppDriver.start(new Intent(AppDriver.app(), DashboardActivity.class));
    }

    /**
     * Inserts a Dwingeloo observatory on the database worker and returns its id. The (long) cast
     * unboxes the insert's result, and the (int) cast narrows it to the int that the preference
     * and the parcel ids use.
     */
    private static int storeDwingeloo(DashboardViewModel model) throws Exception {
        return (int) (long) onWorker(() -> model.insertObservatory(new Observatory(-1, "Dwingeloo", "Drenthe", null, "NL",
                new Coordinates3(DWINGELOO_LAT, DWINGELOO_LON, 0.0), 15, 21.3, false, null, new DateTime(), null, null)));
    }

    /**
     * Each tab fragment receives the computed day as a parcelable argument under this key, and the
     * tests read the day from there.
     */
    private static GlobalParcel global(Fragment tab) {
        return tab.getArguments().getParcelable("com.telvetec.nightshift.global");
    }

    @Test
    public void computesTheStartupObservatoryAndShowsTheTabTheSettingNamesWithItsAltitudes() throws Exception {
        DashboardActivity dashboard = openDashboard("0", DWINGELOO_LAT, DWINGELOO_LON);
        // Waits up to 60000 ms for the current-location tab fragment, because the assertions below
        // read the day from that fragment.
        Fragment tab = AppDriver.waitForTab(dashboard, DashboardCurrentFragment.class, 60000);

        GlobalParcel day = global(tab);
        assertTrue(day.isCalculated());
        // The current-location start-up is expected to carry id 0, unlike a stored observatory,
        // whose database id is checked in the next test.
        assertEquals(0, day.getObservatoryId());
        assertEquals(DWINGELOO_LAT, day.getSelectedObservatory().getLocation().getLatitude(), 1e-5);
        assertEquals(DWINGELOO_LON, day.getSelectedObservatory().getLocation().getLongitude(), 1e-5);
        assertTrue(day.isToday());
        // Compared with today's start of day in the default zone, because this test leaves Joda
        // time unfrozen.
        assertEquals(new DateTime().withTimeAtStartOfDay(), day.getDayStart());

        TabLayout tabs = dashboard.findViewById(R.id.dashboard_tabs);
        // Tab tags are boxed Integers, so the expected 0 is autoboxed and compared with equals;
        // the setting "0" must select the tab tagged 0.
        assertEquals(0, tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());

        // The current tab shows the Sun's and the Moon's altitudes of the computed day.
        long now = day.getNow().getMillis();
        TextView sun = dashboard.findViewById(R.id.current_sun_altitude_value);
        TextView moon = dashboard.findViewById(R.id.current_moon_altitude_value);
        String degree = dashboard.getString(R.string.unit_deg);
        // The expected text is the value_maxaltitude format applied to the parcel's value,
        // followed by the degree unit, so the view must use the same format and unit.
        assertEquals(dashboard.getString(R.string.value_maxaltitude, day.getSunAltitudeCurrent()) + degree, sun.getText().toString());
        assertEquals(dashboard.getString(R.string.value_maxaltitude, day.getMoonAltitudeCurrent()) + degree, moon.getText().toString());

        // The altitudes are those of the place and the moment the day was computed for (refraction
        // and the Moon's parallax allowed for).
        assertEquals(Almanac.sunAltitude(DWINGELOO_LAT, DWINGELOO_LON, now), shown(sun, degree), 0.8);
        // Like the Sun line above, the Moon's shown value is parsed back and compared with an
        // independent computation at the same instant. The tolerances (0.8 for the Sun, 1.5 for
        // the Moon) absorb the display's rounding and the difference between the two computations.
        assertEquals(Almanac.moonAltitude(DWINGELOO_LAT, DWINGELOO_LON, now), shown(moon, degree), 1.5);
    }

    @Test
    public void computesTheLastSelectedObservatoryFromTheDatabase() throws Exception {
        // A stored observatory, chosen last time; the start-up setting (1) opens the last one chosen.
        DashboardViewModel model = new DashboardViewModel(AppDriver.app());
        // The observatory is stored before the dashboard starts, so its id can be written into the
        // preference below.
        int id = storeDwingeloo(model);
        // Tab setting "5" is expected to open DashboardForecastFragment, which is what the wait
        // below checks.
        prefs.edit().putString("observatory_startup", "1").putInt("last_selected_observatory_id", id)
                .putString("display_dashboardtab", "5").commit();

        DashboardActivity dashboard = (DashboardActivity) AppDriver.start(new Intent(AppDriver.app(), DashboardActivity.class));
        Fragment tab = AppDriver.waitForTab(dashboard, DashboardForecastFragment.class, 60000);

        GlobalParcel day = global(tab);
        // The parcel's id must be the stored database id, not the 0 used for the current location.
        assertEquals(id, day.getObservatoryId());
        assertEquals("Dwingeloo", day.getSelectedObservatory().getName());
        assertEquals(DWINGELOO_LAT, day.getSelectedObservatory().getLocation().getLatitude(), 1e-9);
        // The toolbar title is expected to be the stored observatory's name.
        Toolbar toolbar = dashboard.findViewById(R.id.dashboard_toolbar);
        assertEquals("Dwingeloo", toolbar.getTitle().toString());

        // Its forecast tab links to the multi-model forecast for the observatory's point.
        ViewGroup tools = tab.getView().findViewById(R.id.card_forecast_weather_layout);
        // Clicks every row of the forecast card whose subtitle equals the weather-link text; the
        // null check skips rows that have no subtitle view.
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView caption = tools.getChildAt(i).findViewById(R.id.iconlist_item_subtitle);
            if (caption != null && dashboard.getString(R.string.weather_link_subtitle).contentEquals(caption.getText())) {
                tools.getChildAt(i).performClick();
            }
        }
        // The started intent's data must end with the point at three decimals plus hemisphere
        // letters: 52.8350 gives 52.835N and 6.3706 gives 6.371E.
        assertTrue(shadowOf(dashboard).getNextStartedActivity().getDataString().endsWith("/multimodel/52.835N6.371E"));
    }

    @Test
    public void theBellsStoreTheNotificationStateAndShowIt() throws Exception {
        DashboardViewModel model = new DashboardViewModel(AppDriver.app());
        int id = storeDwingeloo(model);
        // Tab "1" is expected to open DashboardSummaryFragment.
        prefs.edit().putInt("last_selected_observatory_id", id).putString("display_dashboardtab", "1").commit();
        DashboardActivity dashboard = (DashboardActivity) AppDriver.start(new Intent(AppDriver.app(), DashboardActivity.class));
        Fragment tab = AppDriver.waitForTab(dashboard, DashboardSummaryFragment.class, 60000);

        // The forecast card's bell switches the observatory's conditions notifications, in the database.
        ImageButton conditions = dashboard.findViewById(R.id.card_summary_forecast_action);
        // The switch is not awaited by the click, so both the stored row and the fragment's parcel
        // are polled afterwards.
        conditions.performClick();
        AppDriver.waitUntil("the observatory's notifications stored as on", () -> {
            try {
                // The try turns any exception from onWorker into an AssertionError, so the
                // condition lambda only ever returns a boolean.
                return onWorker(() -> model.findObservatory(id).isNotificationsEnabled());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000);
        // The same change must also reach the GlobalParcel in the summary tab's arguments, not
        // just the database.
        AppDriver.waitUntil("the parcel's observatory on", () -> global(tab).getSelectedObservatory().isNotificationsEnabled(), 10000);

        // The highlights card's bell switches the highlight notifications.
        ImageButton highlights = dashboard.findViewById(R.id.card_summary_highlights_action);
        // Two clicks on the same bell: the first must store true and the second false. The
        // defaults given to getBoolean are chosen so that a missing key fails each wait: false for
        // the first, and true (negated to false) for the second.
        highlights.performClick();
        AppDriver.waitUntil("highlight notifications on", () -> prefs.getBoolean("notifications_highlights", false), 10000);
        highlights.performClick();
        AppDriver.waitUntil("highlight notifications off", () -> !prefs.getBoolean("notifications_highlights", true), 10000);
    }

    private static double shown(TextView view, String degree) {
        // Turns the shown text back into a number by removing the degree unit and replacing a
        // decimal comma with a point, so "12,3" plus the unit parses as 12.3.
        return Double.parseDouble(view.getText().toString().replace(degree, "").replace(',', '.'));
    }

    /**
     * The stand-in's weather for a place at Paranal that is overcast (or clear) all the time; the
     * Moon is left out of the rating so that every night has a dark window there.
     */
    private DashboardActivity openSummaryWithSky(int clouds) throws Exception {
        // Each call takes a new subfolder of the rule's folder, which is deleted after the test.
        File data = folder.newFolder("standin");
        // One place row whose last two columns equal PARANAL_LAT and PARANAL_LON, the point where
        // the device is placed below.
        Files.write(new File(data, "places.tsv").toPath(),
                "NT_test\tcity\tParanal\t\tAntofagasta\tAntofagasta\tChile\tCHL\t1240000\t-24.6275\t-70.4044\n".getBytes(StandardCharsets.UTF_8));
        // One weather row with the same first-column key; only its last column varies, and it
        // takes the clouds argument.
        Files.write(new File(data, "weather.tsv").toPath(),
                ("NT_test\t14\t5\t15\t" + clouds + "\n").getBytes(StandardCharsets.UTF_8));
        // The running WebStandIn is stopped before a new one is started on this data, and the
        // field is reassigned so tearDown stops the new one.
        standIn.stop();
        standIn = AppDriver.startStandIn(data);
        prefs.edit().putBoolean("conditions_moon", false).commit();
        // Tab "1", with the device at Paranal, opened only after the data files and the setting
        // are in place.
        return openDashboard("1", PARANAL_LAT, PARANAL_LON);
    }

    @Test
    public void summaryTabShowsTheForecastFromTheStandInsWeather() throws Exception {
        DashboardActivity dashboard = openSummaryWithSky(100);
        Fragment tab = AppDriver.waitForTab(dashboard, DashboardSummaryFragment.class, 60000);

        // The weather the dashboard read is the one the stand-in sent.
        WeatherCollection weather = tab.getArguments().getParcelable("com.telvetec.nightshift.weathercollection");
        assertNotNull("no weather was read", weather);
        // The parcel must hold exactly 40 entries, and each is matched below to the step the
        // WebStandIn reports for the same point and instant.
        assertEquals(40, weather.getEntries().size());
        for (SkyEventParcel step : weather.getEntries()) {
            // The entry's Joda time is converted to an Instant to look up the step served at
            // Paranal at that moment.
            WebStandIn.Step sent = standIn.stepAt(PARANAL_LAT, PARANAL_LON, Instant.ofEpochMilli(step.time.getMillis()));
            assertEquals(sent.clouds, step.kind);
            // The parcel keeps cloud cover in an entry's kind field and temperature in its
            // altitude field, so these are the pairs compared, temperature within 0.01.
            assertEquals(sent.temperature, step.altitude, 0.01);
        }

        // Overcast all night: the summary says there is no stargazing.
        TextView rating = dashboard.findViewById(R.id.card_summary_forecast_label);
        assertEquals(dashboard.getString(R.string.rating_none_stargazing), rating.getText().toString());
    }

    @Test
    public void namesTheCurrentLocationAndAHighlightsDayButtonMovesTheDashboardToThatNight() throws Exception {
        // Joda time is frozen at a fixed noon UTC so that the upcoming highlights, including the
        // last row checked below, are the same on every run; tearDown releases the clock.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 8, 12, 12, 0, DateTimeZone.UTC).getMillis());
        DashboardActivity dashboard = openDashboard("2", DWINGELOO_LAT, DWINGELOO_LON);
        AppDriver.waitForTab(dashboard, HighlightsFragment.class, 60000);

        // The clock, opened from the drawer, names the place the day was computed for.
        Activity clock = ScreenDriver.openFromDrawer(dashboard, R.string.drawer_astronomical_clock, ActivityAstronomicalClock.class, new Intent[1]);
        // The label ends with the longitude at six decimals and an east letter, so 6.3706 is shown
        // as 6.370600 E.
        assertEquals("Current location (6.370600 E)", ScreenDriver.text(clock.findViewById(android.R.id.content), R.id.clock_lmst_location));

        // The last quarter Moon of Saturday 16 August, before dawn: its day button computes the night of the 15th.
        ViewGroup upcoming = dashboard.findViewById(R.id.card_highlights_upcoming_layout);
        // The last child of the upcoming layout is expected to be the last-quarter Moon, so the
        // order of that card's rows is part of what is tested.
        View lastQuarter = upcoming.getChildAt(upcoming.getChildCount() - 1);
        assertEquals(dashboard.getString(R.string.event_lastquarter), ScreenDriver.text(lastQuarter, R.id.highlight_constraints_title));
        lastQuarter.findViewById(R.id.highlight_constraints_button).performClick();
        // The fragment in dashboard_container is looked up again on every poll, because a new day
        // is shown in a new fragment.
        AppDriver.waitUntil("the night of 15 August", () -> new DateTime(2025, 8, 15, 0, 0).equals(
                global(dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboard_container)).getDayStart()), 60000);
        // After the move the highlights tab must be shown again, not another tab.
        AppDriver.waitForTab(dashboard, HighlightsFragment.class, 20000);
    }

    @Test
    public void aDayPickedWhileAnotherIsComputedIsComputedAfterIt() throws Exception {
        // The same frozen clock as the test above, so the highlights tab opens with the same
        // content.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 8, 12, 12, 0, DateTimeZone.UTC).getMillis());
        DashboardActivity dashboard = openDashboard("2", DWINGELOO_LAT, DWINGELOO_LON);
        AppDriver.waitForTab(dashboard, HighlightsFragment.class, 60000);
        // Collects each fragment whose view is created from now on, in order, so the sequence of
        // days shown can be checked.
        List<Fragment> shown = new ArrayList<>();
        // With false, the callbacks cover this manager's fragments only, not nested child
        // fragments.
        dashboard.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, android.os.Bundle state) {
                shown.add(fragment);
            }
        }, false);

        // Two days picked one after the other: each is computed and shown in turn, the later one
        // with each highlight once.
        dashboard.onDateChanged(new DateTime(2025, 8, 14, 0, 0));
        // onDateChanged is called twice in a row on the test thread, with no wait between, so the
        // second request arrives while the first day may still be computing.
        dashboard.onDateChanged(new DateTime(2025, 8, 15, 0, 0));
        // Waits up to two minutes until exactly two new views have been created.
        AppDriver.waitUntil("both days shown", () -> shown.size() == 2, 120000);
        assertEquals(new DateTime(2025, 8, 14, 0, 0), global(shown.get(0)).getDayStart());
        assertEquals(new DateTime(2025, 8, 15, 0, 0), global(shown.get(1)).getDayStart());
        ArrayList<ObservingHighlight> highlights = shown.get(1).getArguments().getParcelableArrayList("com.telvetec.nightshift.highlights");
        // A highlight's title plus its time is the key, so the set is smaller than the list
        // exactly when some highlight appears twice.
        HashSet<String> distinct = new HashSet<>();
        for (ObservingHighlight highlight : highlights) {
            distinct.add(highlight.getTitle() + highlight.getTime());
        }
        assertEquals(highlights.size(), distinct.size());
    }
}
