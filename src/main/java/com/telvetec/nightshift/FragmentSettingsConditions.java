/*
 * Settings screen for observing conditions, loaded from an XML resource. It shows each
 * preference's current value as its summary and rejects out-of-range SQM and elevation entries. It
 * also warns when weather is switched on and applies the night-mode choice immediately. The change
 * listener is registered in onResume and removed in onPause, so summaries and ObservationState
 * refresh flags update only while the screen is active.
 */
package com.telvetec.nightshift;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Locale;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class FragmentSettingsConditions extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Boolean cachedUseWeather = null;
    private Boolean cachedNightMode = null;
    /**
     * List preferences show their chosen entry label. Cloud cover is shown as a percentage string,
     * SQM is formatted with two decimals plus a unit, and elevation as an integer plus a unit; any
     * other text preference shows its raw text. Locale.US keeps a dot as the decimal separator,
     * for example "21.5" becomes "21.50" followed by the unit. The unit is left empty when the
     * fragment has no context. A null preference matches neither type and is left untouched.
     */
    private void updateSummary(Preference preference) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            listPreference.setSummary(listPreference.getEntry());
        } else if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            if (preference.getKey().equals("conditions_cloudcover")) {
                preference.setSummary(getString(R.string.value_percentage_string, editTextPreference.getText()));
                return;
            }
            preference.setSummary(preference.getKey().equals("observatory_default_sqm") ? String.format(Locale.US,"%1$.2f %2$s", NightshiftUtils.parseDoubleInRange(editTextPreference.getText(), SkyConstants.COMFORT_RANGE, true).getValue(), (getContext() != null ? getString(R.string.unit_magarcsec) : "") ) :
                                 preference.getKey().equals("observatory_default_elevation") ? String.format(Locale.US,"%1$d %2$s", NightshiftUtils.parseIntInRange(editTextPreference.getText(), SkyConstants.ALTITUDE_RANGE, true).getValue(), (getContext() != null ? getString(R.string.unit_meter) : "") ) :
                                 editTextPreference.getText() );
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Summaries are refreshed for top-level preferences and for the direct children of
        // top-level groups; deeper nesting is not visited.
        PreferenceScreen prefScreen = getPreferenceScreen();
        int count = prefScreen.getPreferenceCount();

        for (int iLoop = 0; iLoop < count; iLoop++) {
            Preference preference = prefScreen.getPreference(iLoop);
            if (preference instanceof PreferenceGroup) {
                PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
                for (int jLoop = 0; jLoop < preferenceGroup.getPreferenceCount(); jLoop++) {
                    updateSummary(preferenceGroup.getPreference(jLoop));
                }
            } else {
                updateSummary(preference);
            }
        }

    }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_conditions, rootKey);

        // Returning false from a change listener rejects the new value and keeps the stored one.
        // Both numeric fields are checked against their SkyConstants ranges.
        EditTextPreference etp = (EditTextPreference) findPreference("observatory_default_sqm");
        etp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return !NightshiftUtils.parseDoubleInRange(String.valueOf(newValue), SkyConstants.COMFORT_RANGE,  true).isInvalid();
            }
        });
        etp = (EditTextPreference) findPreference("observatory_default_elevation");
        etp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return !NightshiftUtils.parseIntInRange(String.valueOf(newValue), SkyConstants.ALTITUDE_RANGE,  true).isInvalid();
            }
        });

        // The warning dialog appears only when weather is switched on, and the change itself is
        // always accepted.
        SwitchPreferenceCompat spc = (SwitchPreferenceCompat) findPreference("conditions_useweather");
        spc.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if((Boolean) newValue ) {
                    (new MaterialAlertDialogBuilder(getContext()))
                            .setTitle(getString(R.string.pref_weather_header))
                            .setMessage(getString(R.string.weather_warning))
                            .setPositiveButton(getString(R.string.action_gotit), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
                return true;
            }
        });
        final ListPreference darkModePreference = (ListPreference) findPreference("display_nightmode");
        darkModePreference
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The stored list value is a string, so it is parsed as an int before the
                        // night mode is applied.
                        NightshiftUtils.setNightMode(Integer.parseInt(String.valueOf(newValue)));
                        return true;
                    }
                });
    }

    /**
     * Every key other than the weather-download date and night mode marks the shared
     * ObservationState as loaded with a refresh pending. Keys that are not on this screen give a
     * null preference, which updateSummary ignores.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        if (!key.equals("dateWeatherLastDownloaded") && !key.equals("display_nightmode") ) {
            ObservationState.getInstance().dataLoaded = true;
            ObservationState.getInstance().refreshPending = true;
        }

        if (key.equals("observatory_default_sqm")) {
            Log.d("Nightshift", "SQM changed");
        }
        updateSummary(preference);
    }
}
