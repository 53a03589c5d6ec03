package app.observatory2;

import androidx.paging.DataSource;

import java.util.List;

public interface ObserverDao
{
    /**
     * Returns a paging factory, meant for LivePagedListBuilder as SkyViewModel does with its
     * searches.
     */
    public DataSource.Factory<Integer, Observer> getAllLive();

    public Observer getById(int id);

    public List<Observer> getAll();

    int getFlags(int id);

    long count();

    void updateStatus(int id, int status);

    public long insert(Observer observer);

    public void update(Observer observer);

    void updateTimestamp(int id, long timestampUtc);

    void delete(Observer observer);
}
