package app.lunareclipse;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

/**
 * Turns a catalogue eclipse (Julian dates) into the instants the highlights show.
 */
public abstract class LunarEclipseConverter {

    /**
     * Class 1 is a total, 2 a partial and any other a penumbral eclipse. The period runs over the
     * umbral phase (U1 to U4) and the peak is the greatest eclipse. Times are rounded to the
     * minute, as the catalogue gives them.
     */
    public static LunarEclipseDetails convert(LunarEclipseItem item) {
        Integer magnitudeClass = item.getMagnitudeClass();
        LunarEclipseDetails.Kind kind;
        if (magnitudeClass != null && magnitudeClass == 1) {
            kind = LunarEclipseDetails.Kind.TOTAL;
        } else if (magnitudeClass != null && magnitudeClass == 2) {
            kind = LunarEclipseDetails.Kind.PARTIAL;
        } else {
            kind = LunarEclipseDetails.Kind.PENUMBRAL;
        }
        return new LunarEclipseDetails(kind, contact(item.getUmbraStart()), contact(item.getJulianDate()), contact(item.getUmbraEnd()));
    }

    private static LunarEclipseDetails.Contact contact(Double julianDate) {
        return new LunarEclipseDetails.Contact(julianDate == null ? null : new DateTime(Math.round(DateTimeUtils.fromJulianDay(julianDate) / 60000d) * 60000));
    }
}
