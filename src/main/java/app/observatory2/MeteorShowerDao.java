/*
 * Declares shower lookups keyed by an integer date; two of them also take a latitude and altitude
 * that filter showers by radiant declination.
 */
package app.observatory2;

import java.util.List;

public interface MeteorShowerDao
{
public abstract List<MeteorShower> findUpcoming(int targetDate, double latitude, double altitude);

public abstract List<MeteorShower> findActive(int targetDate, double latitude, double altitude);

public abstract List<MeteorShower> findActiveOn(int targetDate);
}
