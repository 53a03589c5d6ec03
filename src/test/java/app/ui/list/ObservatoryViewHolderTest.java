/*
 * Binds a list row to one observatory and then rebinds the same view holder to another. This
 * checks that the second binding resets the notification bell, the title, the sky-brightness text
 * and the view tag, rather than keeping what the first binding left.
 */
package app.ui.list;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import com.telvetec.nightshift.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.observatory2.Observatory;

/** One observatory row of the list, bound and then recycled for another observatory. */
@RunWith(RobolectricTestRunner.class)
public class ObservatoryViewHolderTest {

    /**
     * A listener that ignores every callback, since the test only checks what is shown.
     */
    private static final OnItemActionListener NONE = new OnItemActionListener() {
        @Override
        public void onItemClick(int item) {
        }

        @Override
        public void onActionWithTime(int item, long time) {
        }

        @Override
        public void onSecondaryAction(int item) {
        }
    };

    private static Observatory observatory(int id, String name, Double sqm, int notifications) {
        // The row's inputs here are the name, the sky-brightness value (which may be null) and the
        // notification count.
        return new Observatory(id, name, "Drenthe", "NL", 52.8, 6.4, 15, sqm, notifications, null, null, null, null, null, null);
    }

    /** A list screen's context, with the app's theme. */
    private final Context screen = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar);

    @Test
    public void aRecycledRowShowsTheBellOnlyForAWatchedObservatory() {
        ObservatorySeparatorAdapter adapter = new ObservatorySeparatorAdapter(screen, new DateTime(), 21.0, NONE);
        ObservatoryViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);

        row.bindItem(observatory(1, "Watched", 21.37, 1));
        assertEquals(View.VISIBLE, row.avatarOverlay.getVisibility());
        // The stored 21.37 is shown with one decimal place, rounded to 21.4.
        assertEquals("21.4", row.avatarText.getText().toString());

        row.bindItem(observatory(2, "Quiet", null, 0));
        assertEquals(View.GONE, row.avatarOverlay.getVisibility());
        assertEquals("Quiet", row.title.getText().toString());
        // No sky brightness stored reads as 21.0.
        assertEquals("21.0", row.avatarText.getText().toString());
        // The row's tag holds the id of the last observatory bound, here 2.
        assertEquals(2, (int) (Integer) row.itemView.getTag());
    }
}
