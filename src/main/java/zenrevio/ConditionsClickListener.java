/*
 * A click handler that passes the eight values captured at construction, plus the clicked view, to
 * DetailViews.onNotificationsClick. Nothing is computed here. The fields are public and final, so
 * the arguments stay fixed for the listener's lifetime, and a changed value needs a new listener.
 */
package zenrevio;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telvetec.nightshift.DetailViews;

import app.dashboard.DashboardViewModel;
import app.nightshift.listener.DashboardListener;
import app.nightshift.parcel.GlobalParcel;

/**
 * Same as app.zenrevio.ButtonClickListener, for the observing-conditions prompt: it captures the
 * arguments of DetailViews.onNotificationsClick when it is built.
 */
public final class ConditionsClickListener implements View.OnClickListener {
    public final Context context;
    public final DashboardViewModel state;
    public final SharedPreferences preferences;
    public final GlobalParcel global;
    public final ConstraintLayout layout;
    public final ImageButton button;
    /**
     * A second Context, kept apart from context because the two go to separate parameters of
     * onNotificationsClick.
     */
    public final Context appContext;
    public final DashboardListener observer;

    public ConditionsClickListener(Context _context, DashboardViewModel _state, SharedPreferences _preferences, GlobalParcel _global,
                                   ConstraintLayout _layout, ImageButton _button, Context _appContext, DashboardListener _observer) {
        context = _context;
        state = _state;
        preferences = _preferences;
        global = _global;
        layout = _layout;
        button = _button;
        appContext = _appContext;
        observer = _observer;
    }

    @Override public final void onClick(View v) {
        // The clicked view goes last, after the captured values, in the order of
        // onNotificationsClick's parameters.
        DetailViews.onNotificationsClick(context, state, preferences, global, layout, button, appContext, observer, v);
    }
}
