/*
 * Shows the notification for one highlight alarm, using only the extras that
 * HighlightsAlarmReceiver stored. Nothing is shown unless highlights notifications are still
 * enabled when the alarm fires and the intent carries an id. The title and icon come straight from
 * the extras. The body is a time-span text built from the event time and phase, and most event
 * kinds also get an expansion line appended. Tapping the notification opens DashboardActivity,
 * marked as opened from the highlights channel.
 */
package com.telvetec.nightshift.scheduler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.SkyLabels;
import com.telvetec.nightshift.activities.DashboardActivity;

import org.joda.time.DateTime;

public class HighlightsService extends JobIntentService {

    public static void enqueue(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, HighlightsService.class, 1003, intent);
    }


    @Override
    protected void onHandleWork(Intent intent) {
        NightshiftUtils.logMessage("HighlightsService::onHandleWork");

        SharedPreferences versionPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The preference is checked again at delivery time. Alarms set before the user turned
        // highlights off still fire, but they show nothing.
        if(versionPreferences.getBoolean("notifications_highlights", false)) {
            if(intent.hasExtra("com.telvetec.nightshift.highlight.id")) {

                /* get ID */
                final int id = intent.getExtras().getInt("com.telvetec.nightshift.highlight.id");

                /* get title for notification headline */
                String notificationTitle = intent.getExtras().getString("com.telvetec.nightshift.highlight.title");

                /* get icon id */
                int icon = intent.getExtras().getInt("com.telvetec.nightshift.highlight.icon", R.drawable.ic_optics_reflector_white);

                // The stored ordinal is used as an index into SkyEvent.values(), and a missing
                // value falls back to OTHER. An ordinal outside the array's range would throw
                // ArrayIndexOutOfBoundsException.
                SkyConstants.SkyEvent skyEvent = SkyConstants.SkyEvent.values()[intent.getExtras().getInt("com.telvetec.nightshift.highlight.type", SkyConstants.SkyEvent.OTHER.ordinal())];

                /* get phase of event (for displaying time span) */
                String notificationTime = "";
                // The time text needs both the time and the phase. The receiver stores each only
                // when it is non-null, so if either is absent the body starts empty.
                if(intent.hasExtra("com.telvetec.nightshift.highlight.datetime") && intent.hasExtra("com.telvetec.nightshift.highlight.accuracy")) {
                    DateTime eventTime = new DateTime(intent.getExtras().getLong("com.telvetec.nightshift.highlight.datetime"));
                    SkyConstants.TimeUnit phase = SkyConstants.TimeUnit.values()[intent.getExtras().getInt("com.telvetec.nightshift.highlight.accuracy")];
                    notificationTime = SkyLabels.formatTimePeriod(this, eventTime, null, new DateTime(), getResources().getConfiguration().locale, phase, false, SkyLabels.PeriodMode.ALL);
                }

                /* prepare intent on tap */
                Intent dashboardDetailsIntent = new Intent(this, DashboardActivity.class);
                /* tell dashboard that it is opened by tapping the notification */
                dashboardDetailsIntent.putExtra("com.telvetec.nightshift.notificationopen", true);

                /* tell the app on which channel the notification happend */
                dashboardDetailsIntent.putExtra("com.telvetec.nightshift.notificationchannel", "com.telvetec.nightshift.highlights");

                /* prepare final text */
                switch (skyEvent) {
                    // Equinoxes, solstices and new moon keep the bare time text. Every other kind
                    // falls through to default, which appends the expansion line.
                    case MARCH_EQUINOX:
                    case JUNE_SOLSTICE:
                    case SEPTEMBER_EQUINOX: {
                    } break;
                    case DECEMBER_SOLSTICE: {
                    } break;
                    case MOON_NEW: {
                    } break;
                    default: {
                        notificationTime = notificationTime.concat(getString(R.string.notification_highlights_expansion));
                    } break;
                }

                /* send notification */
                NightshiftUtils.sendNotification(this, notificationId(id), "com.telvetec.nightshift.highlights", dashboardDetailsIntent,
                        icon, notificationTitle, notificationTime, notificationTime);
            }
        }
    }

    /**
     * The notification id is the highlight id unchanged, which is the same value as the alarm's
     * request code.
     */
    private int notificationId(int id) {
        return id;
    }
}
