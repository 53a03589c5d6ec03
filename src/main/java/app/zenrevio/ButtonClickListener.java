package app.zenrevio;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import com.telvetec.nightshift.DetailViews;

import app.dashboard.DashboardViewModel;
import app.nightshift.listener.DashboardListener;

/**
 * Captures the arguments for DetailViews.onLocationClick when it is built. All fields are final, so
 * a new listener is needed to change any of them.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final ImageButton button;
    public final Context context;
    public final DashboardViewModel state;
    public final SharedPreferences preferences;
    public final DashboardListener observer;

    public ButtonClickListener(ImageButton _button, Context _context, DashboardViewModel _state,
            SharedPreferences _preferences, DashboardListener _observer) {
        button = _button;
        context = _context;
        state = _state;
        preferences = _preferences;
        observer = _observer;
    }

    @Override public final void onClick(View v) {
        // The clicked view goes last, after the captured values.
        DetailViews.onLocationClick(button, context, state, preferences, observer, v);
    }
}
