/*
 * Opens the body details screen as other screens do, with a body tag and a calculated GlobalParcel
 * in the intent, then reads the details fragment's views. open() calculates the day, starts the
 * activity and waits until the fragment has a view, and the helpers read the ephemeris cells and
 * the optic rows of the visibility card. Telescopes are inserted through DashboardViewModel before
 * the screen opens. The default time zone, ObservationState and the preferences are reset in
 * setUp; tearDown destroys any opened activity, resets the databases and restores the zone. One
 * test also needs the image service, and it stops that server in a finally block.
 */
package com.telvetec.nightshift;

import static com.telvetec.nightshift.activities.AppDriver.waitUntil;
import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvetec.nightshift.activities.AppDriver;
import com.telvetec.nightshift.database.Databases;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.dashboard.DashboardViewModel;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.route.Leg;
import app.zenrevio.Coordinates3;
import standin.WebStandIn;

/**
 * The body details screen for a place in the Netherlands (52° N, 5° E), opened as the lists, the
 * highlights tab and the chart open it: a body tag and a calculated day. The Moon and Jupiter are
 * shown on 10 December 2024 (waxing gibbous Moon, Jupiter three days after opposition), the Orion
 * Nebula (M 42, id 21 of the shipped catalogue) on 30 December 2024 (new Moon).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBodyDetailsTest {

    private static final int MOON = 1;
    private static final int JUPITER = NightshiftUtils.packIndexPair(2, 3);
    /**
     * The values are built with packIndexPair just as the screens build them, and the screen
     * receives them as the body tag.
     */
    private static final int ORION_NEBULA = NightshiftUtils.packIndexPair(4, 21);

    private DateTimeZone savedZone;
    private SharedPreferences prefs;
    private Observatory place;
    private ActivityController<ActivityBodyDetails> controller;

    @Before
    public void setUp() {
        savedZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        // ObservationState is a process-wide singleton, so whatever an earlier test left in it is
        // cleared here.
        ObservationState.getInstance().reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Only the telescopes the test inserts are judged; no forecast is used.
        prefs.edit().clear().putBoolean("conditions_useweather", false).putBoolean("visibility_nakedeye", false).commit();
        place = new Observatory(1, "Test", null, null, "NL", new Coordinates3(52.0, 5.0, 0.0),
                0, 21.0, false, null, null, null, null);
    }

    @After
    public void tearDown() throws Exception {
        // controller is set only once open() has run, so a test that failed before opening skips
        // the lifecycle teardown.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Telescopes inserted by one test must not be counted as optics in the next, so the
        // databases are reset.
        Databases.reset();
        DateTimeZone.setDefault(savedZone);
    }

    private static Leg telescope(String name, SkyConstants.InstrumentType type, int aperture, int focalLength) {
        return new Leg(0, name, "Test", type, aperture, focalLength, null, null, 0.8, true, new DateTime(1700000000000L), null);
    }

    private int insert(Leg telescope) throws Exception {
        DashboardViewModel model = new DashboardViewModel(RuntimeEnvironment.getApplication());
        // The insert runs on a worker thread and returns the row id as a Long, which is unboxed
        // and then narrowed to int.
        return (int) (long) onWorker(() -> model.insert(telescope));
    }

    private ActivityBodyDetails open(int tag, DateTime date) throws Exception {
        GlobalParcel global = new GlobalParcel(date);
        global.setObservatory(place, prefs, false);
        // The day is calculated before it is put into the intent, so the activity receives a
        // parcel that is ready to use.
        global.calculate(prefs, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBodyDetails.class);
        intent.putExtra("com.telvetec.nightshift.bodytag", tag);
        intent.putExtra("com.telvetec.nightshift.global", global);
        // setup() takes the activity through create, start and resume; the details fragment is
        // then built asynchronously, so the test waits for it for up to 30 s.
        controller = Robolectric.buildActivity(ActivityBodyDetails.class, intent).setup();
        ActivityBodyDetails activity = controller.get();
        waitUntil("the details", () -> details(activity) != null, 30000);
        return activity;
    }

    /** The details fragment once its view is built, or null. */
    private static Fragment details(ActivityBodyDetails activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment counts as shown only once its view exists; until then details() returns
        // null, which is the condition open() polls for.
        return fragment instanceof BodyDetailsFragment && fragment.getView() != null ? fragment : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when one of the cells shows a clock time (the empty cell shows "-"). */
    private static boolean showsATime(View root, int... cells) {
        for (int cell : cells) {
            // The regex matches a clock time anywhere in the cell, so "20:15" and "8:05 PM" both
            // match. A "-" does not.
            if (text(root, cell).matches(".*\\d:\\d\\d.*")) {
                return true;
            }
        }
        return false;
    }

    private static void assertEphemerides(View root) {
        // Each of the rise, set and transit rows has four cells, and a row passes if any one of
        // its cells shows a time.
        assertTrue("rise", showsATime(root, R.id.txtEphemValue11, R.id.txtEphemValue12, R.id.txtEphemValue13, R.id.txtEphemValue14));
        assertTrue("set", showsATime(root, R.id.txtEphemValue21, R.id.txtEphemValue22, R.id.txtEphemValue23, R.id.txtEphemValue24));
        assertTrue("transit", showsATime(root, R.id.txtEphemValue31, R.id.txtEphemValue32, R.id.txtEphemValue33, R.id.txtEphemValue34));
    }

    /** The optic rows of the visibility card: the rows that carry an optic's title. */
    private static List<View> opticRows(View root) {
        LinearLayout body = root.findViewById(R.id.card_visibility_content_layout);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < body.getChildCount(); i++) {
            // Other children of the card, such as headers, have no item title and are skipped.
            if (body.getChildAt(i).findViewById(R.id.iconlist_item_title) != null) {
                rows.add(body.getChildAt(i));
            }
        }
        return rows;
    }

    private static boolean markedBest(View row) {
        return row.findViewById(R.id.iconlist_item_action_1).getVisibility() == View.VISIBLE;
    }

    /** The contrast difference a row's subtitle gives, "Easy (contrast 1.23) at 150×". */
    private static double contrast(View row) {
        String subtitle = text(row, R.id.iconlist_item_subtitle);
        // The regex keeps only the text inside "(contrast …)". For "Easy (contrast 1.23) at 150×"
        // that gives 1.23. A subtitle without that part is left whole, and parseDouble then
        // throws.
        return Double.parseDouble(subtitle.replaceAll(".*\\(contrast ([^)]+)\\).*", "$1"));
    }

    private static void assertBestOptic(View root, String fullName) {
        List<View> rows = opticRows(root);
        assertEquals(1, rows.size());
        assertEquals(fullName, text(rows.get(0), R.id.iconlist_item_title));
        assertTrue(markedBest(rows.get(0)));
    }

    @Test
    public void jupitersInfoDialogGivesItsDistance() throws Exception {
        // The DateTime is built without a zone, so it falls at 20:00 in the default zone, which
        // setUp set to UTC.
        ActivityBodyDetails activity = open(JUPITER, new DateTime(2024, 12, 10, 20, 0));

        // Three days after opposition Jupiter stood about 4.10 AU from the Earth.
        shadowOf(activity).clickMenuItem(R.id.action_object_details);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView distance = dialog.findViewById(R.id.txtValueDistance);
        // The distance text is parsed as a number and accepted within ±0.05 AU.
        assertEquals(4.10, Double.parseDouble(distance.getText().toString()), 0.05);
    }

    @Test
    public void theNextDayIsShownAndReturnedToTheCaller() throws Exception {
        ActivityBodyDetails activity = open(MOON, new DateTime(2024, 12, 10, 20, 0));
        Fragment first = details(activity);
        View dateView = activity.findViewById(R.id.fragment_location_date_container);
        String firstDate = text(dateView, R.id.textDate);
        // The ephemeris table's first day column is 10 December 2024, a Tuesday.
        assertEquals("TUE", text(first.getView(), R.id.txtEphemDay1));

        dateView.findViewById(R.id.date_next).performClick();
        // Moving to the next day replaces the fragment, so the wait is for a new instance that
        // differs from the first one.
        waitUntil("the next day", () -> details(activity) != null && details(activity) != first, 30000);

        View root = details(activity).getView();
        assertNotEquals(firstDate, text(activity.findViewById(R.id.fragment_location_date_container), R.id.textDate));
        assertEquals("WED", text(root, R.id.txtEphemDay1));
        assertEphemerides(root);

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The date comes back as epoch milliseconds and is compared only as a calendar date.
        assertEquals(new LocalDate(2024, 12, 11), new DateTime(result.getLongExtra("com.telvetec.nightshift.date", 0)).toLocalDate());
        GlobalParcel global = result.getParcelableExtra("com.telvetec.nightshift.global");
        assertEquals(new LocalDate(2024, 12, 11), global.getDate().toLocalDate());
    }

    @Test
    public void theBestOpticIsTheOneWithTheHighestContrastDifference() throws Exception {
        insert(telescope("Small", SkyConstants.InstrumentType.REFRACTOR, 60, 700));
        insert(telescope("Large", SkyConstants.InstrumentType.REFLECTOR, 300, 1500));

        View root = details(open(ORION_NEBULA, new DateTime(2024, 12, 30, 20, 0))).getView();

        List<View> rows = opticRows(root);
        assertEquals(2, rows.size());
        // Which row carries the best mark is not assumed; it is found, and the other row is then
        // checked against it.
        View best = markedBest(rows.get(0)) ? rows.get(0) : rows.get(1);
        View other = best == rows.get(0) ? rows.get(1) : rows.get(0);
        assertTrue(markedBest(best));
        assertFalse(markedBest(other));
        // The best optic's contrast must be at least that of the other; a tie would also pass.
        assertTrue(contrast(best) >= contrast(other));
    }

    @Test
    public void theOpticsSettingCanShowTheBestOpticAlone() throws Exception {
        // Written before the telescopes are inserted and the screen is opened, so the visibility
        // card is built with this setting.
        prefs.edit().putString("visibility_optics", "2").commit();
        insert(telescope("Small", SkyConstants.InstrumentType.REFRACTOR, 60, 700));
        insert(telescope("Large", SkyConstants.InstrumentType.REFLECTOR, 300, 1500));

        View root = details(open(ORION_NEBULA, new DateTime(2024, 12, 30, 20, 0))).getView();

        List<View> rows = opticRows(root);
        // Two telescopes are inserted, but only the row marked best is shown.
        assertEquals(1, rows.size());
        assertTrue(markedBest(rows.get(0)));
    }

    @Test
    public void theOrionNebulaShowsItsTimesItsBestOpticItsCatalogueEntryAndItsSurveyImage() throws Exception {
        WebStandIn web = AppDriver.startStandIn();
        try {
            // The only telescope: naked-eye optics are switched off in setUp, so this single row
            // must be the best one.
            insert(telescope("Dobson", SkyConstants.InstrumentType.REFLECTOR, 200, 1200));
            ActivityBodyDetails activity = open(ORION_NEBULA, new DateTime(2024, 12, 30, 20, 0));
            View root = details(activity).getView();
            assertEphemerides(root);
            // The title shown joins the two names given to telescope(): "Test" and "Dobson".
            assertBestOptic(root, "Test Dobson");
            // A fourth-magnitude nebula is no hard sight in a 200 mm telescope under an SQM 21 sky.
            String invisible = activity.getString(R.string.visibility_invisible);
            assertFalse(text(opticRows(root).get(0), R.id.iconlist_item_subtitle).startsWith(invisible));

            // The info dialog reads the catalogue entry: its other names, magnitude and size.
            shadowOf(activity).clickMenuItem(R.id.action_object_details);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Orion Nebula", ((TextView) dialog.findViewById(R.id.txtValueOtherNames)).getText().toString());
            assertEquals("4.0", ((TextView) dialog.findViewById(R.id.txtValueMagnitude)).getText().toString());
            assertEquals("85.0 × 60.0", ((TextView) dialog.findViewById(R.id.txtValueSize)).getText().toString());

            // A tap on the picture shows the survey image from the image service.
            ObjectImageView image = activity.findViewById(R.id.body_image);
            waitUntil("the image laid out", () -> image.getWidth() > 0 && image.getHeight() > 0, 30000);
            // Window focus is delivered by hand, and only after the image has a non-zero size.
            activity.onWindowFocusChanged(true);

            image.performClick();
            View progress = activity.findViewById(R.id.viewpager_progress);
            // The image is ready once the progress view is gone and the image view holds a decoded
            // bitmap.
            waitUntil("the survey image", () -> progress.getVisibility() == View.GONE && image.getDrawable() instanceof BitmapDrawable, 30000);

            File saved = new File(activity.getExternalFilesDirs(null)[0], "4_21_001.gif");
            assertTrue(saved.exists());
            byte[] head = Files.readAllBytes(saved.toPath());
            // Every GIF file starts with "GIF8" (GIF87a or GIF89a), so the saved file is an image
            // and not an error page.
            assertEquals("GIF8", new String(head, 0, 4, "US-ASCII"));
            assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        } finally {
            // Stopping the server in finally frees it even when an assertion above fails.
            web.stop();
        }
    }
}
