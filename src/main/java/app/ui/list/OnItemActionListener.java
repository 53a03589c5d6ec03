/*
 * Callbacks the list rows use to report taps by id or index.
 */
package app.ui.list;

public interface OnItemActionListener {
    void onItemClick(int item);
    void onActionWithTime(int item, long time);
    void onSecondaryAction(int item);
}
