/*
 * Draws a precomputed sky chart onto a SurfaceView and forwards touches and surface size changes
 * to a listener. surfaceCreated builds the paints, path and colors through initChart.
 * surfaceChanged records the size used to clear the background. drawChart locks the canvas, paints
 * the background, horizon disc, deepsky objects, stars, planets and labels in that order, then
 * posts the frame. Sky colors are cached across frames and recomputed only when the horizon angle
 * moves, and a listener must be set before touches or surface changes arrive, since both call it
 * without a null check.
 */
package com.telvetec.nightshift.a.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.chart.CelestialBody;
import app.chart.ChartBody;
import app.chart.ChartModel;
import app.chart.MarkerStyle;
import app.chart2.ChartHelper;
import app.constellation.Point;
import app.constellation.SymbolRenderer;
import app.route.BodyId;

import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.Astronomy;
import com.telvetec.nightshift.R;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * Chart view that draws the projected sky chart on a SurfaceView.
 */
public final class ChartView2 extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Property references used by the delegated getters and setters below: index 0 is starColor, 1
     * is selectionIndicatorColor and 2 is deepskyColor, so the index passed must match the
     * delegate it goes with.
     */
    static final KProperty[] properties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ChartView2.class, "starColor", "getStarColor()I", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ChartView2.class, "selectionIndicatorColor", "getSelectionIndicatorColor()I", 0)),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(ChartView2.class, "deepskyColor", "getDeepskyColor()I", 0))
    };

    /**
     * Reusable path for drawing stars; rewound after each frame.
     */
    private Path path;

    /**
     * Default color for stars without a marker color (delegated property).
     */
    private final ReadWriteProperty<Object, Integer> starColor;

    /**
     * The color used to indicate the selected object.
     */
    private final ReadWriteProperty<Object, Integer> selectionIndicatorColor;

    /**
     * Color for deepsky highlights; like the other two delegates, reading it before initChart sets
     * it throws.
     */
    private final ReadWriteProperty<Object, Integer> deepskyColor;
    /**
     * Display density multiplier, 1 until initChart reads the display metrics; it scales the label
     * text size and the inner gradient stop of the horizon disc.
     */
    private float density = 1f;

    private Paint redPaint;
    private Paint backgroundPaint;
    /**
     * horizonPaint fills the horizon disc and carries the radial gradient shader, while skyPaint
     * gets the same flat sky color and is handed to the symbol and star helpers.
     */
    private Paint horizonPaint;
    private Paint skyPaint;
    private Paint starPaint;
    private Paint testPaint;
    /**
     * Shared label paint whose alpha is changed per label in drawChart.
     */
    private Paint labelDesignationPaint;

    /**
     * Holder fetched once in the constructor; its surface is checked for validity on every draw.
     */
    private SurfaceHolder surfaceHolder;

    private Context context;
    private ChartEventListener chartEventListener;

    /**
     * Surface size from surfaceChanged; both stay 0 until the first call, so a frame drawn earlier
     * clears an empty rectangle.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Horizon angle that the cached sky colors were computed for; it starts at 0.0.
     */
    private double lastSkyTime;

    /**
     * Colors cached from getShadedColors, null until the first recompute; either may still be null
     * afterwards, which the draw code checks.
     */
    private Integer skyColor;
    private Integer gradientColor;

    public ChartView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This initializes the delegated color properties.
        Delegates delegates = Delegates.INSTANCE;
        // Delegates.notNull holders throw IllegalStateException on read until a value is set, so
        // none of the three colors may be read before initChart runs.
        starColor = delegates.notNull();
        selectionIndicatorColor = delegates.notNull();
        deepskyColor = delegates.notNull();
        this.context = context;
        this.surfaceHolder = getHolder();
        // Registering this view as the callback lets surfaceCreated and surfaceChanged below drive
        // initialization and sizing.
        surfaceHolder.addCallback(this);
    }

    private void initChart() {
        NightshiftUtils.logError("ChartView2::initChart");

        density = this.context.getResources().getDisplayMetrics().density;

        // Red for errors.
        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.black));
        // Paint used for drawing the sky.
        skyPaint = new Paint();
        skyPaint.setAntiAlias(true);
        skyPaint.setDither(true);
        skyPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary700));
        // Paint used for drawing the horizon/sky.
        horizonPaint = new Paint();
        horizonPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary700));
        horizonPaint.setStyle(android.graphics.Paint.Style.FILL);
        horizonPaint.setAntiAlias(true);
        horizonPaint.setDither(true);

        // Paint used for drawing stars and planets.
        starPaint = new Paint();
        starPaint.setAntiAlias(true);
        // The color is stored through the delegate, so getStarColor only works from this point on.
        setStarColor(ContextCompat.getColor(context, R.color.white));
        // TEST paint
        testPaint = new Paint();
        testPaint.setColor(Color.RED);
        testPaint.setAntiAlias(true);
        // Label paint.
        labelDesignationPaint = new Paint();
        labelDesignationPaint.setAntiAlias(true);
        // Text size scales with density, e.g. density 2 gives 24 pixels.
        labelDesignationPaint.setTextSize(12f * density);
        labelDesignationPaint.setColor(ContextCompat.getColor(context, R.color.white));
        labelDesignationPaint.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_condensed));

        setSelectionIndicatorColor(ContextCompat.getColor(context, R.color.colorSecondary500));
        setDeepskyColor(ContextCompat.getColor(context, R.color.colorSecondary500));

        // One path can be used again and again.
        path = new Path();
    }

    private void setStarColor(int i) {
        starColor.setValue(this, properties[0], i);
    }

    private int getStarColor() {
        return ((Number) starColor.getValue(this, properties[0])).intValue();
    }

    private void setSelectionIndicatorColor(int i) {
        selectionIndicatorColor.setValue(this, properties[1], i);
    }

    private int getSelectionIndicatorColor() {
        return ((Number) selectionIndicatorColor.getValue(this, properties[1])).intValue();
    }

    private void setDeepskyColor(int i) {
        deepskyColor.setValue(this, properties[2], i);
    }

    private int getDeepskyColor() {
        return ((Number) deepskyColor.getValue(this, properties[2])).intValue();
    }


    /**
     * drawChart receives a ChartModel containing calculated chart/sky data in local screen coordinates
     * and draws it onto the surface.
     */
    public void drawChart(ChartModel projectedChart) {
        NightshiftUtils.logError("ChartView2::drawChart");
        // Skips the frame when there is no surface or it is not valid, e.g. before surfaceCreated,
        // so lockCanvas is only attempted on a valid surface.
        if (surfaceHolder.getSurface() == null || !surfaceHolder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = surfaceHolder.lockCanvas();
        // Save the canvas state.
        canvas.save();
        // Recalculate the sky colors only when the horizon angle changed noticeably.
        if (!Astronomy.isWithin(lastSkyTime, projectedChart.getHorizonAngle(), 0.1)) {
            // The recompute runs only when Astronomy.isWithin reports the new angle outside 0.1 of
            // the cached one; the cache is then moved to the new angle.
            lastSkyTime = projectedChart.getHorizonAngle();
            // The daylight color goes in as a base; the first value of the pair becomes the flat
            // sky color and the second the outer gradient color.
            ChartHelper.ChartCalculator.IntPair pair = ChartHelper.Companion.getShadedColors(projectedChart.getHorizonAngle(), ContextCompat.getColor(context, R.color.daylight));
            skyColor = pair.getFirst();
            gradientColor = pair.getSecond();
            // A null sky color leaves both paints with their previous color.
            if (skyColor != null) {
                int color = skyColor.intValue();
                horizonPaint.setColor(color);
                skyPaint.setColor(color);
            }
            NightshiftUtils.logMessage("SKY Updated : " + projectedChart.getHorizonAngle());
        }

        // Clear the background.
        canvas.drawRect(0, 0, viewWidth, viewHeight, backgroundPaint);

        // Recreate the gradient on every draw.
        if ((skyColor != null) && (gradientColor != null)) {
            int color = skyColor.intValue();
            int gColor = gradientColor.intValue();
            // The shader is rebuilt each frame because the horizon center and radius come from the
            // model and can change. The middle stop is 1 − (72 / radius) × density; for radius 360
            // and density 2 that is 1 − 0.2 × 2 = 0.6, so the flat color fills the inner 60% and
            // blends into gColor at the rim.
            horizonPaint.setShader(
                    new RadialGradient(
                            projectedChart.getHorizon().getCenterX(),
                            projectedChart.getHorizon().getCenterY(),
                            projectedChart.getHorizon().getRadius(),
                            new int[]{color, color, gColor},
                            new float[]{0, 1.0f - (72.0f / projectedChart.getHorizon().getRadius() * density), 1},
                            Shader.TileMode.CLAMP));
        }
        // Drawn after the background and before all bodies, so every later item lies on top of the
        // disc.
        canvas.drawCircle(projectedChart.getHorizon().getCenterX(),
                projectedChart.getHorizon().getCenterY(),
                projectedChart.getHorizon().getRadius(), horizonPaint);

        // Draw order: deepsky objects, stars, planets, then labels on top.
        MarkerStyle marker;
        Integer color;
        ChartBody selected;

        projectedChart.getConfig();

        // DEEPSKY
        for (ChartBody body : projectedChart.getDeepskyList()) {
            // Thick and dashed paints are read from the UI config for each body and passed with
            // the deepsky color to the symbol renderer.
            Paint primaryPaint = projectedChart.getUiConfig().getThickPaint();
            Paint secondaryPaint = projectedChart.getUiConfig().getDashPaint();
            SymbolRenderer.drawHighlight(canvas, body, primaryPaint, secondaryPaint, skyPaint, getDeepskyColor());
            // Draw the crosshair for the selected object.
            BodyId bodyId = body.getBodyIdentifier();
            // The selection is re-read for each body; when nothing is selected, null is passed to
            // matches. A crosshair also needs the body's marker, since that is what positions it.
            selected = projectedChart.getChartData();
            if (bodyId.matches(selected != null ? selected.getBodyIdentifier() : null)) {
                marker = body.getMarker();
                if (marker != null) {
                    ChartHelper.Companion.drawCrosshair(canvas, marker, projectedChart.getUiConfig().getGap(), projectedChart.getUiConfig().getIconSize(), projectedChart.getUiConfig().getThinPaint(), getSelectionIndicatorColor());
                }
            }
        }
        // STARS
        for (ChartBody body : projectedChart.getStars()) {
            marker = body.getMarker();
            // A marker color overrides the default star color.
            if (marker != null && (color = marker.getColor()) != null) {
                starPaint.setColor(color.intValue());
            } else {
                starPaint.setColor(getStarColor());
            }
            // The single shared path and the zoom level, narrowed to float, go to the star helper;
            // the path is rewound only once, after all bodies are drawn.
            ChartHelper.Companion.drawStar(canvas, body, path, starPaint, skyPaint, (float) projectedChart.getZoomLevel(), projectedChart.getUiConfig());
            // Draw the crosshair for the selected star.
            BodyId bodyId = body.getBodyIdentifier();
            selected = projectedChart.getChartData();
            if (bodyId.matches(selected != null ? selected.getBodyIdentifier() : null)) {
                marker = body.getMarker();
                if (marker != null) {
                    ChartHelper.Companion.drawCrosshair(canvas, marker, projectedChart.getUiConfig().getGap(), projectedChart.getUiConfig().getIconSize(), projectedChart.getUiConfig().getThinPaint(), getSelectionIndicatorColor());
                }
            }
        }
        // PLANETS
        for (ChartBody body : projectedChart.getPlanets()) {
            // Planets follow the same color, drawing and crosshair rules as stars and are drawn
            // after them, so they sit on top.
            marker = body.getMarker();
            // A marker color overrides the default star color.
            if (marker != null && (color = marker.getColor()) != null) {
                starPaint.setColor(color.intValue());
            } else {
                starPaint.setColor(getStarColor());
            }
            ChartHelper.Companion.drawStar(canvas, body, path, starPaint, skyPaint, (float) projectedChart.getZoomLevel(), projectedChart.getUiConfig());
            // CROSSHAIR for the selected planet.
            BodyId bodyId = body.getBodyIdentifier();
            selected = projectedChart.getChartData();
            if (bodyId.matches(selected != null ? selected.getBodyIdentifier() : null)) {
                marker = body.getMarker();
                if (marker != null) {
                    ChartHelper.Companion.drawCrosshair(canvas, marker, projectedChart.getUiConfig().getGap(), projectedChart.getUiConfig().getIconSize(), projectedChart.getUiConfig().getThinPaint(), getSelectionIndicatorColor());
                }
            }
        }

        projectedChart.getConfig();
        // The labels go last, so they are above all other chart items.
        NightshiftUtils.logMessage("LABEL - label count in ChartView2 " + projectedChart.getLabels().size());
        for (CelestialBody label : projectedChart.getLabels()) {
            String key = label.getKey();
            Point details = label.getDetails();
            if (key != null && details != null) {
                // The alpha is reset to 128 for each label because the paint is shared; without
                // this, a previous label's 192 would carry over. Labels lacking a key or position
                // are skipped entirely.
                labelDesignationPaint.setAlpha(128);
                // Labels of bodies with a visible marker are drawn more opaque.
                ChartBody labelBody = label.getBody();
                if (labelBody != null) {
                    marker = labelBody.getMarker();
                    if (marker != null && marker.isVisible()) {
                        labelDesignationPaint.setAlpha(192);
                    }
                }
                // The x and y from the label details are the text origin, with y on the baseline.
                canvas.drawText(key, details.getX(), details.getY(), labelDesignationPaint);
            }
        }

        // Clear the path.
        path.rewind();

        // Restore the canvas state.
        canvas.restore();

        // Posting hands the frame to the display and releases the canvas locked above.
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    protected void onSizeChanged(int x, int y, int oldX, int oldY) {
        NightshiftUtils.logError("ChartView2::onSizeChanged");
        super.onSizeChanged(x, y, oldX, oldY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        NightshiftUtils.logMessage("Touch event detected in ChartView");
        // The listener gets the touch first; the default handling runs only when handleTouch
        // returns false.
        return this.chartEventListener.handleTouch(motionEvent) || super.onTouchEvent(motionEvent);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        NightshiftUtils.logError("ChartView2::surfaceChanged");
        viewWidth = width;
        viewHeight = height;
        // The listener is told the new surface size in pixels.
        chartEventListener.onSurfaceResized(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        NightshiftUtils.logError("ChartView2::surfaceCreated");
        // All paints, the path and the delegated colors are created here. It runs again on every
        // surface creation, which replaces the paints with fresh defaults; a cached sky color is
        // applied again afterwards.
        initChart();
        if (skyColor != null) {
            horizonPaint.setColor(skyColor.intValue());
            skyPaint.setColor(skyColor.intValue());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Nothing is released here; the next surfaceCreated rebuilds all paints.
        NightshiftUtils.logError("ChartView2::surfaceDestroyed");
    }

    /**
     * Callbacks for touch events and surface size changes of the chart.
     */
    public interface ChartEventListener {
        /**
         * Receives the surface width and height passed to surfaceChanged.
         */
        abstract void onSurfaceResized(int x, int y);
        /**
         * Returning true consumes the touch; false lets the view's default touch handling run.
         */
        abstract boolean handleTouch(MotionEvent motionEvent);
    }

    /**
     * Set the chart event listener.
     */
    public final void setEventListener(ChartEventListener chartEventListener) {
        // Replaces any earlier listener, since only one is held.
        this.chartEventListener = chartEventListener;
    }
}
