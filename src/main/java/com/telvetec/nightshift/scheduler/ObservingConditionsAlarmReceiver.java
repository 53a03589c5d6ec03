package com.telvetec.nightshift.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvetec.nightshift.NightshiftUtils;

import org.joda.time.DateTime;

/**
 * Sets one alarm per observatory for a check of its observing conditions.
 */
public class ObservingConditionsAlarmReceiver extends BroadcastReceiver {

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Intent intent;

    /**
     * For example, observatory 7 gives alarm id 701, while its notification uses 702, so the two
     * never coincide. Ids above 21474836 overflow int.
     */
    private int alarmId(int observatoryId) {
        return observatoryId * 100 + 1;
    }

    /**
     * Helper to create an alarm for a weather event change at this observatory at this time
     * @param context calling context
     * @param datetime time at which the alarm fires
     * @param observatoryId observatory on which the weather changes
     */
    public void setAlarm(Context context, DateTime datetime, int observatoryId) {

        // The current location (id 0) gets alarm id 1.
        int id = alarmId(observatoryId);

            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            intent = new Intent(context, ObservingConditionsAlarmReceiver.class);
            intent.putExtra("com.telvetec.nightshift.observatoryid", observatoryId);
            // A new alarm for the same observatory replaces its pending one.
            pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, datetime.getMillis(), pendingIntent);


        NightshiftUtils.logMessage("Observing Conditions Alarm set with ID " + id);
    }

    /**
     * Cancels the pending alarm of this observatory. The PendingIntent is built again as setAlarm
     * builds it (same request code and receiver), so any instance can cancel it.
     */
    public void cancelAlarm(Context context, int observatoryId) {

        int id = alarmId(observatoryId);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        intent = new Intent(context, ObservingConditionsAlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        NightshiftUtils.logMessage("Observing Conditions Alarm cancelled with ID " + id);
    }




    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Nightshift Scheduler", "Observing Conditions Alarm received");

        /* start service with all necessary information to collect display a notification */
        ObservingConditionsService.enqueue(context, intent);
    }


}
