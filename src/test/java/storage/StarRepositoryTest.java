/*
 * Checks StarRepository's loadAll against the shipped catalog for a site at 52 degrees north: the
 * magnitude limit, the horizon cut and the extra selected star. Each call builds a fresh
 * repository and runs on a worker thread, and tearDown closes the database singletons.
 */
package storage;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.constellation.CelestialObject;
import app.nightshift.parcel.Observatory;
import app.zenrevio.Coordinates3;

import com.telvetec.nightshift.database.Databases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The chart's star reads, on the shipped catalog.db, at 52 degrees north. */
@RunWith(RobolectricTestRunner.class)
public class StarRepositoryTest {

    /**
     * At latitude 52 a star never rises when its declination is below -38 (90 - 52), which is why
     * Canopus and Acrux are absent.
     */
    private static final Observatory NORTH = new Observatory(1, "Test site", null, null, "NL",
            new Coordinates3(52.0, 5.0, 0.0), 0, 21.0, false, null, null, null, null);

    @After
    public void tearDown() throws Exception {
        Databases.reset();
    }

    private static StarRepository repository() {
        return new StarRepository(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theChartsStarsAreTheBrightOnesThatRiseKeyedByTheirHipparcosNumber() throws Exception {
        // The second argument is the magnitude limit and the third the selected star's id, null
        // here.
        List<CelestialObject> stars = onWorker(() -> (List<CelestialObject>) repository().loadAll(NORTH, 1.0f, null));
        List<Integer> ids = new ArrayList<>();
        for (CelestialObject star : stars) {
            ids.add(star.getId());
            // A lower magnitude is brighter, so every star must be at 1.0 or brighter.
            assertTrue(star.getMagnitude() <= 1.0);
        }
        // Sirius rises at 52 degrees north; Canopus (dec -53) and Acrux (dec -63) never do.
        assertTrue(ids.toString(), ids.contains(32349));
        assertFalse(ids.contains(30438));
        assertFalse(ids.contains(60718));
        CelestialObject sirius = stars.get(ids.indexOf(32349));
        assertEquals("Sirius", sirius.getCommonName());
        assertEquals("A1V", sirius.getSpectralType());
        assertEquals("CMA", sirius.getConstellation());

        // The selected star comes along at any magnitude: Polaris (1.98).
        List<CelestialObject> withPolaris = onWorker(() -> (List<CelestialObject>) repository().loadAll(NORTH, 1.0f, 11767));
        // Adding the selected star makes the list exactly one longer, so that star was not already
        // among the bright ones.
        assertEquals(stars.size() + 1, withPolaris.size());
    }
}
