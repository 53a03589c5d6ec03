/*
 * Sets a one-shot RTC wake-up alarm for one observing highlight and, when it fires, passes the
 * received intent on to HighlightsService. The highlight's index, kind, title, offset and, when
 * present, time and phase are packed into the alarm intent's extras. These extras are the only
 * data HighlightsService gets, so the keys here and the reads there must stay in step.
 */
package com.telvetec.nightshift.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.ObservingHighlight;

import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.DateTime;

public class HighlightsAlarmReceiver extends BroadcastReceiver {

    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Intent intent;


    /**
     * Helper method to create an alarm for a highlight at a certain time
     * @param context calling context
     * @param datetime time at which the alarm fires
     * @param highlight highlight of interest
     */
    public void setAlarm(Context context, DateTime datetime, ObservingHighlight highlight) {
        NightshiftUtils.logMessage("highlightsAlarmReceiver::setAlarm");

        // The alarm id is the highlight's index unchanged, for example index 5 gives request code
        // 5. Highlights with the same index therefore share one PendingIntent, and the later call
        // replaces the earlier alarm.
        int id = alarmId(highlight.getIndex());

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        intent = new Intent(context, HighlightsAlarmReceiver.class);
        /* store intent highlight parameters to extras */
        intent.putExtra("com.telvetec.nightshift.highlight.id", id);
        // Only the ordinal is stored. HighlightsService turns it back into a SkyConstants.SkyEvent
        // by indexing values(), so the order of the two enums must agree.
        intent.putExtra("com.telvetec.nightshift.highlight.type", highlight.getKind().ordinal());
        intent.putExtra("com.telvetec.nightshift.highlight.title", highlight.getTitle());
        intent.putExtra("com.telvetec.nightshift.highlight.icon", highlight.getOffset());

        if(highlight.getTime() != null) {
            intent.putExtra("com.telvetec.nightshift.highlight.datetime", highlight.getTime().getMillis());
        }
        if(highlight.getPhase() != null) {
            intent.putExtra("com.telvetec.nightshift.highlight.accuracy", highlight.getPhase().ordinal());
        }

        // FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent with this id.
        // Without it, a reused id would keep the previous highlight's title and time.
        pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, datetime.getMillis(), pendingIntent);

        NightshiftUtils.logMessage(String.format(Locale.US, "Highlights Alarm planned with id %1$d for %2$s at %3$s",
                id, highlight.getTitle(), DateTimeFormat.mediumDateTime().print(datetime)));
    }

    private int alarmId(int id) {
        return id;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Nightshift Scheduler", "Highlights Alarm received");

        /* start service with all necessary information to collect display a notification */
        HighlightsService.enqueue(context, intent);
    }

}
