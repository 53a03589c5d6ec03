package com.telvetec.nightshift.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.zenrevio.Coordinates3;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;

/**
 * What the list screens' tests share: a night's GlobalParcel for a place, waiting for the screens'
 * worker threads, a tap on a list row, and the highest altitude of a fixed object in the dark,
 * worked out independently (Almanac).
 */
final class ListScreens {

    private ListScreens() {
    }

    /** The night of the given day (computed as the app does, without weather) at the place. */
    static GlobalParcel night(DateTime day, double latitude, double longitude) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean("conditions_useweather", false).putString("conditions_twilight", "2")
                .putBoolean("conditions_moon", true).commit();
        Observatory place = new Observatory(1, "Test site", null, null, "NL",
                new Coordinates3(latitude, longitude, 0.0), 0, 21.0, false, null, null, null, null);
        GlobalParcel global = new GlobalParcel(day);
        global.setObservatory(place, prefs, false);
        global.calculate(prefs, null);
        return global;
    }

    /** A finger's tap on the row, as the list's touch listeners see it. */
    static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(press);
        list.dispatchTouchEvent(release);
        press.recycle();
        release.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The highest altitude the object reaches while the Sun is more than 18 degrees down, between
     * noon of the day and noon of the next (minute steps); -90 when it never gets dark.
     */
    static double highestInTheDark(DateTime noon, double latitude, double longitude, double ra, double dec) {
        double highest = -90;
        for (long t = noon.getMillis(); t < noon.plusDays(1).getMillis(); t += 60000L) {
            if (Almanac.sunAltitude(latitude, longitude, t) < -18) {
                highest = Math.max(highest, Almanac.altitude(latitude, longitude, Almanac.julianDay(t),
                        Math.toRadians(ra), Math.toRadians(dec)));
            }
        }
        return highest;
    }
}
