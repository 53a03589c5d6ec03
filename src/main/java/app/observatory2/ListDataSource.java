package app.observatory2;

import java.util.List;

import androidx.paging.PositionalDataSource;

public class ListDataSource extends PositionalDataSource<Observatory> {
    private List<Observatory> items;

    public ListDataSource(List<Observatory> items) {
        this.items = items;
    }

    @Override
    public void loadInitial(LoadInitialParams params,
                                 LoadInitialCallback<Observatory> callback) {
        callback.onResult(items, 0, items.size());
    }

    @Override
    public void loadRange(LoadRangeParams params,
                                LoadRangeCallback<Observatory> callback) {
        // Returns the window starting at startPosition, with loadSize items: 20 and 10 give items
        // 20 to 29. subList throws if the window runs past items.size().
        callback.onResult(items.subList(params.startPosition, params.startPosition+params.loadSize));
    }
}
