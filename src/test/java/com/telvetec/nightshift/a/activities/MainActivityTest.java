/*
 * Drives the chart activity under Robolectric for an observatory stored in the Room database.
 * Three checks follow: a body's marker sits where a stereographic projection of its horizontal
 * coordinates puts it, a leftward drag raises the chart centre's azimuth, and a tap on a marker
 * makes that body the chart's data and puts its name in the sheet. setUp inserts the observatory
 * on a worker thread, starts the activity with the new id and gives the chart surface a 720 by
 * 1280 size. It then waits until the model holds a body above 10 degrees; tearDown resets the
 * databases.
 */
package com.telvetec.nightshift.a.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.telvetec.nightshift.R;
import com.telvetec.nightshift.a.views.ChartView2;
import com.telvetec.nightshift.activities.AppDriver;
import com.telvetec.nightshift.database.Databases;
import com.telvetec.nightshift.database.RoomUserDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.chart.ChartBody;
import app.chart.ChartModel;
import app.chart.MarkerStyle;
import app.chart4.ChartViewModel;
import app.observatory2.Observatory;
import app.route.Dimensions;

/**
 * The chart screen, started as the host starts an activity: with the id of a stored observatory
 * (Dwingeloo) in its intent. The screen picks a night of its own, so the checks take whichever
 * body it draws. The surface is given a size as a device gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    private static final double LAT = 52.8350, LON = 6.3706;
    /**
     * 360 by 640 dp at xhdpi, two pixels per dp, matching the Config qualifiers; the surface
     * centre is therefore (360, 640).
     */
    private static final int WIDTH = 720, HEIGHT = 1280;

    private MainActivity activity;
    private ChartView2 chart;
    /**
     * Taken from the activity's ViewModelProvider, so it is the ChartViewModel instance scoped to
     * that activity.
     */
    private ChartViewModel chartModel;

    @Before
    public void setUp() throws Exception {
        // Room refuses queries on the main thread by default, so the insert runs on a single
        // worker thread and get() blocks until the row id comes back.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // The double cast unboxes the Long row id and then narrows it to the int the intent extra
        // carries.
        int id = (int) (long) worker.submit(() -> RoomUserDatabase.getInstance(AppDriver.app()).observatoryDao()
                .insert(new Observatory(0, "Dwingeloo", "Drenthe", "NL", LAT, LON, 15, 21.0, 0, null, null, null, null, null, null))).get();
        worker.shutdown();
        Intent intent = new Intent(AppDriver.app(), MainActivity.class)
                .putExtra("com.telvetec.nightshift.observatoryid", id);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        chart = activity.findViewById(R.id.main_chart);
        // The surface callbacks are called directly, giving the chart the size a device would
        // report.
        chart.surfaceCreated(chart.getHolder());
        chart.surfaceChanged(chart.getHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        chartModel = new ViewModelProvider(activity).get(ChartViewModel.class);
        // Runs the main looper for up to 20 seconds until drawn() finds a body, so each test
        // starts with one on the chart.
        AppDriver.waitUntil("a body on the chart", () -> drawn() != null, 20000);
    }

    @After
    public void tearDown() throws Exception {
        Databases.reset();
    }

    private ChartModel model() {
        // The chart state may be empty or hold something other than a ChartModel; either reads as
        // null.
        Object value = chartModel.getChartState().getValue();
        return value instanceof ChartModel ? (ChartModel) value : null;
    }

    /** The planet or star drawn nearest the screen's centre, well above the horizon. */
    private ChartBody drawn() {
        ChartModel model = model();
        ChartBody nearest = null;
        // Planets are walked before stars; with no model there is nothing to walk and null comes
        // back.
        for (List<ChartBody> bodies : model == null ? List.<List<ChartBody>>of() : List.of(model.getPlanets(), model.getStars())) {
            for (ChartBody body : bodies) {
                MarkerStyle marker = body.getMarker();
                // Only bodies with a drawn marker (radius above 0) at an altitude above 10 degrees
                // count; the strict less-than keeps the first of two equally near bodies, planets
                // before stars.
                if (marker != null && marker.getRadius() > 0 && body.getHorizon().getHorizontalCoordinates().getAltitude() > 10
                        && (nearest == null || distance(marker) < distance(nearest.getMarker()))) {
                    nearest = body;
                }
            }
        }
        return nearest;
    }

    private static double distance(MarkerStyle marker) {
        // Pixel distance from (360, 640); for example a marker at (500, 640) is 140 away.
        return Math.hypot(marker.getOffsetX() - WIDTH / 2.0, marker.getOffsetY() - HEIGHT / 2.0);
    }

    /**
     * Every event of one gesture shares downTime, and its event time is now.
     */
    private void touch(int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        chart.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void aBodyIsDrawnAtItsStereographicPoint() {
        ChartBody body = drawn();
        Dimensions sky = body.getHorizon().getHorizontalCoordinates();
        // Stereographic projection about the centre, 120 degrees over the narrow side, south up.
        Dimensions centre = model().getChartCenter();
        // 120 degrees over the 720-pixel narrow side gives 6 pixels per degree, about 343.8 per
        // radian.
        double pxPerRad = (Math.min(WIDTH, HEIGHT) / 120.0) / Math.toRadians(1);
        double alt = Math.toRadians(sky.getAltitude()), dAz = Math.toRadians(sky.getAzimuth() - centre.getAzimuth());
        double alt0 = Math.toRadians(centre.getAltitude());
        // k is the stereographic scale factor: at the centre itself (alt equal to alt0, dAz 0) the
        // denominator is 2 and k is 1.
        double k = 2 / (1 + Math.sin(alt) * Math.sin(alt0) + Math.cos(alt) * Math.cos(alt0) * Math.cos(dAz));
        double x = WIDTH / 2.0 + pxPerRad * k * Math.cos(alt) * Math.sin(dAz);
        // Screen y grows downward, so the projected height is subtracted from the centre.
        double y = HEIGHT / 2.0 - pxPerRad * k * (Math.sin(alt) * Math.cos(alt0) - Math.cos(alt) * Math.cos(dAz) * Math.sin(alt0));
        MarkerStyle marker = body.getMarker();
        // Each axis allows 1.5 pixels of difference.
        assertEquals(x, marker.getOffsetX(), 1.5);
        assertEquals(y, marker.getOffsetY(), 1.5);
    }

    @Test
    public void aDragToTheLeftTurnsTheChartWest() {
        double before = model().getChartCenter().getAzimuth();
        long down = SystemClock.uptimeMillis();
        // The gesture starts at (500, 640) and steps 20 pixels left ten times to 300, a 200-pixel
        // drag.
        touch(MotionEvent.ACTION_DOWN, 500, 640, down);
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, 500 - 20 * step, 640, down);
        }
        touch(MotionEvent.ACTION_UP, 300, 640, down);
        // Passes once the centre's azimuth is more than 5 degrees above its value before the drag,
        // within 10 seconds.
        AppDriver.waitUntil("the centre to move", () -> model().getChartCenter().getAzimuth() > before + 5, 10000);
    }

    @Test
    public void aTapOnABodySelectsItAndTheSheetNamesIt() {
        ChartBody body = drawn();
        MarkerStyle marker = body.getMarker();
        long down = SystemClock.uptimeMillis();
        // Down and up at the marker's own offsets, with a shared down time and no move between
        // them, make a tap.
        touch(MotionEvent.ACTION_DOWN, marker.getOffsetX(), marker.getOffsetY(), down);
        touch(MotionEvent.ACTION_UP, marker.getOffsetX(), marker.getOffsetY(), down);
        // The name the sheet should show: the body's name, else its description, else the string
        // resource its rank gives.
        String name = body.getName() != null ? body.getName()
                : body.getDescription() != null ? body.getDescription() : activity.getString(body.getRank());
        AppDriver.waitUntil("the sheet to name " + name, () -> {
            Fragment sheet = activity.getSupportFragmentManager().findFragmentById(R.id.sheet_fragment_container);
            return sheet != null && sheet.getView() instanceof TextView
                    && ((TextView) sheet.getView()).getText().toString().contains(name);
        }, 10000);
        // The tapped body must also become the chart model's data.
        assertEquals(body, model().getChartData());
    }
}
