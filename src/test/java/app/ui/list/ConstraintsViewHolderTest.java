package app.ui.list;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.observatory2.ObservatoryRecord;

/** One telescope row of the list. */
@RunWith(RobolectricTestRunner.class)
public class ConstraintsViewHolderTest {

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

    private static ObservatoryRecord telescope(String name, String brand, SkyConstants.InstrumentType type,
                                               Integer aperture, Integer focalLength, Integer magnification) {
        return new ObservatoryRecord(1, name, brand, type.ordinal(), aperture, focalLength, null, magnification, 0.9,
                true, false, false, false, false, false, null, null);
    }

    /** A list screen's context, with the app's theme. */
    private final Context screen = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar);

    @Test
    public void binocularsWithoutAFocalLengthAndATelescopeWithOneAreBothShown() {
        ConstraintsAdapter adapter = new ConstraintsAdapter(screen, NONE);
        ConstraintsViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), 0);

        row.bindItem(telescope("7x50", null, SkyConstants.InstrumentType.BINOCULAR, 50, null, 7));
        assertEquals("7x50", row.title.getText().toString());
        assertEquals("Binoculars 7×", row.subtitle.getText().toString());

        row.bindItem(telescope("Dobson", "Sky", SkyConstants.InstrumentType.REFLECTOR, 200, 1200, null));
        assertEquals("Sky Dobson", row.title.getText().toString());
        assertEquals("Reflector 200/1200 mm, D/F 0.17", row.subtitle.getText().toString());
    }
}
