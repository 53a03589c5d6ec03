/*
 * Writes a forecast file of nine three-hour samples into the app's external files directory. The
 * tests then check that SkyEventUtils.readWeather turns it into samples, cloudy and overcast
 * intervals and a window, and that NightshiftUtils interpolates between samples. They also check
 * that the collection survives a Parcel round trip and that GlobalParcel drops the cloudy hours
 * from its first color range only while weather use is on. setUp fixes the default zone to UTC and
 * the cloud threshold to 30, and every expected time relies on both; tearDown restores the zone.
 */
package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Parcel;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.nightshift.parcel.WeatherCollection;
import app.zenrevio.Coordinates3;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A stored forecast is read into a WeatherCollection (samples, cloudy intervals, window), and a
 * GlobalParcel built with it leaves out the cloudy hours from the night's good (green) darkness.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherForecastTest {

    /**
     * The default zone in force before the test, kept so that tearDown can put it back for later
     * tests in the same JVM.
     */
    private DateTimeZone savedZone;
    private Context context;
    private SharedPreferences prefs;
    private Observatory place;

    @Before
    public void setUp() throws IOException {
        savedZone = DateTimeZone.getDefault();
        // The expected values are UTC instants; with UTC as the default, any code under test that
        // uses the default zone agrees with them.
        DateTimeZone.setDefault(DateTimeZone.UTC);
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Clearing first drops preferences left by earlier tests; the 30 % threshold is what
        // places the cloudy crossings at 21:54 and 05:06.
        prefs.edit().clear().putString("conditions_cloudcover", "30").commit();
        // Id 1 decides the weather file name that setUp writes to.
        place = new Observatory(1, "Test", null, null, "NL", new Coordinates3(52.0, 5.0, 0.0),
                0, 21.0, false, null, null, null, null);

        // Clear skies on the evening of 10 January 2024, overcast from midnight to 03:00 UTC.
        StringBuilder xml = new StringBuilder("<weatherdata><forecast>");
        // Samples start at 12:00 on the 10th, three hours apart, so index 4 falls at 00:00 and
        // index 5 at 03:00 on the 11th.
        int[] clouds = {0, 0, 0, 0, 100, 100, 0, 0, 0};
        DateTime from = new DateTime(2024, 1, 10, 12, 0, DateTimeZone.UTC);
        for (int cover : clouds) {
            // Each element spans from to from plus three hours, written without a zone suffix;
            // 275.15 K is 2.0 on the Celsius scale, the value expected in the first entry's
            // altitude field.
            xml.append("<time from=\"").append(from.toString("yyyy-MM-dd'T'HH:mm:ss"))
                    .append("\" to=\"").append(from.plusHours(3).toString("yyyy-MM-dd'T'HH:mm:ss")).append("\">")
                    .append("<precipitation/><temperature unit=\"kelvin\" value=\"275.15\"/>")
                    .append("<humidity value=\"80\" unit=\"%\"/><clouds value=\"\" all=\"").append(cover).append("\"/>")
                    .append("</time>");
            from = from.plusHours(3);
        }
        xml.append("</forecast></weatherdata>");

        // Robolectric reports external storage as unmounted until it is set, and the file goes
        // into the first external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = ContextCompat.getExternalFilesDirs(context, null)[0];
        dir.mkdirs();
        // The path is the directory's absolute path and the name that weatherFileName gives for id
        // 1, joined by string concatenation.
        try (FileWriter out = new FileWriter(new File(dir.getAbsolutePath() + NightshiftUtils.weatherFileName(place.getId())))) {
            out.write(xml.toString());
        }
    }

    @After
    public void tearDown() {
        DateTimeZone.setDefault(savedZone);
    }

    private static DateTime utc(int day, int hour, int minute) {
        return new DateTime(2024, 1, day, hour, minute, DateTimeZone.UTC);
    }

    @Test
    public void forecastIsReadWithItsCloudyHours() {
        WeatherCollection weather = SkyEventUtils.readWeather(context, place);
        assertNotNull(weather);
        assertFalse(weather.isFailed());
        // One entry per time element, and kind carries the cloud cover, so index 4 reads 100.
        assertEquals(9, weather.getEntries().size());
        assertEquals(100, weather.getEntries().get(4).kind);
        assertEquals(2.0, weather.getEntries().get(0).altitude, 1e-3);

        // Cloud cover passes 30 % three tenths of the way from 21:00 to 00:00 (21:54) and drops
        // below it seven tenths of the way from 03:00 to 06:00 (05:06); the interval is widened to
        // whole quarter hours.
        RangeSet cloudy = weather.getCloudyIntervals();
        // Cover stays above 30 % between the two crossings, so they bound a single interval.
        assertEquals(1, cloudy.asRanges().size());
        Range range = (Range) cloudy.asRanges().iterator().next();
        assertEquals(utc(10, 21, 45), range.lowerEndpoint());
        assertEquals(utc(11, 5, 15), range.upperEndpoint());
        // 01:00 lies between the two fully cloudy samples, where the interpolated cover is 100.
        assertTrue(weather.getOvercastIntervals().contains(utc(11, 1, 0)));
        assertTrue(weather.getMagnitudeOneIntervals().isEmpty());
        // The window starts at the first sample's from time, 12:00 on the 10th.
        assertEquals(utc(10, 12, 0), weather.getWindow().lowerEndpoint());

        // Between two samples every value is interpolated, the humidity too (the extinction
        // model takes its logarithm).
        SkyEventParcel midnight = NightshiftUtils.interpolateState(place, weather, utc(10, 22, 30));
        assertEquals(50, midnight.kind);
        assertEquals(80.0, midnight.azimuth, 1e-3);

        // Write, rewind to position 0 so that CREATOR reads from the start, then return the parcel
        // to its pool with recycle.
        Parcel parcel = Parcel.obtain();
        weather.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WeatherCollection copy = WeatherCollection.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // RangeSet equality compares the ranges themselves, so the cloudy interval must come back
        // unchanged.
        assertEquals(cloudy, copy.getCloudyIntervals());
        assertEquals(weather.getEntries().size(), copy.getEntries().size());
        assertEquals(weather.getWindow(), copy.getWindow());
    }

    @Test
    public void cloudyHoursLeaveTheGoodDarkness() {
        WeatherCollection weather = SkyEventUtils.readWeather(context, place);

        // Turns weather use on and the moon condition off before calculate reads the preferences.
        prefs.edit().putBoolean("conditions_useweather", true).putBoolean("conditions_moon", false).commit();
        // A GlobalParcel from noon on the 10th at the test observatory, calculated with the parsed
        // forecast.
        GlobalParcel global = new GlobalParcel(utc(10, 12, 0));
        global.setObservatory(place, prefs, false);
        global.calculate(prefs, weather);
        // 20:00 lies before the 21:45 cloudy start and 05:40 after the 05:15 end, so both stay
        // green; 23:00 and 02:00 fall inside the cloudy interval.
        RangeSet green = global.getColorRanges().getFirstReachable();
        assertTrue(green.contains(utc(10, 20, 0)));
        assertFalse(green.contains(utc(10, 23, 0)));
        assertFalse(green.contains(utc(11, 2, 0)));
        assertTrue(green.contains(utc(11, 5, 40)));
        // The cloud cover over the night, from the samples within it.
        assertEquals(Integer.valueOf(0), global.getMinSunHour());
        // 100 comes from the overcast samples at 00:00 and 03:00, 0 from the clear ones.
        assertEquals(Integer.valueOf(100), global.getMaxSunHour());

        // With weather use off, the same forecast no longer takes midnight out of the green range.
        prefs.edit().putBoolean("conditions_useweather", false).commit();
        GlobalParcel clear = new GlobalParcel(utc(10, 12, 0));
        clear.setObservatory(place, prefs, false);
        clear.calculate(prefs, weather);
        assertTrue(clear.getColorRanges().getFirstReachable().contains(utc(11, 0, 0)));
    }
}
