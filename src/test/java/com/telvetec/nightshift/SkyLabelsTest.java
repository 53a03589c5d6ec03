/*
 * Checks that AdviceWindow picks the longest period of a range set and reports, through its
 * position and time, where that period lies relative to a given date.
 */
package com.telvetec.nightshift;

import static org.junit.Assert.assertEquals;

import app.route.AdviceWindow;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The observing advice's best window, which the screens word. */
@RunWith(RobolectricTestRunner.class)
public class SkyLabelsTest {

    private static DateTime utc(int day, int hour, int minute) {
        return new DateTime(2024, 1, day, hour, minute, DateTimeZone.UTC);
    }

    @Test
    public void adviceWindowIsTheLongestPeriodAndWhereItLies() {
        // All times are fixed UTC instants, so the checks do not depend on the machine's zone.
        DateTime date = utc(10, 23, 0);
        RangeSet periods = TreeRangeSet.create();
        // Clipped to the twelve hours before the date: the Moon sets at 01:10 and the night is
        // dark from then on.
        periods.add(Range.closed(utc(11, 1, 10), date.plusHours(12)));
        // This half-hour period must lose, since the 01:10 period runs to 11:00 on the 11th, nine
        // hours fifty minutes.
        periods.add(Range.closed(utc(10, 19, 0), utc(10, 19, 30)));
        AdviceWindow window = new AdviceWindow(periods, date);
        assertEquals(utc(11, 1, 10), window.getRange().lowerEndpoint());
        // For this period, which starts after the date, the test expects EARLIER with the period's
        // lower endpoint as the time.
        assertEquals(SkyLabels.PeriodMode.EARLIER, window.getPosition());
        assertEquals(utc(11, 1, 10), window.getTime());

        RangeSet evening = TreeRangeSet.create();
        // From 11:00 on the 10th to 21:40, a period that ends before the 23:00 date, so the
        // expected time is its upper endpoint.
        evening.add(Range.closed(date.minusHours(12), utc(10, 21, 40)));
        assertEquals(SkyLabels.PeriodMode.LATER, new AdviceWindow(evening, date).getPosition());
        assertEquals(utc(10, 21, 40), new AdviceWindow(evening, date).getTime());

        // With no periods at all the window has no range and getRange gives null rather than
        // throwing.
        assertEquals(null, new AdviceWindow(TreeRangeSet.create(), date).getRange());
    }
}
