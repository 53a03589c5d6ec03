package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.zenrevio.Coordinates3;
import app.zenrevio.DeepSkyEntry;
import app.zenrevio.StarEntry;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rise, transit and set of the Sun, the Moon, Saturn, a star and a galaxy at the Royal Observatory
 * Greenwich (51°28'37" N, 0°00'02" W) on Tuesday 15 October 2024, against the almanac's times for
 * that place and day: local time (BST, UTC+1), rounded to the minute; rise and set are those of
 * the upper limb with 34' of refraction, the Moon's as seen from the place. Each body is built, as
 * the app builds it, for local noon.
 */
@RunWith(RobolectricTestRunner.class)
public class AlmanacTest {

    private static final DateTimeZone LONDON = DateTimeZone.forID("Europe/London");
    private static final DateTime NOON = new DateTime(2024, 10, 15, 12, 0, LONDON);
    private static final long THREE_MINUTES = 3 * 60 * 1000L;

    private static Observatory greenwich() {
        return new Observatory(1, "Greenwich", null, null, "GB", new Coordinates3(51.4769, -0.0005, 0.0),
                46, null, false, null, null, null, null);
    }

    private static void assertAbout(String what, int day, int hour, int minute, DateTime actual) {
        DateTime expected = new DateTime(2024, 10, day, hour, minute, LONDON);
        assertNotNull(what, actual);
        assertTrue(what + ": almanac " + expected + ", computed " + actual.withZone(LONDON),
                Math.abs(actual.getMillis() - expected.getMillis()) <= THREE_MINUTES);
    }

    @Test
    public void sunRisesTransitsAndSets() {
        VisibilityTimes sun = new SolarDataProvider(NOON).computeFor(greenwich(), null);

        assertAbout("sunrise", 15, 7, 25, sun.getRise().getTime());
        assertAbout("Sun's transit", 15, 12, 46, sun.getTransit().getTime());
        assertAbout("sunset", 15, 18, 6, sun.getSet().getTime());
    }

    @Test
    public void moonRisesTransitsAndSets() {
        VisibilityTimes moon = new MoonBodyInfo(NOON).computeFor(greenwich(), null);

        assertAbout("moonrise", 15, 17, 23, moon.getRise().getTime());
        assertAbout("Moon's transit", 15, 23, 25, moon.getTransit().getTime());
        assertAbout("moonset", 16, 5, 47, moon.getSet().getTime());
    }

    @Test
    public void saturnRisesTransitsAndSets() {
        VisibilityTimes saturn = new PlanetBodyInfo(4, NOON).computeFor(greenwich(), null);

        assertAbout("Saturn rises", 15, 17, 3, saturn.getRise().getTime());
        assertAbout("Saturn's transit", 15, 22, 23, saturn.getTransit().getTime());
        assertAbout("Saturn sets", 16, 3, 42, saturn.getSet().getTime());
    }

    @Test
    public void starRisesTransitsAndSets() {
        // Aldebaran from the app's list of bright stars (J2000 position).
        StarEntry aldebaran = new StarEntry(3, 21421, "Aldebaran", 68.98000195, 16.50976164, 0.75, null, "TAU", null);
        VisibilityTimes star = new FixedTarget(3, 21421, NOON, aldebaran).computeFor(greenwich(), null);

        assertAbout("Aldebaran rises", 14, 20, 30, star.getRise().getTime());
        assertAbout("Aldebaran's transit", 15, 4, 1, star.getTransit().getTime());
        assertAbout("Aldebaran sets", 15, 11, 31, star.getSet().getTime());
    }

    @Test
    public void andromedaGalaxyNeverSetsAndGetsItsSurfaceBrightness() {
        // M 31: magnitude 3.44 over 190' by 60', no surface brightness given; at 51.5° N it is
        // circumpolar. Its surface brightness, 13.3 mag per square arcminute, is 22.2 per square
        // arcsecond.
        DeepSkyEntry m31 = new DeepSkyEntry(31, "M 31", "Andromeda Galaxy", "M31", "AND", 10.6847, 41.2687,
                3.44, 190.0, null, null, 60.0, null, null, null, 0, 35.0, null, null, null, true, null, null,
                null, null);
        DeepSkyTarget target = new DeepSkyTarget(31, NOON, m31);
        VisibilityTimes galaxy = target.computeFor(greenwich(), new GlobalParcel(NOON));

        assertNull(galaxy.getRise().getTime());
        assertNull(galaxy.getSet().getTime());
        assertAbout("M 31's transit", 15, 0, 8, galaxy.getTransit().getTime());
        assertEquals(22.2, target.getTwilight(), 0.1);
    }

    @Test
    public void saturnHasItsMagnitude() {
        // The almanac gives Saturn +0.7 in mid-October 2024 (the rings' own term, left out here,
        // is under 0.1 magnitude while they are nearly edge-on).
        double magnitude = Astronomy.planetPosition(4, new DateTime(2024, 10, 15, 22, 0, LONDON)).getStartAltitude();

        assertEquals(0.7, magnitude, 0.4);
    }

    @Test
    public void theWaningMoonHasItsMagnitude() {
        // Two days after the full Moon of 17 October 2024 its phase angle is about 28 degrees,
        // which the app's formula turns into about -12.0, as bright as two days before full.
        Observatory greenwich = greenwich();
        double waning = Astronomy.moonPosition(greenwich, new DateTime(2024, 10, 19, 12, 0, LONDON)).getStartAltitude();
        double waxing = Astronomy.moonPosition(greenwich, new DateTime(2024, 10, 15, 12, 0, LONDON)).getStartAltitude();

        assertEquals(-12.0, waning, 0.2);
        assertEquals(waxing, waning, 0.2);
    }
}
