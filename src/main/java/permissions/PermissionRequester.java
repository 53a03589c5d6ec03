package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.database.RoomUserDatabase;

import java.util.ArrayList;

import alarm.AlarmToggle;
import app.dashboard.DashboardViewModel;
import app.nightshift.parcel.Observatory;

/**
 * The notification bells: each call switches one kind of notification (off when it is on, on when
 * it is off), stores the new state, switches its alarms (AlarmToggle) and hands the state to the
 * callback on the main thread. Switching on also asks for the permissions that the notification
 * needs, where the context is an activity that can ask.
 */
public abstract class PermissionRequester {

    /**
     * The observing-conditions notifications of one observatory. The current location (id 0) keeps
     * its state in notifications_conditions_current_location, a stored observatory in the database.
     */
    public static void requestNotifications(Context context, DashboardViewModel model, SharedPreferences prefs,
                                            int observatoryId, AlarmToggle.Callback callback) {

        if (observatoryId == 0) {
            boolean enabled = !prefs.getBoolean("notifications_conditions_current_location", false);
            NightshiftUtils.savePreferenceBoolean(prefs, "notifications_conditions_current_location", enabled);
            if (enabled) {
                askPermissions(context, true, true);
            }
            AlarmToggle.switchObservatory(context, 0, enabled);
            callback.onResult(enabled);
        } else {
            new ObservatoryToggleTask(context, model, callback).execute(observatoryId);
        }
    }

    /**
     * The highlight notifications, which locate the device when they run; their state is
     * notifications_highlights.
     */
    public static void requestLocation(Context context, DashboardViewModel model, SharedPreferences prefs,
                                       AlarmToggle.Callback callback) {

        boolean enabled = !prefs.getBoolean("notifications_highlights", false);
        NightshiftUtils.savePreferenceBoolean(prefs, "notifications_highlights", enabled);
        if (enabled) {
            askPermissions(context, true, true);
        }
        AlarmToggle.switchHighlights(context, enabled);
        callback.onResult(enabled);
    }

    /**
     * Asks for what is not granted yet: posting notifications (Android 13 and later) and the device's
     * location, in the background too (Android 10 and later; on Android 11 and later only once the
     * location itself is granted).
     */
    private static void askPermissions(Context context, boolean notifications, boolean location) {
        ArrayList<String> missing = new ArrayList<>();
        if (notifications && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            missing.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (location) {
            missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)) {
                missing.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }
        for (int i = missing.size() - 1; i >= 0; i--) {
            if (ContextCompat.checkSelfPermission(context, missing.get(i)) == PackageManager.PERMISSION_GRANTED) {
                missing.remove(i);
            }
        }
        if (!missing.isEmpty() && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 3);
        }
    }

    /**
     * Reads and writes the observatory off the main thread; the result comes back on it.
     */
    private static class ObservatoryToggleTask extends AsyncTask<Integer, Void, Boolean> {
        final Context context;
        final DashboardViewModel model;
        final AlarmToggle.Callback callback;

        ObservatoryToggleTask(Context context, DashboardViewModel model, AlarmToggle.Callback callback) {
            this.context = context;
            this.model = model;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Integer... ids) {
            Observatory observatory = model.findObservatory(ids[0]);
            if (observatory == null) {
                return false;
            }
            observatory.setNotificationsEnabled(!observatory.isNotificationsEnabled());
            model.updateNotifications(observatory.getId(), observatory.isNotificationsEnabled());
            AlarmToggle.switchObservatory(context, observatory.getId(), observatory.isNotificationsEnabled());
            return observatory.isNotificationsEnabled();
        }

        @Override
        protected void onPostExecute(Boolean enabled) {
            if (enabled) {
                askPermissions(context, true, false);
            }
            callback.onResult(enabled);
        }
    }
}
