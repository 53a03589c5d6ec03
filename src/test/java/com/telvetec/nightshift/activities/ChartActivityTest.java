package com.telvetec.nightshift.activities;

import static com.telvetec.nightshift.database.Databases.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.ObservationState;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.chart.ChartView;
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

import app.constellation.PlottedPoint;
import app.dashboard.DashboardViewModel;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.zenrevio.Coordinates3;

/**
 * The sky chart for Dwingeloo (52.8° N, 6.4° E) on 15 January 2025 at 21:00 UT, opened on Jupiter
 * as the lists and the details open it (a body tag and a date). Jupiter stands near the meridian in
 * Taurus, about 59° high, Uranus some 20° west of it, and Betelgeuse some 20° from Jupiter, 44°
 * high; Mercury, a few weeks past its greatest western
 * elongation, is far below the horizon. Robolectric's SurfaceView has no surface, so the chart is
 * given a holder that draws into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartActivityTest {

    private static final int JUPITER = NightshiftUtils.packIndexPair(2, 3);
    private static final DateTime TIME = new DateTime(2025, 1, 15, 21, 0, DateTimeZone.UTC);

    private Application app;
    private DateTimeZone savedZone;
    private SharedPreferences prefs;
    private ActivityController<ChartActivity> controller;
    private BitmapHolder holder;

    @Before
    public void setUp() {
        savedZone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        ObservationState.getInstance().reset();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().clear().putBoolean("conditions_useweather", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Databases.reset();
        DateTimeZone.setDefault(savedZone);
    }

    /** The chart for the saved observatory at TIME, opened on Jupiter, once it has drawn. */
    private ChartActivity openChart() throws Exception {
        return openChart(TIME);
    }

    private ChartActivity openChart(DateTime time) throws Exception {
        DashboardViewModel model = new DashboardViewModel(app);
        Observatory dwingeloo = new Observatory(0, "Dwingeloo", null, null, "NL", new Coordinates3(52.835, 6.3706, 0.0),
                15, 21.0, false, null, null, null, null);
        int id = (int) (long) onWorker(() -> model.insertObservatory(dwingeloo));
        Observatory saved = new Observatory(id, "Dwingeloo", null, null, "NL", new Coordinates3(52.835, 6.3706, 0.0),
                15, 21.0, false, null, null, null, null);
        GlobalParcel global = new GlobalParcel(TIME.withTimeAtStartOfDay());
        global.setObservatory(saved, prefs, false);
        global.calculate(prefs, null);
        Intent intent = new Intent(app, ChartActivity.class)
                .putExtra("com.telvetec.nightshift.global", global)
                .putExtra("com.telvetec.nightshift.date", time.getMillis())
                .putExtra("com.telvetec.nightshift.bodytag", JUPITER);
        controller = Robolectric.buildActivity(ChartActivity.class, intent).create();
        ChartActivity activity = controller.get();
        ChartView chart = activity.findViewById(R.id.chart);
        holder = new BitmapHolder(720, 1280);
        set(chart, "surfaceHolder", holder);
        // The chart's loading thread reads the view's size (ChartView.setDateTime), which a
        // device's first layout gives it long before; the test lays the chart out at once.
        chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 720, 1280);
        controller.start().postCreate(null).resume().visible();
        waitUntil(() -> "the chart's first drawing: posted " + holder.posted() + ", size " + chart.getWidth() + "x"
                + chart.getHeight() + ", hasSize " + get(chart, "hasSize") + ", ready " + get(chart, "readyForCenter")
                + ", center " + get(chart, "chartCenter") + ", busy " + get(chart, "isBusyInitializing") + " "
                + get(chart, "isBusyProjecting") + " " + get(chart, "isBusyOptimising") + " " + get(chart, "isDrawing"),
                () -> holder.posted() > 0 && idle(chart));
        return activity;
    }

    private static boolean idle(ChartView chart) {
        return !(boolean) get(chart, "isBusyInitializing") && !(boolean) get(chart, "isBusyProjecting")
                && !(boolean) get(chart, "isBusyOptimising") && !(boolean) get(chart, "isDrawing");
    }

    /** The chart's planets and Moon (they answer taps) and its stars. */
    @SuppressWarnings("unchecked")
    private static List<PlottedPoint> placed(ChartView chart) {
        List<PlottedPoint> points = new ArrayList<>((List<PlottedPoint>) get(chart, "starObjects"));
        Object labels = get(chart, "labelManager");
        try {
            points.addAll((List<PlottedPoint>) labels.getClass().getMethod("getProjected").invoke(labels));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return points;
    }

    private static PlottedPoint find(List<PlottedPoint> points, String label) {
        for (PlottedPoint point : points) {
            if (label.equals(point.getLabel())) {
                return point;
            }
        }
        return null;
    }

    /** A planet, by its id in the chart's planet layer (whose points carry no name). */
    @SuppressWarnings("unchecked")
    private static PlottedPoint planet(ChartView chart, int id) {
        for (PlottedPoint point : (List<PlottedPoint>) get(chart, "starObjects")) {
            if (point.getZOrder() == 2 && point.getIndex() == id) {
                return point;
            }
        }
        return null;
    }

    private static List<String> labels(List<PlottedPoint> points) {
        List<String> labels = new ArrayList<>();
        for (PlottedPoint point : points) {
            labels.add(point.getLabel());
        }
        return labels;
    }

    private void tap(ChartView chart, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        chart.onTouchEvent(down);
        chart.onTouchEvent(up);
    }

    @Test
    public void brightBodiesAboveTheHorizonArePlacedAndMercuryBelowIsNot() throws Exception {
        ChartActivity activity = openChart();
        ChartView chart = activity.findViewById(R.id.chart);
        List<PlottedPoint> placed = placed(chart);

        PlottedPoint jupiter = planet(chart, 3);
        assertNotNull(labels(placed).toString(), jupiter);
        // Opened on Jupiter, the chart is centred on it.
        assertEquals(360, jupiter.getX(), 40);
        assertEquals(640, jupiter.getY(), 40);
        PlottedPoint betelgeuse = find(placed, "Betelgeuse");
        assertNotNull(labels(placed).toString(), betelgeuse);
        // Betelgeuse (Dec +7°) is lower in the sky than Jupiter (Dec +22°) near the meridian.
        assertTrue(betelgeuse.getY() > jupiter.getY());
        assertNull(planet(chart, 0));

        File file = new File("target/screens/chart.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            holder.snapshot().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aTapOnAPlanetSelectsItAndTheNearbyChipListsWhatIsNearIt() throws Exception {
        ChartActivity activity = openChart();
        ChartView chart = activity.findViewById(R.id.chart);
        TextView sheetLabel = activity.findViewById(R.id.sheet_label);
        // Opened on Jupiter, the sheet names it.
        waitUntil("the sheet of Jupiter", () -> "Jupiter".contentEquals(sheetLabel.getText()));
        waitUntil("a quiet chart", () -> idle(chart));

        // Uranus (RA 3h20m) stands some 20° west of Jupiter, on the chart's right.
        PlottedPoint uranus = planet(chart, 5);
        assertNotNull(labels(placed(chart)).toString(), uranus);
        tap(chart, uranus.getX(), uranus.getY());
        waitUntil("the sheet of Uranus", () -> "Uranus".contentEquals(sheetLabel.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sheet).getVisibility());

        activity.findViewById(R.id.chip_near).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GenericBodyListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(8, started.getIntExtra("com.telvetec.nightshift.bodylist.extra", -1));
        assertEquals(NightshiftUtils.packIndexPair(2, 5),
                started.getIntExtra("com.telvetec.nightshift.bodylist.tag", -1));
    }

    @Test
    public void theTelradAndLightButtonsChangeWhatIsDrawn() throws Exception {
        // In the evening twilight, 35 minutes after sunset, when daylight still brightens the sky.
        ChartActivity activity = openChart(new DateTime(2025, 1, 15, 16, 30, DateTimeZone.UTC));
        ChartView chart = activity.findViewById(R.id.chart);
        List<?> rings = (List<?>) get(chart, "altitudeCircles");
        assertTrue(rings.isEmpty());
        Bitmap plain = holder.snapshot();
        int posted = holder.posted();

        activity.findViewById(R.id.button_telrad).performClick();
        waitUntil("the Telrad rings drawn", () -> holder.posted() > posted && idle(chart));
        assertEquals(3, rings.size());
        Bitmap telrad = holder.snapshot();
        int ringPixels = differing(plain, telrad);
        assertTrue("differing " + ringPixels, ringPixels > 50);

        int postedWithRings = holder.posted();
        activity.findViewById(R.id.button_light).performClick();
        waitUntil("the dark sky drawn", () -> holder.posted() > postedWithRings && idle(chart));
        // Without daylight the twilight sky is drawn as a dark one.
        assertFalse((boolean) get(chart, "showDaylight"));
        int darkPixels = differing(telrad, holder.snapshot());
        assertTrue("differing " + darkPixels, darkPixels > 1000);
    }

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

    /** Runs the main looper until the condition holds while the chart's threads work. */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        waitUntil(() -> what, condition);
    }

    private static void waitUntil(java.util.function.Supplier<String> what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what.get());
            }
            Thread.sleep(20);
        }
    }

    private static Object get(Object target, String name) {
        try {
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
        private final Surface surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        private Bitmap last;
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
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            last = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            posted++;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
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
