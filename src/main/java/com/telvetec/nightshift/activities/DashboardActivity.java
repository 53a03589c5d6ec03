/*
 * Drives the main screen through one cycle: onCreate picks the starting tab and observatory id and
 * sets the date to now, loadObservatory asks ObservatoryUtil for the place, onObservatoryResult
 * falls back to the default place when none is found and starts CalculateUtil, and
 * onCalculationFinished stores the computed day, retitles the toolbar, rebuilds the drawer and
 * shows the tab. The fields global, weather, highlights and date hold that last day and feed both
 * the tab fragment's arguments and any recomputation. A new observatory from the list, or a return
 * from the location settings, goes back to loadObservatory. A new date from a tab or the detail
 * screen goes to computeDay with an observatory already in hand. showTab does nothing until the
 * first day has been computed, so tab changes before that only record selectedTab.
 */
package com.telvetec.nightshift.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.telvetec.nightshift.ActivityAstronomicalClock;
import com.telvetec.nightshift.ActivityBodyList;
import com.telvetec.nightshift.ActivityHelp;
import com.telvetec.nightshift.DetailViews;
import com.telvetec.nightshift.LocationDateFragment;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;

import app.dashboard.DashboardCurrentFragment;
import app.dashboard.DashboardForecastFragment;
import app.dashboard.DashboardSummaryFragment;
import app.dashboard.DashboardViewModel;
import app.dashboard.HighlightsFragment;
import app.nightshift.listener.DashboardListener;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.nightshift.parcel.WeatherCollection;
import app.route.ItemSpec;
import calculation.CalculateUtil;
import calculation.ObservatoryUtil;

/**
 * The app's main screen. It finds the observatory to show (the one a notification or the start-up
 * setting names, or the current location), computes its day with CalculateUtil and shows one of the
 * four tabs: 0 current conditions, 1 summary, 2 highlights, 5 forecast. The drawer opens the screens
 * that take the computed day.
 */
public class DashboardActivity extends AppCompatActivity implements DashboardListener,
        ObservatoryUtil.ObservatoryCallback, CalculateUtil.ResultListener, LocationDateFragment.BodyInfoListener {

    /**
     * Implemented by the tab fragments, which hide their ads while the drawer covers them.
     */
    public interface DrawerStateListener {
        /**
         * Called with true when the drawer has finished opening and false when it has finished
         * closing, on whichever fragment is in the tab container at that moment.
         */
        void setDrawerOpened(boolean isOpen);
    }

    /**
     * Request codes that onActivityResult branches on; REQUEST_OBSERVATORY travels with the
     * observatory drawer item, so the list's answer comes back here.
     */
    static final int REQUEST_OBSERVATORY = 1;
    public static final int REQUEST_BODY_DETAILS = 2;
    public static final int REQUEST_LOCATION_SETTINGS = 4;

    /**
     * Tab tags in tab-strip order, so the index of a tag here is its tab's position: tag 5 is
     * found at index 3, and selectTab(5) selects the fourth tab. This must stay in step with the
     * addTab calls in onCreate.
     */
    private static final int[] TABS = {0, 1, 2, 5};

    private SharedPreferences prefs;
    private DashboardViewModel dashboardViewModel;

    private DrawerLayout drawer;
    private MaterialToolbar toolbar;
    private TabLayout tabs;
    private ProgressBar progress;
    private ConstraintLayout drawerItems;

    /**
     * Set from the start-up intent and preferences, then replaced by the observatory list's
     * answer; loadObservatory reads it.
     */
    private int observatoryId;
    /**
     * The day to compute. It is replaced by the date the calculation reports, so later
     * recomputations start from the day actually shown.
     */
    private DateTime date;
    /**
     * A tab tag from TABS, not a position; showTab switches on it.
     */
    private int selectedTab;

    /**
     * The last finished calculation. It stays null until the first one arrives, and that null is
     * what keeps showTab from running early.
     */
    private GlobalParcel global;
    private WeatherCollection weather;
    private ArrayList highlights;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        dashboardViewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
        // The remote config's in-app defaults, which showTab reads before a tab has fetched it.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);

        toolbar = findViewById(R.id.dashboard_toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.dashboard_drawer);
        drawerItems = findViewById(R.id.dashboard_drawer_items);
        progress = findViewById(R.id.dashboard_progress);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.dashboard_drawer_open, R.string.dashboard_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                notifyDrawerState(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                notifyDrawerState(false);
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        tabs = findViewById(R.id.dashboard_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.dashboard_tab_current).setTag(0));
        tabs.addTab(tabs.newTab().setText(R.string.dashboard_tab_summary).setTag(1));
        tabs.addTab(tabs.newTab().setText(R.string.dashboard_tab_highlights).setTag(2));
        tabs.addTab(tabs.newTab().setText(R.string.dashboard_tab_forecast).setTag(5));

        // The preference holds the tag as a string, with "1" (summary) when it is unset; a
        // non-numeric value makes parseInt throw NumberFormatException.
        selectedTab = Integer.parseInt(prefs.getString("display_dashboardtab", "1"));

        // A tap on a notification opens the tab that tells about it.
        Intent intent = getIntent();
        // Notification taps are logged with their channel whether or not the channel maps to a
        // tab; an unknown or missing channel keeps the preference's tab.
        if (intent.getBooleanExtra("com.telvetec.nightshift.notificationopen", false)) {
            String channel = intent.getStringExtra("com.telvetec.nightshift.notificationchannel");
            Bundle params = new Bundle();
            params.putString("ns_notification_channel", channel);
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("ns_notification_open", params);
            if ("com.telvetec.nightshift.highlights".equals(channel)) {
                selectedTab = 2;
            } else if ("com.telvetec.nightshift.observingconditions".equals(channel)) {
                selectedTab = 5;
            }
        }
        // Runs before the tab listener is added, so this selection only moves the strip and does
        // not call showTab. A tag not in TABS leaves the strip as it is, and showTab later falls
        // back to the summary.
        selectTab(selectedTab);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the boxed Integer set in addTab, so the cast holds for every tab
                // added above.
                selectedTab = (Integer) tab.getTag();
                showTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The id comes from the same intent that was read above; the date starts at the current
        // instant.
        observatoryId = ObservatoryUtil.getStartupObservatoryId(intent, prefs);
        date = new DateTime();
        loadObservatory();
    }

    private void loadObservatory() {
        // Shown here and hidden only in onCalculationFinished, so it stays up through both the
        // place lookup and the calculation.
        progress.setVisibility(View.VISIBLE);
        FirebaseCrashlytics.getInstance().log("B|Dashboard observatory " + observatoryId);
        // Hands the activity over as the ObservatoryCallback; onObservatoryResult takes the
        // answer.
        ObservatoryUtil.getObservatory(this, dashboardViewModel, observatoryId, false, false);
    }

    @Override
    public void onObservatoryResult(Observatory observatory, ObservatoryUtil.LocationStatus status) {
        NightshiftUtils.logMessage("Dashboard observatory result: " + status);
        if (observatory == null) {
            // Without a place the day is computed for the default observatory, and a message says
            // why.
            int message;
            // GPS_NO_PERMISSION and DATABASE_FAILED have their own texts. Every other status,
            // including the GPS_UNAVAILABLE sent after the location settings are refused, gets the
            // generic unavailable text.
            switch (status) {
                case GPS_NO_PERMISSION:
                    message = R.string.dashboard_location_no_permission;
                    break;
                case DATABASE_FAILED:
                    message = R.string.dashboard_observatory_missing;
                    break;
                default:
                    message = R.string.dashboard_location_unavailable;
                    break;
            }
            Snackbar.make(findViewById(R.id.dashboard_content), message, Snackbar.LENGTH_LONG).show();
            // The shared DEFAULT_OPTIONS instance itself is passed on, and onCalculationFinished
            // recognises it by identity when it chooses the title.
            observatory = SkyConstants.DEFAULT_OPTIONS;
        } else if (observatory.getId() == 0) {
            // The current location is named as the title shows it, for every text that names the place.
            observatory.setName(getString(R.string.location_current_location));
        }
        // The found and the fallback observatory go into the same calculation, whose result
        // arrives in onCalculationFinished.
        CalculateUtil.startCalculation(this, date, observatory, true, true);
    }

    @Override
    public void onCalculationFinished(GlobalParcel calculation, WeatherCollection weather, ArrayList highlights, ArrayList statusLog) {
        NightshiftUtils.logMessage("Dashboard calculation finished: " + statusLog);
        this.global = calculation;
        this.weather = weather;
        this.highlights = highlights;
        this.date = calculation.getDate();

        // Title order: a stored name wins, so the current location renamed in onObservatoryResult
        // shows that text. The default-place text appears only for the unnamed DEFAULT_OPTIONS
        // instance, and any other unnamed place is called the current location.
        Observatory observatory = calculation.getSelectedObservatory();
        if (observatory.getName() != null) {
            toolbar.setTitle(observatory.getName());
        } else if (observatory == SkyConstants.DEFAULT_OPTIONS) {
            toolbar.setTitle(R.string.dashboard_default_place);
        } else {
            toolbar.setTitle(R.string.location_current_location);
        }
        // Full-length date of the computed day, formatted for the device's locale.
        toolbar.setSubtitle(DateTimeFormat.fullDate().withLocale(getResources().getConfiguration().locale).print(date));

        // Rebuilt on each result because the drawer items receive this day's global and weather.
        buildDrawer();
        progress.setVisibility(View.GONE);
        // Shows the tab with the new day, replacing the fragment even when the tab has not
        // changed.
        showTab();
    }

    /**
     * One drawer item for each screen that takes the computed day and that no card opens.
     */
    private void buildDrawer() {
        // Drop the items of an earlier day; the header stays.
        for (int i = drawerItems.getChildCount() - 1; i >= 0; i--) {
            // The loop walks backwards so that a removal never shifts a child not yet checked;
            // only the header, found by its id, survives.
            if (drawerItems.getChildAt(i).getId() != R.id.dashboard_drawer_header) {
                drawerItems.removeViewAt(i);
            }
        }

        // Items are listed in drawer order; ItemSpec's arguments are passed through to
        // DetailViews.addDrawerItems as they stand.
        ArrayList<ItemSpec> items = new ArrayList<>();
        items.add(new ItemSpec(getString(R.string.observatory_plural), R.layout.template_drawer_item_constraints, R.drawable.ic_observatory,
                ObservatoryListActivity.class, true, 1, null, REQUEST_OBSERVATORY, false));
        items.add(new ItemSpec(getString(R.string.title_activity_observation_planner), R.layout.template_drawer_item_constraints, R.drawable.ic_planner_best,
                PlannerInputActivity.class, true, 2, null, null, false));
        items.add(new ItemSpec(getString(R.string.catalog_planet_plural), R.layout.template_drawer_item_constraints, R.drawable.ic_body_planet,
                ActivityBodyList.class, true, 3, 2, null, false));
        items.add(new ItemSpec(getString(R.string.catalog_deepsky_plural), R.layout.template_drawer_item_constraints, R.drawable.ic_deepsky_gx_spi,
                BodyListActivity.class, true, 4, null, null, false));
        items.add(new ItemSpec(getString(R.string.telescope_plural), R.layout.template_drawer_item_constraints, R.drawable.ic_optics_reflector,
                TelescopeListActivity.class, true, 5, null, null, false));
        items.add(new ItemSpec(getString(R.string.drawer_astronomical_clock), R.layout.template_drawer_item_constraints, R.drawable.ic_date_set,
                ActivityAstronomicalClock.class, true, 6, null, null, true));
        // Help and contact are opened from no other control.
        items.add(new ItemSpec(getString(R.string.action_help), R.layout.template_drawer_item_constraints, R.drawable.ic_message_info,
                ActivityHelp.class, true, 7, null, null, false));
        items.add(new ItemSpec(getString(R.string.drawer_contact), R.layout.template_drawer_item_constraints, R.drawable.ic_feedback,
                ContactActivity.class, true, 8, null, null, false));

        // The header id is passed along with the day's global and weather, for the items added
        // after it.
        DetailViews.addDrawerItems(this, drawer, items, drawerItems, R.id.dashboard_drawer_header, global, weather);
    }

    /**
     * A linear search of TABS for the tag; a tag not listed there does nothing. An already
     * selected tab is not selected again, since that would only reach the empty onTabReselected.
     */
    private void selectTab(int tab) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == tab) {
                TabLayout.Tab item = tabs.getTabAt(i);
                if (item != null && !item.isSelected()) {
                    item.select();
                }
                return;
            }
        }
    }

    /**
     * Puts the selected tab's fragment in place, with the computed day as its arguments. Before the
     * first calculation has finished, nothing is shown.
     */
    private void showTab() {
        // isStateSaved guards the commit below, which would throw IllegalStateException once the
        // activity's state is saved. A change made then is not shown until showTab runs again.
        if (global == null || isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }

        Fragment fragment;
        // Tag 1 and any unlisted tag fall to the summary fragment.
        switch (selectedTab) {
            case 0:
                fragment = new DashboardCurrentFragment();
                break;
            case 2:
                fragment = new HighlightsFragment();
                break;
            case 5:
                fragment = new DashboardForecastFragment();
                break;
            default:
                fragment = new DashboardSummaryFragment();
                break;
        }

        // Read on each call, so a changed supporter flag takes effect on the next tab shown.
        boolean supporter = NightshiftUtils.hasSupporterFlag(prefs);
        // An empty PROMOS list gives promo id 0, as a supporter does, so the size() - 1 bound
        // below is used only when at least one promo exists.
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.telvetec.nightshift.global", global);
        arguments.putParcelable("com.telvetec.nightshift.weathercollection", weather);
        arguments.putParcelableArrayList("com.telvetec.nightshift.highlights", highlights);
        // Supporters see no promo; others one of the app's promos.
        arguments.putInt("com.telvetec.nightshift.promo.id", supporter || SkyConstants.PROMOS.isEmpty() ? 0 :
                SkyConstants.PROMOS.get(NightshiftUtils.randomInRange(0, SkyConstants.PROMOS.size() - 1)).getId());
        // The remote switch returns the in-app default set in onCreate until fetched values are
        // activated, and supporters get false whatever it says.
        arguments.putBoolean("com.telvetec.nightshift.promosenabled", !supporter &&
                FirebaseRemoteConfig.getInstance().getBoolean("ns_promos_enabled"));
        fragment.setArguments(arguments);

        // replace drops the fragment the container held, so the container has one tab fragment at
        // a time for notifyDrawerState to find.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dashboard_container, fragment)
                .commit();
    }

    private void notifyDrawerState(boolean isOpen) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
        // A fragment that does not implement DrawerStateListener, and an empty container before
        // the first showTab, are both skipped.
        if (fragment instanceof DrawerStateListener) {
            ((DrawerStateListener) fragment).setDrawerOpened(isOpen);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The observatory and detail branches act only on RESULT_OK with the expected extra; a
        // cancelled or empty result leaves the screen as it is.
        if (requestCode == REQUEST_OBSERVATORY) {
            // The observatory list returns the chosen observatory; 0 is the current location.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("com.telvetec.nightshift.observatoryid")) {
                observatoryId = data.getIntExtra("com.telvetec.nightshift.observatoryid", 0);
                loadObservatory();
            }
        } else if (requestCode == REQUEST_BODY_DETAILS) {
            // The detail screen returns the date it was moved to, with the day computed there.
            if (resultCode == RESULT_OK && data != null && data.hasExtra("com.telvetec.nightshift.date")) {
                // The current date as the fallback is never used, since hasExtra was checked just
                // above.
                date = new DateTime(data.getLongExtra("com.telvetec.nightshift.date", date.getMillis()));
                GlobalParcel returned = data.getParcelableExtra("com.telvetec.nightshift.global");
                // Prefers the observatory of the day computed on the detail screen; with no such
                // parcel, the dashboard's own observatory is recomputed for the new date.
                computeDay(returned != null ? returned.getSelectedObservatory() : global.getSelectedObservatory());
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            // Location switched on in the system settings: look again; refused: the default place.
            if (resultCode == RESULT_OK) {
                loadObservatory();
            } else {
                // A refusal is handled as a lookup that found nothing, so the default place is
                // computed and the generic unavailable message shows.
                onObservatoryResult(null, ObservatoryUtil.LocationStatus.GPS_UNAVAILABLE);
            }
        }
    }

    /**
     * A day picked on a tab (an upcoming highlight's date button) is computed as the detail
     * screen's date is.
     */
    @Override
    public void onDateChanged(DateTime date) {
        // Needs a finished calculation, since the observatory is taken from global; the place is
        // not looked up again.
        this.date = date;
        computeDay(global.getSelectedObservatory());
    }

    private void computeDay(Observatory observatory) {
        progress.setVisibility(View.VISIBLE);
        // Same calculation as after a lookup but with the last flag false. The result again lands
        // in onCalculationFinished, which also moves date to the computed day.
        CalculateUtil.startCalculation(this, date, observatory, true, false);
    }

    @Override
    public void navigateTo(int tab) {
        // Takes a tab tag, not a position; once the listener is registered, the selection runs
        // showTab.
        selectTab(tab);
    }

    @Override
    public void onNotificationsSet(boolean enabled) {
        // Notification switches, observation alarms and the alarm state all report through the
        // same short snackbar, worded only by on or off.
        showNotificationState(enabled);
    }

    @Override
    public void onObsAlarmChanged(boolean enabled) {
        showNotificationState(enabled);
    }

    @Override
    public void onAlarmStateChanged(boolean enabled) {
        showNotificationState(enabled);
    }

    @Override
    public void onPromptDismissed() {
        // Only logged to Crashlytics; nothing on screen changes.
        FirebaseCrashlytics.getInstance().log("U|Notifications prompt dismissed");
    }

    private void showNotificationState(boolean enabled) {
        Snackbar.make(findViewById(R.id.dashboard_content),
                enabled ? R.string.dashboard_notifications_on : R.string.dashboard_notifications_off,
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise leaves the screen.
        if (drawer.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
