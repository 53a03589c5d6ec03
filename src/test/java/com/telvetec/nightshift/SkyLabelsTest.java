package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.route.AdviceWindow;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The labels the screens show, and the observing advice's best window that they word.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyLabelsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static DateTime utc(int day, int hour, int minute) {
        return new DateTime(2024, 1, day, hour, minute, DateTimeZone.UTC);
    }

    @Test
    public void namesComeFromTheirCodes() {
        assertEquals("Andromeda", SkyLabels.getConstellationName(context, "AND"));
        assertEquals("Globular cluster", SkyLabels.getDeepSkyName(context, "CL_GLO"));
        assertEquals("XYZ", SkyLabels.getMeteorShowerName(context, "XYZ"));
        assertEquals("NNE", SkyLabels.getCardinalName(context, AstroMath.toCompassPoint(20.0)));
        assertEquals("NL", SkyLabels.getConvertedCountry(context, "NLD"));
        assertEquals("04h 35m 55s", SkyLabels.formatRightAscension(68.98, false));
        assertEquals("-26 25 55", SkyLabels.formatDeclination(-26.432, true));
    }

    @Test
    public void periodsAreWordedByMode() {
        DateTime now = utc(10, 18, 0);
        String from = SkyLabels.formatTimePeriod(context, utc(10, 22, 30), null, now, Locale.UK,
                SkyConstants.TimeUnit.MINUTE, false, SkyLabels.PeriodMode.LATER);
        String until = SkyLabels.formatTimePeriod(context, utc(10, 22, 30), null, now, Locale.UK,
                SkyConstants.TimeUnit.MINUTE, false, SkyLabels.PeriodMode.EARLIER);
        String between = SkyLabels.formatTimePeriod(context, utc(10, 22, 30), utc(10, 23, 45), now, Locale.UK,
                SkyConstants.TimeUnit.MINUTE, false, SkyLabels.PeriodMode.BETWEEN);
        String day = SkyLabels.formatTimePeriod(context, utc(12, 9, 0), null, now, Locale.UK,
                SkyConstants.TimeUnit.DAY, false, SkyLabels.PeriodMode.ALL);
        assertEquals("from 22:30", from);
        assertEquals("until 22:30", until);
        assertEquals("22:30 to 23:45", between);
        assertEquals("Fri 12 Jan", day);
    }

    @Test
    public void adviceWindowIsTheLongestPeriodAndWhereItLies() {
        DateTime date = utc(10, 23, 0);
        RangeSet periods = TreeRangeSet.create();
        // Clipped to the twelve hours before the date: the Moon sets at 01:10 and the night is
        // dark from then on.
        periods.add(Range.closed(utc(11, 1, 10), date.plusHours(12)));
        periods.add(Range.closed(utc(10, 19, 0), utc(10, 19, 30)));
        AdviceWindow window = new AdviceWindow(periods, date);
        assertEquals(utc(11, 1, 10), window.getRange().lowerEndpoint());
        assertEquals(SkyLabels.PeriodMode.EARLIER, window.getPosition());
        assertEquals(utc(11, 1, 10), window.getTime());

        RangeSet evening = TreeRangeSet.create();
        evening.add(Range.closed(date.minusHours(12), utc(10, 21, 40)));
        assertEquals(SkyLabels.PeriodMode.LATER, new AdviceWindow(evening, date).getPosition());
        assertEquals(utc(10, 21, 40), new AdviceWindow(evening, date).getTime());

        assertEquals(null, new AdviceWindow(TreeRangeSet.create(), date).getRange());
    }
}
