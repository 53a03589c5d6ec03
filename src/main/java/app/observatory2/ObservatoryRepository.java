/*
 * Declares insert, lookup by id, full listing, a paged source, update and delete for
 * ObservatoryRecord values; insert returns a long.
 */
package app.observatory2;

import androidx.paging.DataSource;

import java.util.List;

public interface ObservatoryRepository {
    long insert(ObservatoryRecord observatory);
    ObservatoryRecord getById(int id);
    List<ObservatoryRecord> getAll();
    DataSource.Factory<Integer, ObservatoryRecord> getPagedSource();
    void update(ObservatoryRecord observatory);
    void delete(ObservatoryRecord observatory);
}
