package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelpTest {

    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void showsTheDiagramOnTheDaylightSky() {
        ActivityHelp activity = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        ColorDrawable sky = (ColorDrawable) activity.findViewById(R.id.help_container).getBackground();
        assertEquals(ContextCompat.getColor(activity, R.color.daylight), sky.getColor());
        assertNull(((ImageView) activity.findViewById(R.id.help_diagram)).getColorFilter());
    }

    @Test
    public void nightModeTintsTheDiagram() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        ActivityHelp activity = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.help_diagram)).getColorFilter());
    }
}
