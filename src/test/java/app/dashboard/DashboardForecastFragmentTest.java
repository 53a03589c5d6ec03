package app.dashboard;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.telvetec.nightshift.ObservationState;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.activities.AppDriver;
import com.telvetec.nightshift.activities.DashboardActivity;
import com.telvetec.nightshift.database.Databases;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.nightshift.parcel.Observatory;
import app.zenrevio.Coordinates3;
import standin.WebStandIn;

/**
 * The dashboard's forecast tab. The weather comes from the web stand-in, which here knows one
 * place (20° N, 0° E) whose sky is overcast in the forecast step from 00:00 UTC and clear in every
 * other step; the dashboard's day is tomorrow, so the stand-in's forecast covers the whole night.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardForecastFragmentTest {

    private static final int FORECAST_TAB = 3;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    private DateTimeZone savedZone;
    private WebStandIn web;
    private ActivityController<DashboardActivity> controller;

    @Before
    public void setUp() {
        savedZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        ObservationState.getInstance().reset();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Moonlight is left out, so the good hours are the dark hours under a clear sky.
        prefs.edit().clear().putBoolean("conditions_moon", false).putString("conditions_cloudcover", "30").commit();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (web != null) {
            web.stop();
        }
        Databases.reset();
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(savedZone);
    }

    /** The dashboard for the saved observatory, with the forecast tab chosen and shown. */
    private View openForecast(Observatory observatory) throws Exception {
        DashboardViewModel model = new DashboardViewModel(app);
        int id = (int) (long) onWorker(() -> model.insertObservatory(observatory));
        Intent intent = new Intent(app, DashboardActivity.class).putExtra("com.telvetec.nightshift.observatoryid", id);
        controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        DashboardActivity dashboard = controller.get();
        TabLayout tabs = dashboard.findViewById(R.id.dashboard_tabs);
        tabs.getTabAt(FORECAST_TAB).select();
        AppDriver.waitUntil("the dashboard's tab", () -> shown(dashboard) != null, 120000);
        return shown(dashboard).getView();
    }

    private static DashboardForecastFragment shown(DashboardActivity dashboard) {
        Fragment fragment = dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
        return fragment instanceof DashboardForecastFragment && fragment.getView() != null ? (DashboardForecastFragment) fragment : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The titles of the opportunity rows, in the order shown. */
    private static List<String> opportunities(View root) {
        ViewGroup layout = root.findViewById(R.id.card_forecast_opportunities_layout);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView title = layout.getChildAt(i).findViewById(R.id.iconlist_item_title);
            if (title != null) {
                rows.add(title.getText().toString());
            }
        }
        return rows;
    }

    /** The row of the card's layout whose title reads this. */
    private static View row(ViewGroup layout, String title) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView label = layout.getChildAt(i).findViewById(R.id.iconlist_item_title);
            if (label != null && title.contentEquals(label.getText())) {
                return layout.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private String time(DateTime t) {
        return DateTimeFormat.shortTime().withLocale(app.getResources().getConfiguration().locale).print(t);
    }

    @Test
    public void theCloudCoverAndTheClearDarkHoursOfTheStandInsForecastAreShown() throws Exception {
        File data = folder.newFolder("standin");
        Files.writeString(new File(data, "places.tsv").toPath(),
                "NT_test\tcity\tTest\t\tTest\tTest\tTest\tTST\t0000\t20.0000\t0.0000\n");
        // One value per three-hour step of UTC time, from 00:00: overcast from 00:00 to 03:00 only.
        Files.writeString(new File(data, "weather.tsv").toPath(),
                "NT_test\t25\t5\t40\t100,0,0,0,0,0,0,0\n");
        web = WebStandIn.start(data);
        web.pointAppAt(prefs);
        DateTime tomorrow = new DateTime(DateTimeZone.UTC).plusDays(1).withTime(12, 0, 0, 0);
        DateTimeUtils.setCurrentMillisFixed(tomorrow.getMillis());

        View root = openForecast(new Observatory(0, "Test", null, null, "XX", new Coordinates3(20.0, 0.0, 0.0),
                0, 21.0, false, null, null, null, null));

        // The night's samples run from clear to overcast.
        assertEquals("0-100%", text(root, R.id.card_forecast_weather_1_value));

        // Cloud cover passes 30 % three tenths of the way from the clear 21:00 sample to the
        // overcast one at 00:00 (21:54) and falls below it seven tenths of the way to the clear
        // 03:00 sample (02:06); the cloudy hours, widened to quarter hours, split the dark window.
        List<String> rows = opportunities(root);
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith(" " + time(tomorrow.withTime(21, 45, 0, 0))));
        assertTrue(rows.get(1), rows.get(1).startsWith(app.getString(R.string.observing_from_to_time,
                time(tomorrow.plusDays(1).withTime(2, 15, 0, 0)), "")));
        assertNotEquals(app.getString(R.string.rating_none_stargazing), text(root, R.id.card_forecast_conditions_label));
        // The overcast step rains (100 % cloud: 1.5 mm in three hours).
        assertEquals("1.5 mm", text(root, R.id.card_forecast_weather_2_value));

        // The coming window goes into the calendar.
        row(root.findViewById(R.id.card_forecast_opportunities_layout), rows.get(1)).findViewById(R.id.iconlist_item_action_1).performClick();
        Intent calendar = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals(tomorrow.plusDays(1).withTime(2, 15, 0, 0).getMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Test", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));

        // The weather tools link to the multi-model forecast for the observatory's point.
        row(root.findViewById(R.id.card_forecast_weather_layout), app.getString(R.string.weather_link_title, "Test")).performClick();
        Intent forecast = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forecast.getAction());
        assertTrue(forecast.getDataString(), forecast.getDataString().endsWith("/multimodel/20.000N0.000E"));
    }

    @Test
    public void aNightWithoutDarknessSaysSo() throws Exception {
        // At 60.2° N the Sun stays within 7° of the horizon all night at midsummer: not even
        // nautical darkness. At 00:30 UT, before sunrise (00:54), the night is the one begun on the 20th.
        prefs.edit().putBoolean("conditions_useweather", false).commit();
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 21, 0, 30, DateTimeZone.UTC).getMillis());

        View root = openForecast(new Observatory(0, "Helsinki", null, null, "FI", new Coordinates3(60.17, 24.94, 0.0),
                15, 21.0, false, null, null, null, null));

        assertEquals(app.getString(R.string.rating_none_stargazing), text(root, R.id.card_forecast_conditions_label));
        assertEquals("Thu 20 Jun / Fri 21 Jun", text(root, R.id.card_forecast_conditions_sublabel));
        assertEquals(View.GONE, root.findViewById(R.id.card_forecast_opportunities).getVisibility());
    }
}
