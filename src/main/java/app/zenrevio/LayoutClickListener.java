/*
 * Stores the seven references handed to its constructor without checking or copying them. On each
 * click it forwards them in the same order, together with the clicked view, to
 * DetailViews.onLocationClickWithLayout, so null arguments reach that method unchanged.
 */
package app.zenrevio;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telvetec.nightshift.DetailViews;

import app.dashboard.DashboardViewModel;
import app.nightshift.listener.DashboardListener;

/**
 * Same as ButtonClickListener, but it also captures a layout and a view for
 * DetailViews.onLocationClickWithLayout.
 */
public final class LayoutClickListener implements View.OnClickListener {
    public final ImageButton button;
    public final Context context;
    public final DashboardViewModel state;
    public final SharedPreferences preferences;
    public final ConstraintLayout layout;
    public final View view;
    public final DashboardListener observer;

    public LayoutClickListener(ImageButton _button, Context _context, DashboardViewModel _state,
                               SharedPreferences _preferences, ConstraintLayout _layout, View _view, DashboardListener _observer) {
        button = _button;
        context = _context;
        state = _state;
        preferences = _preferences;
        layout = _layout;
        view = _view;
        observer = _observer;
    }

    /**
     * The captured view field and the clicked v are passed as separate arguments.
     */
    @Override public final void onClick(View v) {
        DetailViews.onLocationClickWithLayout(button, context, state, preferences, layout, view, observer, v);
    }
}
