/*
 * Opens the About screen on its fourth tab through the intent extra and checks which asset the
 * EULA page's web view loads, in day and in night mode. openEulaTab builds and sets up the
 * activity and idles the main looper. It then checks the tab count, the pager's current item and
 * the tab title, and finds the EulaFragment among the attached fragments.
 */
package com.telvetec.nightshift.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telvetec.nightshift.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.dashboard.EulaFragment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Opens About on tab 3, as the EULA card does, and returns the EULA page's web view. */
    private static WebView openEulaTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
                .putExtra("com.telvetec.nightshift.about.tab", 3);
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class, intent).setup();
        // Idles the main looper so that work posted during setup, such as fragment transactions,
        // has run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        AboutActivity activity = controller.get();

        ViewPager pager = activity.findViewById(R.id.about_pager);
        TabLayout tabs = activity.findViewById(R.id.about_tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.about_tab_eula), tabs.getTabAt(3).getText().toString());

        EulaFragment eula = null;
        // If several EulaFragments were attached, the last one found would be used.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EulaFragment) {
                eula = (EulaFragment) fragment;
            }
        }
        assertNotNull(eula);
        // Robolectric's shadow of this web view records the URL it was last asked to load.
        return eula.getView().findViewById(R.id.about_eula_content);
    }

    @Test
    public void eulaTabLoadsTheShippedPage() {
        WebView page = openEulaTab();
        // In day mode the plain page is loaded from the app's assets.
        assertEquals("file:///android_asset/eula.htm", shadowOf(page).getLastLoadedUrl());
    }

    // The device's night mode, so that no activity of another test is recreated.
    @Test
    @Config(qualifiers = "night")
    public void nightModeLoadsTheNightPage() {
        // Under the night qualifier the configuration is in night mode, and the night variant of
        // the page is expected.
        WebView page = openEulaTab();
        assertEquals("file:///android_asset/eula-night.htm", shadowOf(page).getLastLoadedUrl());
    }
}
