/*
 * Applies an observatory alarm toggle result. The enabled flag is written onto the observatory
 * currently selected in the GlobalParcel, the button icon is switched to match, and the dashboard
 * listener is told through onObsAlarmChanged.
 */
package com.telvetec.nightshift;

import android.content.Context;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import alarm.AlarmToggle;
import app.nightshift.listener.DashboardListener;
import app.nightshift.parcel.GlobalParcel;

class ObsAlarmCallback implements AlarmToggle.Callback {

    final GlobalParcel globalParcel;
    final ImageButton button;
    final Context context;
    final DashboardListener listener;

    ObsAlarmCallback(GlobalParcel globalParcel, ImageButton button, Context context, DashboardListener listener) {
        this.globalParcel = globalParcel;
        this.button = button;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResult(boolean enabled) {

        NightshiftUtils.logMessage("OBS Alarm Callback: " + enabled);
        // Writes to whatever getSelectedObservatory returns, which must not be null here. Unlike
        // AlarmReadyCallback, this callback never calls setEnabled on the button.
        this.globalParcel.getSelectedObservatory().setNotificationsEnabled(enabled);
        if(enabled) {
            this.button.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_notifications_enabled));
        } else {
            this.button.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_notifications_disabled));
        }
        this.listener.onObsAlarmChanged(enabled);
    }
}
