/*
 * Searches the deep-sky catalogue through the body list's toolbar search field. setUp inserts one
 * known row into the Room catalogue on a worker, and open starts BodyListActivity with a fixed
 * night's parcel. search types and submits a query, then polls the paged list until it is fully
 * loaded and meets the caller's check. The test then taps the single result and reads the intent
 * it would start. The default time zone is set to UTC for the test and put back afterwards, and
 * the databases are reset.
 */
package com.telvetec.nightshift.activities;

import static com.telvetec.nightshift.activities.ListScreens.night;
import static com.telvetec.nightshift.activities.ListScreens.tap;
import static com.telvetec.nightshift.activities.ScreenDriver.waitFor;
import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import app.observatory2.SkyEvent;

import com.google.android.material.appbar.MaterialToolbar;
import com.telvetec.nightshift.ActivityBodyDetails;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.database.Databases;
import com.telvetec.nightshift.database.RoomCatalogDatabase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

/** The deep-sky search: the catalogue searched by name, as the user types. */
@RunWith(RobolectricTestRunner.class)
public class BodyListActivityTest {

    /** An object this test puts in the catalogue, high in the sky of 52 degrees north. */
    private static final int LISTERS_NEBULA = 9001;

    /**
     * The zone in force before the test, restored in tearDown because DateTimeZone's default is
     * global to the JVM.
     */
    private DateTimeZone savedZone;

    @Before
    public void setUp() throws Exception {
        savedZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        // The inserted row has Dec 42°, so at latitude 52 it culminates at 90 − |42 − 52| = 80°,
        // high enough to be listed for that night.
        RoomCatalogDatabase db = RoomCatalogDatabase.getInstance(RuntimeEnvironment.getApplication());
        // onWorker takes a value-returning block, hence the null return. The insert uses bound
        // parameters in column order.
        onWorker(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO deepsky (id, code_long, code_short, "
                    + "other_names, type, constellation, radeg, decdeg, magnitude_visual) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{LISTERS_NEBULA, "Test 1", "T1", "Lister's Nebula", "NB_EMI", "CYG", 305.0, 42.0, 9.5});
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        DateTimeZone.setDefault(savedZone);
        Databases.reset();
    }

    /**
     * Builds the activity through its whole lifecycle with setup and returns only once the
     * catalogue shows more than one result, so more than the inserted row has loaded.
     */
    private static BodyListActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodyListActivity.class);
        // The parcel is built by ListScreens.night for noon UTC on 1 November 2024 with 52.0 and
        // 5.0 as its other arguments.
        intent.putExtra("com.telvetec.nightshift.global", night(new DateTime(2024, 11, 1, 12, 0, DateTimeZone.UTC), 52.0, 5.0));
        BodyListActivity activity = Robolectric.buildActivity(BodyListActivity.class, intent).setup().get();
        waitFor("the catalogue", () -> results(activity) != null && results(activity).size() > 1);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static PagedList<SkyEvent> results(BodyListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.body_list_recycler);
        // Gives null until the activity attaches its SeparatorAdapter, so every wait can call this
        // before the list exists.
        return list.getAdapter() == null ? null : ((SeparatorAdapter) list.getAdapter()).getCurrentList();
    }

    private static SearchView searchField(BodyListActivity activity) throws InterruptedException {
        MaterialToolbar toolbar = activity.findViewById(R.id.chart_toolbar);
        waitFor("the search field", () -> toolbar.getMenu().findItem(R.id.search) != null);
        return (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
    }

    /** Types the text, as the user does, and waits until the list shows what the check expects. */
    private static PagedList<SkyEvent> search(BodyListActivity activity, String text, Predicate<PagedList<SkyEvent>> answer)
            throws InterruptedException {
        // The second argument submits the query, as pressing search on the keyboard does.
        searchField(activity).setQuery(text, true);
        // A PagedList holds null placeholders for items not yet loaded, so the caller's check only
        // runs on a fully loaded list.
        waitFor("the results of '" + text + "'", () -> results(activity) != null && !results(activity).contains(null)
                && answer.test(results(activity)));
        return results(activity);
    }

    @Test
    public void searchingANamePutInTheCatalogueFindsItAndATapOpensIt() throws Exception {
        BodyListActivity activity = open();

        // Waiting for fewer than 3 results only tells that the full catalogue list has been
        // replaced; the exact size is asserted next.
        PagedList<SkyEvent> found = search(activity, "lister", list -> list.size() < 3);
        assertEquals(1, found.size());
        assertEquals(LISTERS_NEBULA, found.get(0).getId());
        assertEquals("Test 1", found.get(0).getName());

        RecyclerView list = activity.findViewById(R.id.body_list_recycler);
        // The adapter's list can change before the RecyclerView lays out its children, so the
        // child count is awaited on its own.
        waitFor("the row", () -> list.getChildCount() == 1);
        assertEquals("Test 1", ((TextView) list.getChildAt(0).findViewById(R.id.iconlist_item_title)).getText().toString());
        tap(list, list.getChildAt(0));
        // Robolectric records the started intent instead of opening the activity, so the details
        // screen itself never runs.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBodyDetails.class.getName(), details.getComponent().getClassName());
        // The body tag must pack 4 with the inserted row's id; the -1 default makes a missing
        // extra fail.
        assertEquals(NightshiftUtils.packIndexPair(4, LISTERS_NEBULA), details.getIntExtra("com.telvetec.nightshift.bodytag", -1));
    }
}
