/*
 * Schedules and cancels a repeating, inexact daily wake-up alarm whose broadcast comes back to
 * this same receiver, and keeps BootReceiver's enabled state in step with it: scheduleAlarm
 * enables BootReceiver and cancelAlarm disables it. Each firing is handed to DailySchedulerService
 * as queued work. Both methods rebuild the PendingIntent from the same request code and this
 * class, so they need not run on the same instance, and the two fields only hold each call's
 * latest lookup.
 */
package com.telvetec.nightshift.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.telvetec.nightshift.NightshiftUtils;

public class DailySchedulerAlarmReceiver extends BroadcastReceiver {

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    /**
     * Fixed at -1 and used as the request code by both scheduleAlarm and cancelAlarm. Changing it
     * in only one place would stop cancelAlarm from matching the alarm that scheduleAlarm set.
     */
    private int requestCode = -1;

    /**
     * Cancels the daily alarm whichever instance set it: the PendingIntent is built again as
     * scheduleAlarm builds it. It also disables the boot receiver.
     */
    public void cancelAlarm(Context context) {

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, DailySchedulerAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        if(alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            if(pendingIntent != null) {
                pendingIntent.cancel();
            }
        }

        /* disable receiver on boot */
        if(context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, BootReceiver.class))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();
            // DONT_KILL_APP changes the component state without stopping the running process, so
            // this can be called from within the app's own work.
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            NightshiftUtils.logMessage("QQQ: Boot receiver disabled");
        }

        NightshiftUtils.logMessage("Daily Scheduler Alarm cancelled");
    }

    public void scheduleAlarm(Context context) {

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, DailySchedulerAlarmReceiver.class);
        // The alarm is matched by request code and the receiver component, and the bare intent
        // carries no extras. Scheduling again therefore hands AlarmManager the same PendingIntent,
        // which replaces the earlier repeating alarm instead of adding a second one.
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);

        /* enable receiver on boot */
        if(context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, BootReceiver.class))
                != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            NightshiftUtils.logMessage("QQQ: Boot receiver enabled");
        }

        // receiver fires ten minutes from now and then about once a day (inexact repeating)
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10 * 60 * 1000L, AlarmManager.INTERVAL_DAY, pendingIntent);

        NightshiftUtils.logMessage("QQQ: New daily alarm set");
        // Logs BootReceiver's state as read back from PackageManager, as its integer
        // COMPONENT_ENABLED_STATE constant.
        NightshiftUtils.logMessage("QQQ: " + context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, BootReceiver.class)));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive only logs and enqueues the work. A broadcast receiver runs on the main thread
        // and must return quickly, so the job service does the real work.
        Log.d("Nightshift Scheduler", "Daily Scheduler Alarm received");

        /* start service to determine events and notifications and set alarms */
        DailySchedulerService.enqueue(context, intent);
    }


}
