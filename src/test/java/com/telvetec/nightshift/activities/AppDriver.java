package com.telvetec.nightshift.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.telvetec.nightshift.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.WebStandIn;

/**
 * Runs the app under Robolectric as Android would: from the launcher activity of the manifest,
 * following each activity it starts, with the web stand-in answering the service URLs.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the web stand-in and points the app's service URLs at it. */
    public static WebStandIn startStandIn() throws IOException {
        return pointAppAt(WebStandIn.start());
    }

    /** The same, with the places and weather of the given directory. */
    public static WebStandIn startStandIn(File data) throws IOException {
        return pointAppAt(WebStandIn.start(data));
    }

    private static WebStandIn pointAppAt(WebStandIn standIn) {
        // A device has an id and mounted storage; Robolectric's have neither until they are set.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5d2f0c81a7e4b963");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        standIn.pointAppAt(PreferenceManager.getDefaultSharedPreferences(app()));
        return standIn;
    }

    /** Lets the device know where it is and lets the app ask. */
    public static void placeDevice(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Runs the main looper until the condition holds, while the background work goes on. */
    public static void waitUntil(String what, BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("Interrupted waiting for " + what);
            }
        }
    }

    /** Starts the manifest's launcher activity with the launcher's intent. */
    public static Activity launchFromManifest() throws ClassNotFoundException {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("The manifest names no launcher activity", launch);
        return start(launch);
    }

    /** Starts the activity that the given one asked for. */
    public static Activity follow(Activity from, long timeoutMillis) throws ClassNotFoundException {
        waitUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> shadowOf(app()).peekNextStartedActivity() != null || shadowOf(from).peekNextStartedActivity() != null,
                timeoutMillis);
        Intent next = shadowOf(from).peekNextStartedActivity() != null ? shadowOf(from).getNextStartedActivity()
                : shadowOf(app()).getNextStartedActivity();
        return start(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The dashboard's tab fragment once it shows its view. */
    public static Fragment waitForTab(DashboardActivity dashboard, Class<? extends Fragment> type, long timeoutMillis) {
        waitUntil(type.getSimpleName() + " in the dashboard", () -> {
            Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
            return type.isInstance(shown) && shown.getView() != null;
        }, timeoutMillis);
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
    }

    /** Saves what the activity's window shows as a PNG in target/screens (or -Dscreens.dir). */
    public static File picture(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
