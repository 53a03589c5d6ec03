/*
 * Drives the sky chart end to end. openChart saves a Dwingeloo observatory, opens Jupiter's
 * details, follows the chart link and, between create and start, swaps the ChartView's private
 * surfaceHolder for a BitmapHolder, so frames land in a bitmap. Private chart state (point lists,
 * busy flags, label layout) is read and written through get and set, and idle tells when all four
 * busy flags are down. Positions are checked against Almanac and MapProjection, taps go straight
 * to onTouchEvent, and changes in drawing are counted on sampled pixels of successive snapshots.
 */
package com.telvetec.nightshift.activities;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.telvetec.nightshift.ActivityBodyDetails;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.ObservationState;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.chart.ChartView;
import com.telvetec.nightshift.chart.MapProjection;
import com.telvetec.nightshift.database.Databases;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.constellation.ObjectType;
import app.constellation.PlottedPoint;
import app.constellation.Point;
import app.constellation.ChartLabel;
import app.dashboard.DashboardViewModel;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.route.Dimensions;
import app.starmap.StarLabelLayout;
import app.zenrevio.Coordinates3;

/**
 * The sky chart for Dwingeloo (52.8° N, 6.4° E) on 15 January 2025 at 21:00 UT, opened by the chart
 * link of Jupiter's details. Jupiter and Betelgeuse stand where an independent computation puts
 * them, Uranus some 20° west of Jupiter; Mercury is far below the horizon. Robolectric's
 * SurfaceView has no surface, so the chart is given a holder that draws into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartActivityTest {

    /**
     * The same pair (2, 3) that planet(chart, 3) matches as z-order and index; Uranus below is
     * packed and found the same way with 5.
     */
    private static final int JUPITER = NightshiftUtils.packIndexPair(2, 3);
    private static final DateTime TIME = new DateTime(2025, 1, 15, 21, 0, DateTimeZone.UTC);

    private Application app;
    private DateTimeZone savedZone;
    private SharedPreferences prefs;
    private ActivityController<ChartActivity> controller;
    /**
     * Set in openChart and read by tests for frame counts and snapshots; one holder per chart.
     */
    private BitmapHolder holder;

    @Before
    public void setUp() {
        savedZone = DateTimeZone.getDefault();
        // Joda's default zone is global, so it is set to UTC here and the saved one restored in
        // tearDown.
        DateTimeZone.setDefault(DateTimeZone.UTC);
        // ObservationState is a singleton, reset so state from an earlier test cannot reach this
        // one.
        ObservationState.getInstance().reset();
        app = RuntimeEnvironment.getApplication();
        // Robolectric reports external storage as mounted for this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Clearing first drops preferences left by earlier tests; commit writes them before any
        // activity reads them.
        prefs.edit().clear().putBoolean("conditions_useweather", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test failed before openChart built the chart activity; otherwise the
        // activity is taken down in reverse lifecycle order.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Databases.reset();
        DateTimeZone.setDefault(savedZone);
    }

    /** Jupiter's details for the saved observatory at the time, and the chart their chart link opens, once drawn. */
    private ChartActivity openChart(DateTime time) throws Exception {
        DashboardViewModel model = new DashboardViewModel(app);
        Observatory dwingeloo = new Observatory(0, "Dwingeloo", null, null, "NL", new Coordinates3(52.835, 6.3706, 0.0),
                15, 21.0, false, null, null, null, null);
        // onWorker yields the boxed long returned by insertObservatory; the double cast unboxes it
        // and narrows it to int.
        int id = (int) (long) onWorker(() -> model.insertObservatory(dwingeloo));
        // Same values as the inserted observatory but with the id the database assigned, so the
        // parcel refers to the stored row.
        Observatory saved = new Observatory(id, "Dwingeloo", null, null, "NL", new Coordinates3(52.835, 6.3706, 0.0),
                15, 21.0, false, null, null, null, null);
        GlobalParcel global = new GlobalParcel(time);
        global.setObservatory(saved, prefs, false);
        global.calculate(prefs, null);
        Activity details = Robolectric.buildActivity(ActivityBodyDetails.class, new Intent(app, ActivityBodyDetails.class)
                .putExtra("com.telvetec.nightshift.global", global).putExtra("com.telvetec.nightshift.bodytag", JUPITER)).setup().get();
        waitUntil("the chart link", () -> details.findViewById(R.id.card_chart_link) != null);
        details.findViewById(R.id.card_chart_link).performClick();
        // Only create runs here, so the holder can be swapped in before start and resume cause the
        // first drawing.
        controller = Robolectric.buildActivity(ChartActivity.class, shadowOf(details).getNextStartedActivity()).create();
        ChartActivity activity = controller.get();
        ChartView chart = activity.findViewById(R.id.chart);
        holder = new BitmapHolder(720, 1280);
        set(chart, "surfaceHolder", holder);
        controller.start().postCreate(null).resume().visible();
        // A posted frame alone is not enough; the chart must also have finished initialising,
        // projecting, optimising and drawing.
        waitUntil("the chart's first drawing", () -> holder.posted() > 0 && idle(chart));
        return activity;
    }

    private static boolean idle(ChartView chart) {
        return !(boolean) get(chart, "isBusyInitializing") && !(boolean) get(chart, "isBusyProjecting")
                && !(boolean) get(chart, "isBusyOptimising") && !(boolean) get(chart, "isDrawing");
    }

    /** The chart's planets and Moon (they answer taps) and its stars. */
    @SuppressWarnings("unchecked")
    private static List<PlottedPoint> placed(ChartView chart) {
        // Copied into a new list, so adding the label layout's points does not change the chart's
        // own list.
        List<PlottedPoint> points = new ArrayList<>((List<PlottedPoint>) get(chart, "starObjects"));
        Object labels = get(chart, "labelManager");
        try {
            // getProjected is looked up by name on the label manager's runtime class; any
            // reflection failure becomes an AssertionError.
            points.addAll((List<PlottedPoint>) labels.getClass().getMethod("getProjected").invoke(labels));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return points;
    }

    /**
     * First point whose label equals the given one, or null; points with null labels are skipped
     * without error.
     */
    private static PlottedPoint find(List<PlottedPoint> points, String label) {
        for (PlottedPoint point : points) {
            if (label.equals(point.getLabel())) {
                return point;
            }
        }
        return null;
    }

    /** The catalogue label the chart gives a star's point. */
    @SuppressWarnings("unchecked")
    private static String catalogueLabel(ChartView chart, PlottedPoint star) {
        for (ChartLabel label : (List<ChartLabel>) ((StarLabelLayout) get(chart, "labelManager")).getLabels()) {
            // Compares the marker by identity, so only the label made for this very point object
            // counts.
            if (label.getType() == ObjectType.STAR_DESIGNATION && label.getMarker() == star) {
                return label.getName();
            }
        }
        return null;
    }

    /** A planet, by its id in the chart's planet layer (whose points carry no name). */
    @SuppressWarnings("unchecked")
    private static PlottedPoint planet(ChartView chart, int id) {
        // Planet points are those with z-order 2, matched by index alone since they carry no name.
        for (PlottedPoint point : (List<PlottedPoint>) get(chart, "starObjects")) {
            if (point.getZOrder() == 2 && point.getIndex() == id) {
                return point;
            }
        }
        return null;
    }

    /** The chart draws the point where an independent computation puts this right ascension and declination at TIME. */
    private static void assertAtSky(ChartView chart, PlottedPoint point, double ra, double dec) {
        double[] expected = Almanac.horizontal(52.835, 6.3706, TIME.getMillis(), ra, dec);
        // The expected horizontal position is projected around the chart's current centre, the
        // same field the chart projects with, and must match within 25 pixels on each axis.
        Point at = MapProjection.latLngToScreen(new Dimensions(expected[0], expected[1]), (Dimensions) get(chart, "chartCenter"));
        assertEquals(at.getX(), point.getX(), 25);
        assertEquals(at.getY(), point.getY(), 25);
    }

    private static List<String> labels(List<PlottedPoint> points) {
        List<String> labels = new ArrayList<>();
        for (PlottedPoint point : points) {
            labels.add(point.getLabel());
        }
        return labels;
    }

    /**
     * A down and an up at the same point 50 ms apart, given straight to onTouchEvent without going
     * through the view's dispatch.
     */
    private void tap(ChartView chart, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        chart.onTouchEvent(down);
        chart.onTouchEvent(up);
    }

    @Test
    public void brightBodiesAboveTheHorizonArePlacedAndMercuryBelowIsNot() throws Exception {
        ChartActivity activity = openChart(TIME);
        ChartView chart = activity.findViewById(R.id.chart);
        List<PlottedPoint> placed = placed(chart);

        PlottedPoint jupiter = planet(chart, 3);
        assertNotNull(labels(placed).toString(), jupiter);
        // Opened on Jupiter, the chart is centred on it.
        assertEquals(360, jupiter.getX(), 40);
        assertEquals(640, jupiter.getY(), 40);
        double[] radec = Almanac.jupiter(TIME.getMillis());
        assertAtSky(chart, jupiter, radec[0], radec[1]);
        PlottedPoint betelgeuse = find(placed, "Betelgeuse");
        assertNotNull(labels(placed).toString(), betelgeuse);
        assertAtSky(chart, betelgeuse, 88.793, 7.407);
        // A bright star's catalogue label is its Bayer letter and constellation.
        assertEquals("α ORI", catalogueLabel(chart, betelgeuse));
        assertEquals("β ORI", catalogueLabel(chart, find(placed, "Rigel")));
        // No planet point with index 0 is placed.
        assertNull(planet(chart, 0));

        File file = new File("target/screens/chart.png");
        // mkdirs creates target/screens if needed, and the PNG is the last posted frame.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            holder.snapshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aTapOnAPlanetOrADeepSkyObjectShowsItsSheetAndDiagramAndTheNearbyChipListsWhatIsNearIt() throws Exception {
        ChartActivity activity = openChart(TIME);
        ChartView chart = activity.findViewById(R.id.chart);
        TextView sheetLabel = activity.findViewById(R.id.sheet_label);
        // Opened on Jupiter, the sheet names it.
        waitUntil("the sheet of Jupiter", () -> "Jupiter".contentEquals(sheetLabel.getText()));
        // Taps are fed only once the chart is idle, so the tap on Uranus is not lost to ongoing
        // work.
        waitUntil("a quiet chart", () -> idle(chart));

        // Uranus (RA 3h20m) stands some 20° west of Jupiter, on the chart's right.
        PlottedPoint uranus = planet(chart, 5);
        assertNotNull(labels(placed(chart)).toString(), uranus);
        tap(chart, uranus.getX(), uranus.getY());
        waitUntil("the sheet of Uranus", () -> "Uranus".contentEquals(sheetLabel.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sheet).getVisibility());
        drawDiagram(activity);

        activity.findViewById(R.id.chip_near).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GenericBodyListActivity.class.getName(), started.getComponent().getClassName());
        // The list screen must receive 8 as its list extra and Uranus's packed tag; -1 makes a
        // missing extra fail.
        assertEquals(8, started.getIntExtra("com.telvetec.nightshift.bodylist.extra", -1));
        assertEquals(NightshiftUtils.packIndexPair(2, 5),
                started.getIntExtra("com.telvetec.nightshift.bodylist.tag", -1));

        // The tap on Uranus panned the chart to it in steps; the chart drops touches until then.
        waitUntil("Uranus centred on a quiet chart", () -> {
            PlottedPoint centred = planet(chart, 5);
            // Within 10 pixels of (360, 640), the middle of the 720 by 1280 holder.
            return idle(chart) && centred != null && Math.abs(centred.getX() - 360) < 10 && Math.abs(centred.getY() - 640) < 10;
        });
        // The first deep-sky point, read only after the chart is idle and centred, so its
        // coordinates are those on the current frame.
        PlottedPoint deepSky = ((List<PlottedPoint>) get(chart, "deepSkyObjects")).get(0);
        tap(chart, deepSky.getX(), deepSky.getY());
        // Only a change away from Uranus is awaited; the new name is not checked.
        waitUntil("the sheet of " + deepSky.getLabel(), () -> !"Uranus".contentEquals(sheetLabel.getText()));
        drawDiagram(activity);
    }

    /** The sheet's diagram of the selected body draws. */
    private static void drawDiagram(ChartActivity activity) {
        // Passes as long as drawing the diagram into a 720 by 240 bitmap throws nothing.
        activity.findViewById(R.id.diagram).draw(new Canvas(Bitmap.createBitmap(720, 240, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theTelradAndLightButtonsChangeWhatIsDrawn() throws Exception {
        // A May night, whose sky the Sun keeps in twilight, with Jupiter low in the west.
        ChartActivity activity = openChart(new DateTime(2025, 5, 10, 21, 0, DateTimeZone.UTC));
        ChartView chart = activity.findViewById(R.id.chart);
        // The reference is taken before the click, so the size check after it relies on the chart
        // filling this same list.
        List<?> rings = (List<?>) get(chart, "altitudeCircles");
        assertTrue(rings.isEmpty());
        Bitmap plain = holder.snapshot();
        // The frame count before the click; each wait below needs a newer frame so an old snapshot
        // is not compared.
        int posted = holder.posted();

        activity.findViewById(R.id.button_telrad).performClick();
        waitUntil("the Telrad rings drawn", () -> holder.posted() > posted && idle(chart));
        assertEquals(3, rings.size());
        Bitmap telrad = holder.snapshot();
        // Over 50 sampled pixels must differ once the rings are drawn.
        int ringPixels = differing(plain, telrad);
        assertTrue("differing " + ringPixels, ringPixels > 50);

        int postedWithRings = holder.posted();
        activity.findViewById(R.id.button_light).performClick();
        waitUntil("the dark sky drawn", () -> holder.posted() > postedWithRings && idle(chart));
        // Without daylight the twilight sky is drawn as a dark one.
        assertFalse((boolean) get(chart, "showDaylight"));
        int darkPixels = differing(telrad, holder.snapshot());
        // Switching the light off must change over 1000 sampled pixels, far more than the rings
        // did.
        assertTrue("differing " + darkPixels, darkPixels > 1000);
    }

    /**
     * Samples every second pixel in each direction, a quarter of the image: 360 × 640 = 230400
     * samples for a 720 by 1280 frame. Both bitmaps are expected to share a's size.
     */
    private static int differing(Bitmap a, Bitmap b) {
        int count = 0;
        for (int y = 0; y < a.getHeight(); y += 2) {
            for (int x = 0; x < a.getWidth(); x += 2) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * One 60-second limit for every wait in this class.
     */
    private static void waitUntil(String what, BooleanSupplier condition) {
        AppDriver.waitUntil(what, condition, 60000);
    }

    private static Object get(Object target, String name) {
        try {
            // Looks the field up on ChartView itself, whatever the target's class, so this helper
            // and set only work on the chart.
            Field field = ChartView.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object target, String name, Object value) {
        try {
            Field field = ChartView.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A surface holder whose canvas is a bitmap; each posted frame is kept. */
    private static final class BitmapHolder implements SurfaceHolder {
        private final Bitmap bitmap;
        /**
         * Reports itself valid, so the chart treats the holder as having a usable surface.
         */
        private final Surface surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        /**
         * A copy of the bitmap at the last post, so later drawing into bitmap cannot alter it.
         */
        private Bitmap last;
        /**
         * Frames posted so far. posted and last are read and written under the holder's lock, so a
         * polling test sees the count and the frame together.
         */
        private int posted;

        BitmapHolder(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        synchronized int posted() {
            return posted;
        }

        synchronized Bitmap snapshot() {
            return last;
        }

        @Override
        public Canvas lockCanvas() {
            // Every lock draws on the same bitmap, so anything the chart does not clear stays from
            // the previous frame.
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rectangle is ignored; the whole bitmap is always handed out.
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // An immutable copy is taken before the count rises, so a caller that sees a new count
            // also gets that frame.
            last = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            posted++;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            // Reports the bitmap's size as the surface frame, so the chart lays out for 720 by
            // 1280.
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        /**
         * Callbacks are dropped, so no surface creation or change is ever reported to the chart;
         * its holder was set directly instead.
         */
        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            // Always false, so the holder never reports that it is still being created.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }
}
