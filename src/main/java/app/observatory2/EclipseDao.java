/*
 * Declares the single lookup that returns lunar eclipses whose date falls in a Julian-date range.
 */
package app.observatory2;

import java.util.List;

public interface EclipseDao
{
    List<LunarEclipse> findLunarEclipses(double startJulianDate, double endJulianDate);
}
