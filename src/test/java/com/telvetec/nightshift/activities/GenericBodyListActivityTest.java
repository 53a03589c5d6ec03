/*
 * Exercises GenericBodyListActivity on intents that carry a GlobalParcel from ListScreens.night, a
 * list mode's ordinal, an extra number and an optional packed body tag. bodies waits for the paged
 * list, the title and the count, then returns the rows. The planner, nearby and similar lists are
 * checked for which objects appear, their ratings and windows, their distance from the reference
 * object and their kind. A night without darkness is checked for its empty-result message. setUp
 * pins the default Joda zone to UTC, and tearDown restores it and calls Databases.reset.
 */
package com.telvetec.nightshift.activities;

import static com.telvetec.nightshift.activities.ListScreens.highestInTheDark;
import static com.telvetec.nightshift.activities.ListScreens.night;
import static com.telvetec.nightshift.activities.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import app.nightshift.parcel.GlobalParcel;
import app.ui.list.AvatarSeparatorAdapter;

import celestial.AltitudeSample;
import celestial.CelestialBody;

import com.google.common.collect.Range;
import com.telvetec.nightshift.ActivityBodyDetails;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.database.Databases;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The result lists: planner list 1, and the similar (7) and nearby (8) lists the chart asks for,
 * on the shipped catalogue, for a place in the Netherlands on the night of the new Moon of
 * 1 November 2024.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericBodyListActivityTest {

    /**
     * Every test except the no-darkness one computes its night from this place and this noon.
     */
    private static final double LATITUDE = 52.0;
    private static final double LONGITUDE = 5.0;
    private static final DateTime DAY = new DateTime(2024, 11, 1, 12, 0, DateTimeZone.UTC);

    // Catalogue ids of the shipped catalog.db.
    private static final int M13 = 10;
    /**
     * Packed together with 4 by packIndexPair into the tag extra that names the related lists'
     * reference object.
     */
    private static final int M81 = 27;

    /**
     * Holds the default zone from before the test; tearDown puts it back so the UTC override does
     * not leak into other tests.
     */
    private DateTimeZone savedZone;

    @Before
    public void setUp() {
        savedZone = DateTimeZone.getDefault();
        // With UTC as the default zone, day boundaries taken from the default zone are the same
        // wherever the tests run.
        DateTimeZone.setDefault(DateTimeZone.UTC);
    }

    @After
    public void tearDown() throws Exception {
        DateTimeZone.setDefault(savedZone);
        Databases.reset();
    }

    /**
     * The mode travels as its ordinal, and the tag extra is put only when a tag is given, so the
     * planner tests leave it absent rather than setting a default.
     */
    private static GenericBodyListActivity open(GlobalParcel global, SkyConstants.ListMode mode, int extra, Integer tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericBodyListActivity.class);
        intent.putExtra("com.telvetec.nightshift.global", global);
        intent.putExtra("com.telvetec.nightshift.bodylist.type", mode.ordinal());
        intent.putExtra("com.telvetec.nightshift.bodylist.extra", extra);
        if (tag != null) {
            intent.putExtra("com.telvetec.nightshift.bodylist.tag", tag.intValue());
        }
        // setup() takes the activity through create, start and resume; the list's content still
        // arrives later, hence the waits in bodies.
        return Robolectric.buildActivity(GenericBodyListActivity.class, intent).setup().get();
    }

    /** The bodies the list shows, once it, its title and its count have arrived. */
    @SuppressWarnings("unchecked")
    private static List<CelestialBody> bodies(GenericBodyListActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.body_list_recycler);
        TextView count = activity.findViewById(R.id.body_list_resultcount);
        // All four conditions must hold together (an adapter, a submitted paged list, a non-empty
        // count label and an action-bar title), since each may be ready at a different moment.
        waitFor("the list", () -> list.getAdapter() != null
                && ((AvatarSeparatorAdapter) list.getAdapter()).getCurrentList() != null
                && count.getText().length() > 0
                && activity.getSupportActionBar().getTitle() != null);
        PagedList<CelestialBody> paged = (PagedList<CelestialBody>) ((AvatarSeparatorAdapter) list.getAdapter()).getCurrentList();
        // The count is formatted with Locale.US, so the expected digits do not depend on the
        // default locale.
        assertEquals(String.format(Locale.US, activity.getString(R.string.planner_resultcount), paged.size()),
                count.getText().toString());
        // Copied into a plain ArrayList for the callers.
        return new ArrayList<>(paged);
    }

    private static List<String> names(List<CelestialBody> bodies) {
        List<String> names = new ArrayList<>();
        for (CelestialBody body : bodies) {
            // Only bodies whose seed is 4 are kept, named from their phase sample, so the returned
            // names cover those bodies alone.
            if (body.getSeed() == 4) {
                names.add(body.getPhaseSample().getName());
            }
        }
        return names;
    }

    /** Great-circle distance in degrees from the object to the point (degrees). */
    private static double separation(AltitudeSample object, double ra, double dec) {
        // Spherical law of cosines, cos d = sin d1 sin d2 + cos d1 cos d2 cos(dRA). Two points at
        // Dec 69 and 71 with equal RA give cos d = cos 2°, so d is 2 degrees.
        double d1 = Math.toRadians(object.getPosition().getDeclination());
        double d2 = Math.toRadians(dec);
        double dra = Math.toRadians(object.getPosition().getRightAscension() - ra);
        // Math.min(1, ...) stops rounding from pushing the cosine just above 1, where acos would
        // return NaN, as can happen for the reference point itself.
        return Math.toDegrees(Math.acos(Math.min(1, Math.sin(d1) * Math.sin(d2) + Math.cos(d1) * Math.cos(d2) * Math.cos(dra))));
    }

    @Test
    public void listOneHoldsTheObjectsUpInTheDarkBestFirstAndARowOpensItsDetails() throws Exception {
        GlobalParcel global = night(DAY, LATITUDE, LONGITUDE);
        // The first rating of the night's colour ranges is the bar every listed body must reach.
        SkyConstants.Quality nightRating = global.getColorRanges().getFirstRating();
        assertNotEquals("a moonless, clear night is rated", SkyConstants.Quality.NONE, nightRating);

        GenericBodyListActivity activity = open(global, SkyConstants.ListMode.PLANNER, 1, null);
        List<CelestialBody> bodies = bodies(activity);

        assertEquals(activity.getString(R.string.planner_type_bestoftonight), activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.planner_type_bestoftonight_description),
                ((TextView) activity.findViewById(R.id.body_list_description)).getText().toString());

        List<String> deepSky = names(bodies);
        // The Andromeda galaxy stands high all this night; Omega Centauri and 47 Tucanae never rise
        // at 52 degrees north.
        assertTrue(deepSky.toString(), deepSky.contains("M 31"));
        assertFalse(deepSky.contains("NGC 5139"));
        assertFalse(deepSky.contains("NGC 104"));

        for (CelestialBody body : bodies) {
            // Qualities are compared by enum ordinal: a night at ordinal 2 admits bodies at
            // ordinal 2 or above.
            assertTrue("rated at least as the night", body.getObservingWindow().getFirstRating().ordinal() >= nightRating.ordinal());
            if (body.getSeed() == 4) {
                AltitudeSample object = body.getPhaseSample();
                // A positive result means the object stands above the horizon in at least one
                // minute of darkness, as computed apart from the app.
                assertTrue(object.getName() + " is up while it is dark",
                        highestInTheDark(DAY, LATITUDE, LONGITUDE, object.getPosition().getRightAscension(), object.getPosition().getDeclination()) > 0);
            }
        }

        // Best first: each body's window starts no later than the next one's.
        for (int i = 1; i < bodies.size(); i++) {
            Range previous = bodies.get(i - 1).getRiseSet().getMoment();
            Range next = bodies.get(i).getRiseSet().getMoment();
            // Pairs where either range lacks a lower or an upper bound are skipped, so only
            // windows with both ends are ordered.
            if (previous != null && next != null && previous.hasLowerBound() && next.hasLowerBound()
                    && previous.hasUpperBound() && next.hasUpperBound()) {
                // The Range is raw, so the endpoints are cast to DateTime; equal starts pass, and
                // only a previous start later than the next one fails.
                assertFalse(((DateTime) previous.lowerEndpoint()).isAfter((DateTime) next.lowerEndpoint()));
            }
        }

        // A row opens the object's details, its chart button the chart.
        RecyclerView list = activity.findViewById(R.id.body_list_recycler);
        // Rows are laid out after the adapter receives its list, so the first child is awaited
        // separately.
        waitFor("the rows", () -> list.getChildCount() > 0);

        // The first child is expected to show the first body, because the intent's bodytag is
        // compared with bodies.get(0).
        View row = list.getChildAt(0);
        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBodyDetails.class.getName(), details.getComponent().getClassName());
        // The default of -1 makes a missing bodytag extra fail the comparison.
        assertEquals(bodies.get(0).getIndex(), details.getIntExtra("com.telvetec.nightshift.bodytag", -1));
        assertNotNull(details.getParcelableExtra("com.telvetec.nightshift.global"));

        // The chart assertions run only when the row shows its chart button.
        View chart = row.findViewById(R.id.iconlist_item_action_1);
        if (chart.getVisibility() == View.VISIBLE) {
            chart.performClick();
            Intent chartIntent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChartActivity.class.getName(), chartIntent.getComponent().getClassName());
            assertEquals(bodies.get(0).getIndex(), chartIntent.getIntExtra("com.telvetec.nightshift.bodytag", -1));
            assertTrue(chartIntent.hasExtra("com.telvetec.nightshift.date"));
        }
    }

    @Test
    public void theNearbyListOfAnObjectHoldsObjectsNearItAndNotTheObjectItself() throws Exception {
        GlobalParcel global = night(DAY, LATITUDE, LONGITUDE);
        // The reference object is packed from 4 and the M81 index.
        GenericBodyListActivity activity = open(global, SkyConstants.ListMode.RELATED, 8,
                NightshiftUtils.packIndexPair(4, M81));
        List<CelestialBody> bodies = bodies(activity);

        // The title is planner_type_nearby with the reference object's name put in.
        assertEquals(activity.getString(R.string.planner_type_nearby, "M 81"), activity.getSupportActionBar().getTitle());
        List<String> deepSky = names(bodies);
        assertTrue(deepSky.toString(), deepSky.contains("M 82"));
        assertFalse(deepSky.contains("M 81"));
        assertFalse(deepSky.contains("M 97"));

        // Every object of the list lies within 2 degrees of M 81 (RA 148.888, Dec +69.065).
        for (CelestialBody body : bodies) {
            if (body.getSeed() == 4) {
                // M 81's RA and Dec in degrees, the same units separation reads from each phase
                // sample; 2.0 degrees itself is still accepted.
                assertTrue(body.getPhaseSample().getName(), separation(body.getPhaseSample(), 148.888, 69.065) <= 2.0);
            }
        }
    }

    @Test
    public void theSimilarListHoldsObjectsOfTheSameKindSizeAndBrightness() throws Exception {
        GlobalParcel global = night(DAY, LATITUDE, LONGITUDE);
        GenericBodyListActivity activity = open(global, SkyConstants.ListMode.RELATED, 7,
                NightshiftUtils.packIndexPair(4, M13));
        List<CelestialBody> bodies = bodies(activity);

        assertEquals(activity.getString(R.string.planner_type_similar, "M 13"), activity.getSupportActionBar().getTitle());
        // M 13: a globular cluster of magnitude 5.8 and 20'. M 3 (6.2, 18') and M 5 (5.6, 23') are
        // alike; M 92 is too small (14'), M 4 too large (36'), M 31 another kind.
        List<String> deepSky = names(bodies);
        assertTrue(deepSky.toString(), deepSky.contains("M 3"));
        assertTrue(deepSky.contains("M 5"));
        assertFalse(deepSky.contains("M 13"));
        assertFalse(deepSky.contains("M 92"));
        assertFalse(deepSky.contains("M 4"));
        // Every row, not only the names checked above, must have seed 4 and the CL_GLO
        // designation, so a body of another seed fails the test.
        for (CelestialBody body : bodies) {
            assertEquals(4, body.getSeed());
            assertEquals("CL_GLO", body.getPhaseSample().getDesignation());
        }
    }

    @Test
    public void aPlannerListOnANightWithoutOpportunitiesSaysSoAndCloses() throws Exception {
        // At 70 degrees north in June the Sun never sets far enough for any darkness.
        GlobalParcel global = night(new DateTime(2024, 6, 21, 12, 0, DateTimeZone.UTC), 70.0, 20.0);
        // The night's first rating must be NONE, which is the case this test checks.
        assertEquals(SkyConstants.Quality.NONE, global.getColorRanges().getFirstRating());

        AppCompatActivity activity = open(global, SkyConstants.ListMode.PLANNER, 1, null);
        // Only the title is awaited, not the list, since this test checks the message instead of
        // rows.
        waitFor("the title", () -> activity.getSupportActionBar().getTitle() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.body_list_message).getVisibility());
        assertEquals(activity.getString(R.string.planner_bot_noresults_title),
                ((TextView) activity.findViewById(R.id.message_title)).getText().toString());
        // The progress view must be gone while the message is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.body_list_progress).getVisibility());
        activity.findViewById(R.id.message_content_action_1).performClick();
        // The message's first action button must leave the activity finishing right after the
        // click.
        assertTrue(activity.isFinishing());
    }
}
