package app.dashboard;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.database.Databases;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.nightshift.parcel.Observatory;
import app.route.Leg;
import app.zenrevio.Coordinates3;

/** Observatories and telescopes kept through DashboardViewModel on the shipped user.db. */
@RunWith(RobolectricTestRunner.class)
public class DashboardViewModelTest {

    private DashboardViewModel model;

    @Before
    public void setUp() {
        model = new DashboardViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Databases.reset();
    }

    private static Observatory place(int id, String name, boolean notifications) {
        return new Observatory(id, name, "Drenthe", null, "NL", new Coordinates3(52.91, 6.42, 0.0), 15, 21.3,
                notifications, null, new DateTime(1700000000000L), null, null);
    }

    private static Leg dobson(int id, int aperture) {
        return new Leg(id, "Dobson", "Sky", SkyConstants.InstrumentType.REFLECTOR, aperture, 1200, null, null, 0.8, true,
                new DateTime(1700000000000L), null);
    }

    @Test
    public void anObservatoryIsInsertedReadUpdatedAndDeleted() throws Exception {
        int id = (int) (long) onWorker(() -> model.insertObservatory(place(-1, "Dwingeloo", false)));
        Observatory read = onWorker(() -> model.findObservatory(id));
        assertEquals("Dwingeloo", read.getName());
        assertEquals(52.91, read.getCoordinates().getLatitude(), 1e-9);
        assertEquals(21.3, read.getSqm(), 1e-9);

        onWorker(() -> { model.updateObservatory(place(id, "Lheebroek", false)); return null; });
        assertEquals("Lheebroek", onWorker(() -> model.getObservatory(id)).getName());

        onWorker(() -> { model.deleteObservatory(id); return null; });
        assertNull(onWorker(() -> model.findObservatory(id)));
    }

    @Test
    public void anEditKeepsTheNotificationSwitchAndTheWeatherTime() throws Exception {
        int id = (int) (long) onWorker(() -> model.insertObservatory(place(0, "Watched", true)));
        DateTime downloaded = new DateTime(1700003600000L);
        onWorker(() -> { model.recordWeather(id, downloaded); return null; });

        // The editor always passes notifications off and no weather time.
        onWorker(() -> { model.updateObservatory(place(id, "Renamed", false)); return null; });

        Observatory read = onWorker(() -> model.findObservatory(id));
        assertTrue(read.isNotificationsEnabled());
        assertEquals(downloaded.getMillis(), read.getWeatherDownloadDate().getMillis());
        assertTrue(onWorker(() -> model.hasObservatory(id)));
        assertEquals(List.of("Renamed"), List.of(onWorker(() -> model.getNotifiedObservatories()).get(0).getName()));
    }

    @Test
    public void anObservatoryWithoutNotificationsIsNotWatched() throws Exception {
        int id = (int) (long) onWorker(() -> model.insertObservatory(place(0, "Quiet", false)));

        assertFalse(onWorker(() -> model.hasObservatory(id)));
        assertFalse(onWorker(() -> model.hasObservatory(id + 1)));
        assertTrue(onWorker(() -> model.getNotifiedObservatories()).isEmpty());
    }

    @Test
    public void aTelescopeIsInsertedReadUpdatedAndDeleted() throws Exception {
        int id = (int) (long) onWorker(() -> model.insert(dobson(-1, 200)));
        Leg read = onWorker(() -> model.findTelescope(id));
        assertEquals(SkyConstants.InstrumentType.REFLECTOR, read.getMode());
        assertEquals(200, (int) read.getDeparture());
        assertEquals("Sky", read.getGroup());

        onWorker(() -> { model.update(dobson(id, 250)); return null; });
        assertEquals(250, (int) onWorker(() -> model.findTelescope(id)).getDeparture());

        onWorker(() -> { model.delete(id); return null; });
        assertNull(onWorker(() -> model.findTelescope(id)));
    }

    @Test
    public void theVisibilityListStartsWithTheNakedEyeWhenAskedFor() throws Exception {
        onWorker(() -> model.insert(dobson(0, 200)));

        List<Leg> with = onWorker(() -> model.getTelescopes(true, "Naked eye"));
        List<Leg> without = onWorker(() -> model.getTelescopes(false, "Naked eye"));

        assertEquals(2, with.size());
        assertEquals(SkyConstants.InstrumentType.NAKEDEYE, with.get(0).getMode());
        assertEquals("Naked eye", with.get(0).getName());
        assertEquals(1, without.size());
        assertEquals("Dobson", without.get(0).getName());
    }
}
