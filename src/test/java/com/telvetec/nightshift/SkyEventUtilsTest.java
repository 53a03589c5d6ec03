/*
 * Checks that SkyEventUtils.collectEvents returns a December solstice near its known time and a
 * Geminids peak read from the catalogue, for an Observatory at 52° N 5° E. Joda's default zone is
 * set to UTC before each test and restored afterwards, so dates built without a zone do not shift
 * with the host's zone. The solstice test passes a view model whose shower query returns an empty
 * list, so no showers enter its result. The Geminids test uses the real view model on a worker
 * thread and joins that thread before reading the events.
 */
package com.telvetec.nightshift;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.nightshift.parcel.Observatory;
import app.observatory2.SkyViewModel;
import app.zenrevio.Coordinates3;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The day's sky events (SkyEventUtils.collectEvents) hold the known events of the day: a
 * solstice, and a meteor shower's peak from the catalogue database.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyEventUtilsTest {

    private DateTimeZone savedZone;
    private Observatory place;

    @Before
    public void setUp() {
        // The Joda default zone is global to the JVM, so it is saved here and restored in
        // tearDown.
        savedZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        place = new Observatory(1, "Test", null, null, "NL", new Coordinates3(52.0, 5.0, 0.0),
                0, 21.0, false, null, null, null, null);
    }

    @After
    public void tearDown() {
        DateTimeZone.setDefault(savedZone);
    }

    /** The catalogue's answers, without meteor showers. */
    private static SkyViewModel noShowers() {
        return new SkyViewModel(RuntimeEnvironment.getApplication()) {
            // Returns an empty list for any date and place, so collectEvents gets no showers from
            // this view model.
            @Override
            public ArrayList getVisibleShowers(DateTime date, Observatory o) {
                return new ArrayList();
            }
        };
    }

    private static ObservingParams find(ArrayList events, SkyConstants.SkyEvent kind) {
        for (Object o : events) {
            // The list may hold nulls, which are skipped; the first event of the kind is returned,
            // or null if none is found.
            if (o != null && ((ObservingParams) o).getKind() == kind) {
                return (ObservingParams) o;
            }
        }
        return null;
    }

    private static void assertAbout(String what, DateTime expected, DateTime actual, int minutes) {
        assertNotNull(what, actual);
        // The tolerance is given in minutes and turned into milliseconds; for example, 15 minutes
        // is 900000 ms.
        assertTrue(what + ": expected about " + expected + ", got " + actual,
                Math.abs(actual.getMillis() - expected.getMillis()) <= minutes * 60000L);
    }

    @Test
    public void decemberSolsticeDayHasTheSolstice() {
        // December solstice: 2024-12-21 09:20 UTC.
        ArrayList events = SkyEventUtils.collectEvents(new DateTime(2024, 12, 21, 12, 0, DateTimeZone.UTC), noShowers(), place);
        ObservingParams solstice = find(events, SkyConstants.SkyEvent.DECEMBER_SOLSTICE);
        assertNotNull(solstice);
        assertAbout("December solstice", new DateTime(2024, 12, 21, 9, 20, DateTimeZone.UTC), solstice.getTime(), 15);
    }

    @Test
    public void geminidsPeakComesFromTheCatalogue() throws InterruptedException {
        // The Geminids peak at solar longitude 262.2°, in 2024 on 14 December around 07:00 UTC.
        // Room answers queries off the main thread only, as the app's tasks ask them.
        SkyViewModel catalogue = new SkyViewModel(RuntimeEnvironment.getApplication());
        // A one-element array lets the lambda hand back the result, since a captured local must be
        // effectively final.
        ArrayList[] result = new ArrayList[1];
        Thread worker = new Thread(() -> result[0] = SkyEventUtils.collectEvents(new DateTime(2024, 12, 14, 0, 0, DateTimeZone.UTC), catalogue, place));
        worker.start();
        // join waits for the worker to finish, and also makes its write to result[0] visible here.
        worker.join();
        ArrayList events = result[0];
        ObservingParams peak = null;
        for (Object o : events) {
            ObservingParams p = (ObservingParams) o;
            // The GEM label picks the Geminids out of any other peaks; if several match, the last
            // one is kept.
            if (p != null && p.getKind() == SkyConstants.SkyEvent.METEOR_SHOWER_PEAK && "GEM".equals(p.getLabel())) {
                peak = p;
            }
        }
        assertNotNull("the Geminids among the day's events", peak);
        // 12 * 60 minutes is a 12-hour tolerance, so the peak only has to fall within half a day
        // of 07:00.
        assertAbout("Geminids peak", new DateTime(2024, 12, 14, 7, 0, DateTimeZone.UTC), peak.getTime(), 12 * 60);
    }
}
