package app.route;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.telvetec.nightshift.SkyLabels;

import org.joda.time.DateTime;

/**
 * The best observing window of a set of periods around a date: the longest period within twelve
 * hours on either side of the date, and where it lies there. Its position is LATER when it runs
 * from the start of those 24 hours until getTime() (something ends it later), EARLIER when it
 * runs from getTime() to their end (something ended earlier), BETWEEN when it starts and ends
 * within them (getTime() is then its start), and null when it has no length. With no period
 * (or none given) the range, position and times are null.
 */
public class AdviceWindow {

    private final Range range;
    private final SkyLabels.PeriodMode position;
    private final DateTime time;

    public AdviceWindow(RangeSet periods, DateTime date) {
        Range best = null;
        if (periods != null) {
            for (Object period : periods.asRanges()) {
                Range candidate = (Range) period;
                if (best == null || length(candidate) > length(best)) {
                    best = candidate;
                }
            }
        }
        range = best;

        if (best == null || length(best) == 0) {
            position = null;
            time = best == null ? null : start(best);
        } else {
            DateTime filterStart = date.minusHours(12);
            DateTime filterEnd = date.plusHours(12);
            boolean openAtStart = !best.hasLowerBound() || !start(best).isAfter(filterStart);
            boolean openAtEnd = !best.hasUpperBound() || !end(best).isBefore(filterEnd);
            if (openAtStart && !openAtEnd) {
                position = SkyLabels.PeriodMode.LATER;
                time = end(best);
            } else if (openAtEnd && !openAtStart) {
                position = SkyLabels.PeriodMode.EARLIER;
                time = start(best);
            } else {
                position = SkyLabels.PeriodMode.BETWEEN;
                time = best.hasLowerBound() ? start(best) : filterStart;
            }
        }
    }

    private static DateTime start(Range range) {
        return (DateTime) range.lowerEndpoint();
    }

    private static DateTime end(Range range) {
        return (DateTime) range.upperEndpoint();
    }

    private static long length(Range range) {
        if (!range.hasLowerBound() || !range.hasUpperBound()) {
            return Long.MAX_VALUE;
        }
        return end(range).getMillis() - start(range).getMillis();
    }

    public Range getRange() {
        return range;
    }

    public SkyLabels.PeriodMode getPosition() {
        return position;
    }

    public DateTime getTime() {
        return time;
    }

    /**
     * The start of the window; null with no window, or when it has no lower bound.
     */
    public DateTime getStart() {
        return range != null && range.hasLowerBound() ? start(range) : null;
    }
}
