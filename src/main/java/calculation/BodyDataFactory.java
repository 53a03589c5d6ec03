/*
 * Maps one SkyEvent onto a DeepSkyEntry and returns it as an AltitudeSample, choosing the code or
 * the name as the title and turning nullable numeric fields into a scaled Double and nullable
 * Booleans.
 */
package calculation;

import celestial.AltitudeSample;
import app.observatory2.SkyEvent;
import app.zenrevio.DeepSkyEntry;

public abstract class BodyDataFactory {
    /**
     * Returns null for a null event; when codeTitle is true the title comes from getCode(),
     * otherwise from getName().
     */
    public static AltitudeSample convert(SkyEvent value, boolean codeTitle)
    {
        if (value != null) {
            // The rate is multiplied by 3.26163344, so 2.0 becomes 6.52326688. Range end, range
            // start and year become true only when they equal 1, so 0 or 2 give false, and each
            // null stays null. Empty strings, zeros and true fill the positions not taken from the
            // event.
            return new DeepSkyEntry(
                    value.getId(),
                    codeTitle ? value.getCode() : value.getName(),
                    value.getSource(),
                    value.getNotes(),
                    value.getSubtitle(),
                    value.getMagnitude(),
                    value.getLatitude(),
                    value.getAltitude(),
                    value.getDurationHours(),
                    "",
                    "",
                    value.getPeakTime(),
                    value.getStartTime(),
                    value.getVisibility(),
                    value.getUrl(),
                    0,
                    0.0,
                    "",
                    value.getType(),
                    value.getCategory(),
                    true,
                    value.getRate() != null ? Double.valueOf(value.getRate().doubleValue() * 3.26163344) : null,
                    value.getRangeEnd() != null ? Boolean.valueOf(value.getRangeEnd().intValue() == 1) : null,
                    value.getRangeStart() != null ? Boolean.valueOf(value.getRangeStart().intValue() == 1) : null,
                    value.getYear() != null ? Boolean.valueOf(value.getYear().intValue() == 1) : null);
        }
        return null;
    }
}
