/*
 * Checks ActivityHelp in two configurations. By default, the container background is the daylight
 * colour and the diagram has no colour filter; under the night resource qualifier, the diagram
 * gets a colour filter.
 */
package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelpTest {

    @Test
    public void showsTheDiagramOnTheDaylightSky() {
        ActivityHelp activity = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        // The cast assumes the background is a plain ColorDrawable, so any other drawable fails
        // here with a ClassCastException.
        ColorDrawable sky = (ColorDrawable) activity.findViewById(R.id.help_container).getBackground();
        assertEquals(ContextCompat.getColor(activity, R.color.daylight), sky.getColor());
        assertNull(((ImageView) activity.findViewById(R.id.help_diagram)).getColorFilter());
    }

    // The device's night mode, so that no activity of another test is recreated.
    @Test
    @Config(qualifiers = "night")
    public void nightModeTintsTheDiagram() {
        ActivityHelp activity = Robolectric.buildActivity(ActivityHelp.class).setup().get();
        // Only the presence of a filter is checked, not its colour.
        assertNotNull(((ImageView) activity.findViewById(R.id.help_diagram)).getColorFilter());
    }
}
