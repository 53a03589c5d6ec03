/*
 * Builds one day's GlobalParcel for a fixed place and checks the resulting darkness ranges against
 * reference times. Every test goes through calculate(), which writes the twilight and Moon
 * settings to the default preferences, attaches the observatory, and only then runs the
 * calculation. The ranges come back as Guava RangeSets of DateTime. Reference times come from
 * crossing(), a minute-by-minute scan of Almanac's solar altitude, and assertNear accepts a
 * difference of up to five minutes. The default Joda time zone, the Joda clock and the preferences
 * are shared global state: setUp forces UTC and clears the preferences, and tearDown restores the
 * zone and the system clock.
 */
package app.nightshift.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.preference.PreferenceManager;

import app.zenrevio.Coordinates3;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.telvetec.nightshift.activities.Almanac;
import com.telvetec.nightshift.VisibilityTimes;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A day's GlobalParcel for a place in the Netherlands (52° N, 5° E): the darkness that twilight
 * leaves is checked against the Sun's altitude worked out independently (activities/Almanac), and
 * the darkness the Moon leaves against the Moon's own rise and set.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalParcelTest {

    private static final double LATITUDE = 52.0;
    private static final double LONGITUDE = 5.0;
    /**
     * Tolerance for assertNear. It is far wider than crossing()'s own half-minute error, so the
     * two independent calculations only have to agree roughly.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000L;

    private DateTimeZone savedZone;
    private SharedPreferences prefs;
    private Observatory place;

    @Before
    public void setUp() {
        // The previous default zone is kept so tearDown can restore it; DateTimeZone.setDefault
        // changes the zone for the whole JVM, not just this test.
        savedZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Clearing first keeps a twilight or Moon setting left by an earlier test out of this one.
        // commit() is synchronous, so the values are readable as soon as it returns.
        prefs.edit().clear().putBoolean("conditions_useweather", false).commit();
        place = new Observatory(1, "Test", null, null, "NL", new Coordinates3(LATITUDE, LONGITUDE, 0.0),
                0, 21.0, false, null, null, null, null);
    }

    @After
    public void tearDown() {
        DateTimeZone.setDefault(savedZone);
        DateTimeUtils.setCurrentMillisSystem();
    }

    private GlobalParcel calculate(DateTime day, String twilight, boolean moon) {
        // Both settings are written before the parcel is built, so calculate() below reads them.
        // The tests expect "2" to give the −18° (astronomical) limit and "1" the −12° (nautical)
        // limit.
        prefs.edit().putString("conditions_twilight", twilight).putBoolean("conditions_moon", moon).commit();
        GlobalParcel global = new GlobalParcel(day);
        // The observatory has to be attached before calculate(); the same order is used when
        // ActivityBodyDetailsTest opens its screen.
        global.setObservatory(place, prefs, false);
        global.calculate(prefs, null);
        return global;
    }

    /** The first minute in [from, to) at which the Sun's altitude crosses the given one. */
    static DateTime crossing(DateTime from, DateTime to, double altitude) {
        long step = 60 * 1000L;
        // The sign of (altitude − target) flips in the first minute step where the Sun passes the
        // target altitude. An exact zero has signum 0, which also counts as a change of sign.
        double previous = Almanac.sunAltitude(LATITUDE, LONGITUDE, from.getMillis()) - altitude;
        for (long t = from.getMillis() + step; t < to.getMillis(); t += step) {
            double now = Almanac.sunAltitude(LATITUDE, LONGITUDE, t) - altitude;
            if (Math.signum(now) != Math.signum(previous)) {
                // The midpoint of the step is returned, so the reported time is within 30 s of the
                // true crossing. For example, a flip found at t = 17:01 is reported as 17:00:30.
                return new DateTime(t - step / 2);
            }
            previous = now;
        }
        // No crossing in the window, such as −18° on a midsummer night, gives null.
        return null;
    }

    private static Range rangeContaining(RangeSet set, DateTime time) {
        // Guava returns null when no range of the set contains the time; the callers check this
        // with assertNotNull.
        return set.rangeContaining(time);
    }

    private static void assertNear(String what, DateTime expected, Object actual) {
        // The null check comes first, so a missing range or crossing fails with the label instead
        // of a NullPointerException in the cast below.
        assertNotNull(what, actual);
        long difference = Math.abs(((DateTime) actual).getMillis() - expected.getMillis());
        assertTrue(what + ": expected about " + expected + ", got " + actual, difference <= FIVE_MINUTES);
    }

    private static long darknessWithin(RangeSet set, DateTime from, DateTime to) {
        long total = 0;
        // Clipping to the closed range [from, to] makes every piece bounded, so upperEndpoint and
        // lowerEndpoint cannot throw on an open-ended range. The lengths are summed in
        // milliseconds.
        for (Object o : set.subRangeSet(Range.closed(from, to)).asRanges()) {
            Range r = (Range) o;
            total += ((DateTime) r.upperEndpoint()).getMillis() - ((DateTime) r.lowerEndpoint()).getMillis();
        }
        return total;
    }

    // ---- Tests ----

    @Test
    public void winterNightIsDarkFromAstronomicalDuskToDawn() {
        DateTime day = new DateTime(2024, 1, 10, 12, 0, DateTimeZone.UTC);
        // Noon on the 10th: the dusk that ends the window falls on that evening, and the dark
        // range is the one that contains the following midnight.
        GlobalParcel global = calculate(day, "2", false);

        assertTrue(global.isCalculated());
        Range night = rangeContaining(global.getTwilightRange(), new DateTime(2024, 1, 11, 0, 0, DateTimeZone.UTC));
        assertNotNull("a dark night", night);
        // Dusk is searched from noon to midnight and dawn from midnight to the next noon, so each
        // search finds exactly one crossing.
        DateTime dusk = crossing(day, day.plusHours(12), -18.0);
        DateTime dawn = crossing(day.plusHours(12), day.plusHours(24), -18.0);
        assertNear("astronomical dusk", dusk, night.lowerEndpoint());
        assertNear("astronomical dawn", dawn, night.upperEndpoint());

        // The night from sunset to sunrise (altitude -0.833° for refraction and the Sun's radius).
        Range sunDown = rangeContaining(global.getDarknessRangeSet(), new DateTime(2024, 1, 11, 0, 0, DateTimeZone.UTC));
        assertNear("sunset", crossing(day, day.plusHours(12), -0.833), sunDown.lowerEndpoint());
        assertNear("sunrise", crossing(day.plusHours(12), day.plusHours(24), -0.833), sunDown.upperEndpoint());
        // The selected day's shift is that night.
        assertEquals(sunDown, global.getShiftSchedule().getMoment());
    }

    @Test
    public void midsummerHasNoAstronomicalDarknessButANauticalNight() {
        DateTime day = new DateTime(2024, 6, 21, 12, 0, DateTimeZone.UTC);
        // The window runs from 18:00 UTC to 06:00 UTC the next day and covers the whole short
        // night.
        DateTime evening = day.plusHours(6);
        DateTime morning = day.plusHours(18);

        // At 52° N the Sun stays above -18° all through midsummer night.
        assertEquals(0, darknessWithin(calculate(day, "2", false).getTwilightRange(), evening, morning));

        // It does sink below -12° (to about -14.5°) for two to three hours around midnight.
        GlobalParcel nautical = calculate(day, "1", false);
        // At 5° E, local solar midnight comes about 5 × 4 = 20 minutes before 00:00 UTC, so 23:40
        // sits near the deepest point of the night.
        DateTime midnight = new DateTime(2024, 6, 21, 23, 40, DateTimeZone.UTC);
        Range night = rangeContaining(nautical.getTwilightRange(), midnight);
        assertNotNull("a nautical night", night);
        assertNear("nautical dusk", crossing(evening, midnight, -12.0), night.lowerEndpoint());
        assertNear("nautical dawn", crossing(midnight, morning, -12.0), night.upperEndpoint());
    }

    @Test
    public void fullMoonLeavesNoDarkness() {
        // Full Moon on 2024-01-25 at 17:54 UTC: the Moon is up all night.
        DateTime day = new DateTime(2024, 1, 25, 12, 0, DateTimeZone.UTC);
        // Dusk and dawn are worked out once, and both calculations below are measured over this
        // same window.
        DateTime dusk = crossing(day, day.plusHours(12), -18.0);
        DateTime dawn = crossing(day.plusHours(12), day.plusHours(24), -18.0);

        // The same day is calculated twice, differing only in conditions_moon. The difference
        // between the two totals is the darkness that moonlight removes.
        long withoutMoon = darknessWithin(calculate(day, "2", false).getTwilightRange(), dusk, dawn);
        long withMoon = darknessWithin(calculate(day, "2", true).getTwilightRange(), dusk, dawn);

        assertTrue("a long astronomical night: " + withoutMoon, withoutMoon > 10 * 3600 * 1000L);
        assertTrue("moonlight all night: " + withMoon, withMoon < 15 * 60 * 1000L);
    }

    @Test
    public void firstQuarterMoonLeavesTheDarknessAfterMoonset() {
        // First quarter on 2024-01-18 at 03:53 UTC: on the evening of the 17th the Moon sets
        // around midnight, and the rest of the night is dark.
        DateTime day = new DateTime(2024, 1, 17, 12, 0, DateTimeZone.UTC);
        GlobalParcel global = calculate(day, "2", true);
        DateTime dusk = crossing(day, day.plusHours(12), -18.0);
        DateTime dawn = crossing(day.plusHours(12), day.plusHours(24), -18.0);

        DateTime moonset = null;
        // Each event's riseSet is a Range. A set time is taken only from a range with an upper
        // bound, and the last one that falls between dusk and dawn is kept.
        for (Object o : global.getMoonEvents()) {
            Range up = ((VisibilityTimes) o).riseSet;
            if (up != null && up.hasUpperBound()) {
                DateTime set = (DateTime) up.upperEndpoint();
                if (set.isAfter(dusk) && set.isBefore(dawn)) {
                    moonset = set;
                }
            }
        }
        assertNotNull("the Moon sets during the night", moonset);
        assertTrue("moonset near midnight: " + moonset,
                moonset.isAfter(new DateTime(2024, 1, 17, 21, 0, DateTimeZone.UTC))
                        && moonset.isBefore(new DateTime(2024, 1, 18, 2, 0, DateTimeZone.UTC)));

        // One hour before dawn lies inside the dark stretch that starts at moonset.
        Range dark = rangeContaining(global.getTwilightRange(), dawn.minusHours(1));
        assertNotNull(dark);
        // An exact equality: the darkness must start at the very moonset instant the parcel
        // stores, not merely close to it.
        assertEquals(moonset, dark.lowerEndpoint());
        assertNear("astronomical dawn", dawn, dark.upperEndpoint());
        // Before moonset the sky is moonlit: no darkness between dusk and moonset.
        assertEquals(0, darknessWithin(global.getTwilightRange(), dusk, moonset.minusMinutes(1)));
    }

    @Test
    public void risingFlagsBelongToTheirOwnBody() {
        // At 06:00 UTC on the day of a full Moon the Sun climbs towards its noon transit while the
        // Moon, past its midnight transit, sinks.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 1, 25, 6, 0, DateTimeZone.UTC).getMillis());
        // With the Joda clock fixed to 06:00 on the parcel's day, isToday holds, and the
        // altitude-trend flags are taken at that moment. tearDown restores the system clock.
        GlobalParcel global = calculate(new DateTime(2024, 1, 25, 12, 0, DateTimeZone.UTC), "2", false);
        assertTrue(global.isToday());
        // The getters return boxed Booleans, so they are compared with Boolean.TRUE and
        // Boolean.FALSE rather than with assertTrue.
        assertEquals(Boolean.TRUE, global.getSunAltitudeIncreasing());
        assertEquals(Boolean.FALSE, global.getMoonAltitudeIncreasing());
    }

    @Test
    public void survivesAParcel() {
        GlobalParcel global = calculate(new DateTime(2024, 1, 10, 12, 0, DateTimeZone.UTC), "2", true);
        Parcel parcel = Parcel.obtain();
        global.writeToParcel(parcel, 0);
        // After writing, the parcel's position is at its end; it must be rewound to 0 before
        // CREATOR reads from the start.
        parcel.setDataPosition(0);
        GlobalParcel copy = GlobalParcel.CREATOR.createFromParcel(parcel);
        // The parcel goes back to Android's pool only after the copy has been read out of it.
        parcel.recycle();

        assertEquals(global.getTwilightRange(), copy.getTwilightRange());
        assertEquals(global.getDarknessRangeSet(), copy.getDarknessRangeSet());
        assertEquals(global.getShiftSchedule().getMoment(), copy.getShiftSchedule().getMoment());
        assertEquals(global.getSunAltitudeIncreasing(), copy.getSunAltitudeIncreasing());
        assertEquals(global.getMoonAltitudeIncreasing(), copy.getMoonAltitudeIncreasing());
        assertEquals(global.getSunEvents().size(), copy.getSunEvents().size());
        // The copy is expected to come back without sun times, while the sun event list keeps its
        // size.
        assertNull(copy.getSunTimes());
    }
}
