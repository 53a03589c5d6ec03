/*
 * Checks the body list screen opened with body type 2. It checks the action bar title, one list
 * item per entry in SkyConstants.PLANETS, that the third row's title equals
 * NightshiftUtils.describeBody for that planet, and that tapping that row starts
 * ActivityBodyDetails. The tap is sent as a raw down/up pair at the row's centre, so it goes
 * through the list's own touch handling. The started intent is then read back from the activity's
 * shadow.
 */
package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.zenrevio.PlanetEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The planet list, as the dashboard's drawer opens it (body type 2). */
@RunWith(RobolectricTestRunner.class)
public class ActivityBodyListTest {

    @Test
    public void listsThePlanetsAndATapOpensThePlanet() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityBodyList.class);
        intent.putExtra("com.telvetec.nightshift.bodytype", 2);
        ActivityBodyList activity = Robolectric.buildActivity(ActivityBodyList.class, intent).setup().get();
        // Runs the work posted to the main thread during setup, so rows are laid out before they
        // are counted or read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.catalog_planet_plural), activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.body_list_recycler);
        assertEquals(SkyConstants.PLANETS.size(), list.getAdapter().getItemCount());
        // getItemCount counts adapter items, but only laid-out rows are children, and at least
        // three are needed for getChildAt(2) below.
        assertTrue(list.getChildCount() > 2);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Trimmed so that whitespace around the title text does not fail the comparison.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.iconlist_item_title)).getText().toString().trim());
        }
        PlanetEntry third = SkyConstants.PLANETS.get(2);
        // packIndexPair joins the list position 2 with the planet's id, and the same packed value
        // is expected below as the details intent's bodytag extra.
        String name = NightshiftUtils.describeBody(activity, third, NightshiftUtils.packIndexPair(2, third.getId()));
        assertEquals(name, titles.get(2));

        View row = list.getChildAt(2);
        // getLeft and getTop are relative to the list, which is the coordinate space the list's
        // dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well under the system long-press timeout, so it
        // counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));

        // getNextStartedActivity removes the intent it returns. If the tap started nothing, it
        // returns null and the next line fails.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBodyDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(NightshiftUtils.packIndexPair(2, third.getId()), details.getIntExtra("com.telvetec.nightshift.bodytag", -1));
    }
}
