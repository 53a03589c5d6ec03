package app.nightshift.listener;

/**
 * Implemented by the dashboard activity, which hosts the tab fragments. The fragments and the card
 * bindings of DetailViews call it to switch tabs and to report what the notification bell and its
 * prompt did.
 */
public interface DashboardListener {

    /**
     * Shows the dashboard tab with this index: 0 current, 1 summary, 2 highlights, 5 forecast.
     */
    void navigateTo(int tab);

    /**
     * The observing-conditions prompt was answered; the selected observatory's flag is already set.
     */
    void onNotificationsSet(boolean enabled);

    /**
     * The bell of the forecast card switched the observatory's conditions notifications.
     */
    void onObsAlarmChanged(boolean enabled);

    /**
     * The bell of the highlights card switched the highlight notifications.
     */
    void onAlarmStateChanged(boolean enabled);

    /**
     * A notifications prompt was dismissed without an answer.
     */
    void onPromptDismissed();
}
