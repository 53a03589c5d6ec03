/*
 * Drives the observatory screens through their views. openFromDrawer opens ObservatoryListActivity
 * from a started dashboard, and openEmptyEditor goes from the add button through
 * LocationSearchDialogFragment to an empty ObservatoryEditDialog. Typed fields are saved, then
 * read back through DashboardViewModel on the database worker and through the list's result
 * intent, which returnResult hands to the dashboard. setUp starts a WebStandIn and a view model
 * before each test, and tearDown stops the WebStandIn and resets the databases. The long test
 * depends on its order: the id from the add is used by the later find, edit, choice and deletion.
 */
package com.telvetec.nightshift.activities;

import static com.telvetec.nightshift.activities.ScreenDriver.confirm;
import static com.telvetec.nightshift.activities.ScreenDriver.openFromDrawer;
import static com.telvetec.nightshift.activities.ScreenDriver.pick;
import static com.telvetec.nightshift.activities.ScreenDriver.returnResult;
import static com.telvetec.nightshift.activities.ScreenDriver.row;
import static com.telvetec.nightshift.activities.ScreenDriver.shown;
import static com.telvetec.nightshift.activities.ScreenDriver.startDashboard;
import static com.telvetec.nightshift.activities.ScreenDriver.text;
import static com.telvetec.nightshift.activities.ScreenDriver.type;
import static com.telvetec.nightshift.activities.ScreenDriver.waitFor;
import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.database.Databases;
import com.telvetec.nightshift.database.RoomUserDatabase;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.dashboard.DashboardViewModel;
import app.dashboard.LocationSearchDialogFragment;
import app.dashboard.ObservatoryEditDialog;
import app.nightshift.adapter.SuggestionAdapter;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.route.IntervalResult;
import app.ui.list.ObservatoryViewHolder;
import standin.WebStandIn;

/** The observatory list and its editor and place search, opened from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ObservatoryListActivityTest {

    /**
     * Started before every test and stopped after it.
     */
    private WebStandIn web;
    /**
     * Reads and writes observatories on the worker, apart from the screens under test.
     */
    private DashboardViewModel model;

    @Before
    public void setUp() throws Exception {
        web = AppDriver.startStandIn();
        model = new DashboardViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        web.stop();
        // Databases.reset runs after every test.
        Databases.reset();
    }

    @Test
    public void anObservatoryIsAddedFoundEditedChosenAndDeleted() throws Exception {
        DashboardActivity dashboard = startDashboard();
        // A one-slot array that openFromDrawer fills with the intent it started, so returnResult
        // can later pass the list's result back to the dashboard for that intent.
        Intent[] started = new Intent[1];

        // Add: the + button, "enter coordinates" in the place search, then the fields typed in.
        ObservatoryListActivity list = openFromDrawer(dashboard, R.string.observatory_plural, ObservatoryListActivity.class, started);
        View editor = openEmptyEditor(list);
        type(editor, R.id.observatory_edit_name, "Dwingeloo Observatory");
        type(editor, R.id.observatory_edit_locality, "Drenthe");
        editor.findViewById(R.id.observatory_choose_country).performClick();
        // The country is picked by its position in the string array, found by its label; a label
        // missing from the array would give -1.
        pick(Arrays.asList(list.getResources().getStringArray(R.array.string_array_countries)).indexOf("Netherlands – NL"));
        type(editor, R.id.observatory_edit_latitude, "52.8121");
        type(editor, R.id.observatory_edit_longitude, "6.3964");
        type(editor, R.id.observatory_edit_elevation, "15");
        type(editor, R.id.observatory_edit_sqm, "21.4");
        // Saving from the editor makes the list return the new id and finish, which is awaited
        // here.
        editor.findViewById(R.id.button_action).performClick();
        waitFor("the list to return the new observatory", list::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The default of -1 makes a missing id extra fail the next check.
        int id = shadowOf(list).getResultIntent().getIntExtra("com.telvetec.nightshift.observatoryid", -1);
        assertTrue(id > 0);
        Observatory added = onWorker(() -> model.findObservatory(id));
        assertEquals("Dwingeloo Observatory", added.getName());
        assertEquals("NL", added.getCountryCode());
        assertEquals(52.8121, added.getCoordinates().getLatitude(), 1e-9);
        assertEquals(6.3964, added.getCoordinates().getLongitude(), 1e-9);
        assertEquals(15, (int) added.getElevation());
        assertEquals(21.4, added.getSqm(), 1e-9);

        // Find it in the list and edit its name; the editor shows what was stored, in its fields.
        DateTime downloaded = new DateTime(1700003600000L);
        // A download date is recorded through the view model before the list is reopened; it is
        // checked again after the rename.
        onWorker(() -> { model.recordWeather(id, downloaded); return null; });
        // The first list has finished, so a new one is opened from the drawer, which overwrites
        // started[0].
        list = openFromDrawer(dashboard, R.string.observatory_plural, ObservatoryListActivity.class, started);
        RecyclerView rows = list.findViewById(R.id.observatory_list);
        waitFor("the new observatory's row", () -> row(rows, "Dwingeloo Observatory") != null);
        ObservatoryViewHolder found = (ObservatoryViewHolder) row(rows, "Dwingeloo Observatory");
        // The subtitle joins the locality and the country code with a space, and the avatar shows
        // the stored sqm value.
        assertEquals("Drenthe NL", found.subtitle.getText().toString());
        assertEquals("21.4", found.avatarText.getText().toString());
        found.action2.performClick();
        // The lambdas below need an effectively final variable, and list is reassigned later in
        // the test, hence this alias.
        ObservatoryListActivity editing = list;
        // The dialog can be shown before its fields are filled, so the name field's text is
        // awaited as well.
        waitFor("the stored observatory in the editor",
                () -> shown(editing, ObservatoryEditDialog.class) != null
                        && text(shown(editing, ObservatoryEditDialog.class).requireView(), R.id.observatory_edit_name).equals("Dwingeloo Observatory"));
        editor = shown(list, ObservatoryEditDialog.class).requireView();
        assertEquals("52.8121", text(editor, R.id.observatory_edit_latitude));
        assertEquals("6.3964", text(editor, R.id.observatory_edit_longitude));
        type(editor, R.id.observatory_edit_name, "Dwingeloo Radio");
        editor.findViewById(R.id.button_action).performClick();
        // Both conditions must hold: a row shows the new name and the editor has been dismissed.
        waitFor("the renamed row", () -> row(rows, "Dwingeloo Radio") != null && shown(editing, ObservatoryEditDialog.class) == null);
        Observatory renamed = onWorker(() -> model.findObservatory(id));
        assertEquals(52.8121, renamed.getCoordinates().getLatitude(), 1e-9);
        // The country the editor showed comes back as the code it was.
        assertEquals("NL", renamed.getCountryCode());
        // The edit keeps what the editor doesn't show.
        assertEquals(downloaded.getMillis(), renamed.getWeatherDownloadDate().getMillis());

        // Choose it: the list returns its id and the dashboard computes the day for it.
        row(rows, "Dwingeloo Radio").itemView.performClick();
        // A row click finishes the list at once and returns the chosen id.
        assertTrue(list.isFinishing());
        assertEquals(id, shadowOf(list).getResultIntent().getIntExtra("com.telvetec.nightshift.observatoryid", -1));
        // returnResult hands the list's result to the dashboard under the intent that
        // openFromDrawer recorded.
        returnResult(dashboard, started[0], list);
        Toolbar toolbar = dashboard.findViewById(R.id.dashboard_toolbar);
        waitFor("the dashboard for the chosen observatory", () -> "Dwingeloo Radio".contentEquals(String.valueOf(toolbar.getTitle())));

        // Delete it, after the question.
        list = openFromDrawer(dashboard, R.string.observatory_plural, ObservatoryListActivity.class, started);
        RecyclerView again = list.findViewById(R.id.observatory_list);
        waitFor("the observatory's row", () -> row(again, "Dwingeloo Radio") != null);
        ((ObservatoryViewHolder) row(again, "Dwingeloo Radio")).action1.performClick();
        confirm();
        waitFor("the row to go", () -> row(again, "Dwingeloo Radio") == null);
        // After deletion, findObservatory gives null for the old id.
        assertNull(onWorker(() -> model.findObservatory(id)));
    }

    @Test
    public void aLatitudeOf95IsRefused() throws Exception {
        ObservatoryListActivity list = openList();
        View editor = openEmptyEditor(list);
        type(editor, R.id.observatory_edit_name, "Nowhere");
        type(editor, R.id.observatory_edit_latitude, "95");
        type(editor, R.id.observatory_edit_longitude, "6.4");
        editor.findViewById(R.id.button_action).performClick();
        waitFor("the check", () -> true);

        TextInputLayout latitude = editor.findViewById(R.id.observatory_edit_latitude_layout);
        TextInputLayout longitude = editor.findViewById(R.id.observatory_edit_longitude_layout);
        // 95 in the latitude field is refused while 6.4 in the longitude field is not, so the
        // error sits on the latitude field alone.
        assertEquals(list.getString(R.string.observatory_edit_latitude_error), String.valueOf(latitude.getError()));
        assertNull(longitude.getError());
        assertFalse(list.isFinishing());
        assertNotNull(shown(list, ObservatoryEditDialog.class));
        // The short sleep gives any stray save time to land before the count is read, so a count
        // of zero means nothing was stored.
        Thread.sleep(200);
        // The count is read straight from the DAO on the worker, not through the view model.
        assertEquals(0L, (long) onWorker(() -> RoomUserDatabase.getInstance(RuntimeEnvironment.getApplication()).observatoryDao().count()));
    }

    @Test
    public void aPlaceTypedShowsTheSuggestionsAndTheChosenOneFillsTheCoordinates() throws Exception {
        ObservatoryListActivity list = openList();
        list.findViewById(R.id.body_list_fab).performClick();
        waitFor("the place search", () -> shown(list, LocationSearchDialogFragment.class) != null);
        View search = shown(list, LocationSearchDialogFragment.class).requireView();

        // Typing a partial name fills the SuggestionAdapter later, hence the wait for a non-zero
        // count.
        type(search, R.id.address_input, "Dwing");
        ListView results = search.findViewById(R.id.result_list);
        SuggestionAdapter suggestions = (SuggestionAdapter) results.getAdapter();
        waitFor("the suggestions", () -> suggestions.getCount() > 0);
        assertEquals(1, suggestions.getCount());
        IntervalResult dwingeloo = suggestions.getItem(0);
        assertEquals("Dwingeloo", dwingeloo.getLabel());
        assertEquals("Netherlands, Drenthe, Westerveld", dwingeloo.getDescription());
        // The row view is built through the adapter itself, so its label can be checked and the
        // same view used for the item click.
        View shownRow = suggestions.getView(0, null, results);
        assertEquals("Dwingeloo", text(shownRow, R.id.suggestion_label));

        // Picking position 0 must open the editor filled with the suggestion's label and
        // coordinates, and must dismiss the search dialog.
        results.performItemClick(shownRow, 0, 0);
        waitFor("the editor with the place", () -> shown(list, ObservatoryEditDialog.class) != null);
        View editor = shown(list, ObservatoryEditDialog.class).requireView();
        assertEquals("Dwingeloo", text(editor, R.id.observatory_edit_name));
        // The fields are parsed before comparing, so the test does not depend on how many decimals
        // they show.
        assertEquals(52.835, Double.parseDouble(text(editor, R.id.observatory_edit_latitude)), 1e-9);
        assertEquals(6.3706, Double.parseDouble(text(editor, R.id.observatory_edit_longitude)), 1e-9);
        assertNull(shown(list, LocationSearchDialogFragment.class));
    }

    /** The list as the dashboard opens it for a day without an observatory. */
    private static ObservatoryListActivity openList() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObservatoryListActivity.class);
        intent.putExtra("com.telvetec.nightshift.global", new GlobalParcel(new DateTime()));
        ObservatoryListActivity list = Robolectric.buildActivity(ObservatoryListActivity.class, intent).setup().get();
        // The list counts as ready once its progress view is gone.
        waitFor("the list", () -> list.findViewById(R.id.body_list_progress).getVisibility() == View.GONE);
        return list;
    }

    /** The + button, then "enter coordinates" in the place search: the empty editor. */
    private static View openEmptyEditor(ObservatoryListActivity list) throws InterruptedException {
        list.findViewById(R.id.body_list_fab).performClick();
        waitFor("the place search", () -> shown(list, LocationSearchDialogFragment.class) != null);
        // result_button in the search dialog leads to the empty editor, so the search must be
        // shown first, hence the wait above.
        shown(list, LocationSearchDialogFragment.class).requireView().findViewById(R.id.result_button).performClick();
        waitFor("the editor", () -> shown(list, ObservatoryEditDialog.class) != null);
        return shown(list, ObservatoryEditDialog.class).requireView();
    }
}
