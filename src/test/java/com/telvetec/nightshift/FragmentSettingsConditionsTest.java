/*
 * Drives the conditions settings fragment inside ActivitySettingsNew and checks how its
 * preferences react to input. It covers sky quality and elevation values that are refused or
 * stored, the night-mode list setting AppCompat's default night mode, and a dialog shown when
 * weather is switched on. AppCompat's default night mode is static, and ObservationState is
 * reached through getInstance, so both outlast a single test. For that reason each test starts
 * after a reset, and teardown destroys the activity, restores follow-system night mode and resets
 * the state again. Text values go through the preference's real dialog via enter, so the
 * fragment's change handling runs as it does for a user.
 */
package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsConditionsTest {

    private ActivityController<ActivitySettingsNew> controller;
    private FragmentSettingsConditions fragment;
    private SharedPreferences prefs;

    @Before
    public void openSettings() {
        ObservationState.getInstance().reset();
        controller = Robolectric.buildActivity(ActivitySettingsNew.class).setup();
        // Lets the fragment transaction finish, so findFragmentById below finds the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (FragmentSettingsConditions) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment);
        // These are the default shared preferences, where the fragment's preferences persist the
        // values the tests read back.
        prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ObservationState.getInstance().reset();
    }

    /** Types the text into the preference's own dialog and presses OK, as a user does. */
    private void enter(String key, String text) {
        fragment.findPreference(key).performClick();
        // The click shows the edit dialog through posted work, which must run before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(android.R.id.edit);
        edit.setText(text);
        // OK hands the text to the preference's change listener; a refused value leaves the stored
        // string as it was.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and the resulting preference write finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sqmOutOfRangeIsRefusedAndInRangeStored() {
        assertNotNull(fragment);
        String start = prefs.getString("observatory_default_sqm", null);
        // The sky-quality field starts at 21.0, which is the baseline a refused entry must leave
        // unchanged.
        assertEquals(21.0, Double.parseDouble(start), 0);

        // 23.5 is refused: the stored string stays the starting one and no recompute is marked.
        enter("observatory_default_sqm", "23.5");
        assertEquals(start, prefs.getString("observatory_default_sqm", null));
        assertFalse(ObservationState.getInstance().refreshPending);

        // A decimal comma is accepted and stored exactly as typed, while the summary below shows
        // it parsed as 19.50.
        enter("observatory_default_sqm", "19,5");
        assertEquals("19,5", prefs.getString("observatory_default_sqm", null));
        // The summary shows the value with two decimals, and the change marks the day for
        // recomputing.
        assertTrue(fragment.findPreference("observatory_default_sqm").getSummary().toString().startsWith("19.50 "));
        assertTrue(ObservationState.getInstance().refreshPending);
        assertTrue(ObservationState.getInstance().dataLoaded);
    }

    @Test
    public void elevationKeepsToItsRange() {
        // Both 9001 and the fractional 1200.5 are refused and leave "10" stored, while -500 is
        // accepted, so negative elevations are in range.
        enter("observatory_default_elevation", "9001");
        assertEquals("10", prefs.getString("observatory_default_elevation", null));
        enter("observatory_default_elevation", "1200.5");
        assertEquals("10", prefs.getString("observatory_default_elevation", null));

        enter("observatory_default_elevation", "-500");
        assertEquals("-500", prefs.getString("observatory_default_elevation", null));
        assertTrue(((EditTextPreference) fragment.findPreference("observatory_default_elevation"))
                .getSummary().toString().startsWith("-500 "));
    }

    @Test
    public void nightModeEntryZeroTurnsNightOn() {
        ListPreference nightMode = fragment.findPreference("display_nightmode");
        // callChangeListener runs the listener without the list dialog. True means the value was
        // accepted; "0" sets night mode on and "2" returns to following the system.
        assertTrue(nightMode.callChangeListener("0"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(nightMode.callChangeListener("2"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void switchingWeatherOnWarns() {
        // Records any dialog already open, so that one is not mistaken for the warning.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(fragment.findPreference("conditions_useweather").callChangeListener(true));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        assertTrue(warning != before && warning.isShowing());
    }
}
