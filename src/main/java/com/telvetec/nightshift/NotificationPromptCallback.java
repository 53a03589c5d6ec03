/*
 * Handles the alarm toggle result that follows the notification prompt. It records that the prompt
 * was answered, hides the prompt layout and shows the alarm button and its companion view. It then
 * sets the button icon to match the result and hands the state to the dashboard listener. The
 * preference write and the visibility changes run whether enabled is true or false.
 */
package com.telvetec.nightshift;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import alarm.AlarmToggle;
import app.nightshift.listener.DashboardListener;

class NotificationPromptCallback implements AlarmToggle.Callback {
    final SharedPreferences preferences;
    final ConstraintLayout promptLayout;
    final ImageButton button;
    final View view;
    final Context context;
    final DashboardListener listener;


    NotificationPromptCallback(SharedPreferences preferences, ConstraintLayout promptLayout, ImageButton button, View view, Context context, DashboardListener listener) {
        this.preferences = preferences;
        this.promptLayout = promptLayout;
        this.button = button;
        this.view = view;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onResult(boolean enabled) {

        // The flag is stored as true regardless of enabled, so it marks only that the prompt was
        // handled, not which choice was made.
        NightshiftUtils.savePreferenceBoolean(this.preferences, "notifications_highlights_message", true);
        this.promptLayout.setVisibility(View.GONE);
        this.button.setVisibility(View.VISIBLE);
        this.view.setVisibility(View.VISIBLE);
        if(enabled) {
            this.button.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_notifications_enabled));
        } else {
            this.button.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_notifications_disabled));
        }
        this.button.setEnabled(true);
        this.listener.onAlarmStateChanged(enabled);

    }
}
