/*
 * Shows the about screen: a toolbar titled by putting the app name into the about string, and a
 * tab strip linked to a pager whose pages come from AboutPagerAdapter. An optional intent extra
 * picks the opening page by index. That extra is applied only after the adapter is set, so the
 * index refers to the adapter's pages.
 */
package com.telvetec.nightshift.activities;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.telvetec.nightshift.R;

import java.util.Locale;

import pager.AboutPagerAdapter;

// About screen with tabbed pages.
public class AboutActivity extends AppCompatActivity {

    // Skip configuration overrides on API 21 and 22.
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Returning before the super call means the override configuration is dropped on these
            // two API levels. Every other level passes it on unchanged.
            return;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // Set up app bar.
        MaterialToolbar myToolbar = findViewById(R.id.chart_toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // Locale.US fixes the formatting rules used by String.format, so the app name goes
            // into the about string the same way whatever the device locale is.
            getSupportActionBar().setTitle(String.format(Locale.US, getString(R.string.drawer_about), getString(R.string.app_name)));
        }

        // Set up (tabs for) scrolling page.
        TabLayout tabLayout = findViewById(R.id.about_tabs);
        ViewPager viewPager = findViewById(R.id.about_pager);
        AboutPagerAdapter aboutAdapter = new AboutPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(aboutAdapter);
        // setupWithViewPager builds the tabs from the adapter already set on the pager, so the
        // adapter has to be attached first.
        tabLayout.setupWithViewPager(viewPager);

        // Handle activity request parameter.
        Bundle extras = getIntent().getExtras();
        // The extra holds a page index, for example 1 opens the second tab. Without the extra the
        // pager stays on its first page.
        if (getIntent().hasExtra("com.telvetec.nightshift.about.tab")) {
            viewPager.setCurrentItem(extras.getInt("com.telvetec.nightshift.about.tab"));
        }
    }
}
