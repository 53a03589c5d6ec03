/*
 * Renders an interactive sky chart on a SurfaceView, placing deep-sky objects, stars, planets, the
 * Sun and Moon, meteor radiants, constellations and marker points from horizon coordinates onto
 * the screen around a movable center. setDateTime loads the sky for a moment on a worker thread.
 * changeChartCenter rescales and starts projectObjects on another thread, which then either starts
 * label placement through optimiseLabels or draws at once through redrawChart. The builder setters
 * must run before build, because initializeChart reads the theme and the application.
 * onSizeChanged and setDateTime wait for each other through hasSize and readyForCenter, and
 * gestures pan, zoom or select by moving the center.
 */
package com.telvetec.nightshift.chart;

import app.zenrevio.PlanetEntry;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.ViewModelProvider;

import app.constellation.Annotation;
import constellation.CenterAnimation;
import app.constellation.CircleShape;
import app.constellation.Constellation;
import app.constellation.ConstellationData;
import app.constellation.IntRange;
import app.constellation.ConstellationEdges;
import app.constellation.Geometry;
import app.constellation.Hint;
import app.constellation.LabeledItem;
import app.constellation.LinePair;
import app.constellation.Marker;
import app.constellation.ObjectType;
import app.constellation.PlottedPoint;
import app.constellation.Point;
import app.constellation.ScaleDefaults;
import app.constellation.ShapeGeometry;
import app.constellation.DeepSkyBody;
import app.constellation.ShapeType;
import app.constellation.SizeDefaults;
import app.constellation.ChartLabel;
import app.constellation.SymbolRenderer;
import app.route.BodyId;
import app.route.Dimensions;
import app.route.Ephemeris;
import app.route.Projection;
import app.route.Segment;
import org.joda.time.DateTime;
import celestial.AltitudeSample;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.starmap.StarLabelLayout;
import app.observatory2.SkyViewModel;

import com.telvetec.nightshift.AstroMath;
import com.telvetec.nightshift.GeoUtils;
import com.telvetec.nightshift.Astronomy;
import com.telvetec.nightshift.MoonBodyInfo;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.PlanetBodyInfo;
import com.telvetec.nightshift.R;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.SkyLabels;
import com.telvetec.nightshift.SolarDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Most state here is written by worker threads (the load in setDateTime, projection, label
 * placement, the center animation) and read by the drawing code. Only projectionLock orders any of
 * it, so the busy flags are the main guard against input arriving mid-update.
 */
public class ChartView extends SurfaceView {

    /**
     * Static, so every ChartView instance shares one listener. initializeChart fills it by casting
     * the hosting context, which must implement ChartListener; the most recent call wins.
     */
    private static ChartListener listener;

    // --- Shape and scale ---
    private Dimensions chartCenter = null;
    /**
     * Holds pixels per degree. onSizeChanged starts it at 10. SizeDefaults.size, the vertical
     * field of view, is always derived as view height divided by it, so a 1200 px tall view at 20
     * px per degree spans 60 degrees.
     */
    private ChartScale scale = null; // current scale

    // --- Color scheme ---
    private DeepSkyBody theme;

    // --- Flags ---
    private boolean readyForCenter;
    /**
     * hasSize stays false until onSizeChanged has built viewSize, scale and viewCenter, and
     * setDateTime returns early while it is false. readyForCenter is set only at the end of a
     * completed load, so onSizeChanged knows whether a center is already waiting in pendingCenter.
     */
    private boolean hasSize;
    private boolean nightMode;
    /**
     * Is true only while redrawChart holds the locked canvas. panToSelection, the two toggles and
     * gesture handling ignore input while it is set.
     */
    private boolean isDrawing;
    /**
     * Set by onTouchEvent on an UP that followed no scroll. optimiseLabels reads it to choose
     * between handleTap and a plain redraw, and handleTap clears it.
     */
    boolean tapPending;
    /**
     * Set by every changeChartCenter call. optimiseLabels starts a placement thread only when it
     * is set and clears it at once, so one projection leads to at most one placement run.
     */
    private boolean needsLabelOptimise;
    /**
     * When set, the end of projectObjects calls optimiseLabels instead of only redrawing. It
     * starts true so the first projection places labels; the toggles, the end of a center
     * animation and a reload with a parked center set it again.
     */
    boolean needsFullOptimise = true;
    private boolean paused;
    boolean showDebugInfo = false;

    // --- Presence flags ---
    boolean showDeepSky;
    boolean showConstellationNames;
    boolean showAllStars;
    boolean showMeteorShowers;
    boolean showSolarSystem;
    boolean showStars;
    boolean showAltitudeCircles;
    /**
     * Chosen in setDateTime: when false, twilightDuration is pinned at 21 instead of being
     * computed from the Sun and Moon positions. initializeChart starts it true.
     */
    private boolean showDaylight;

    // --- Sky state ---
    float skyLuminance;
    /**
     * Computed in setDateTime from twilightDuration. It drives limitMagnitude and the deep-sky
     * cutoff in setScaleDependentValues, and a value below 4 hides the faint layers.
     */
    float skyBrightness;
    float highlightLuminance;
    /**
     * Recomputed only in setScaleDependentValues from the field of view and skyBrightness.
     * projectStars and the planet filter compare magnitudes against it.
     */
    private float limitMagnitude;
    private float labelMagnitudeCutoff; // magnitude cutoff for labels
    private float labelSize;
    private float magnitudeFloor;
    private float labelLimit;
    /**
     * Outer color of the horizon glow gradient and, through selectionPaint, the fill of the Moon's
     * unlit disc. setDateTime makes it 0.1 lighter than the darkened contrast color.
     */
    int backgroundColor;

    // Solar system limiting magnitudes
    private float limitMagnitudeLow;
    private float limitMagnitudeHigh;

    // --- Planet data ---
    int[] spectralColors = {
            Color.rgb(250, 248, 242),
            Color.rgb(255, 255, 242),
            Color.rgb(240, 198, 29),
            Color.rgb(253, 199, 145),
            Color.rgb(224, 196, 34),
            Color.rgb(220, 241, 245),
            Color.rgb(57, 182, 247)
    };

    // --- Sun and moon ---
    MoonBodyInfo moon;
    SolarDataProvider sun;
    /**
     * Angular radii come from setDateTime. setScaleDependentValues turns them into pixel radii by
     * multiplying by the current scale.
     */
    float sunRadiusDeg;
    float sunRadius;
    float moonRadiusDeg;
    float moonRadius;

    /**
     * Stays null until the first load finishes. When daylight is off it is fixed at 21; otherwise
     * it comes from Astronomy.limitingMagnitude and is capped by the observatory's maximum sky
     * brightness when one is set.
     */
    Double twilightDuration = null;
    /**
     * Angle in degrees applied to the moon symbol by postRotate in setDateTime. It is computed
     * only when daylight is shown and observer settings hold a selected observatory.
     */
    double parallacticAngle;
    /**
     * Holds GeoUtils.greenwichSiderealTime for the current dateTime. Every Astronomy.hourAngle
     * call in this class takes it as its time argument.
     */
    private double julianDate;
    /**
     * The ratio of the new scale to the previous one after the last rescale, e.g. 2 when 20 px per
     * degree becomes 40. The moon path is resized by it, and debug mode prints it.
     */
    private float scaleFactor;
    private Application application;
    private GlobalParcel observerSettings;
    private Observatory observer;
    private DateTime dateTime;
    private SkyViewModel viewModel;
    /**
     * The center picked at the end of setDateTime. onSizeChanged uses it when the size arrives or
     * changes after a load.
     */
    private Dimensions pendingCenter = null;

    // --- Sizes and positions on display ---
    private float density;
    /**
     * Size in pixels of marker crosses and meteor radiants; initializeChart sets it to 4
     * density-independent pixels.
     */
    float markerSize;
    private float gridMargin; // margin for symbols etc
    private float strokeScale;
    private float bottomBarHeight;
    /**
     * Stays null until onSizeChanged. Projection and drawing read its width and height without a
     * null check, so neither may run earlier.
     */
    private ChartSize viewSize = null; // size of view
    /**
     * Middle of the view in pixels. Pans measure scroll offsets from it, and altitude circles are
     * centered on it.
     */
    private Point viewCenter;
    private DashPathEffect dashEffect;
    /**
     * Sine and cosine of the center altitude, refreshed by changeChartCenter whenever a non-null
     * center arrives.
     */
    private double sinCenterAltitude;
    private double cosCenterAltitude;
    /**
     * Angle shown on the scale bar, a multiple of 5 degrees chosen in setScaleDependentValues.
     */
    private float gridStepDegrees;

    // --- Paint objects ---
    private Paint bluePaint;
    private Paint backgroundPaint;
    private Paint objectPaint;
    private Paint sunPaint;
    private Paint fillPaint;
    private Paint secondaryLinePaint;
    private Paint selectionPaint;
    private Paint clearPaint;
    /**
     * Meteor radiant crosses use the first paint normally and the second when the point's isHidden
     * flag is set.
     */
    private Paint starRingPaint, starRingSelectedPaint; // meteor shower rings
    private Paint starPaint;
    private Paint moonPaint;
    private Paint highlightPaint; // highlight ticks
    private Paint textPaint;
    private Paint boldTextPaint;
    private Paint labelPaint;
    private TextPaint titlePaint;
    private TextPaint dateTextPaint;
    private TextPaint timeTextPaint;
    private Paint smallTextPaint;
    private Paint centerTextPaint;
    private Paint cardinalTextPaint;
    private Paint redRingPaint;
    private Paint meridianPaint;
    private Paint constellationPaint;
    private Paint gridPaint;
    private Paint horizonPaint;
    private Paint dashedGridPaint;
    private Paint dashedPaint;
    private Paint alertPaint;

    /**
     * Circle returned by MapProjection.computeBounds(0.0) on each projection. When it is null,
     * neither the glow nor the starPaint gradient is updated or drawn.
     */
    private CircleShape horizonGlow;

    // --- Strings ---
    private String centerName;
    private String dateText;
    private String timeText;

    // --- Tracking and panning ---
    private boolean isScrolling;
    private boolean isScaling;

    // --- Text bounds ---
    private Rect labelBounds;
    private Rect dateBounds;
    private Rect titleBounds, subtitleBounds, scaleBounds;

    // --- Slow pass controls ---
    private boolean isBusyOptimising;
    private boolean isBusyProjecting;
    private boolean isBusyInitializing;
    /**
     * Projection runs and label placement each synchronize on this lock. Placement therefore never
     * reads the label lists while a projection rebuilds them, and projections started in quick
     * succession run one after another.
     */
    private final Object projectionLock = new Object();

    // --- Atomic refs for cross-thread access ---
    private AtomicReference sunRef;
    private AtomicReference moonRef;
    private AtomicReference gridStepPixels;
    private AtomicReference scaleBarY;
    private AtomicReference scaleBarSize;

    // --- Moon geometry ---
    Matrix moonMatrix;

    private SurfaceHolder surfaceHolder;
    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;

    // --- Label management system ---
    private StarLabelLayout labelManager;

    // --- Retrieved object containers ---
    private ArrayList starBuffer = new ArrayList<>();
    /**
     * Replaced on each load by the view model's visible showers for the date and observer.
     */
    private ArrayList meteorShowers = new ArrayList<>();
    private ArrayList objectBuffer = new ArrayList<>();
    /**
     * Filled by setDateTime with four hints: zenith, both celestial poles and the galactic center.
     */
    private ArrayList specialPoints = new ArrayList<>();
    /**
     * Holds only planets at or above -0.5667 degrees of altitude at load time, each with its
     * atmospheric dimming applied.
     */
    ArrayList planets = new ArrayList<>();
    /**
     * Constellations at least 20 degrees high at load time, with their region replaced by horizon
     * coordinates.
     */
    private ArrayList namedStars = new ArrayList<>();

    // --- Processed object containers ---
    private CopyOnWriteArrayList pointBuffer = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList starObjects = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList meteorPoints = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList deepSkyObjects = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList constellationLabels = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList constellationLines = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList altitudeCircles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList compassLabels = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList namedPoints = new CopyOnWriteArrayList<>();
    /**
     * Replaced as a whole by the result of labelManager.placeLabels on the placement thread.
     * projectObjects clears it first, so a redraw before placement ends shows no labels.
     */
    CopyOnWriteArrayList optimisedLabels = new CopyOnWriteArrayList<>();

    // --- Lists ---
    ArrayList spectralClassList = new ArrayList<>();

    // --- Selection ---
    BodyId selectedBody = null;
    LabelOffset[] labelOffsets;

    // --- Constants ---
    final double degToRad = Math.PI / 180;
    /**
     * Alpha levels from opaque to faint. fillPaint uses LOW_ALPHA / 3, which is 32 in integer
     * division.
     */
    private final int FULL_ALPHA = 255;
    private final int HIGH_ALPHA = 192;
    private final int MID_ALPHA = 128;
    private final int LOW_ALPHA = 96;

    // --- Paths ---
    private Path starPath;
    private Path moonPath;
    private Path selectionPath;
    private Path crosshairPath;
    private Path meteorPath;

    /**
     * Cast in turn to ChartListener and AppCompatActivity, so the view must be hosted by an
     * AppCompatActivity that implements ChartListener.
     */
    private final Context context;

    // --- Constructor ---
    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Eight offsets, all at distance 0, ordered diagonals first, then the two vertical
        // directions, then the two horizontal ones.
        labelOffsets = new LabelOffset[] {new LabelOffset(0, 45), new LabelOffset(0, 135),
                new LabelOffset(0, 225), new LabelOffset(0, 315), new LabelOffset(0, 90),
                new LabelOffset(0, 270), new LabelOffset(0, 0), new LabelOffset(0, 180)};
    }

    // --- Navigation and centering ---
    private void changeChartCenter(Dimensions center, float scaleFactor, boolean forceSolveScale) {
        NightshiftUtils.logError("ChartView::changeChartCenter");
        // Set the center to the specified coordinates if one exists

        isBusyProjecting = true;
        NightshiftUtils.logMessage("PRZ isBusyProjecting = true");
        // Runs on the calling thread, which is a worker thread when the load in setDateTime or the
        // center animation calls this.
        listener.onProjectionStarted();

        // This signals that additional label optimisation is needed
        needsLabelOptimise = true;

        // In case of zooming, also set the new scale
        if (scaleFactor != 1 || forceSolveScale) {
            NightshiftUtils.logMessage("scaleFactor != 1, calculate new scale");
            setScaleDependentValues(scaleFactor);
        }

        if (center != null) {
            // Set the new center
            chartCenter = center;

            NightshiftUtils.logMessage(String.format(Locale.US, "New chart center: AZI %1$.3f ALT %2$.3f",
                    center.getAzimuth(), center.getAltitude()));

            // Cached for projection and kept in step with the center stored just above.
            sinCenterAltitude = Math.sin(Math.toRadians(chartCenter.getAltitude()));
            cosCenterAltitude = Math.cos(Math.toRadians(chartCenter.getAltitude()));

            // MapProjection holds its own copy of the center trigonometry, so it must be updated
            // before startProjection calls latLngToScreen.
            MapProjection.setSinCenterLat(chartCenter);
            MapProjection.setCosCenterLat(chartCenter);

            // Project the chart for the new center
            startProjection();
        }
    }

    // --- Handling of screen tap events ---
    private void handleTap(MotionEvent event) {
        NightshiftUtils.logError("ChartView::handleTap");

        // This method is called when a tap is detected
        tapPending = false;

        // If a valid point is detected
        if (event != null) {
            NightshiftUtils.logMessage("X " + event.getX() + ", Y " + event.getY());
            Geometry tapPoint = new Geometry(event.getX(), event.getY());
            float smallestDiff = Float.POSITIVE_INFINITY;
            PlottedPoint closestPoint = null;

            // For each hit the straight-line distance from the tap to the symbol center is
            // compared, and only a strictly smaller one replaces the current choice, so a later
            // object at an equal distance loses.
            for (PlottedPoint point : (CopyOnWriteArrayList<PlottedPoint>) deepSkyObjects) {
                Geometry objectGeometry = new Geometry(point.getX(), point.getY(),
                        point.getSize() + theme.getTouchSlop());

                if (ShapeGeometry.collides(tapPoint, objectGeometry)) {
                    float distanceX = Math.abs(objectGeometry.getX() - tapPoint.getX());
                    float distanceY = Math.abs(objectGeometry.getY() - tapPoint.getY());
                    float diff = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));

                    if (diff < smallestDiff) {
                        closestPoint = point;
                        smallestDiff = diff;
                    }
                }
            }

            for (PlottedPoint point : (CopyOnWriteArrayList<PlottedPoint>) starObjects) {
                Geometry objectGeometry = new Geometry(point.getX(), point.getY(),
                        point.getSize() + theme.getTouchSlop());

                if (ShapeGeometry.collides(tapPoint, objectGeometry)) {
                    float distanceX = Math.abs(objectGeometry.getX() - tapPoint.getX());
                    float distanceY = Math.abs(objectGeometry.getY() - tapPoint.getY());
                    float diff = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));

                    if (diff < smallestDiff) {
                        closestPoint = point;
                        smallestDiff = diff;
                    }
                }
            }

            // The Moon is tested last with the same distance rule. A deep-sky object or planet
            // closer to the tap keeps the selection.
            PlottedPoint moonPoint = (PlottedPoint) moonRef.get();

            if (moonPoint != null) {
                Geometry body = new Geometry(moonPoint.getX(), moonPoint.getY(),
                        moonPoint.getSize() + theme.getTouchSlop());

                if (ShapeGeometry.collides(tapPoint, body)) {
                    float distanceX = Math.abs(body.getX() - tapPoint.getX());
                    float distanceY = Math.abs(body.getY() - tapPoint.getY());
                    float diff = (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));

                    if (diff < smallestDiff) {
                        closestPoint = moonPoint;
                    }
                }
            }

            // If a point was found set it as current selection
            if (closestPoint != null) {
                NightshiftUtils.logMessage("Tapped " + closestPoint.getLabel() + " " + closestPoint.getIndex());

                // A tap on empty sky leaves closestPoint null and clears the selection, which
                // panToSelection then handles with a full reprojection.
                selectedBody = new BodyId(closestPoint.getZOrder(), closestPoint.getIndex());
            } else {
                selectedBody = null;
            }

            // Update the datasheet
            listener.onBodySelected(selectedBody);

            // new centering and labeling code
            panToSelection();
        }
    }

    /**
     * x and y are scroll distances from the gesture detector, and both at 0 mean a pure zoom. The
     * new center is the sky position under the shifted screen point, and the scale factor goes
     * through changeChartCenter.
     */
    private void panAndZoom(int x, int y, float newScale) {
        NightshiftUtils.logError("ChartView::handleTouchEvent");
        NightshiftUtils.logMessage(x + " " + y);

        Dimensions centerLatLng;

        if (viewCenter != null && chartCenter != null) {
            // Set new center
            centerLatLng = chartCenter;

            if (x != 0 || y != 0) {
                // If this is a pan, shift the view center by the scrolled pixels
                float lat = (viewCenter.getX() - x);
                // The names lat and lng hold screen pixels. With viewCenter (540, 900) and a
                // scroll of x = 40, y = -25, the point (500, 875) is converted back to sky
                // coordinates and becomes the new center.
                float lng = (viewCenter.getY() + y);

                // Get the sky coordinates for the shifted screen position
                centerLatLng = MapProjection.screenToLatLng(lat, lng, chartCenter.getAzimuth(), chartCenter);

                // Keep the center altitude at 0.5 degrees or above
                if (centerLatLng.getAltitude() <= 0.5) {
                    centerLatLng = new Dimensions(centerLatLng.getAzimuth(), 0.5);
                }
            }

            // Change chart center and scale if needed
            changeChartCenter(centerLatLng, newScale, false);
        }
    }

    /**
     * Recomputes everything tied to the scale: viewport, field of view, altitude circles, scale
     * bar, magnitude limits, Sun and Moon radii and the moon path size. It needs onSizeChanged and
     * initializeChart to have run first.
     */
    private void setScaleDependentValues(float newScaleFactor) {
        NightshiftUtils.logError("ChartView::setScaleDependentValues");

        float prevScale = scale.getScale();
        // fitToAspect receives the theme, the current scale, the view height and the requested
        // factor, and its first element becomes the new scale. scaleFactor is then taken from the
        // scales themselves rather than the request.
        float[] scales = ShapeGeometry.fitToAspect(theme, scale.getScale(), viewSize.getHeight(), newScaleFactor);
        scale.setScale(scales[0]);

        scaleFactor = scale.getScale() / prevScale;

        MapProjection.setViewport(viewSize.getWidth(), viewSize.getHeight(), scale.getScale());

        // Field of view in degrees
        SizeDefaults.size = (float) viewSize.getHeight() / scale.getScale();

        // -------------------
        // Altitude circles
        // -------------------
        altitudeCircles.clear();

        if (showAltitudeCircles) {
            altitudeCircles.add(new PlottedPoint(new CircleShape(viewCenter.getX(), viewCenter.getY(),
                    MapProjection.clampScale(240d, 240d,
                    gridMargin, false).getX()),
                    null, null, null, null, null, Color.RED, false, false));

            altitudeCircles.add(new PlottedPoint(new CircleShape(viewCenter.getX(), viewCenter.getY(),
                    MapProjection.clampScale(120d, 120d,
                    gridMargin, false).getX()),
                    null, null, null, null, null, Color.RED, false, false));

            altitudeCircles.add(new PlottedPoint(new CircleShape(viewCenter.getX(), viewCenter.getY(),
                    MapProjection.clampScale(30d, 30d,
                    gridMargin, false).getX()),
                    null, null, null, null, null, Color.RED, false, false));
        }

        // -------------------
        // Scale bar
        // -------------------
        gridStepDegrees = (float) Math.ceil((SizeDefaults.size / 25)) * 5;
        gridStepPixels.set(gridStepDegrees * scale.getScale());

        String gridLabel = String.format(Locale.US, "%.0f°", gridStepDegrees);
        // Measures the label into scaleBounds and publishes those bounds for the drawing thread.
        smallTextPaint.getTextBounds(gridLabel, 0, gridLabel.length(), scaleBounds);
        scaleBarSize.set(scaleBounds);

        // Squared range between the widest and the narrowest field of view
        float fovRange = theme.getMaxAspect() - theme.getMinAspect();
        float close = fovRange * fovRange;

        // Magnitude gain for the current field of view
        float differential = (9.5f - skyBrightness + 1) / close
                * (SizeDefaults.size - theme.getMaxAspect()) * (SizeDefaults.size - theme.getMaxAspect());

        // Apply the required brightness
        limitMagnitude = differential + skyBrightness - 1;

        // Magnitude cutoff for deep sky objects
        labelMagnitudeCutoff = 7 + skyBrightness - (SizeDefaults.size / 10);

        magnitudeFloor = limitMagnitude - 2;

        labelLimit = limitMagnitude - 3;

        // Star symbol size passed to the star renderer
        labelSize = SymbolRenderer.magnitudeToSize(theme, limitMagnitude, skyBrightness - 5);

        // Magnitude limits passed to the star projection
        if (skyBrightness < 4) {
            limitMagnitudeLow = limitMagnitude - 1;
            limitMagnitudeHigh = limitMagnitude;
        } else {
            limitMagnitudeLow = limitMagnitude - 1.5f;
            limitMagnitudeHigh = limitMagnitude - 3;
        }

        // Radii for the Sun and the Moon in pixels
        sunRadius = sunRadiusDeg * scale.getScale();
        moonRadius = moonRadiusDeg * scale.getScale();

        // Scale the moon symbol with the chart
        moonMatrix.setScale(scaleFactor, scaleFactor);
        moonPath.transform(moonMatrix);
    }

    // --- Stepwise panning towards a new center ---
    private void runCenterAnimation(double startAzi, Dimensions endCenter,
                                    double diffAzi, double stepAzi,
                                    int stepCount, double startAlt, double stepAlt) {
        NightshiftUtils.logMessage("XX ---------------------------");
        NightshiftUtils.logMessage("XX from " + startAzi + " to " + endCenter.getAzimuth());
        NightshiftUtils.logMessage("XX delta " + diffAzi + ", step " + stepAzi);
        // i runs from 0 to stepCount - 1, so the last loop step stops one increment short of the
        // target. The final call after the loop closes that gap.
        for (int i = 0; i < stepCount; i++) {
            double azimuth = (startAzi + (stepAzi * i));
            double altitude = startAlt + (stepAlt * i);
            NightshiftUtils.logMessage("XX step " + i + ", azi " + azimuth + ", alt " + altitude);
            // Each step rescales and starts its own projection thread; projectionLock runs those
            // projections one at a time. Ten steps take at least 200 ms of sleeping.
            changeChartCenter((new Dimensions(azimuth, altitude)), 1, true);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        // Only the final position asks for full label placement, so the intermediate frames redraw
        // without placing labels.
        chartCenter = endCenter;
        needsFullOptimise = true;
        changeChartCenter(endCenter, 1, true);
    }

    // --- Public methods ---

    public static void animateToCenter(ChartView chart,
                                       double startAzi, Dimensions endCenter,
                                       double diffAzi, double stepAzi,
                                       int stepCount, double startAlt, double stepAlt) {
        chart.runCenterAnimation(startAzi, endCenter, diffAzi, stepAzi, stepCount, startAlt, stepAlt);
    }

    // --- Projection ---
    private void projectObjects() {
        // Candidate labels and occupied areas from the previous center are dropped first, so they
        // cannot constrain placement for the new view.
        labelManager.clearLabels();

        // Clear optimised labels
        optimisedLabels.clear();

        // Clear occupied areas
        labelManager.clearOccupied();

        // -------------------
        // Filter deep sky objects for main display
        // -------------------
        // Clear previous contents
        deepSkyObjects.clear();

        // A deep-sky object passes when its magnitude is below labelMagnitudeCutoff, or when it is
        // the selected type-4 body whatever its magnitude. It must still clear the altitude and
        // screen checks below.
        if (showDeepSky) {
            for (AltitudeSample star : (ArrayList<AltitudeSample>) labelManager.getNearby()) {
                if (star.getMagnitude() != null && star.getMagnitude() < labelMagnitudeCutoff // normal magnitude check
                        || (selectedBody != null // keep the selected object regardless of magnitude
                        && selectedBody.getType() != null
                        && selectedBody.getType() == 4
                        && (selectedBody.getId() != null
                        && selectedBody.getId().intValue() == star.getId()))) {
                    // this does not guarantee it shows up since it depends on position
                    double localSiderealTime = Astronomy.hourAngle(julianDate,
                            observer.getLocation().getLongitude(), star.getPosition().getRightAscension());
                    Dimensions azimuthAltitude = Astronomy.equatorialToHorizon(observer.getLocation().getLatitude(),
                            star.getPosition().getDeclination(), localSiderealTime);

                    double altitude = azimuthAltitude.getAltitude();
                    double azimuth = azimuthAltitude.getAzimuth();

                    // Only show objects at least 10 degrees above the horizon
                    if (altitude >= 10) {
                        // Project the object on the screen
                        if (altitude >= chartCenter.getAltitude() - (SizeDefaults.size / 2)
                                && altitude <= chartCenter.getAltitude() + (SizeDefaults.size / 2)) {
                            Point screenPoint = MapProjection.latLngToScreen(new Dimensions(azimuth, altitude),
                                    chartCenter);

                            // Calculate scale for object dimensions
                            Point objectSize = MapProjection.clampScale(star.getMajorAxis(), star.getMinorAxis(),
                                    gridMargin, true);

                            // If object lies within display boundaries, show it
                            if (screenPoint != null
                                    && (screenPoint.getX() > 0 && screenPoint.getX() < viewSize.getWidth()
                                    && (screenPoint.getY() > 0 && screenPoint.getY() < viewSize.getHeight()))) {
                                // Whether the object is selected or not
                                boolean isSelected = false;

                                if (selectedBody != null
                                        && selectedBody.getType() != null
                                        && selectedBody.getType() == 4
                                        && (selectedBody.getId() != null
                                        && selectedBody.getId().intValue() == star.getId())) {
                                    isSelected = true;
                                }

                                // Plot the point
                                PlottedPoint plottedPoint = new PlottedPoint(new CircleShape(screenPoint.getX(),
                                        screenPoint.getY(), objectSize.getX()),
                                        star.getType(), star.getId(),
                                        star.getName(), star.getDesignation(),
                                        star.getMagnitude(), null, isSelected, isSelected);

                                deepSkyObjects.add(plottedPoint);

                                // Add a label for the deepsky object
                                labelManager.addLabel(new ChartLabel(star.getName(), null,
                                                Color.BLUE, 700, 1,
                                                plottedPoint, ShapeType.CIRCLE,
                                                ObjectType.DEEPSKY_DESIGNATION, isSelected));

                                labelManager.addOccupied(new Marker(star.getId(),
                                        new Geometry(screenPoint.getX(), screenPoint.getY(),
                                                objectSize.getX() + theme.getCornerRadius())));
                            }
                        }
                    }
                }
            }
        }

        // Project the stars
        labelManager.projectStars(context, chartCenter, limitMagnitude, SizeDefaults.size, theme,
                spectralClassList, strokeScale, showSolarSystem, nightMode, viewSize.getWidth(),
                viewSize.getHeight(), limitMagnitudeLow, limitMagnitudeHigh, labelLimit);

        // -------------------
        // Filter planetary objects for main display
        // -------------------

        // Clear previous projection and label contents
        starObjects.clear();

        // Plot planetary bodies
        for (PlanetBodyInfo body : (ArrayList<PlanetBodyInfo>) planets) {
            double altitude = body.getEphemeris().getOffset().getAltitude();
            double azimuth = body.getEphemeris().getOffset().getAzimuth();

            // When showAllStars is off, which happens when skyBrightness is below 4, a planet is
            // kept only if its getPeakAltitude value is below limitMagnitude. The same value sets
            // its symbol size.
            if (showAllStars || (body.getPeakAltitude() < limitMagnitude)) {
                if (altitude >= chartCenter.getAltitude() - (SizeDefaults.size / 2)
                        && altitude <= chartCenter.getAltitude() + (SizeDefaults.size / 2)) {
                    // Project the object
                    Point screenPoint = MapProjection.latLngToScreen(new Dimensions(azimuth, altitude), chartCenter);

                    float size = SymbolRenderer.magnitudeToSize(theme, limitMagnitude, body.getPeakAltitude());

                    // Display if it can be seen
                    if (screenPoint != null && screenPoint.getX() > 0 && screenPoint.getX() < viewSize.getWidth()
                            && screenPoint.getY() > 0 && screenPoint.getY() < viewSize.getHeight()) {
                        // Flag to show a planet is selected as a celestial body
                        boolean isSelected = false;

                        if (selectedBody != null && selectedBody.getType() != null
                                && selectedBody.getType() == 2
                                && (selectedBody.getId() != null
                                && selectedBody.getId() == NightshiftUtils.splitTimeParts(body.getIndex())[1])) {
                            isSelected = true;
                        }

                        int planetColor;
                        if (nightMode) {
                            planetColor = theme.getAccentColor();
                        } else {
                            // Night mode draws every planet in the theme accent color; day mode
                            // indexes spectralColors by the phase-sample id.
                            planetColor = spectralColors[body.getPhaseSample().getId()];
                        }

                        BodyId objectId = new BodyId(body.getIndex());

                        // Plot the object
                        PlottedPoint plottedPoint = new PlottedPoint(new CircleShape(screenPoint.getX(),
                                screenPoint.getY(), size),
                                2, objectId.getId(),
                                body.getPhaseSample().getName(), null,
                                body.getPeakAltitude(), planetColor, isSelected, isSelected);

                        starObjects.add(plottedPoint);

                        labelManager.addLabel(new ChartLabel(getResources().getString(body.getPhaseSample().getIndex()),
                                null, Color.BLUE, 700, 1,
                                plottedPoint, ShapeType.CIRCLE, ObjectType.STAR_PROPER_NAME, isSelected));

                        // Add planets to occupied
                        labelManager.addOccupied(new Marker(0,
                                new Geometry(screenPoint.getX(), screenPoint.getY(), size + theme.getCornerRadius())));
                    }
                }
            }
        }

        // -------------------
        // Plot the Sun
        // -------------------
        sunRef.set(null);

        // Only when the Sun is above the horizon
        if (sun.getEphemeris().getOffset().getAltitude() > 0) {
            double altitude = sun.getEphemeris().getOffset().getAltitude();

            if (altitude >= chartCenter.getAltitude() - (SizeDefaults.size / 2)
                    && altitude <= chartCenter.getAltitude() + (SizeDefaults.size / 2)) {

                double azimuth = sun.getEphemeris().getOffset().getAzimuth();
                altitude = sun.getEphemeris().getOffset().getAltitude();

                // Project the Sun
                Point screenPoint = MapProjection.latLngToScreen(new Dimensions(azimuth, altitude), chartCenter);

                if (screenPoint != null && screenPoint.getX() > 0
                        && screenPoint.getX() < viewSize.getWidth()
                        && screenPoint.getY() > 0
                        && screenPoint.getY() < viewSize.getHeight()) {
                    PlottedPoint plottedPoint = new PlottedPoint(new CircleShape(screenPoint.getX(),
                            screenPoint.getY(), sunRadius),
                            0, null, "SUN",
                            null, -26.74, ContextCompat.getColor(context, R.color.white), false, false);
                    labelManager.addOccupied(new Marker(0,
                            new Geometry(screenPoint.getX(),
                                    screenPoint.getY(), sunRadius + theme.getCornerRadius())));

                    // Add the point to the pools
                    sunRef.set(plottedPoint);

                    labelManager.addLabel(new ChartLabel(getResources().getString(R.string.catalog_sun),
                            null, Color.BLUE, 700, 1, plottedPoint,
                            ShapeType.CIRCLE, ObjectType.STAR_PROPER_NAME, false));
                }
            }
        }

        // -------------------
        // Plot the Moon
        // -------------------
        moonRef.set(null);

        // Only when the Moon is above the horizon
        if (moon.getEphemeris().getOffset().getAltitude() > 0) {
            double altitude = moon.getEphemeris().getOffset().getAltitude();

            if (altitude >= chartCenter.getAltitude() - (SizeDefaults.size / 2)
                    && altitude <= chartCenter.getAltitude() + (SizeDefaults.size / 2)) {
                double azimuth = moon.getEphemeris().getOffset().getAzimuth();
                altitude = moon.getEphemeris().getOffset().getAltitude();

                // Project the Moon
                Point onscreenPos = MapProjection.latLngToScreen(new Dimensions(azimuth, altitude), chartCenter);

                if (onscreenPos != null && onscreenPos.getX() > 0 && onscreenPos.getX() < viewSize.getWidth()
                        && onscreenPos.getY() > 0 && onscreenPos.getY() < viewSize.getHeight()) {
                    // Flag to show the Moon is selected as a celestial body
                    boolean isSelected = false;

                    if (selectedBody != null && selectedBody.getType() != null
                            && selectedBody.getType() == 1) {
                        isSelected = true;
                    }

                    PlottedPoint plottedPoint = new PlottedPoint(new CircleShape(onscreenPos.getX(),
                            onscreenPos.getY(), moonRadius),
                            1, 999, "MOON",
                            null, moon.getStartAltitude(),
                            ContextCompat.getColor(context, R.color.colorSecondary100),
                            isSelected, isSelected);

                    moonRef.set(plottedPoint);
                    // setTranslate replaces whatever scale the matrix held. selectionPath is
                    // rebuilt from the untranslated moonPath on each projection, so translations
                    // never pile up.
                    moonMatrix.setTranslate(onscreenPos.getX(), onscreenPos.getY());

                    labelManager.addOccupied(new Marker(0,
                            new Geometry(onscreenPos.getX(),
                                    onscreenPos.getY(), moonRadius + theme.getCornerRadius())));

                    labelManager.addLabel(new ChartLabel(getResources().getString(R.string.catalog_moon),
                            null, Color.BLUE, 700, 1, plottedPoint,
                            ShapeType.CIRCLE, ObjectType.STAR_PROPER_NAME, false));

                    selectionPath.reset();
                    selectionPath.addPath(moonPath);

                    // Move the moon symbol to its screen position
                    selectionPath.transform(moonMatrix);
                }
            }
        }

        // -------------------
        // Plot the connective constellation lines
        // -------------------
        constellationLines.clear();

        if (showStars) {
            // For each edge, the first projected star matching its minimum index is paired with
            // the first matching its maximum, and the labeled continue moves on after one line. An
            // edge with either star off screen draws nothing, and each edge scans the projected
            // list in a nested loop.
            edges:
            for (IntRange lines : (List<IntRange>) ConstellationEdges.edges) {
                for (PlottedPoint lineBegin : (CopyOnWriteArrayList<PlottedPoint>) labelManager.getProjected()) {
                    if (lineBegin.getIndex() != null && lines.getMinimum().equals(lineBegin.getIndex())) {
                        // We have found the starting point of the line, search for the end point
                        for (PlottedPoint lineEnd : (CopyOnWriteArrayList<PlottedPoint>) labelManager.getProjected()) {
                            if (lineEnd.getIndex() != null && lines.getMaximum().equals(lineEnd.getIndex())) {
                                LinePair linePair = new LinePair(lineBegin, lineEnd);
                                constellationLines.add(linePair);

                                // Add the lines to occupied
                                labelManager.addOccupied(new Marker(-1,
                                        new Geometry(linePair.getFirst().getX(), linePair.getFirst().getY(),
                                                linePair.getSecond().getX(), linePair.getSecond().getY(),
                                                0.0f)));

                                continue edges;
                            }
                        }
                    }
                }
            }
        }

        // -------------------
        // Display constellation names
        // -------------------
        constellationLabels.clear();

        // Uses the horizon positions stored at load time, so names do not follow the sky until the
        // next setDateTime. Only constellations that were at least 20 degrees high are candidates.
        if (showConstellationNames) {
            for (Constellation star : (ArrayList<Constellation>) namedStars) {
                if (star.getRegion().getAltitude() >= chartCenter.getAltitude() - (SizeDefaults.size / 2)
                        && star.getRegion().getAltitude() <= chartCenter.getAltitude() + (SizeDefaults.size / 2)) {
                    Point onscreenPos = MapProjection.latLngToScreen(star.getRegion(), chartCenter);

                    if (onscreenPos != null && onscreenPos.getX() > 0 && onscreenPos.getX() < viewSize.getWidth()
                            && onscreenPos.getY() > 0 && onscreenPos.getY() < viewSize.getHeight()) {
                        constellationLabels.add(new Annotation(onscreenPos,
                                star.getName().toUpperCase()));
                    }
                }
            }
        }

        // --------------------------------
        // Project meteor showers
        // --------------------------------

        // Clear previous projection and label contents
        meteorPoints.clear();

        // Plot meteor shower radiants
        if (showMeteorShowers) {
            for (Segment meteor : (ArrayList<Segment>) meteorShowers) {
                // Transform position into alt/az
                double localSiderealTime = Astronomy.hourAngle(julianDate, observer.getLocation().getLongitude(),
                        meteor.getExtent().getRightAscension());
                Dimensions azimuthAltitude = Astronomy.equatorialToHorizon(observer.getLocation().getLatitude(),
                        meteor.getExtent().getDeclination(), localSiderealTime);
                double altitude = azimuthAltitude.getAltitude();
                double azimuth = azimuthAltitude.getAzimuth();

                // Only visible if rising or above (including refraction)
                if (altitude >= -0.5667
                        && altitude >= chartCenter.getAltitude() - (SizeDefaults.size / 2)
                        && altitude <= chartCenter.getAltitude() + (SizeDefaults.size / 2)) {
                    // Project the object
                    Point screenPoint = MapProjection.latLngToScreen(new Dimensions(azimuth, altitude),
                            chartCenter);

                    // Size
                    float size = markerSize * 1.5f;

                    // Display if it can be seen
                    if (screenPoint != null && (screenPoint.getX() > 0
                            && screenPoint.getX() < viewSize.getWidth()) && (screenPoint.getY() > 0
                            && screenPoint.getY() < viewSize.getHeight())) {
                        // Flag to show a selected meteor shower
                        boolean isSelected = false;

                        if (selectedBody != null && selectedBody.getType() != null
                                && selectedBody.getType() == 6
                                && (selectedBody.getId() != null
                                && selectedBody.getId().intValue() == meteor.getIndex())) {
                            isSelected = true;
                        }

                        String meteorName = SkyLabels.getMeteorShowerName(context, meteor.getName());

                        PlottedPoint plottedPoint = new PlottedPoint(new CircleShape(screenPoint.getX(),
                                screenPoint.getY(), size),
                                6, meteor.getIndex(),
                                meteorName, null, 0d,
                                null, isSelected, isSelected);

                        // Add to pools
                        meteorPoints.add(plottedPoint);

                        labelManager.addLabel(new ChartLabel(meteorName, null,
                                Color.BLUE, 700, 1,
                                plottedPoint, ShapeType.CIRCLE, ObjectType.METEORSHOWER_DESIGNATION,
                                isSelected));

                        // Shown meteor showers remove placement candidates within size+margin circle
                        labelManager.addOccupied(new Marker(0,
                                new Geometry(screenPoint.getX(), screenPoint.getY(), size + theme.getCornerRadius())));
                    }
                }
            }
        }

        // -------------------
        // Project special points
        // -------------------

        // Clear previous projection and label contents
        namedPoints.clear();

        // Plot special points
        for (Hint hintPoint : (ArrayList<Hint>) specialPoints) {
            // Use rough altitude range to filter for objects near display
            if (hintPoint.getRegion().getAltitude() >= chartCenter.getAltitude() - (SizeDefaults.size / 2)
                    && hintPoint.getRegion().getAltitude() <= chartCenter.getAltitude() + (SizeDefaults.size / 2)) {
                Point screenPoint = MapProjection.latLngToScreen(new Dimensions(hintPoint.getRegion().getAzimuth(),
                        hintPoint.getRegion().getAltitude()), chartCenter);

                if (screenPoint != null && screenPoint.getX() > 0 && screenPoint.getX() < viewSize.getWidth()
                        && screenPoint.getY() > 0 && screenPoint.getY() < viewSize.getHeight()) {
                    PlottedPoint plottedPoint = new PlottedPoint(new CircleShape(screenPoint.getX(),
                            screenPoint.getY(), markerSize),
                            null, null, hintPoint.getText(), null, 0d,
                            null, false, false);

                    // Add to pools
                    namedPoints.add(plottedPoint);

                    labelManager.addLabel(new ChartLabel(plottedPoint.getLabel(),
                            null, Color.BLUE, 700, 1, plottedPoint,
                            ShapeType.CIRCLE, ObjectType.STAR_PROPER_NAME, false));

                    labelManager.addOccupied(new Marker(0, new Geometry(screenPoint.getX(),
                            screenPoint.getY(), markerSize)));
                }
            }
        }

        // Store the horizon glow
        horizonGlow = MapProjection.computeBounds(0.0);

        if (horizonGlow != null) {
            // The contrast color holds until the middle stop and then fades to backgroundColor
            // over the outer 72 dp. With a 1000 px radius and density 2 the stop sits at 1 - 0.072
            // × 2 = 0.856.
            starPaint.setShader(new RadialGradient(horizonGlow.getCenterX(), horizonGlow.getCenterY(),
                    horizonGlow.getRadius(),
                    new int[] {theme.getContrastColor(), theme.getContrastColor(), backgroundColor},
                    new float[] {
                            0,
                            (1 - (72 / horizonGlow.getRadius()) * density),
                            1},
                    Shader.TileMode.CLAMP));
        }

        // -------------------
        // Calculate compass direction label positions
        // -------------------
        compassLabels.clear();

        // Sixteen compass points at 22.5 degree intervals on the horizon, each shifted 20 dp down.
        // Points whose projection is null are skipped.
        for (int dir = 0; dir < 16; dir += 1) {
            double azimuth = dir * 22.5d;

            Point textPoint = MapProjection.latLngToScreen(new Dimensions(azimuth, 0.0), chartCenter);

            if (textPoint != null) {
                // Place below the horizon point
                textPoint = new Point(textPoint.getX(),
                        textPoint.getY() + (density * 20));

                compassLabels.add(new LabeledItem(AstroMath.toCompassPoint(azimuth), textPoint));
            }
        }

        // Place the scale bar above the bottom bar accordingly so that it doesn't overlap
        float scaleBarVPos = viewSize.getHeight() - bottomBarHeight;

        // Sky coordinates of the scale bar bottom
        Dimensions startPoint = MapProjection.screenToLatLng(viewSize.getWidth() - (density * 10),
                scaleBarVPos, chartCenter.getAzimuth(),
                chartCenter);

        // If scale bar bottom coordinate is below the horizon, move it up to the horizon
        if (startPoint.getAltitude() < 0) {
            scaleBarVPos = MapProjection.latLngToScreen(new Dimensions(startPoint.getAzimuth(), 0.0),
                    chartCenter).getY();
        }

        scaleBarY.set(scaleBarVPos);

        // Chart is now projected
        isBusyProjecting = false;
        NightshiftUtils.logMessage("PRZ isBusyProjecting = false");

        // Tell the listener that projection is done
        notifyProjectionDone();

        NightshiftUtils.logMessage("Optimise labels after projection:" + needsFullOptimise);

        // The flag is cleared before optimiseLabels runs, so the next projection repeats placement
        // only if something asks for it again.
        if (needsFullOptimise) {
            needsFullOptimise = false;
            optimiseLabels(null);
        } else {
            // If no need to optimise, just draw the projected objects
            redrawChart();
        }

        NightshiftUtils.logMessage("TOTAL LABELS (IN PROJECTCHART): " + labelManager.getLabelCount());
    }

    /**
     * Each call spawns a new thread that waits on projectionLock. The call is skipped while labels
     * are being placed, but the new center is already stored, so the next projection uses it.
     */
    private void startProjection() {
        NightshiftUtils.logError("ChartView::projectChart");

        NightshiftUtils.logMessage("blah chartCenter == null? " + (chartCenter == null));
        NightshiftUtils.logMessage("blah isBusyOptimisingLabels? " + isBusyOptimising);

        if (chartCenter != null && !isBusyOptimising) {
            new Thread(() -> {
                synchronized (projectionLock) {
                    projectObjects();
                }
            }).start();
        }
    }

    /**
     * Paints one frame straight from the current layers and may run on any thread. It does nothing
     * while the surface is not valid, and later layers cover earlier ones, from background and
     * glow up to labels, compass, scale bar and the bottom bar.
     */
    private void redrawChart() {
        if ((surfaceHolder != null) && (surfaceHolder.getSurface() != null)
                && surfaceHolder.getSurface().isValid()) {
            NightshiftUtils.logMessage("blah redraw chart");

            isDrawing = true;

            Canvas canvas = surfaceHolder.lockCanvas();

            canvas.save();

            // Fill background
            canvas.drawRect(0, 0, viewSize.getWidth(), viewSize.getHeight(), backgroundPaint);

            // Draw the horizon glow
            if (horizonGlow != null) {
                canvas.drawCircle(horizonGlow.getCenterX(), horizonGlow.getCenterY(), horizonGlow.getRadius(), starPaint);
            }

            // Debug: show occupied areas
            if (showDebugInfo) {
                // Debug view of the occupied areas; rectangles add getRight and getBottom to left
                // and top, treating them as width and height.
                for (Marker marker : (CopyOnWriteArrayList<Marker>) labelManager.getOccupied()) {
                    switch (marker.getShape().getShape()) {
                        case CIRCLE:
                            canvas.drawCircle(marker.getShape().getX(), marker.getShape().getY(),
                                    marker.getShape().getRadius(), labelPaint);
                            break;
                        case RECTANGLE:
                            canvas.drawRect(marker.getShape().getLeft(), marker.getShape().getTop(),
                                    marker.getShape().getLeft() + marker.getShape().getRight(),
                                    marker.getShape().getTop() + marker.getShape().getBottom(),
                                    labelPaint);
                            break;
                    }
                }
            }

            // Constellation labels
            if (constellationLabels != null) {
                for (Annotation label : (CopyOnWriteArrayList<Annotation>) constellationLabels) {
                    canvas.drawText(label.getText(), label.getStyle().getX(),
                            label.getStyle().getY(), cardinalTextPaint);
                }
            }

            // Constellation lines
            if (constellationLines != null) {
                for (LinePair line : (CopyOnWriteArrayList<LinePair>) constellationLines) {
                    canvas.drawLine(line.getFirst().getX(), line.getFirst().getY(), line.getSecond().getX(),
                            line.getSecond().getY(), constellationPaint);
                }
            }

            // Deep sky objects
            if (deepSkyObjects != null) {
                for (PlottedPoint point : (CopyOnWriteArrayList<PlottedPoint>) deepSkyObjects) {
                    SymbolRenderer.drawSymbol(canvas, point,
                            gridPaint, horizonPaint, dashedGridPaint, dashedPaint,
                            starPaint);

                    // Draw ticks if selected
                    if (point.isFilled()) {
                        SymbolRenderer.drawTicks(canvas, point, density * 10,
                                density * 3, highlightPaint);
                    }
                }
            }

            // Altitude rings
            if (altitudeCircles != null) {
                for (PlottedPoint point : (CopyOnWriteArrayList<PlottedPoint>) altitudeCircles) {
                    canvas.drawCircle(point.getX(), point.getY(),
                            point.getSize(), redRingPaint);
                }
            }

            // Stars
            if (labelManager.getProjected() != null) {
                // Each star uses the color in its getPriority value, falling back to the theme
                // foreground.
                for (PlottedPoint point : (CopyOnWriteArrayList<PlottedPoint>) labelManager.getProjected()) {
                    if (point.getPriority() != null) {
                            objectPaint.setColor(point.getPriority());
                    } else {
                        objectPaint.setColor(theme.getForegroundColor());
                    }

                    SymbolRenderer.drawStar(canvas, point, starPath, objectPaint, starPaint,
                            labelSize, theme);
                }
            }

            // Meteors
            if (meteorPoints != null) {
                for (PlottedPoint point : (CopyOnWriteArrayList<PlottedPoint>) meteorPoints) {
                    // Paint ring depending on selection status
                    Paint ringPaint;
                    if (point.isHidden()) {
                        ringPaint = starRingSelectedPaint;
                    } else {
                        ringPaint = starRingPaint;
                    }

                    SymbolRenderer.drawCross(canvas, point, meteorPath, ringPaint,
                            markerSize, theme);
                }
            }

            // Special points
            if (namedPoints != null) {
                for (PlottedPoint point : (CopyOnWriteArrayList<PlottedPoint>) namedPoints) {
                    canvas.drawLine(point.getX(),
                            point.getY() - point.getSize(),
                            point.getX(),
                            point.getY() + point.getSize(),
                            secondaryLinePaint);

                    canvas.drawLine(point.getX() - point.getSize(),
                            point.getY(),
                            point.getX() + point.getSize(),
                            point.getY(),
                            secondaryLinePaint);
                }
            }

            // Planets
            if (starObjects != null) {
                for (PlottedPoint point : (CopyOnWriteArrayList<PlottedPoint>) starObjects) {
                    if (point.getPriority() != null) {
                            moonPaint.setColor(point.getPriority());
                    } else {
                        moonPaint.setColor(theme.getAccentColor());
                    }

                    // A starPaint disc 2 px larger than the symbol is drawn first, so lines and
                    // grid behind the planet are masked.
                    canvas.drawCircle(point.getX(), point.getY(), point.getSize() + 2, starPaint);
                    SymbolRenderer.drawStar(canvas, point, starPath, moonPaint, starPaint,
                            labelSize, theme);

                    // Apply ticks for selected items
                    if (point.isFilled()) {
                        if (point.getPriority() != null) {
                            highlightPaint.setColor(point.getPriority());
                        }

                        // Add ticks
                        SymbolRenderer.drawTicks(canvas, point, density * 10,
                                density * 3, highlightPaint);
                    }
                }
            }

            // Sun
            PlottedPoint sunPoint = (PlottedPoint) sunRef.get();
            if (sunPoint != null) {
                canvas.drawCircle(sunPoint.getX(), sunPoint.getY(), sunPoint.getSize(), sunPaint);
            }

            // Moon
            PlottedPoint moonPoint = (PlottedPoint) moonRef.get();
            if (moonPoint != null) {
                // moonPaint is reset to the accent color because the planet loop may have left it
                // in a planet's color. The disc is filled with selectionPaint, which setDateTime
                // sets to backgroundColor, and the lit part is drawn over it.
                moonPaint.setColor(theme.getAccentColor());
                canvas.drawCircle(moonPoint.getX(), moonPoint.getY(), moonPoint.getSize(), selectionPaint);
                canvas.drawPath(selectionPath, moonPaint);

                // Apply ticks for selected items
                if (moonPoint.isFilled()) {
                    if (moonPoint.getPriority() != null) {
                        highlightPaint.setColor(moonPoint.getPriority());
                    }

                    // Add ticks
                    SymbolRenderer.drawTicks(canvas, moonPoint, density * 10,
                            density * 3, highlightPaint);
                }
            }

            // Labels
            if (optimisedLabels != null) {
                for (ChartLabel label : (CopyOnWriteArrayList<ChartLabel>) optimisedLabels) {
                    if (label.getName() != null && label.getStyle() != null) {
                        // The label paint's color is taken from the label's getSize value before
                        // drawing.
                        label.getPaint().setColor(label.getSize());

                        // Draw solid background for labels unless debugging
                        if (!showDebugInfo) {
                            // The backdrop extends one handle radius beyond the label on every
                            // side and uses starPaint, the same paint and gradient as the horizon
                            // glow behind it.
                            canvas.drawRect(
                                    label.getGeometry().getLeft() - theme.getHandleRadius(),
                                    label.getGeometry().getTop() - theme.getHandleRadius(),
                                    label.getGeometry().getLeft() + label.getGeometry().getRight() + theme.getHandleRadius(),
                                    label.getGeometry().getTop() + label.getGeometry().getBottom() + theme.getHandleRadius(),
                                    starPaint);
                        }

                        // Draw the label on the canvas
                        canvas.drawText(label.getName(), label.getStyle().getX(), label.getStyle().getY(),
                                label.getPaint());
                    }
                }
            }

            // Draw compass directions
            if (compassLabels != null) {
                for (LabeledItem compassPoint : (CopyOnWriteArrayList<LabeledItem>) compassLabels) {
                    canvas.drawText(compassPoint.getLabel(), compassPoint.getStyle().getX(),
                            compassPoint.getStyle().getY(), centerTextPaint);
                }
            }

            // Scale bar
            if (gridStepPixels != null && gridStepPixels.get() != null
                    && scaleBarY != null && scaleBarY.get() != null
                    && scaleBarSize != null && scaleBarSize.get() != null) {
                // The bar is vertical, 10 dp in from the right edge, rising from 10 dp above
                // scaleBarY by gridStepPixels. Its right-aligned label sits 5 dp further left at
                // the bar's midpoint; 300 px at scaleBarY 1800 spans 1480 to 1780 minus the dp
                // offsets.
                canvas.drawLine(viewSize.getWidth() - (density * 10),
                        (Float) scaleBarY.get() - (density * 10)
                                - (Float) gridStepPixels.get(),
                        viewSize.getWidth() - (density * 10),
                        (Float) scaleBarY.get() - (density * 10),
                        meridianPaint);

                canvas.drawText(String.format(Locale.US, "%.0f°", gridStepDegrees),
                        viewSize.getWidth() - (density * 15),
                        (Float) scaleBarY.get() - (density * 10)
                                - ((Float) gridStepPixels.get() / 2),
                        smallTextPaint);
            }

            // Paint bottom bar on top
            canvas.drawRect(0, viewSize.getHeight() - bottomBarHeight, viewSize.getWidth(),
                    viewSize.getHeight(), backgroundPaint);

            // Paint the observatory name
            if (centerName != null) {
                canvas.drawText(centerName, density * 5,
                        viewSize.getHeight() - (density * 7), titlePaint);
            }

            // Paint the date
            if (dateText != null) {
                canvas.drawText(dateText, viewSize.getWidth() / 2f,
                        viewSize.getHeight() - (density * 7), dateTextPaint);
            }

            // Paint the time
            if (timeText != null) {
                canvas.drawText(timeText, viewSize.getWidth() - (density * 5),
                        viewSize.getHeight() - (density * 7), timeTextPaint);
            }

            // Show debug info
            if (showDebugInfo) {
                canvas.drawText(String.format(Locale.US, "FOV: %.2f", SizeDefaults.size),
                        5, viewSize.getHeight() - (density * 60), labelPaint);
                canvas.drawText(String.format(Locale.US, "Scale: %.2f", scale.getScale()),
                        viewSize.getWidth() / 2, viewSize.getHeight() - (density * 60), labelPaint);
                canvas.drawText(String.format(Locale.US, "limmag: %.2f", limitMagnitude),
                        5, viewSize.getHeight() - (density * 40), labelPaint);
                canvas.drawText(String.format(Locale.US, "Scalefac: %.2f", scaleFactor),
                        viewSize.getWidth() / 2, viewSize.getHeight() - (density * 40), labelPaint);

                if (chartCenter != null) {
                    canvas.drawText("Azimuth: " + chartCenter.getAzimuth(),
                            5, viewSize.getHeight() - 30, textPaint);
                    canvas.drawText("Altitude: " + chartCenter.getAltitude(),
                            viewSize.getWidth() / 2, viewSize.getHeight() - 30, textPaint);
                }
            }

            // Rewind the reusable star path
            starPath.rewind();

            // Restore canvas
            canvas.restore();

            // Unlock Canvas
            surfaceHolder.unlockCanvasAndPost(canvas);

            // Mark drawing complete
            isDrawing = false;
        }
    }

    // --- Center of a selected object; null if it can't be found or is below the horizon ---
    public Dimensions getSelectionCenter(BodyId body) {
        // Without a selection, look south at 30 degrees altitude
        if (body == null) {
            return new Dimensions(180.0, 30.0);
        }

        Dimensions centerPosition = null;

        if (body.getType() != null) {
            switch (body.getType()) {
                case 4:
                    if (body.getId() != null) {
                        // Only the nearby samples loaded by setDateTime are searched, so a
                        // deep-sky object outside that set gives null.
                        for (AltitudeSample testSample : (ArrayList<AltitudeSample>) labelManager.getNearby()) {
                            // Check if label and object are the same
                            if (testSample.getId() == body.getId().intValue()) {
                                double localSiderealTime = Astronomy.hourAngle(julianDate,
                                        observer.getLocation().getLongitude(),
                                        testSample.getPosition().getRightAscension());
                                Dimensions azimuthAltitude = Astronomy.equatorialToHorizon(
                                        observer.getLocation().getLatitude(),
                                        testSample.getPosition().getDeclination(), localSiderealTime);

                                if (azimuthAltitude.getAltitude() >= -0.5667) { // above horizon - refraction
                                    centerPosition = new Dimensions(azimuthAltitude.getAzimuth(),
                                            azimuthAltitude.getAltitude());
                                }

                                break;
                            }
                        }
                    } else {
                        centerPosition = new Dimensions(180.0, 30.0);
                    }

                    break;
                case 1:
                    // The Moon's position is returned as is, even when it is below the horizon.
                    centerPosition = moon.getEphemeris().getOffset();

                    break;
                case 2:
                    if (body.getId() != null) {
                        // Only planets above the horizon at load time are in the list, so a set
                        // planet is not found and the result is null.
                        for (PlanetBodyInfo testSample : (ArrayList<PlanetBodyInfo>) planets) {
                            // Check if object is correct
                            if (testSample.getPhaseSample().getId() == body.getId().intValue()) {
                                centerPosition = testSample.getEphemeris().getOffset();

                                break;
                            }
                        }
                    } else {
                        centerPosition = new Dimensions(180.0, 30.0);
                    }

                    break;
                case 6:
                    if (body.getId() != null) {
                        for (Segment meteor : (ArrayList<Segment>) meteorShowers) {
                            // Check if label and object are the same
                            if (meteor.getIndex() == body.getId().intValue()) {
                                // Transform position into alt/azi
                                double localSiderealTime = Astronomy.hourAngle(julianDate,
                                        observer.getLocation().getLongitude(),
                                        meteor.getExtent().getRightAscension());
                                Dimensions azimuthAltitude = Astronomy.equatorialToHorizon(
                                        observer.getLocation().getLatitude(),
                                        meteor.getExtent().getDeclination(), localSiderealTime);

                                if (azimuthAltitude.getAltitude() >= -0.5667) { // above horizon - refraction
                                    centerPosition = new Dimensions(azimuthAltitude.getAzimuth(),
                                            azimuthAltitude.getAltitude());
                                }

                                break;
                            }
                        }
                    } else {
                        centerPosition = new Dimensions(180.0, 30.0);
                    }

                    break;
                default:
                    centerPosition = new Dimensions(180.0, 30.0);

                    break;
            }
        }

        return centerPosition;
    }

    // --- Initialization ---
    public ChartView build() {
        initializeChart();

        return this;
    }

    /**
     * Sets up listener, sizes, paints, paths, gesture detectors and the label manager, then starts
     * the first load through setDateTime.
     */
    public void initializeChart() {
        NightshiftUtils.logError("ChartView::initializeChart");

        isBusyInitializing = true;
        readyForCenter = false;
        NightshiftUtils.logMessage("PRZ isBusyInitializing = true");

        surfaceHolder = getHolder();

        // Cast the activity as an input listener
        listener = (ChartListener) context;

        // Sizes scale with screen density: at density 2, markers are 8 px, the grid margin 10 px
        // and the bottom bar 46 px high.
        density = getResources().getDisplayMetrics().density;
        markerSize = 4 * density;
        gridMargin = 5 * density;
        strokeScale = 0.9166667F * density;
        bottomBarHeight = density * 23;

        showDaylight = true;
        showAltitudeCircles = false;

        Typeface robotoCondensed = ResourcesCompat.getFont(context, R.font.roboto_condensed);
        Typeface robotoCondensedItalic = Typeface.create(robotoCondensed, Typeface.ITALIC);
        Typeface.create(robotoCondensed, Typeface.BOLD);

        // Blue paint is used for drawing something to check for debug purposes
        bluePaint = new Paint();
        bluePaint.setColor(Color.BLUE);

        // Debug paint
        labelPaint = new Paint();
        labelPaint.setColor(0xFF660000);
        labelPaint.setTextSize(theme.getLabelSize());
        labelPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(theme.getContrastColor());
        objectPaint = new Paint();
        objectPaint.setColor(theme.getForegroundColor());
        objectPaint.setAntiAlias(true);
        sunPaint = new Paint();
        sunPaint.setColor(theme.getAccentColor());
        sunPaint.setAntiAlias(true);
        moonPaint = new Paint();
        moonPaint.setColor(theme.getAccentColor());
        moonPaint.setAntiAlias(true);
        gridPaint = new Paint();
        gridPaint.setColor(theme.getSecondaryFillColor());
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(theme.getStrokeWidth() * 1.25f);
        gridPaint.setStyle(Paint.Style.STROKE);

        // Horizon paint inherits the data of gridPaint
        horizonPaint = new Paint(gridPaint);
        horizonPaint.setColor(theme.getSecondaryFaintColor());

        // Dashes are 3 dp long with 1 dp gaps; the dashed paints copy the grid stroke and add this
        // effect.
        dashEffect = new DashPathEffect(new float[]{density * 3, density}, 0);
        dashedGridPaint = new Paint(gridPaint);
        dashedGridPaint.setPathEffect(dashEffect);
        dashedPaint = new Paint(dashedGridPaint);
        dashedPaint.setColor(theme.getSecondaryFaintColor());

        // Meteor shower rings
        starRingPaint = new Paint();
        starRingPaint.setColor(theme.getAccentFillColor());
        starRingPaint.setAntiAlias(true);
        starRingPaint.setStrokeWidth(theme.getStrokeWidth());
        starRingPaint.setStyle(Paint.Style.STROKE);

        // Ring paint for selection is inherited from normal but has a different color
        starRingSelectedPaint = new Paint(starRingPaint);
        starRingSelectedPaint.setColor(theme.getAccentFaintColor());

        // Symbol highlight
        highlightPaint = new Paint();
        highlightPaint.setColor(theme.getSecondaryFaintColor());
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStrokeWidth(theme.getStrokeWidth() * 1.25F);
        highlightPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary100));
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(LOW_ALPHA / 3);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(theme.getLabelSize());
        textPaint.setTypeface(robotoCondensed);
        boldTextPaint = new Paint();
        boldTextPaint.setAntiAlias(true);
        boldTextPaint.setTextSize(theme.getLabelSize());
        boldTextPaint.setTypeface(robotoCondensedItalic);
        alertPaint = new Paint();
        alertPaint.setColor(Color.RED);
        alertPaint.setAntiAlias(true);
        alertPaint.setStyle(Paint.Style.STROKE);
        centerTextPaint = new Paint();
        centerTextPaint.setColor(ContextCompat.getColor(getContext(),
                R.color.colorSecondary100));
        centerTextPaint.setAntiAlias(true);
        centerTextPaint.setTextSize(theme.getLabelSize());
        centerTextPaint.setTypeface(robotoCondensed);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);

        // Moon disc
        selectionPaint = new Paint();
        selectionPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary700));
        selectionPaint.setAntiAlias(true);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        starPaint = new Paint();
        starPaint.setAntiAlias(true);
        starPaint.setDither(true);

        constellationPaint = new Paint();
        constellationPaint.setAntiAlias(true);
        constellationPaint.setStyle(Paint.Style.STROKE);
        constellationPaint.setStrokeWidth(theme.getStrokeWidth() * 2);
        constellationPaint.setColor(theme.getPrimaryColor());
        constellationPaint.setAlpha(LOW_ALPHA);

        // Paint to draw the constellation names
        cardinalTextPaint = new Paint();
        cardinalTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary500));
        cardinalTextPaint.setAlpha(MID_ALPHA);
        cardinalTextPaint.setAntiAlias(true);
        cardinalTextPaint.setTextSize(density * 12);
        cardinalTextPaint.setTypeface(robotoCondensedItalic);
        cardinalTextPaint.setTextAlign(Paint.Align.CENTER);

        // Secondary lines are used for the special point crosses
        secondaryLinePaint = new Paint();
        secondaryLinePaint.setAntiAlias(true);
        secondaryLinePaint.setStyle(Paint.Style.STROKE);
        secondaryLinePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorSecondary100));
        secondaryLinePaint.setStrokeWidth(theme.getStrokeWidth());

        // Altitude circles
        redRingPaint = new Paint();
        redRingPaint.setAntiAlias(true);
        redRingPaint.setStyle(Paint.Style.STROKE);
        redRingPaint.setColor(ContextCompat.getColor(getContext(), R.color.traffic_red));
        redRingPaint.setStrokeWidth(theme.getStrokeWidth() * 1.25F);

        meridianPaint = new Paint();
        meridianPaint.setAntiAlias(true);
        meridianPaint.setStyle(Paint.Style.STROKE);

        // Night mode draws the scale bar in black; day mode uses half-transparent white.
        if (nightMode) {
            meridianPaint.setColor(ContextCompat.getColor(getContext(), R.color.black));
        } else {
            // Slightly transparent white in day mode
            meridianPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
            meridianPaint.setAlpha(MID_ALPHA);
        }

        meridianPaint.setStrokeWidth(theme.getStrokeWidth());

        smallTextPaint = new Paint();

        if (nightMode) {
            smallTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.black));
        } else {
            // Slightly transparent white in day mode
            smallTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
            smallTextPaint.setAlpha(MID_ALPHA);
        }

        smallTextPaint.setAntiAlias(true);
        smallTextPaint.setTextSize(density * 10);
        smallTextPaint.setTypeface(robotoCondensed);
        smallTextPaint.setTextAlign(Paint.Align.RIGHT);

        titlePaint = new TextPaint();
        titlePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary500));
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(density * 14);
        titlePaint.setTypeface(robotoCondensed);

        dateTextPaint = new TextPaint(titlePaint);
        dateTextPaint.setTextAlign(Paint.Align.CENTER);

        timeTextPaint = new TextPaint(titlePaint);
        timeTextPaint.setTextAlign(Paint.Align.RIGHT);

        // Seven classes from O to M with fixed HSL colors: hue in degrees, full saturation and
        // high lightness, so all stay pale.
        spectralClassList.add(new SpectralClass("O", (ColorUtils.HSLToColor(
                new float[] {227f, 1f, 0.8f}))));
        spectralClassList.add(new SpectralClass("B", (ColorUtils.HSLToColor(
                new float[] {225f, 1f, 0.83f}))));
        spectralClassList.add(new SpectralClass("A", (ColorUtils.HSLToColor(
                new float[] {225f, 1f, 0.9f}))));
        spectralClassList.add(new SpectralClass("F", (ColorUtils.HSLToColor(
                new float[] {248f, 1f, 0.98f}))));
        spectralClassList.add(new SpectralClass("G", (ColorUtils.HSLToColor(
                new float[] {29f, 1f, 0.96f}))));
        spectralClassList.add(new SpectralClass("K", (ColorUtils.HSLToColor(
                new float[] {31f, 1f, 0.82f}))));
        spectralClassList.add(new SpectralClass("M", (ColorUtils.HSLToColor(
                new float[] {39f, 1f, 0.72f}))));

        // Matrix
        moonMatrix = new Matrix();

        // AtomicRefs
        sunRef = new AtomicReference();
        moonRef = new AtomicReference();
        gridStepPixels = new AtomicReference();
        scaleBarY = new AtomicReference();
        scaleBarSize = new AtomicReference();

        // Paths
        starPath = new Path();
        moonPath = new Path();
        selectionPath = new Path();
        meteorPath = new Path();

        // Double tap zooms by 2 about the current center. Scrolls pan only while no pinch is
        // active, and single taps return true here but are resolved on the UP event in
        // onTouchEvent.
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Zoom in by a factor of two
                panAndZoom(0, 0, 2);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent event1, MotionEvent event2, float x, float y) {
                // Scrolling is only possible if scaling is not ongoing
                if (!isScaling) {
                    isScrolling = true;
                    panAndZoom((int) x, (int) y, 1);
                    return true;
                }

                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                NightshiftUtils.logMessage("* SINGLE TAP * (DOES NOTHING?)");

                return true;
            }
        });

        // Each scale event passes its incremental factor straight to panAndZoom, so a pinch zooms
        // in many small steps. isScaling keeps scrolls from competing with it.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                NightshiftUtils.logMessage("PRZ onScale");
                panAndZoom(0, 0, detector.getScaleFactor());

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                NightshiftUtils.logMessage("PRZ onScaleBegin");
                isScaling = true;

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                NightshiftUtils.logMessage("PRZ onScaleEnd");
                isScaling = false;

                super.onScaleEnd(detector);
            }
        });

        // Text bounds
        labelBounds = new Rect();
        titleBounds = new Rect();
        subtitleBounds = new Rect();
        scaleBounds = new Rect();
        dateBounds = new Rect();

        // Crosshair
        crosshairPath = new Path();
        crosshairPath.moveTo(0, -markerSize);
        crosshairPath.lineTo(0, markerSize);
        crosshairPath.moveTo(-markerSize, 0);
        crosshairPath.lineTo(markerSize, 0);

        // Constructed from the stored application, so setApplication has to run before build.
        labelManager = new StarLabelLayout(application);

        // Falls back to SkyConstants.DEFAULT_OPTIONS when no observatory has been selected.
        if (observerSettings != null && observerSettings.getSelectedObservatory() != null) {
            observer = observerSettings.getSelectedObservatory();
        } else {
            observer = SkyConstants.DEFAULT_OPTIONS;
        }

        setDateTime(dateTime);
    }

    /**
     * Animates toward the selected body on its own thread in 10 equal steps. With no selection it
     * reprojects with full label placement instead; from azimuth 100 altitude 30 to 160 and 40 the
     * steps are 6 and 1 degrees. It is ignored while busy and always returns true.
     */
    public boolean panToSelection() {
        if (!isBusyInitializing && !isBusyProjecting && !isDrawing) {
            if (selectedBody != null) {
                NightshiftUtils.logMessage("XXX Body " + selectedBody.getTag() + " selected, panning to it");

                // Pan to selection
                Dimensions centerPosition;
                centerPosition = getSelectionCenter(selectedBody);
                if (centerPosition != null) {
                    double startAzi = chartCenter.getAzimuth();
                    double startAlt = chartCenter.getAltitude();

                    double diffAzi = centerPosition.getAzimuth() - startAzi;
                    double diffAlt = centerPosition.getAltitude() - startAlt;

                    int steps = 10;
                    double stepAzi = diffAzi / steps;
                    double stepAlt = diffAlt / steps;

                    CenterAnimation animation = new CenterAnimation(
                            this, startAzi, centerPosition, diffAzi, stepAzi, steps, startAlt, stepAlt);
                    Thread thread = new Thread(animation);
                    thread.start();
                }
            } else {
                NightshiftUtils.logMessage("XXX Body unselected");
                needsFullOptimise = true;
                needsLabelOptimise = true;
                startProjection();
            }
        }

        return true;
    }

    public void pauseProjection() {
        paused = false;
    }

    /**
     * Projection ends on a worker thread, so the callback is posted to the activity's UI thread.
     */
    public void notifyProjectionDone() {
        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onProjectionComplete();
            }
        });
    }

    public void resumeProjection() {
        paused = true;
        startProjection();
    }

    // --- Sets a new application reference ---
    public ChartView setApplication(Application application) {
        this.application = application;

        return this;
    }

    /**
     * A null id leaves any existing selection in place.
     */
    public ChartView setSelectedBodyId(Integer bodyId) {
        if (bodyId != null) {
            selectedBody = new BodyId(bodyId);
        }

        return this;
    }

    public ChartView setInitialDateTime(DateTime dateTime) {
        this.dateTime = dateTime;

        return this;
    }

    public ChartView setObserverSettings(GlobalParcel observerSettings) {
        this.observerSettings = observerSettings;

        return this;
    }

    // --- Sets nighttime rendering manually ---
    public ChartView setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        theme = new DeepSkyBody(context, nightMode);

        return this;
    }

    /**
     * Flips daylight and reloads the sky for the same moment. It returns the current state, which
     * stays unchanged when a busy flag causes the switch to be ignored.
     */
    public boolean toggleDaylight() {
        if (!isBusyInitializing && !isBusyProjecting && !isDrawing) {
            showDaylight = !showDaylight;
            setDateTime(dateTime);
        } else {
            NightshiftUtils.logMessage("Busy projecting, ignoring switch");
        }

        return showDaylight;
    }

    /**
     * Forces a rescale at the current center so setScaleDependentValues rebuilds or clears the
     * circles, then asks for full label placement. It returns the resulting state.
     */
    public boolean toggleAltitudeCircles() {
        if (!isBusyInitializing && !isBusyProjecting && !isDrawing) {
            showAltitudeCircles = !showAltitudeCircles;

            // The optimization pass is completed always after projection step
            needsFullOptimise = true;

            changeChartCenter(chartCenter, 1, true);
        } else {
            NightshiftUtils.logMessage("Busy projecting, ignoring switch");
        }

        return showAltitudeCircles;
    }

    // Set the view size and the initial scale
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        NightshiftUtils.logError("ChartView::onSizeChanged");
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Set the view size
        hasSize = false;
        viewSize = new ChartSize(width, height);

        // Get default scale and apply it
        scale = new ChartScale(10f, 1f);

        // Update the field of view
        SizeDefaults.size = (float) viewSize.getHeight() / scale.getScale();

        float[] scales = ShapeGeometry.fitToAspect(theme, scale.getScale(), viewSize.getHeight(), 1);
        scale.setScale(scales[0]);

        MapProjection.setViewport(viewSize.getWidth(), viewSize.getHeight(), scale.getScale());
        viewCenter = new Point(viewSize.getWidth() / 2f, viewSize.getHeight() / 2f);

        hasSize = true;

        // If the date and time have already been processed
        if (readyForCenter) {
            NightshiftUtils.logMessage("changeChartCenterAndScale activated through onSizeChanged()");
            changeChartCenter(pendingCenter, 1, true);
        }

        // A load asked for before the first layout waited for this size
        if (oldWidth == 0 && !readyForCenter) {
            setDateTime(dateTime);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean endTap = false;

        if ((event.getActionMasked() == MotionEvent.ACTION_UP)) {
            NightshiftUtils.logMessage("onTouchEvent: UP detected");
            if (!isBusyOptimising) {
                if (isScrolling) {
                    isScrolling = false;
                } else {
                    // No scroll happened, so this is a tap
                    tapPending = true;
                }

                // After an UP event labels are optimised
                if (isBusyProjecting) {
                    NightshiftUtils.logMessage("Busy projecting, optimise labels when ready");

                    // Optimise labels once the projection is done
                    needsFullOptimise = true;
                } else {
                    NightshiftUtils.logMessage("Not projecting, immediately optimise labels");

                    optimiseLabels(event);
                }
            } else {
                NightshiftUtils.logMessage("Busy optimising labels, no need to optimise again");
            }

            endTap = true;
        } else if (!isBusyProjecting && !isBusyOptimising && !isDrawing) {
            // The scale detector sees the event first, so isScaling is already set when the
            // gesture detector decides whether to scroll.
            boolean scaleDetectResults = scaleDetector.onTouchEvent(event);

            endTap = gestureDetector.onTouchEvent(event) || scaleDetectResults;
        }

        return endTap;
    }

    /**
     * Label placement runs on its own thread, and only when a projection asked for it.
     * optimisedLabels is replaced by the new list when that thread finishes. The redraw below does
     * not wait, so it shows the previous labels and the next redraw shows the new ones.
     * isBusyOptimising becomes true before the thread starts.
     */
    private void optimiseLabels(MotionEvent event) {
        // The event is needed only by handleTap, which uses its position to pick a body.
        NightshiftUtils.logError("ChartView::optimiseLabels");

        // Optimise labels only if a new projection asked for it
        if (needsLabelOptimise) {
            needsLabelOptimise = false;
            isBusyOptimising = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Label decluttering
                    synchronized (projectionLock) {
                        optimisedLabels = labelManager.placeLabels(theme, boldTextPaint, textPaint);
                    }

                    NightshiftUtils.logMessage("TOTAL UNOPTIMISED LABELS: " + labelManager.getLabelCount());
                    isBusyOptimising = false;
                }
            }).start();
        }

        // If the chart was tapped, process the selection
        if (tapPending) {
            handleTap(event);
        } else { // otherwise just draw the canvas
            redrawChart();
        }
    }

    // --- Setting the date and time ---
    public void setDateTime(final DateTime dateTime) {
        NightshiftUtils.logError("ChartView::setDateTime: " + dateTime.toString());

        // The loading callback fires even when the load is deferred, because onSizeChanged
        // restarts the load once the view has a size.
        listener.onLoadingStarted();
        this.dateTime = dateTime;
        // Without a size yet, onSizeChanged starts the load
        if (!hasSize) {
            return;
        }

        // The actual update happens in a dedicated thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                julianDate = GeoUtils.greenwichSiderealTime(dateTime);

                // Gather current Sun and Moon data
                sun = new SolarDataProvider(dateTime);
                sun.computeFor(observerSettings.getSelectedObservatory(), observerSettings);
                moon = new MoonBodyInfo(dateTime);
                moon.computeFor(observerSettings.getSelectedObservatory(), observerSettings);

                // Sky brightness from the Sun and Moon positions
                if (showDaylight) {
                    twilightDuration = Astronomy.limitingMagnitude(dateTime,
                            sun.getEphemeris().getOffset().getAzimuth(),
                            sun.getEphemeris().getOffset().getAltitude(),
                            moon.getEphemeris().getOffset().getAzimuth(),
                            moon.getEphemeris().getOffset().getAltitude(),
                            0d, 90d, observerSettings.getSunAltitudeNow());

                    if (observerSettings != null && observerSettings.getSelectedObservatory() != null) {
                        // Rotation angle for the moon symbol
                        parallacticAngle = Astronomy.positionAngle(
                                observerSettings.getSelectedObservatory().getLocation().getLatitude(),
                                moon.getCelestialFrame().getDeclination(),
                                moon.getEphemeris().getScale());

                        // Apply the observatory's limit
                        if (observerSettings.getSelectedObservatory().getMaxSkyBrightness() != null
                                && (twilightDuration > observerSettings.getSelectedObservatory().getMaxSkyBrightness())) {
                            twilightDuration = observerSettings.getSelectedObservatory().getMaxSkyBrightness();
                        }
                    }
                } else {
                    twilightDuration = 21d;
                }

                // Naked-eye limiting magnitude from the sky brightness
                skyBrightness = 7.93f - (float) Math.log10(Math.pow(10, 4.316d
                        - (twilightDuration.floatValue() / 5f)) + 1) * 5f;

                // The contrast color is reset to the daylight color before darkening, so repeated
                // loads start from the same base instead of darkening an already dark color.
                theme.setContrastColor(ContextCompat.getColor(context, R.color.daylight));

                // --- Calculate background color
                // Darken the background according to the sky brightness
                float[] colorValues = {0, 0, 0};
                ColorUtils.colorToHSL(theme.getContrastColor(), colorValues);
                // Lightness drops linearly from the daylight value at a duration of 4 to 0 at 21
                // and is clamped to that range; at 12.5 it is half the daylight lightness.
                skyLuminance = colorValues[2] - (twilightDuration.floatValue() - 4)
                        * colorValues[2] / 17f;

                if (skyLuminance > colorValues[2]) {
                    skyLuminance = colorValues[2];
                }

                if (skyLuminance < 0) {
                    skyLuminance = 0;
                }

                highlightLuminance = 0.1f + skyLuminance;

                if (highlightLuminance > 1) {
                    highlightLuminance = 1;
                }

                float[] startingHSV = {colorValues[0], colorValues[1], skyLuminance};
                float[] targetHSV = {colorValues[0], colorValues[1], highlightLuminance};

                // Set color according to same black level
                theme.setContrastColor(ColorUtils.HSLToColor(startingHSV));

                // Store the color as-is
                backgroundColor = ColorUtils.HSLToColor(targetHSV);

                selectionPaint.setColor(backgroundColor);
                starPaint.setColor(theme.getContrastColor());

                // Hide details in a bright sky
                if (skyBrightness < 4) {
                    // A skyBrightness below 4 hides these four layers. In projectObjects,
                    // showDeepSky gates the deep-sky objects and showStars the constellation
                    // lines.
                    showDeepSky = false;
                    showConstellationNames = false;
                    showAllStars = false;
                    showMeteorShowers = false;
                } else {
                    showDeepSky = true;
                    showConstellationNames = true;
                    showAllStars = true;
                    showMeteorShowers = true;
                }

                showSolarSystem = true;
                showStars = true;

                planets.clear();

                // Each planet is computed for the selected observatory, dropped below -0.5667
                // degrees, then its getStartAltitude value is raised by the effective diameter
                // from the airmass at its altitude when that diameter is not null.
                for (PlanetEntry planet : (List<PlanetEntry>) SkyConstants.PLANETS) {
                    PlanetBodyInfo rawPlanet = new PlanetBodyInfo(planet.getId(), dateTime);

                    rawPlanet.computeFor(observerSettings.getSelectedObservatory(), observerSettings);

                    // Only planets above the horizon (including refraction)
                    double altitude = rawPlanet.getEphemeris().getOffset().getAltitude();
                    if (altitude >= -0.5667) {
                        // Dimming by the atmosphere
                        Double extinction = Astronomy.airmass(altitude);
                        Double largerDiameter = Astronomy.effectiveDiameter(extinction.doubleValue(),
                                observerSettings.getSunAltitudeNow(), true);

                        double dimness = rawPlanet.getStartAltitude();

                        if (largerDiameter != null) {
                            dimness = rawPlanet.getStartAltitude() + largerDiameter;
                        }

                        // Set dimmed magnitude
                        rawPlanet.setDelta(dimness);

                        planets.add(rawPlanet);
                    }
                }

                viewModel = new ViewModelProvider((AppCompatActivity) context).get(SkyViewModel.class);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

                // Loading runs in order: the catalogue from preferences, an altitude filter for
                // this moment, the visible meteor showers, then the nearby deep-sky samples within
                // 15 with the selected deep-sky id passed along so it is kept.
                labelManager.loadObjects(observer, prefs, null);

                labelManager.filterByAltitude(observer, julianDate, observerSettings.getSunAltitudeNow());

                meteorShowers = viewModel.getVisibleShowers(dateTime, observer);

                labelManager.loadNearby(observer, julianDate, 15f,
                        selectedBody != null && selectedBody.getType().intValue() == 4
                                ? selectedBody.getId() : null, observerSettings.getSunAltitudeNow());

                // Constellations above 20 degrees
                namedStars.clear();
                // Writes the localized name and horizon position into the shared ConstellationData
                // entries for every constellation at least 20 degrees high.
                for (Constellation star : (List<Constellation>) ConstellationData.constellations) {
                    // Calculate altitude
                    double localSiderealTime = Astronomy.hourAngle(julianDate,
                            observer.getLocation().getLongitude(), star.getPosition().getRightAscension());
                    Dimensions azimuthAltitude = Astronomy.equatorialToHorizon(observer.getLocation().getLatitude(),
                            star.getPosition().getDeclination(), localSiderealTime);

                    if (azimuthAltitude.getAltitude() >= 20) {
                        // Set name and coordinates, include in drawable list
                        star.setName(SkyLabels.getConstellationName(context, star.getName()));
                        star.setRegion(azimuthAltitude);
                        namedStars.add(star);
                    }
                }

                // Special points
                Projection northEclPerspective = new Projection(julianDate, observer, new Ephemeris(0.0,
                        90.0));
                Projection southEclPerspective = new Projection(julianDate, observer, new Ephemeris(0.0,
                        -90.0));
                Projection milkyWayPerspective = new Projection(julianDate, observer,
                        new Ephemeris(266.41683333333, -29.007805555556));

                specialPoints.clear();

                // Zenith
                specialPoints.add(new Hint(new Dimensions(0.0, 90.0), "Zenith"));
                // North celestial pole
                specialPoints.add(new Hint(northEclPerspective.getOffset(), "North pole"));
                // South celestial pole
                specialPoints.add(new Hint(southEclPerspective.getOffset(), "South pole"));
                // Galactic Center
                specialPoints.add(new Hint(milkyWayPerspective.getOffset(), "Milky way center"));

                // Sun and Moon radii in degrees
                sunRadiusDeg = sun.getBaseAltitude().floatValue() / 60f * ScaleDefaults.scale;
                moonRadiusDeg = moon.getBaseAltitude().floatValue() / 60f * ScaleDefaults.scale;

                // The pixel radius is refreshed here because the moon path below is built from it.
                // scale exists because the load runs only after onSizeChanged.
                moonRadius = moonRadiusDeg * scale.getScale();

                // -------------------
                // Moon phase symbol
                // -------------------
                moonPath.reset();

                float sweep;
                float cut;

                // The outer arc draws the right half of the disc from top to bottom, and the inner
                // elliptical arc, of width cut × radius, returns to the top. A factor of 1 gives a
                // full disc, 0.5 a straight edge and a half disc, 0.25 a crescent, and 0 an empty
                // shape.
                double phaseFactor = moon.getCelestialFrame().getMinAltitude();

                // The inner arc is scaled by the phase
                if (phaseFactor > 0.5) {
                    cut = ((float) phaseFactor - 0.5f) * 2f;
                    sweep = 180;
                } else {
                    cut = (0.5f - (float) phaseFactor) * 2f;
                    sweep = -180;
                }

                moonPath.arcTo(new RectF(-moonRadius, -moonRadius,
                        moonRadius, moonRadius), 270, 180, false);
                moonPath.arcTo(new RectF(-moonRadius * cut, -moonRadius,
                        cut * moonRadius, moonRadius), 90, sweep, false);

                moonPath.close();

                // Mirror the symbol if the angle is below 180 degrees
                moonMatrix.reset();
                if (moon.getCelestialFrame().getPositionAngle() < 180) {
                    moonMatrix.setScale(-1, 1);
                }

                moonMatrix.postRotate((float) parallacticAngle);
                moonPath.transform(moonMatrix);

                // Date and time texts for the bottom bar
                dateText = SkyLabels.formatDateTime(dateTime,
                        SkyLabels.DateStyle.DATE_MEDIUM, getResources().getConfiguration().locale);
                timeText = SkyLabels.formatDateTime(dateTime,
                        SkyLabels.DateStyle.TIME_SHORT, getResources().getConfiguration().locale);
                dateTextPaint.getTextBounds(dateText, 0, dateText.length(), dateBounds);

                // Fit the observatory name into the remaining space
                if (observer != null && observer.getName() != null) {
                    // The name gets the space left of the centered date minus 10 dp. A 1080 px
                    // view with a 200 px date at density 2 allows 440 - 20 = 420 px before it is
                    // ellipsized at the end.
                    CharSequence titleEllipsis = TextUtils.ellipsize(observer.getName(),
                            titlePaint,
                            (viewSize.getWidth() - dateBounds.width()) / 2f - (density * 10),
                            TextUtils.TruncateAt.END);

                    centerName = titleEllipsis.toString();
                } else {
                    centerName = null;
                }

                // Set center
                pendingCenter = null;

                if (chartCenter == null) {
                    pendingCenter = getSelectionCenter(selectedBody);
                } else { // Use parked center if it exists
                    needsFullOptimise = true;
                    pendingCenter = chartCenter;
                }

                // The order matters: initialization is marked done and the UI is told, then
                // readyForCenter lets onSizeChanged center the chart, and centering here starts
                // the first projection on this worker thread.
                isBusyInitializing = false;
                NightshiftUtils.logMessage("PRZ isBusyInitializing = false");
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChartReady();
                    }
                });

                // Now instances are ready for changing center
                readyForCenter = true;

                // Begin chart plotting
                if (hasSize) {
                    NightshiftUtils.logMessage("changeChartCenterAndScale activated through setDateTime()");
                    changeChartCenter(pendingCenter, 1, true);
                }

                // Update the datasheet in case a body is selected
                if (selectedBody != null) {
                    listener.onBodySelected(selectedBody);
                }
            }
        }).start();
    }

    // ------------------
    // Compounds
    // ------------------
    public interface ChartListener {
        void onLoadingStarted();

        void onProjectionComplete();

        void onProjectionStarted();

        void onChartReady();

        void onBodySelected(BodyId bodyId);
    }

    /**
     * Plain holder of the view's pixel width and height, built in onSizeChanged.
     */
    public class ChartSize {
        int width;
        int height;

        // --- Constructor ---
        public ChartSize(int x, int y) {
            this.width = x;
            this.height = y;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Mutable pixels-per-degree value shared by projection and drawing. The second constructor
     * argument is stored as baseScale and never changes.
     */
    public class ChartScale {
        float scale;
        float baseScale;

        // --- Constructor ---
        public ChartScale(float scale, float aspect) {
            this.scale = scale;
            this.baseScale = aspect;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }
    }

    /**
     * A label offset given as a distance and an angle in degrees.
     */
    public class LabelOffset {
        private int distance;
        private int angle;

        public LabelOffset(int distance, int angle) {
            this.distance = distance;
            this.angle = angle;
        }
    }

    /**
     * A spectral class letter paired with the color passed to projectStars for stars of that
     * class.
     */
    public static class SpectralClass {
        String classLabel;
        int classColor;

        // --- Constructor ---
        public SpectralClass(String label, int color) {
            this.classLabel = label;
            this.classColor = color;
        }

        // --- Local accessors ---
        public int getColor() {
            return classColor;
        }

        public String getLabel() {
            return classLabel;
        }
    }
}
