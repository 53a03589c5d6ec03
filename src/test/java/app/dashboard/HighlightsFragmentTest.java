/*
 * Robolectric tests that open DashboardActivity for a stored observatory, switch to the highlights
 * tab, and check what the tab lists and what its rows do when tapped. setUp pins Joda's default
 * zone to UTC and its clock to a fixed noon, resets the shared ObservationState, and clears
 * preferences with weather turned off. tearDown closes the activity, resets the databases and
 * restores the real clock and the saved zone. Each test goes through openHighlights, which saves
 * the observatory on a worker, starts the dashboard with the new id and waits for the tab's
 * fragment. titles and row then locate list rows by the text of a title view.
 */
package app.dashboard;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.telvetec.nightshift.ActivityBodyDetails;
import com.telvetec.nightshift.ObservationState;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.activities.AppDriver;
import com.telvetec.nightshift.activities.DashboardActivity;
import com.telvetec.nightshift.database.Databases;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.nightshift.parcel.Observatory;
import app.zenrevio.Coordinates3;

/**
 * The dashboard's highlights tab for Dwingeloo (52.8° N, 6.4° E) on the night of 12 to 13 August
 * 2025: Saturn and Neptune (opposition in September) rise in the evening, Uranus near midnight,
 * Venus and Jupiter (in conjunction that morning) before dawn; Mercury, a week before its inferior
 * conjunction, stays in the Sun's glare, and Mars sets in the evening twilight. The Perseids,
 * the Southern delta Aquariids and the alpha Capricornids of the shipped catalogue are active.
 * The day is fixed through Joda's clock; no weather is used.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightsFragmentTest {

    /**
     * This is a position in dashboard_tabs, so it must follow the activity's tab order.
     */
    private static final int HIGHLIGHTS_TAB = 2;

    private Application app;
    private DateTimeZone savedZone;
    private ActivityController<DashboardActivity> controller;

    @Before
    public void setUp() {
        // Saved so that tearDown can put back the process-wide default zone, which would otherwise
        // carry over into later tests.
        savedZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        // Joda-Time's current time now stays at this instant, so the computed planets and showers
        // do not change from run to run. The eclipse test moves it before opening the dashboard.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 8, 12, 12, 0, DateTimeZone.UTC).getMillis());
        // Clears any state a previous test left in the singleton.
        ObservationState.getInstance().reset();
        app = RuntimeEnvironment.getApplication();
        // Makes Environment report mounted external storage while the activity runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit rather than apply, so the cleared values are written before the activity starts
        // and reads them.
        prefs.edit().clear().putBoolean("conditions_useweather", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Stays null when a test fails before openHighlights has built the activity.
        if (controller != null) {
            // Runs the rest of the lifecycle before the databases are reset below.
            controller.pause().stop().destroy();
        }
        Databases.reset();
        // Without this, the fixed clock would carry over into every later test in the process.
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(savedZone);
    }

    /** The dashboard for the saved observatory, with the highlights tab chosen and shown. */
    private HighlightsFragment openHighlights(Observatory observatory) throws Exception {
        DashboardViewModel model = new DashboardViewModel(app);
        // The insert runs through onWorker on a worker thread. Its boxed long row id is unboxed
        // and then narrowed to the int extra that the activity reads.
        int id = (int) (long) onWorker(() -> model.insertObservatory(observatory));
        Intent intent = new Intent(app, DashboardActivity.class).putExtra("com.telvetec.nightshift.observatoryid", id);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        DashboardActivity dashboard = controller.get();
        TabLayout tabs = dashboard.findViewById(R.id.dashboard_tabs);
        tabs.getTabAt(HIGHLIGHTS_TAB).select();
        // Waits up to 120000 ms for a HighlightsFragment to be shown in the dashboard.
        return (HighlightsFragment) AppDriver.waitForTab(dashboard, HighlightsFragment.class, 120000);
    }

    /** The titles of the list's rows (its children that have a title view). */
    private static List<String> titles(ViewGroup list, int titleId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without this title view are skipped rather than counted.
            TextView title = list.getChildAt(i).findViewById(titleId);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static View row(ViewGroup list, int titleId, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(titleId);
            // contentEquals compares characters against any CharSequence, so a styled label still
            // matches. The first matching child wins, and null means no row has that title.
            if (label != null && title.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Built with id 0. openHighlights uses the id returned by the insert, not this one.
     */
    private static Observatory dwingeloo() {
        return new Observatory(0, "Dwingeloo", null, null, "NL", new Coordinates3(52.835, 6.3706, 0.0),
                15, 21.0, false, null, null, null, null);
    }

    @Test
    public void theNightsPlanetsAndTheActiveMeteorShowersAreListedAndAPlanetOpensItsDetails() throws Exception {
        View root = openHighlights(dwingeloo()).getView();

        ViewGroup planets = root.findViewById(R.id.planet_list);
        List<String> names = titles(planets, R.id.object_title);
        // Sorted, because this check covers only which planets appear, not the order the list
        // shows them in.
        Collections.sort(names);
        assertEquals(List.of("Jupiter", "Neptune", "Saturn", "Uranus", "Venus"), names);
        // The heading must show the same count as the five names above.
        assertEquals(app.getString(R.string.highlights_visible_planets, 5),
                ((TextView) root.findViewById(R.id.visibleplanets_title)).getText().toString());
        // The list opens from its heading.
        root.findViewById(R.id.visibleplanets_switcher).performClick();
        assertEquals(View.VISIBLE, planets.getVisibility());
        // Each row carries its rating (Saturn, up all night, rates excellent) and when the planet
        // is best seen (Venus from its rise before dawn).
        View saturn = row(planets, R.id.object_title, "Saturn");
        assertEquals(app.getString(R.string.rating_excellent), ((TextView) saturn.findViewById(R.id.object_secondary)).getText().toString());
        String best = ((TextView) row(planets, R.id.object_title, "Venus").findViewById(R.id.object_subtitle)).getText().toString();
        // Formatting with an empty argument leaves only the format's own text, which the subtitle
        // must start with, whatever time follows it.
        assertTrue(best, best.startsWith(app.getString(R.string.now_opportunity_later_title, "")));

        ViewGroup showers = root.findViewById(R.id.meteorshower_list);
        // Unlike the planets, the showers are compared in the order the list shows them.
        assertEquals(List.of(app.getString(R.string.meteorshower_PER), app.getString(R.string.meteorshower_SDA),
                app.getString(R.string.meteorshower_CAP)), titles(showers, R.id.iconlist_item_title));
        assertEquals(app.getString(R.string.highlights_active_meteorshowers, 3),
                ((TextView) root.findViewById(R.id.activemeteorshowers_title)).getText().toString());
        // The Perseids run until 24 August, with 100 meteors an hour at their peak.
        String subtitle = ((TextView) showers.getChildAt(0).findViewById(R.id.iconlist_item_subtitle)).getText().toString();
        // The check depends on the month name as the test's default locale prints it.
        assertTrue(subtitle, subtitle.contains("24 August"));
        assertTrue(subtitle, subtitle.endsWith("100"));

        // The card's help button explains it.
        root.findViewById(R.id.card_highlights_ataglance_help).performClick();
        // The dialog Robolectric recorded last, which is the one the help click just showed.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(app.getString(R.string.help_highlights_ataglance),
                ((TextView) help.findViewById(android.R.id.message)).getText().toString());

        // A tap on a planet opens its details.
        row(planets, R.id.object_title, "Jupiter").performClick();
        // This is the next activity the dashboard started for a result, and it is null if the tap
        // started nothing.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertNotNull(started);
        // The request code, body type and body id are the values the Jupiter row puts into its
        // intent.
        assertEquals(2, started.requestCode);
        assertEquals(ActivityBodyDetails.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("com.telvetec.nightshift.bodytype", -1));
        assertEquals(3, started.intent.getIntExtra("com.telvetec.nightshift.bodyid", -1));
        assertNotNull(started.intent.getParcelableExtra("com.telvetec.nightshift.global"));

        // The details screen, started with that intent, shows Jupiter.
        ActivityBodyDetails details = Robolectric.buildActivity(ActivityBodyDetails.class, started.intent).setup().get();
        // The title is not there straight after setup, so the test polls for up to 120000 ms until
        // the action bar has one.
        AppDriver.waitUntil("the details' title", () -> details.getSupportActionBar() != null && details.getSupportActionBar().getTitle() != null, 120000);
        assertEquals("Jupiter", details.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theTotalLunarEclipseIsAnEventOfTheNightAndCanBeShared() throws Exception {
        // The shipped catalogue's eclipse of 7 September 2025: umbral phase from 16:27 to 19:56 UT.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 9, 7, 12, 0, DateTimeZone.UTC).getMillis());
        // Opened only after the clock is moved, so the dashboard is built for this later day.
        HighlightsFragment highlights = openHighlights(dwingeloo());
        ViewGroup events = highlights.getView().findViewById(R.id.card_highlights_events_layout);

        View eclipse = row(events, R.id.highlight_constraints_title, app.getString(R.string.highlight_lunareclipse_total_title));
        // If the row is missing, the failure message lists every event title found.
        assertNotNull(titles(events, R.id.highlight_constraints_title).toString(), eclipse);
        String period = ((TextView) eclipse.findViewById(R.id.highlight_constraints_subtitle)).getText().toString();
        // Both ends are printed with Joda's shortTime in the app's locale. The default zone is
        // UTC, so the times shown are the UT times 16:27 and 19:56.
        assertTrue(period, period.startsWith(DateTimeFormat.shortTime().withLocale(app.getResources().getConfiguration().locale)
                .print(new DateTime(2025, 9, 7, 16, 27, DateTimeZone.UTC))));
        assertTrue(period, period.endsWith(DateTimeFormat.shortTime().withLocale(app.getResources().getConfiguration().locale)
                .print(new DateTime(2025, 9, 7, 19, 56, DateTimeZone.UTC))));

        // Opened, the event offers its text to share.
        eclipse.performClick();
        // The share chip sits inside the row and is checked only after the tap above opens the
        // row.
        View share = eclipse.findViewById(R.id.chip_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Sharing goes through a chooser, and the ACTION_SEND intent it wraps is unpacked from
        // EXTRA_INTENT below.
        Intent chooser = shadowOf(highlights.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must begin with the description that the opened row shows.
        assertTrue(text, text.startsWith(((TextView) eclipse.findViewById(R.id.highlight_constraints_description)).getText().toString()));
    }
}
