package app.observatory2;

import java.util.List;

import k0.b0_2;

public class ListDataSource extends b0_2 {
    private List<Observatory> items;

    public ListDataSource(List<Observatory> items) {
        this.items = items;
    }

    @Override
    public void k(b0_2.c_2 params,
                                 b0_2.b_2 callback) {
        callback.a(items, 0, items.size());
    }

    @Override
    public void n(b0_2.e_2 params,
                                b0_2.d_2 callback) {
        // Returns the window starting at a, with b items: a=20, b=10 gives items 20 to 29. subList
        // throws if the window runs past items.size().
        callback.a(items.subList(params.a, params.a+params.b));
    }
}
