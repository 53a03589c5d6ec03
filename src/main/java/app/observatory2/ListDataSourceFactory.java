/*
 * Builds a new ListDataSource over the same list each time create() runs, keeps the newest one in
 * source, and posts it to invalidations, which delivers it asynchronously on the main thread.
 */
package app.observatory2;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import java.util.List;

public class ListDataSourceFactory extends DataSource.Factory<Integer, Observatory> {
    private ListDataSource source;
    private MutableLiveData<ListDataSource> invalidations = new MutableLiveData<>();
    private List<Observatory> items;

    public ListDataSourceFactory(List<Observatory> items) {
        this.items = items;
    }

    @Override
    public DataSource<Integer, Observatory> create() {
        source = new ListDataSource(items);
        invalidations.postValue(source);
        return source;
    }
}
