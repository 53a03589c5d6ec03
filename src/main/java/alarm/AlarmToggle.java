package alarm;

/**
 * Switching a notification alarm on or off. The notification bells hand a Callback to
 * PermissionRequester, which stores the new state and reports it back.
 */
public abstract class AlarmToggle {

    public interface Callback {
        /**
         * The alarm is now on (true) or off (false); called on the main thread.
         */
        void onResult(boolean enabled);
    }
}
