package alarms;

import android.content.Context;

import com.telvetec.nightshift.ObservingHighlight;
import com.telvetec.nightshift.scheduler.HighlightsAlarmReceiver;
import com.telvetec.nightshift.scheduler.ObservingConditionsAlarmReceiver;

import org.joda.time.DateTime;

import app.nightshift.parcel.Observatory;

/**
 * Arms the notification alarms: the daily check of an observatory's observing conditions for the
 * coming night, and the notice of a highlight. Each alarm has a fixed id, so arming it again (as the
 * daily scheduler does on every run) replaces the pending one.
 */
public abstract class AlarmHelper {

    /**
     * Local hour at which the observing conditions of the coming night are checked.
     */
    static final int CONDITIONS_HOUR = 16;

    /**
     * A highlight is announced this many hours ahead: the 12 hours that the daily scheduler looks
     * ahead, so each run arms the notices due before the next run.
     */
    static final int HIGHLIGHT_NOTICE_HOURS = 12;

    public static void scheduleObservatory(Context context, Observatory observatory) {
        scheduleObservatory(context, observatory.getId());
    }

    /**
     * The conditions alarm of an observatory (0: the current location) at the next CONDITIONS_HOUR,
     * today or tomorrow.
     */
    public static void scheduleObservatory(Context context, int observatoryId) {
        DateTime check = new DateTime().withTime(CONDITIONS_HOUR, 0, 0, 0);
        if (!check.isAfterNow()) {
            check = check.plusDays(1);
        }
        new ObservingConditionsAlarmReceiver().setAlarm(context, check, observatoryId);
    }

    /**
     * Arms the highlight's notice HIGHLIGHT_NOTICE_HOURS before it, when that moment is still ahead;
     * true when it did.
     */
    public static boolean shouldNotify(Context context, ObservingHighlight highlight) {
        DateTime notice = highlight.getTime().minusHours(HIGHLIGHT_NOTICE_HOURS);
        if (!notice.isAfterNow()) {
            return false;
        }
        new HighlightsAlarmReceiver().setAlarm(context, notice, highlight);
        return true;
    }
}
