/*
 * Runs the catalogue's Room queries against the shipped database and checks which rows come back
 * and in what order. Each test takes the RoomCatalogDatabase instance in setUp, runs every query
 * through onWorker and turns the results into lists of codes. tearDown calls Databases.reset after
 * each test. Ranged queries take Julian days built by julian(), and the paged search is read
 * through a LimitOffsetDataSource.
 */
package app.observatory2;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.paging.DataSource;
import androidx.room.paging.LimitOffsetDataSource;

import com.telvetec.nightshift.database.Databases;
import com.telvetec.nightshift.database.RoomCatalogDatabase;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The catalogue's queries, run on the shipped catalog.db. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueQueriesTest {

    private RoomCatalogDatabase db;

    @Before
    public void setUp() {
        db = RoomCatalogDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Databases.reset();
    }

    private static List<String> codes(DataSource.Factory<Integer, SkyEvent> factory) throws Exception {
        List<String> codes = new ArrayList<>();
        // The paged factory is turned into a data source, and only the first 100 rows are read. A
        // search that matches more rows would be cut off at 100.
        for (SkyEvent e : onWorker(() -> ((LimitOffsetDataSource<SkyEvent>) factory.create()).loadRange(0, 100))) {
            codes.add(e.getCode());
        }
        return codes;
    }

    private static List<String> showers(List<MeteorShower> showers) {
        List<String> codes = new ArrayList<>();
        for (MeteorShower s : showers) {
            codes.add(s.getCode());
        }
        return codes;
    }

    private static double julian(int year, int month, int day) {
        // Joda's Julian day for midnight UTC always ends in .5, so the bounds below are the starts
        // of whole UTC days.
        return DateTimeUtils.toJulianDay(new DateTime(year, month, day, 0, 0, DateTimeZone.UTC).getMillis());
    }

    @Test
    public void theSearchLeavesOutObjectsThatStayLowAtTheLatitude() throws Exception {
        // M 81 (dec +69) never rises 10 degrees at latitude -30; 47 Tucanae (dec -72) not at 52.
        assertTrue(codes(db.skyEventDao().searchByName(-30.0, 10.0, "%M81%")).isEmpty());
        // 47 Tucanae at latitude 52 peaks at 90 − |52 + 72| = −34°.
        assertTrue(codes(db.skyEventDao().searchByName(52.0, 10.0, "%Tucanae%")).isEmpty());
        // At latitude −30, 47 Tucanae peaks at 90 − 42 = 48°, above the 10° floor, so it is the
        // only match and comes back under its NGC code.
        assertEquals(List.of("NGC104"), codes(db.skyEventDao().searchByName(-30.0, 10.0, "%Tucanae%")));
    }

    @Test
    public void theChartListKeepsTheSelectedObjectBelowTheMagnitudeLimit() throws Exception {
        SkyEvent owl = onWorker(() -> db.skyEventDao().findById(30));
        assertEquals("M97", owl.getCode());

        List<SkyEvent> bright = onWorker(() -> db.skyEventDao().findUpcoming(52.0, 0.0, 5.0));
        // The only difference from findUpcoming is the extra id 30, which forces the selected
        // object into the list even though it falls outside the limit of 5.0.
        List<SkyEvent> withOwl = onWorker(() -> db.skyEventDao().findNearby(52.0, 0.0, 5.0, 30));

        assertTrue(!bright.contains(owl) && withOwl.contains(owl));
        // The lists differ by exactly one entry: the forced object adds itself and removes nothing
        // else.
        assertEquals(bright.size() + 1, withOwl.size());
    }

    @Test
    public void theMeteorShowersActiveOnADateComeBackStrongestFirst() throws Exception {
        assertEquals(List.of("PER", "SDA", "CAP"), showers(onWorker(() -> db.meteorShowerDao().findActiveOn(812))));
        assertEquals(List.of("GEM"), showers(onWorker(() -> db.meteorShowerDao().findActiveOn(1214))));
    }

    @Test
    public void activeShowersWhoseRadiantStaysBelowTheHorizonAreLeftOut() throws Exception {
        // At latitude -45 the Perseids' radiant (dec +58) never rises.
        assertEquals(List.of("PER", "SDA", "CAP"), showers(onWorker(() -> db.meteorShowerDao().findActive(812, 52.0, -0.5667))));
        // At latitude −45 the Perseids' radiant peaks at 90 − |−45 − 58| = −13°, so only that
        // shower drops out, and the other two keep their order.
        assertEquals(List.of("SDA", "CAP"), showers(onWorker(() -> db.meteorShowerDao().findActive(812, -45.0, -0.5667))));
    }

    @Test
    public void theNextShowerIsTheFirstToStartAfterTheDate() throws Exception {
        assertEquals(List.of("GEM"), showers(onWorker(() -> db.meteorShowerDao().findUpcoming(1201, 52.0, -0.5667))));
    }

    @Test
    public void lunarEclipsesInARangeLeaveOutThePenumbralOnes() throws Exception {
        List<LunarEclipse> in2025 = onWorker(() -> db.eclipseDao().findLunarEclipses(julian(2025, 1, 1), julian(2026, 1, 1)));
        List<LunarEclipse> in2027 = onWorker(() -> db.eclipseDao().findLunarEclipses(julian(2027, 1, 1), julian(2028, 1, 1)));

        assertEquals(2, in2025.size());
        assertTrue(in2027.isEmpty());
    }
}
