/*
 * Declares storage operations for Observatory records: a paged source of all rows, reads by id, a
 * count, single-field updates of status and timestamp, a flags read, and insert, update and
 * delete.
 */
package app.observatory2;

import androidx.paging.DataSource;

import java.util.List;

public interface ObserverDao
{
    public DataSource.Factory<Integer, Observatory> getAllLive();

    public Observatory getById(int id);

    public List<Observatory> getAll();

    int getFlags(int id);

    long count();

    void updateStatus(int id, int status);

    public long insert(Observatory observer);

    public void update(Observatory observer);

    void updateTimestamp(int id, long timestampUtc);

    void delete(Observatory observer);
}
