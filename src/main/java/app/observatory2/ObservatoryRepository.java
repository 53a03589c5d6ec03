package app.observatory2;

import java.util.List;

/**
 * getPagedSource returns the same factory type as getAllLive and ListDataSourceFactory.
 */
public interface ObservatoryRepository {
    long insert(ObservatoryRecord observatory);
    ObservatoryRecord getById(int id);
    List<ObservatoryRecord> getAll();
    k0.c_2.c_3 getPagedSource();
    void update(ObservatoryRecord observatory);
    void delete(ObservatoryRecord observatory);
}
