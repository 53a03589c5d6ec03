/*
 * Shows a clock screen that refreshes once a second with local and UTC time and date, the time
 * zone, the Julian day, Greenwich mean sidereal time and, when an observatory was passed in, local
 * mean sidereal time. onCreate reads the global parcel from the intent, keeps the selected
 * observatory and binds the text views. onResume posts the ticker runnable, which fills every view
 * and then reposts itself. onPause removes it, so updates run only while the screen is visible.
 */
package com.telvetec.nightshift;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.format.DateTimeFormat;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Locale;

public class ActivityAstronomicalClock extends AppCompatActivity {

    /**
     * Stays null unless the intent's global data has a selected observatory; the ticker checks it
     * before touching the LMST views, which are bound only in that same case.
     */
    Observatory place = null;
    GlobalParcel globalData = null;

    TextView timeText;
    TextView dateText;
    TextView timezoneText;
    TextView julianDayText;
    TextView utcText;
    TextView utcDateText;
    TextView gmstText;
    TextView lmstLocationText;
    TextView lmstText;

    Locale locale;

    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, the main
     * thread, so the ticker may set view text directly.
     */
    Handler handler = new Handler();
    Runnable ticker = new Runnable() {

        @Override
        public void run() {
            // One instant feeds every field, so local, UTC, Julian day and sidereal values all
            // describe the same moment.
            DateTime now = new DateTime();
            DateTime utc = now.withZone(DateTimeZone.UTC);
            // get Julian day
            double jd = DateTimeUtils.toJulianDay(now.getMillis());
            // get GMST
            double gmst = GeoUtils.greenwichSiderealTime(now);
            // display as time
            double gh = gmst / 15;
            // The GMST is split into hours, minutes and seconds by flooring each part and scaling
            // the remainder by 60; for example gh = 10.5125 gives 10h, then 0.5125 × 60 = 30.75
            // gives 30m, then 0.75 × 60 = 45 gives 45s.
            int gmsth = (int) Math.floor(gh);
            double gm = (gh - gmsth) * 60;
            int gmstm = (int) Math.floor(gm);
            double gs = (gm - gmstm) * 60;
            int gmsts = (int) Math.floor(gs);
            // display device time
            timeText.setText(DateTimeFormat.mediumTime().withLocale(locale).print(now));
            // If formatting the long date in the device locale throws, the same date is printed in
            // US form instead.
            try {
                dateText.setText(DateTimeFormat.longDate().withLocale(locale).print(now));
            } catch (Exception e) {
                dateText.setText(DateTimeFormat.longDate().withLocale(Locale.US).print(now));
            }
            // zzzz prints the full zone name and ZZ the offset with a colon, such as +01:00.
            timezoneText.setText(DateTimeFormat.forPattern("zzzz (ZZ)").print(now));
            utcText.setText(DateTimeFormat.mediumTime().withLocale(locale).print(utc));
            try {
                utcDateText.setText(DateTimeFormat.longDate().withLocale(locale).print(utc));
            } catch (Exception e) {
                utcDateText.setText(DateTimeFormat.longDate().withLocale(Locale.US).print(utc));
            }
            // Julian day
            julianDayText.setText(String.format(Locale.US, "%,.5f", jd));
            // GMST
            gmstText.setText(String.format(Locale.US, "%1$dh %2$02dm %3$02ds ",
                    gmsth, gmstm, gmsts));
            // LMST
            if (null != place) {
                // A west longitude is negative, so adding it moves sidereal time back; for example
                // 350 + 20 = 370 degrees before normalizeDegrees wraps it.
                double lmst = Astronomy.normalizeDegrees(gmst + place.getLocation().getLongitude());
                int[] lmsthms = GeoUtils.splitDegrees(lmst / 15);

                // A longitude below zero is labelled W and any other value, zero included, E; the
                // printed number is the absolute value with six decimals.
                String cardinal = getString(
                        place.getLocation().getLongitude() < 0 ? R.string.cardinal_W : R.string.cardinal_E);
                // Locale.US, as in the Julian day and GMST strings, keeps a dot as the decimal
                // separator whatever the device language.
                lmstLocationText.setText(String.format(Locale.US, "%s (%.6f %s)",
                        place.getName(), Math.abs(place.getLocation().getLongitude()), cardinal));
                lmstText.setText(String.format(Locale.US, "%1$dh %2$02dm %3$02ds ",
                        lmsthms[0], lmsthms[1], lmsthms[2]));

            }
            // The delay counts from the end of this run, so ticks are one second apart plus the
            // time the work takes.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_astronomical_clock);

        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.chart_toolbar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Without this extra, globalData stays null and the LMST rows are never filled.
        if (getIntent().hasExtra("com.telvetec.nightshift.global")) {
            globalData = extras.getParcelable("com.telvetec.nightshift.global");
        }
        ObservationState.getInstance();
        // The locale is read once here and used by every later tick.
        locale = this.getResources().getConfiguration().locale;

        timeText = (TextView) findViewById(R.id.clock_current_time);
        dateText = (TextView) findViewById(R.id.clock_current_date);
        timezoneText = (TextView) findViewById(R.id.clock_current_timezone);
        julianDayText = (TextView) findViewById(R.id.clock_julian_day);
        utcText = (TextView) findViewById(R.id.clock_utc);
        utcDateText = (TextView) findViewById(R.id.clock_utc_date);
        gmstText = (TextView) findViewById(R.id.clock_gmst);
        // LMST views are bound only when an observatory exists, matching the null check on place
        // in the ticker.
        if (globalData != null && globalData.getSelectedObservatory() != null) {
            place = globalData.getSelectedObservatory();
            lmstLocationText = (TextView) findViewById(R.id.clock_lmst_location);
            lmstText = (TextView) findViewById(R.id.clock_lmst);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first tick is posted, not run directly; it runs again each time the screen returns.
        handler.postDelayed(ticker, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing pending ticks stops the self-repeating chain, so the repost in onResume starts
        // a single chain rather than a second one.
        handler.removeCallbacks(ticker);
    }

}
