/*
 * Reflects an alarm toggle result on the dashboard: onResult picks the enabled or disabled
 * notification icon for the button, re-enables the button and passes the state on to the dashboard
 * listener.
 */
package com.telvetec.nightshift;

import android.content.Context;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import alarm.AlarmToggle;
import app.nightshift.listener.DashboardListener;

class AlarmReadyCallback implements AlarmToggle.Callback {
    final ImageButton button;
    final Context context;
    final DashboardListener listener;

    AlarmReadyCallback(ImageButton button, Context context, DashboardListener listener) {
        this.button = button;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResult(boolean enabled) {
        NightshiftUtils.logMessage("Alarm ready callback received: " + enabled);
        if(enabled) {
            this.button.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_notifications_enabled));
        } else {
            this.button.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_notifications_disabled));
        }
        // The button is re-enabled here for both true and false results, so if it was disabled
        // before the toggle, this is where it becomes usable again.
        this.button.setEnabled(true);
        this.listener.onAlarmStateChanged(enabled);

    }
}
