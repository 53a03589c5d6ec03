/*
 * getItems() returns the list field itself, so callers change it directly.
 */
package app.route;

import java.util.ArrayList;
import java.util.List;

public final class ItemCollection {

    private final List items = new ArrayList();
    private final List pending = new ArrayList();

    public final List getItems() {
        return items;
    }
}
