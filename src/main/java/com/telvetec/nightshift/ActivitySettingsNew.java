/*
 * Shows the settings layout under a toolbar that serves as the action bar, with an up button.
 */
package com.telvetec.nightshift;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

public class ActivitySettingsNew extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);

        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.chart_toolbar);

        setSupportActionBar(toolbar);
        // Up and home are enabled only when an action bar exists after setSupportActionBar.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }
}
