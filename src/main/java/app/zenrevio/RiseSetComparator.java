package app.zenrevio;

import java.util.Comparator;

import org.joda.time.DateTime;
import com.google.common.collect.Range;
import celestial.CelestialBody;
import org.joda.time.ReadableInstant;

/**
 * RiseSetComparator: compares the rise and set events of two bodies.
 *  Rules:
 *      - bodies without event times come last
 *      - when both have valid event times, the start times are compared first,
 *        then the end times when both are present.
 */

public class RiseSetComparator implements Comparator {

    /**
     * A body whose event times are null sorts after one that has them. If either body's times are
     * not valid, the result is 0 and the two keep their relative order.
     */
    public int compareTimes(CelestialBody body1, CelestialBody body2) {
        int result = 0;
        if (body1.getRiseSet().getMoment() == null ||  body2.getRiseSet().getMoment() == null) {
            if (body1.getRiseSet().getMoment() == null) { result = 1; };
            if (body2.getRiseSet().getMoment() == null) { result -= 1; };
        } else {
            Range times1 = body1.getRiseSet().getMoment();
            Range times2 = body2.getRiseSet().getMoment();
            if (times1.hasLowerBound() && times1.hasUpperBound() && times2.hasLowerBound() && times2.hasUpperBound()) {
                // lowerEndpoint and upperEndpoint must return DateTime, or these casts throw
                // ClassCastException.
                ReadableInstant start1 = (DateTime) times1.lowerEndpoint();
                DateTime start2 = (DateTime) times2.lowerEndpoint();
                ReadableInstant end1 = (DateTime) times1.upperEndpoint();
                DateTime end2 = (DateTime) times2.upperEndpoint();
                // Start is most important; if the same, compare on end time when both are known,
                // otherwise assume equal.
                result = start1.compareTo(start2);
                if (result == 0 &&
                        end1 != null && end2 != null) {
                    result = end1.compareTo(end2);
                }
            }
        }
        return result;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so every element sorted must be a CelestialBody.
        return compareTimes((CelestialBody) o1, (CelestialBody) o2);
    }
}
