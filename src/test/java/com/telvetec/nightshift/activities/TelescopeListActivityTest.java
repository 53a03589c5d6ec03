/*
 * Drives the telescope list as a user would. It opens the list from the dashboard's drawer and
 * adds a refractor and binoculars through TelescopeEditDialog. It then edits the binoculars and
 * deletes the refractor. Finally it reads the stored telescopes back through DashboardViewModel on
 * a worker thread. Saving and loading run on workers, so every step waits with waitFor until a row
 * appears or goes, or the dialog opens or closes. A web server from AppDriver starts before each
 * test; after the test it is stopped and Databases.reset() is called.
 */
package com.telvetec.nightshift.activities;

import static com.telvetec.nightshift.activities.ScreenDriver.confirm;
import static com.telvetec.nightshift.activities.ScreenDriver.openFromDrawer;
import static com.telvetec.nightshift.activities.ScreenDriver.pick;
import static com.telvetec.nightshift.activities.ScreenDriver.row;
import static com.telvetec.nightshift.activities.ScreenDriver.shown;
import static com.telvetec.nightshift.activities.ScreenDriver.startDashboard;
import static com.telvetec.nightshift.activities.ScreenDriver.text;
import static com.telvetec.nightshift.activities.ScreenDriver.type;
import static com.telvetec.nightshift.activities.ScreenDriver.waitFor;
import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.database.Databases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.dashboard.DashboardViewModel;
import app.dashboard.TelescopeEditDialog;
import app.route.Leg;
import app.ui.list.ConstraintsViewHolder;
import standin.WebStandIn;

/** The telescope list and its editor, opened from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
public class TelescopeListActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private WebStandIn web;
    /**
     * Used only at the end, to read the stored telescopes without the screen.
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
        Databases.reset();
    }

    @Test
    public void aRefractorAndBinocularsAreAddedOneEditedAndOneDeleted() throws Exception {
        DashboardActivity dashboard = startDashboard();
        // The started intent is not needed later, so a throwaway one-slot array receives it.
        TelescopeListActivity list = openFromDrawer(dashboard, R.string.telescope_plural, TelescopeListActivity.class, new Intent[1]);
        // The list loads on a worker; rows read before the progress view goes would be missing.
        waitFor("the list", () -> list.findViewById(R.id.body_list_progress).getVisibility() == View.GONE);
        RecyclerView rows = list.findViewById(R.id.telescope_list);

        // The type picker's second entry is the refractor, its first the binoculars.
        View editor = openEditor(list, null);
        // Picks the type before the fields are typed in.
        chooseType(editor, 1);
        type(editor, R.id.telescope_edit_name, "Apo 80");
        type(editor, R.id.telescope_edit_manufacturer, "Vixen");
        type(editor, R.id.telescope_edit_aperture, "80");
        type(editor, R.id.telescope_edit_focallength, "480");
        save(list, editor);
        waitFor("the refractor's row", () -> row(rows, "Vixen Apo 80") != null);
        // The ratio is aperture over focal length: 80 / 480 = 0.1667, shown as 0.17.
        assertEquals("Refractor 80/480 mm, D/F 0.17", ((ConstraintsViewHolder) row(rows, "Vixen Apo 80")).subtitle.getText().toString());

        editor = openEditor(list, null);
        chooseType(editor, 0);
        // Choosing binoculars disables the focal length field, so none is typed.
        assertFalse(editor.findViewById(R.id.telescope_edit_focallength).isEnabled());
        type(editor, R.id.telescope_edit_name, "Field glass");
        type(editor, R.id.telescope_edit_aperture, "50");
        type(editor, R.id.telescope_edit_magnification, "10");
        save(list, editor);
        // The binoculars have no focal length; their row shows all the same.
        waitFor("the binoculars' row", () -> row(rows, "Field glass") != null);
        // Binoculars show their magnification in place of aperture/focal length.
        assertEquals("Binoculars 10×", ((ConstraintsViewHolder) row(rows, "Field glass")).subtitle.getText().toString());

        // Edit the binoculars: the editor shows what was stored.
        editor = openEditor(list, ((ConstraintsViewHolder) row(rows, "Field glass")).action1);
        assertEquals("50", text(editor, R.id.telescope_edit_aperture));
        assertEquals("10", text(editor, R.id.telescope_edit_magnification));
        assertEquals(list.getString(R.string.telescope_type_binocular), text(editor, R.id.telescope_type_title));
        type(editor, R.id.telescope_edit_magnification, "7");
        type(editor, R.id.telescope_edit_name, "Marine 7x50");
        save(list, editor);
        // Waits for both conditions, because the edit must replace the row, not add a second one.
        waitFor("the edited row", () -> row(rows, "Marine 7x50") != null && row(rows, "Field glass") == null);

        // Delete the refractor, after the question.
        ((ConstraintsViewHolder) row(rows, "Vixen Apo 80")).action2.performClick();
        // Deleting asks first; confirm presses the dialog's positive button and idles the main
        // looper.
        confirm();
        waitFor("the refractor's row to go", () -> row(rows, "Vixen Apo 80") == null);

        // onWorker runs the query off the main thread and hands back its result.
        List<Leg> kept = onWorker(() -> model.getTelescopes(false, null));
        assertEquals(1, kept.size());
        assertEquals("Marine 7x50", kept.get(0).getName());
        assertEquals(SkyConstants.InstrumentType.BINOCULAR, kept.get(0).getMode());
        // The stored binoculars keep the typed magnification, 7, in getTransfers and the aperture,
        // 50, in getDeparture. getArrival is null because no focal length was typed.
        assertEquals(7, (int) kept.get(0).getTransfers());
        assertEquals(50, (int) kept.get(0).getDeparture());
        assertNull(kept.get(0).getArrival());
    }

    /** The editor for a new telescope (the + button) or for a row (its edit button), once it has loaded. */
    private static View openEditor(TelescopeListActivity list, View editButton) throws InterruptedException {
        (editButton == null ? list.findViewById(R.id.body_list_fab) : editButton).performClick();
        waitFor("the editor", () -> shown(list, TelescopeEditDialog.class) != null
                && (editButton == null || !text(shown(list, TelescopeEditDialog.class).requireView(), R.id.telescope_edit_name).isEmpty()));
        return shown(list, TelescopeEditDialog.class).requireView();
    }

    private static void chooseType(View editor, int position) {
        // The tap opens the type picker's list dialog, and pick() taps the entry at this position.
        editor.findViewById(R.id.layout_telescope_type_selector).performClick();
        pick(position);
    }

    private static void save(TelescopeListActivity list, View editor) throws InterruptedException {
        editor.findViewById(R.id.button_action).performClick();
        // The dialog closing marks the end of the save, but the list row may still arrive later,
        // hence the callers' own row waits.
        waitFor("the editor to close", () -> shown(list, TelescopeEditDialog.class) == null);
    }
}
