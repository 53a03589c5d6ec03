package alarm;

import android.content.Context;

import com.telvetec.nightshift.scheduler.DailySchedulerAlarmReceiver;
import com.telvetec.nightshift.scheduler.ObservingConditionsAlarmReceiver;

import alarms.AlarmHelper;

/**
 * Switching a notification alarm on or off. The notification bells hand a Callback to
 * PermissionRequester, which stores the new state, switches the alarms here and reports it back.
 */
public abstract class AlarmToggle {

    public interface Callback {
        /**
         * The alarm is now on (true) or off (false); called on the main thread.
         */
        void onResult(boolean enabled);
    }

    /**
     * The observing-conditions alarm of one observatory (0: the current location). On, it is armed
     * and the daily scheduler started, which arms it again every day; off, it is cancelled.
     */
    public static void switchObservatory(Context context, int observatoryId, boolean enabled) {
        if (enabled) {
            AlarmHelper.scheduleObservatory(context, observatoryId);
            new DailySchedulerAlarmReceiver().scheduleAlarm(context);
        } else {
            new ObservingConditionsAlarmReceiver().cancelAlarm(context, observatoryId);
        }
    }

    /**
     * The highlight alarms are armed by the daily scheduler, started here when they are switched
     * on. Once they are off, HighlightsService posts nothing for the alarms still pending.
     */
    public static void switchHighlights(Context context, boolean enabled) {
        if (enabled) {
            new DailySchedulerAlarmReceiver().scheduleAlarm(context);
        }
    }
}
