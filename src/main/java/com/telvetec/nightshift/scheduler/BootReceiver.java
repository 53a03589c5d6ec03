package com.telvetec.nightshift.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Alarms do not survive a reboot. DailySchedulerAlarmReceiver enables this receiver while a daily
 * schedule is active; after a boot it sets the daily alarm again, whose run re-arms the alarms of
 * the notifications that are on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d("Nightshift Scheduler", "Boot completed");

            new DailySchedulerAlarmReceiver().scheduleAlarm(context);
        }
    }
}
