package app.observatory2;

import androidx.lifecycle.w_2;

import java.util.List;

public class ListDataSourceFactory extends k0.c_2.c_3 {
    private ListDataSource source;
    private w_2 invalidations = new w_2();
    private List<Observatory> items;

    public ListDataSourceFactory(List<Observatory> items) {
        this.items = items;
    }

    @Override
    public k0.c_2 b() {
        // Each call makes a fresh source over the same list, and the field keeps only the newest
        // one.
        source = new ListDataSource(items);
        invalidations.l(source);
        return source;
    }
}
