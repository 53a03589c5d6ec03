package com.telvetec.nightshift.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telvetec.nightshift.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app's screens the way a user does, waiting for their worker threads. */
final class ScreenDriver {

    private ScreenDriver() {
    }

    /** Runs the main thread's work until the condition holds (the screens save and load on workers). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        AppDriver.waitUntil(what, condition, 60000);
    }

    /** The dashboard, as the app starts it, once its first day is computed (its drawer is built). */
    static DashboardActivity startDashboard() throws InterruptedException {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor("the dashboard's drawer", () -> drawerItem(dashboard, R.string.observatory_plural) != null);
        return dashboard;
    }

    /** The dashboard's drawer item with this title, or null while the drawer is not built. */
    static View drawerItem(Activity dashboard, int title) {
        ViewGroup items = dashboard.findViewById(R.id.dashboard_drawer_items);
        String text = dashboard.getString(title);
        for (int i = 0; items != null && i < items.getChildCount(); i++) {
            TextView label = items.getChildAt(i).findViewById(R.id.drawer_item_title);
            if (label != null && text.contentEquals(label.getText())) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the drawer item and opens the screen it starts, with the intent it was started with. */
    static <T extends Activity> T openFromDrawer(Activity dashboard, int title, Class<T> screen, Intent[] startedWith) {
        drawerItem(dashboard, title).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull(intent);
        startedWith[0] = intent;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result the screen finished with back to the dashboard that started it. */
    static void returnResult(Activity dashboard, Intent startedWith, Activity screen) {
        ShadowActivity finished = shadowOf(screen);
        shadowOf(dashboard).receiveResult(startedWith, finished.getResultCode(), finished.getResultIntent());
    }

    /** The shown fragment of this type, or null. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Lays the list out and returns its rows. */
    static List<RecyclerView.ViewHolder> rows(RecyclerView list) {
        list.setItemAnimator(null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildViewHolder(list.getChildAt(i)));
        }
        return rows;
    }

    /** The row whose title reads this, or null. */
    static RecyclerView.ViewHolder row(RecyclerView list, String title) {
        for (RecyclerView.ViewHolder row : rows(list)) {
            TextView label = row.itemView.findViewById(R.id.iconlist_item_title);
            if (title.contentEquals(label.getText())) {
                return row;
            }
        }
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    /** Picks an entry of the list dialog that is showing. */
    static void pick(int position) {
        latestDialog().getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
