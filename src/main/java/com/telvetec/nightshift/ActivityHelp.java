/*
 * Shows the help screen under a toolbar with an up button, on the daylight sky background, and in
 * dark mode tints the help diagram with the primary colour.
 */
package com.telvetec.nightshift;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.zenrevio.SkyBrightness;

import com.google.android.material.appbar.MaterialToolbar;

public class ActivityHelp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.chart_toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        NestedScrollView mainLayout = (NestedScrollView) findViewById(R.id.help_container);
        mainLayout.setBackgroundResource(NightshiftUtils.skyColorResource(SkyBrightness.DAYLIGHT));

        // MULTIPLY multiplies each diagram pixel by the primary colour, so white parts take that
        // colour and black stays black.
        if (NightshiftUtils.isDarkMode(this)) {
            ImageView diagram = (ImageView) findViewById(R.id.help_diagram);
            diagram.setColorFilter(ContextCompat.getColor(this,
                    R.color.colorPrimary500), PorterDuff.Mode.MULTIPLY);
        }
    }
}
