/*
 * Declares sky-event lookups by id, name search, location and date range; the two paged ones
 * return DataSource factories that SkyViewModel wraps in LivePagedListBuilder.
 */
package app.observatory2;

import androidx.paging.DataSource;

import java.util.List;

public interface SkyEventDao
{
    SkyEvent findById(int id);

    List<SkyEvent> findAll();

    DataSource.Factory<Integer, SkyEvent> searchByName(double lat, double lng, String criteria);

    DataSource.Factory<Integer, SkyEvent> findWithin(double lat, double lng);

    List<SkyEvent> findNearby(double lat, double lng, double radius, int limit);

    List<SkyEvent> findUpcoming(double rangeStart, double rangeEnd, double longitutde);
}
