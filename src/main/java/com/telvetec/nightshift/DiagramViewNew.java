/*
 * Draws a one-day chart on a canvas, with several layers. Sun, moon and twilight bands fill the
 * plot, with optional cloud and precipitation areas and a dashed curve through chart data. Below
 * the plot sit red, orange and green bars, triangle markers, hour ticks, a percentage grid and a
 * line for now. Callers hand state in through the setters and setChartData/clearData, and
 * onSizeChanged computes the layout fields. onDraw reads all of it but draws only background fills
 * until a calculated global parcel is set. Every helper places times through timeToX, so they rely
 * on windowStart and windowEnd having been set by onDraw first.
 */
package com.telvetec.nightshift;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Set;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;
import app.route.RouteResult;
import org.joda.time.DateTime;

/*
 * Canvas view responsible for drawing darkness diagram.
 */
public class DiagramViewNew extends View {
    /**
     * Scale factor from dp to pixels; for example, 6 * density is a 6dp length. The field
     * initializer runs after the View constructor, so getResources is already usable here.
     */
    private final float density = getResources().getDisplayMetrics().density;

    private final Paint darknessPaint = new Paint();
    private final Paint moonlightPaint = new Paint();
    private final Paint twilightPaint = new Paint();
    private final Paint daylightPaint = new Paint();
    private final Paint cloudPaint = new Paint();
    private final Paint cloudStrokePaint = new Paint();
    private final Paint cloudLinePaint = new Paint();
    private final Paint precipitationPaint = new Paint();
    private final Paint precipitationStrokePaint = new Paint();
    private final Paint dashedPathPaint = new Paint();
    private final Paint tickPaint = new Paint();
    private final Paint labelPaint = new Paint();
    private final Paint highlightPaint = new Paint();
    private final Paint currentTimePaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint darkBandPaint = new Paint();
    private final Paint greenLinePaint = new Paint();
    private final Paint orangeLinePaint = new Paint();
    private final Paint redPaint = new Paint();
    private final Paint orangePaint = new Paint();
    private final Paint greenPaint = new Paint();
    private final Paint redDashedPaint = new Paint();
    private final Paint markerPaint = new Paint();

    /**
     * Dash patterns with equal on and off lengths. The long one strokes the data curve and the
     * short one strokes the red darkness bar.
     */
    private final DashPathEffect dashLongEffect = new DashPathEffect(new float[]{6 * density, 6 * density}, 0);
    private final DashPathEffect dashShortEffect = new DashPathEffect(new float[]{4 * density, 4 * density}, 0);

    /**
     * Raw list set by setChartData and read in onDraw as EventTime values, both for the curve and
     * for the marker triangles.
     */
    private ArrayList dataPoints;
    private RangeSet<DateTime> sourceSegments;
    /**
     * Treated as percentages of plot height: 0 maps to chartBottom and 100 maps to the top edge.
     */
    private double rangeMin,rangeMax;
    private RangeSet<DateTime> greenSegments = null;
    private RangeSet<DateTime> orangeSegments = null;
    private final Path path = new Path();
    private GlobalParcel globalParcel = null;
    private WeatherCollection weatherParcel = null;
    private boolean nightMode = false;
    /**
     * Hour offsets from windowStart that get a full-height grid line and a label. They are filled
     * in onSizeChanged, and every other hour gets only a short tick under the axis.
     */
    ArrayList hourMarks = new ArrayList();

    private int width;
    private int height;
    /**
     * Baseline of the hour axis, 16dp above the bottom edge.
     */
    private int axisY;
    /**
     * Bottom of the plot area. The colour bars and markers are drawn a few dp below it.
     */
    private int chartBottom;

    private boolean showTwilightDiagram = true;
    /**
     * Alpha applied to the labels after their colour is chosen, because setColor resets alpha.
     */
    private int defaultAlpha = 192;
    private boolean hasData;
    private int markerSize;

    /**
     * Set on every draw of a calculated parcel. Every helper maps and clips times against this
     * pair.
     */
    private DateTime windowStart;
    private DateTime windowEnd;

    public DiagramViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Times outside the window are skipped rather than drawn off-canvas.
     */
    private void drawVerticalLine(Canvas canvas, Paint paint, DateTime time, int topY, int bottomY) {
        if (time.isBefore(windowStart) || time.isAfter(windowEnd)) return;

        float x = timeToX(time, windowStart, windowEnd);
        canvas.drawLine(x, topY, x, bottomY, paint);
    }



    private void drawSegments(Canvas canvas, Paint paint, RangeSet<DateTime> series, int yValue) {
        if(series != null) {

            for (Range<DateTime> segment : series.asRanges()) {
                int startX = segment.hasLowerBound() ? timeToX(segment.lowerEndpoint(), windowStart, windowEnd) : 0;
                int endX = segment.hasUpperBound() ? timeToX(segment.upperEndpoint(), windowStart, windowEnd) : width;
                canvas.drawLine(startX, chartBottom + 6 * density, endX, chartBottom + 6 * density, paint);
            }

        }
    }

    /**
     * intNow is a percentage height; with chartBottom 200, intNow 60 gives y = 200 - 120 = 80.
     * intNow/10 is integer division, so 20, 40, 60 and 80 count as large ticks. A large tick ends
     * 20dp short of the right edge to leave room for its label, while odd tens such as 30 run the
     * full width and have no label.
     */
    private void drawHorizontalGrid(Canvas canvas, Paint paint, Paint txtpaint, String intLabel, int intNow){
        boolean largeTick = (Math.round(intNow/10) & 1) == 0;
        int percY = Math.round(chartBottom - (chartBottom/100f) * intNow );
        canvas.drawLine(timeToX(windowStart, windowStart, windowEnd), percY,timeToX(windowEnd, windowStart, windowEnd) - (largeTick ? density * 20f : 0) ,percY,paint);
        if((intLabel != null) && largeTick)
            canvas.drawText(intLabel, timeToX(windowEnd, windowStart, windowEnd) - (10 * density), percY + (3 * density), txtpaint);
    }
    /**
     * Writes the hour of day just under the axis. Centring comes from labelPaint's CENTER
     * alignment.
     */
    private void drawHourLabel(Canvas canvas, Paint paint, DateTime time) {
        int x = timeToX(time, windowStart, windowEnd);
        canvas.drawText( (new DateTime(time).getHourOfDay()) + "", x, axisY + (density * 8) + 1, paint);
    }
    /**
     * Used for the orange and green bars. Each call paints over earlier bars at the same height,
     * so the call order decides which colour shows.
     */
    private void drawLineSegments(Canvas canvas, Paint paint, RangeSet<DateTime> series, int yValue) {
        if(series != null) {

            for (Range<DateTime> segment : series.asRanges()) {
                int startX = segment.hasLowerBound() ? timeToX(segment.lowerEndpoint(), windowStart, windowEnd) : 0;
                int endX = segment.hasUpperBound() ? timeToX(segment.upperEndpoint(), windowStart, windowEnd) : width;
                canvas.drawLine(startX, chartBottom + 6 * density, endX, chartBottom + 6 * density, paint);
            }

        }
    }

    /**
     * Fills the full plot height between the range ends, with a missing bound replaced by the
     * window edge. The band is drawn only when at least one endpoint lies within the window
     * widened by one hour on each side.
     */
    private void drawSegmentBand(Canvas canvas, Paint paint, Range<DateTime> segment) {
        if(segment == null)return;
        DateTime start = segment.hasLowerBound() ? segment.lowerEndpoint() : windowStart;
        DateTime end = segment.hasUpperBound() ? segment.upperEndpoint() : windowEnd;

        if ((!start.isBefore(windowStart.minusHours(1)) && !start.isAfter(windowEnd.plusHours(1))) ||
                (!end.isBefore(windowStart.minusHours(1)) && !end.isAfter(windowEnd.plusHours(1)))) {

            int startX = timeToX(start, windowStart, windowEnd);
            int endX = timeToX(end, windowStart, windowEnd);

            canvas.drawRect(startX, 0, endX, chartBottom, paint);
        }
    }
    /**
     * A null segment, or one with no bounds, yields a bar across the whole width.
     */
    private void drawSegmentLine(Canvas canvas, Paint paint, Range<DateTime> segment) {
        int startX = segment != null && segment.hasLowerBound() ? timeToX(segment.lowerEndpoint(), windowStart, windowEnd) : 0;
        int endX = segment != null && segment.hasUpperBound() ? timeToX(segment.upperEndpoint(), windowStart, windowEnd) : width;
        canvas.drawLine(startX, chartBottom + 6 * density, endX, chartBottom + 6 * density, paint);
    }

    /**
     * Small triangle with its tip 4dp below chartBottom and its base at 8dp. With markerSize 16
     * and density 2, each half of the base is round(32 / 4) = 8 px.
     */
    private void drawMarkerTriangle(Canvas canvas, Paint paint, DateTime time) {
        if (time.isBefore(windowStart) || time.isAfter(windowEnd)) return;

        int x = timeToX(time, windowStart, windowEnd);
        // The path is a shared field, so it is rewound here to drop whatever the previous drawing
        // left in it.
        path.rewind();
        path.moveTo(x, chartBottom + 4 * density);
        path.lineTo(x - Math.round((markerSize * density) / 4), chartBottom + 8 * density );
        path.lineTo(x + Math.round((markerSize * density) / 4), chartBottom + 8 * density );
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawVerticalLineToAxis(Canvas canvas, Paint paint, DateTime time, int topY) {
        if (time.isBefore(windowStart) || time.isAfter(windowEnd)) return;

        float x = timeToX(time, windowStart, windowEnd);
        canvas.drawLine(x, topY, x, axisY, paint);
    }

    /**
     * Linear map of a time to an x pixel. The long product is divided before rounding, so the
     * result is truncated. Example: with a 24-hour window (86,400,000 ms) and width 1080, a time 6
     * hours in gives 21,600,000 * 1080 / 86,400,000 = 270. Times outside the window give x below 0
     * or beyond width.
     */
    private int timeToX(DateTime time, DateTime start, DateTime end) {
        long t = time.getMillis();
        long s = start.getMillis();
        long e = end.getMillis();
        return Math.round((t - s) * width / (e - s));
    }

    /**
     * Drops the chart data, so onDraw falls back to the parcel's own colour ranges and skips the
     * curve and markers. No redraw is requested here.
     */
    public void clearData() {
        sourceSegments = null;
        greenSegments = null;
        orangeSegments = null;
        dataPoints = null;
        hasData = false;
    }


    /**
     * The range sets are copied into new TreeRangeSets, so later edits to the caller's sets do not
     * reach the view. The dataPoints list is kept as the same reference.
     */
    public void setChartData(RangeSet<DateTime> darkness, RouteResult colorRanges, ArrayList dataPoints, double yMin, double yMax) {
        this.sourceSegments = TreeRangeSet.create(darkness);
        this.greenSegments = TreeRangeSet.create(colorRanges.getFirstReachable());
        this.orangeSegments = TreeRangeSet.create(colorRanges.getFirstArrivals());
        this.dataPoints = dataPoints;


        rangeMin = yMin;
        rangeMax = yMax;
        this.hasData = true;
    }
    /**
     * Layers are painted in order and later ones cover earlier ones, so reordering the steps
     * changes what stays visible.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Context context = getContext();


        if (showTwilightDiagram) {
            darknessPaint.setColor(androidx.core.content.ContextCompat.getColor(context,R.color.darkness));
            canvas.drawRect(0, 0, width, chartBottom, darknessPaint);
        }

        // draw dark area for text under neutral color
        backgroundPaint.setStyle(Paint.Style.FILL);
        // Opaque black strip between the plot bottom and the axis, and below the axis, as a
        // backdrop for the labels.
        backgroundPaint.setARGB(255,0,0,0);
        canvas.drawRect(0, chartBottom, width, axisY, backgroundPaint);
        canvas.drawRect(0, axisY, width, height, backgroundPaint);

        if(globalParcel != null) {
            // Night mode and preferences are read on every draw, so changes take effect at the
            // next redraw.
            nightMode = NightshiftUtils.isDarkMode(context);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            darkBandPaint.setStyle(Paint.Style.FILL);
            darkBandPaint.setARGB(255,0,0,0);
            canvas.drawRect(0, axisY, width, height, darkBandPaint);

            if(globalParcel.isCalculated()) {
                // When the parcel is for today and now has not passed the switch moment, the
                // window moves back one day so that it still contains now.
                int dayAdd = (globalParcel.isToday() && !globalParcel.getNow().isAfter(globalParcel.getSwitchMoment()))? 1 : 0;
                // The start hour is rounded down to a multiple of 3; for example, a switch at
                // 17:40 gives 17 / 3 * 3 = 15. Without a switch date the window starts at 12.
                int startHour = globalParcel.getSwitchDate() != null ? (globalParcel.getSwitchDate().getHourOfDay()/3)*3 : 12; // Round to 3 hours interval
                windowStart = globalParcel.getDayStart().minusDays(dayAdd).plusHours(startHour);
                // One calendar day after windowStart, using Joda's plusDays.
                windowEnd = windowStart.plusDays(1);

                // Weather is drawn only when the preference is on (it defaults to on) and the
                // collection has forecast data.
                boolean shouldShowWeather = sp.getBoolean("conditions_useweather", true) & NightshiftUtils.hasForecastData(weatherParcel);


                // Draw intervals for sun and moon
                if (showTwilightDiagram) {

                    // Draw moon rises and sets
                    moonlightPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.moonlight));
                    // Moon bands go first, so the twilight and daylight bands drawn next cover
                    // them where they overlap.
                    for (VisibilityTimes userLocation : globalParcel.getMoonEvents())
                        drawSegmentBand(canvas, moonlightPaint, userLocation.riseSet);


                    // Draw rises and sets to mark twilight begin and end
                    twilightPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.twilight));
                    for (VisibilityTimes userLocation : globalParcel.getSunEvents())
                        drawSegmentBand(canvas, twilightPaint, userLocation.dawnAstronomical);

                    // Draw rises and sets to mark sunlight
                    daylightPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.daylight));
                    for (VisibilityTimes userLocation : globalParcel.getSunEvents())
                        drawSegmentBand(canvas, daylightPaint, userLocation.riseSet);


                    // Draw forecast elements
                    if (shouldShowWeather) {

                        // Cloud fill uses the primary colour at low alpha in night mode, and
                        // translucent white otherwise.
                        cloudPaint.setStyle(Paint.Style.FILL);
                        if (nightMode) {
                            cloudPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary500));
                            cloudPaint.setAlpha(0x40);
                        } else {
                            cloudPaint.setColor(ContextCompat.getColor(context, R.color.white));
                            cloudPaint.setAlpha(0x80);
                        }
                        cloudPaint.setAntiAlias(true);

                        cloudStrokePaint.setStyle(Paint.Style.STROKE);
                        cloudStrokePaint.setColor(ContextCompat.getColor(context, R.color.white));
                        cloudStrokePaint.setAlpha(0x20);
                        cloudStrokePaint.setStrokeWidth(2 * density);

                        cloudLinePaint.setStyle(Paint.Style.STROKE);
                        cloudLinePaint.setColor(ContextCompat.getColor(context, R.color.white));
                        cloudLinePaint.setAlpha(0x20);
                        cloudLinePaint.setStrokeWidth(2 * density);

                        //Clouds
                        path.rewind();
                        // The area path starts on the baseline at the first entry's session start
                        // and adds one point per entry, at the height of sky.kind as a percentage.
                        // It then drops back to the baseline at the last x and closes into a
                        // filled shape. get(0) needs at least one entry. Example: kind 50 with
                        // chartBottom 200 gives y = 100.
                        float x1 = timeToX((DateTime) weatherParcel.getEntries().get(0).session.lowerEndpoint(), windowStart, windowEnd);
                        path.moveTo(x1, chartBottom);
                        float x = 0;
                        int i = 0;
                        for (SkyEventParcel sky : weatherParcel.getEntries()) {
                            x = timeToX(sky.time, windowStart, windowEnd);
                            float y = chartBottom - (chartBottom / 100f) * sky.kind;
                            if(i==0) {
                                path.lineTo(x, y);
                            } else {
                                path.lineTo(x, y);
                            }
                            i++;
                        }
                        path.lineTo(x, chartBottom);
                        path.close();

                        canvas.drawPath(path, cloudPaint);

                        // Grid line at the user's cloud-cover preference, stored as a string with
                        // "30" as the default and parsed with Integer.parseInt. A fixed line at 60
                        // follows.
                        drawHorizontalGrid(canvas, cloudLinePaint, null, null, Integer.parseInt(sp.getString("conditions_cloudcover", "30")));
                        drawHorizontalGrid(canvas, cloudStrokePaint, null, null, 60);

                        //Precipitation
                        precipitationPaint.setStyle(Paint.Style.FILL);
                        precipitationPaint.setColor(ContextCompat.getColor(context, R.color.precipitation));
                        precipitationPaint.setAlpha(0x80);
                        precipitationPaint.setAntiAlias(true);

                        precipitationStrokePaint.setStyle(Paint.Style.STROKE);
                        precipitationStrokePaint.setARGB(0x80, 0x80, 0x80, 0xFF);
                        precipitationStrokePaint.setStrokeWidth(1 * density);

                        path.rewind();
                        x1 = timeToX((DateTime) weatherParcel.getEntries().get(0).session.lowerEndpoint(), windowStart, windowEnd);
                        path.moveTo(x1, chartBottom);
                        x = 0;
                        i = 0;
                        for (SkyEventParcel sky : weatherParcel.getEntries()) {
                            x = timeToX(sky.time, windowStart, windowEnd);
                            // Magnitude is truncated to an int and scaled so that 25 units reach
                            // the top. For example, 5.7 becomes 5, giving y = chartBottom -
                            // chartBottom / 25 * 5 = 0.8 * chartBottom.
                            float y = chartBottom - (chartBottom / 25f) * (int) sky.magnitude;
                            if(i==0) {
                                path.lineTo(x, y);
                            } else {
                                path.lineTo(x, y);
                            }
                            i++;
                        }
                        path.lineTo(x, chartBottom);
                        path.close();
                        canvas.drawPath(path, precipitationPaint);

                    }

                    if (hasData) {
                        dashedPathPaint.setStyle(Paint.Style.STROKE);
                        dashedPathPaint.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorSecondary500));
                        dashedPathPaint.setPathEffect(dashLongEffect);
                        dashedPathPaint.setAntiAlias(true); // Enable anti-aliasing
                        dashedPathPaint.setStrokeWidth(2 * density); // Set line width


                        path.rewind();
                        int points = 0;
                        float lastX = 0, lastY = 0;
                        // dataPoints must hold EventTime elements, the transits. Each point yields a
                        // line from rangeMin (the highest altitude) to rangeMax 12 hours later.
                        for (EventTime point : (ArrayList<EventTime>) dataPoints) {

                            // Each point contributes one leg, from its time at the rangeMin height
                            // to 12 hours later at the rangeMax height.
                            float x1  = timeToX(point.getTime(), windowStart, windowEnd);
                            float y1 = (float) ((chartBottom - (chartBottom / 100f) * rangeMin)) ;


                            float x2 = timeToX(point.getTime().plusHours(12), windowStart, windowEnd);
                            float y2 = (float) ((chartBottom - (chartBottom / 100f) * rangeMax)) ;

                            // After the first point, a connecting curve runs from the previous
                            // leg's end to this leg's start. Both curves place their control
                            // points 37% of the horizontal gap in, at the endpoint heights, which
                            // keeps the tangents flat. Example: lastX 100 and x1 300 give control
                            // x values of 174 and 226.
                            if (points != 0) {
                                path.moveTo(lastX, lastY);
                                path.cubicTo(lastX+((x1 - lastX)*.37f), lastY,
                                        x1-((x1 - lastX)*.37f), y1,
                                        x1, y1);
                                path.cubicTo(x1+((x2 - x1)*.37f), y1,
                                        x2-((x2 - x1)*.37f), y2,
                                        x2, y2);
                            } else {
                                path.moveTo(x1, y1);
                                path.cubicTo(x1+((x2 - x1)*.37f), y1,
                                        x2-((x2 - x1)*.37f), y2,
                                        x2, y2);
                            }
                            points++;

                            lastX = x2;
                            lastY = y2;

                        }
                        canvas.drawPath(path, dashedPathPaint);

                    }
                }


                // The black strips are repainted to cover anything the plot layers spilled below
                // chartBottom before the bars go on top.
                backgroundPaint.setStyle(Paint.Style.FILL);
                backgroundPaint.setARGB(255,0,0,0);
                canvas.drawRect(0, chartBottom, width, axisY, backgroundPaint);
                canvas.drawRect(0, axisY, width, height, backgroundPaint);


                // The bars are lines, so their 7dp thickness comes from the stroke width rather
                // than the fill style.
                greenPaint.setStyle(Paint.Style.FILL);
                greenPaint.setColor(androidx.core.content.ContextCompat.getColor(context,R.color.traffic_green));
                greenPaint.setStrokeWidth(7 * density);

                orangePaint.setStyle(Paint.Style.FILL);
                orangePaint.setColor(androidx.core.content.ContextCompat.getColor(context,R.color.traffic_orange));
                orangePaint.setStrokeWidth(7 * density);

                redPaint.setStyle(Paint.Style.FILL);
                redPaint.setColor(androidx.core.content.ContextCompat.getColor(context,R.color.traffic_red));
                redPaint.setStrokeWidth(7 * density);

                greenLinePaint.setStyle(Paint.Style.FILL);
                greenLinePaint.setColor(androidx.core.content.ContextCompat.getColor(context,R.color.traffic_green));
                greenLinePaint.setStrokeWidth(7 * density);

                orangeLinePaint.setStyle(Paint.Style.FILL);
                orangeLinePaint.setColor(androidx.core.content.ContextCompat.getColor(context,R.color.traffic_orange));
                orangeLinePaint.setStrokeWidth(7 * density);

                // Red bars are drawn for every darkness range first. Orange and then green are
                // drawn over them, so green wins wherever the sets overlap.
                if(globalParcel.getDarknessRangeSet() != null)
                    for(Range<DateTime> colorRange : (Set<Range<DateTime>>) globalParcel.getDarknessRangeSet().asRanges())
                        drawSegmentLine(canvas, redPaint, colorRange);

                // With chart data, its own copied segments and markers are used; otherwise the
                // parcel's colour ranges are used.
                if(hasData) {

                    if(orangeSegments != null) {
                        drawLineSegments(canvas, orangeLinePaint, orangeSegments, 0);
                    }
                    if(greenSegments != null) {
                        drawLineSegments(canvas, greenLinePaint, greenSegments, 0);
                    }
                    if(dataPoints != null) {
                        markerPaint.setStyle(Paint.Style.FILL);
                        if (nightMode) {
                            markerPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary500));
                        } else {
                            markerPaint.setColor(ContextCompat.getColor(context, R.color.white));
                        }
                        markerPaint.setAntiAlias(true);

                        for (EventTime eventTime : (ArrayList<EventTime>) dataPoints) {
                            drawMarkerTriangle(canvas, markerPaint, eventTime.getTime());
                        }
                    }

                } else {
                    drawLineSegments(canvas, orangePaint, globalParcel.getColorRanges().getFirstArrivals(), 0);
                    drawLineSegments(canvas, greenPaint, globalParcel.getColorRanges().getFirstReachable(), 0);
                }


                redDashedPaint.setStyle(Paint.Style.FILL);
                redDashedPaint.setColor(ContextCompat.getColor(context, R.color.traffic_red));
                redDashedPaint.setPathEffect(dashShortEffect);
                redDashedPaint.setStrokeWidth(7 * density);
                redDashedPaint.setAntiAlias(false);

                // When weather is shown, the dashed darkness line is limited to the forecast
                // intervals.
                RangeSet<DateTime> darknessCopy = globalParcel.getDarknessRangeSet() != null ? TreeRangeSet.create(globalParcel.getDarknessRangeSet()) : TreeRangeSet.<DateTime>create();
                if(shouldShowWeather) {
                    // Removing the complement of the forecast intervals keeps only the darkness
                    // that lies inside them.
                    darknessCopy.removeAll(weatherParcel.getForecastIntervals().complement());
                }
                drawSegments(canvas,redDashedPaint,darknessCopy,0);


                tickPaint.setColor(ContextCompat.getColor(context, R.color.white));
                // Grid lines are fainter (64) when the twilight plot is shown and stronger (102)
                // when it is not.
                tickPaint.setAlpha(showTwilightDiagram? 64 :102);
                tickPaint.setStrokeWidth(1 * density);

                if(nightMode)
                    labelPaint.setColor(ContextCompat.getColor(context,R.color.black));
                else
                    labelPaint.setColor(ContextCompat.getColor(context,R.color.white));
                labelPaint.setAlpha(defaultAlpha);

                labelPaint.setAntiAlias(true);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                labelPaint.setTextSize(10 * density);

                // Grid lines
                for (int hr = 1; hr < 24; hr++) {
                    // Hours 1 to 23 after windowStart are processed. Those in hourMarks get a line
                    // from the top down to the axis, plus a label when the twilight plot is shown.
                    // All other hours get a 6dp tick just below the axis.
                    if (hourMarks.contains(hr)) {
                        drawVerticalLineToAxis(canvas, tickPaint, windowStart.plusHours(hr), 0);
                        if(showTwilightDiagram)
                            drawHourLabel(canvas, labelPaint, windowStart.plusHours(hr)); // Hour number
                    } else {
                        drawVerticalLine(canvas, labelPaint, windowStart.plusHours(hr), axisY, axisY + Math.round(density * 6));

                    }
                }

                if(showTwilightDiagram) {
                    // Horizontal grid from 10% to 90%. Only the even tens get a label.
                    for (int df = 1; df < 10; df++)
                        drawHorizontalGrid(canvas, tickPaint, labelPaint, "" + (df * 10), (df * 10));
                }

                // Draw "now"
                if (!globalParcel.getNow().isBefore(windowStart) && !globalParcel.getNow().isAfter(windowEnd)) {
                    highlightPaint.setStyle(Paint.Style.FILL);
                    highlightPaint.setARGB(128, 0, 0, 0);
                }

                currentTimePaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary500));
                currentTimePaint.setStrokeWidth(1 * density);
                // Now line from the top to the axis. The helper skips it when now lies outside the
                // window.
                drawVerticalLineToAxis(canvas, currentTimePaint, globalParcel.getNow(), 0);

            }
        }

    }
    /**
     * Example: with h 200 px, density 2 and the twilight plot on, markerSize is 16, chartBottom is
     * 200 - round(32 * 2) = 136 and axisY is 200 - 32 = 168. With the twilight plot off,
     * chartBottom is 0, so only the bar and axis rows remain.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        markerSize = (showTwilightDiagram ? 16 : (int) (h/density));
        chartBottom = (showTwilightDiagram ? h - Math.round((markerSize + 16) * density)  : 0);
        axisY = height - Math.round(density * 16);

        // The hours are boxed Integers, so the contains(hr) test in onDraw matches them by value.
        hourMarks.add(3);
        hourMarks.add(6);
        hourMarks.add(9);
        hourMarks.add(12);
        hourMarks.add(15);
        hourMarks.add(18);
        hourMarks.add(21);



        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * None of the setters requests a redraw.
     */
    public void setGlobalParcel(GlobalParcel globalParcel) {
        this.globalParcel = globalParcel;
    }

    public void setWeatherCollectionParcel(WeatherCollection weatherParcel) {
        this.weatherParcel = weatherParcel;
    }

    /**
     * chartBottom and markerSize read this flag only in onSizeChanged, while onDraw reads it
     * directly.
     */
    public void setShowTwilightDiagram(boolean showTwilightDiagram) {
        this.showTwilightDiagram = showTwilightDiagram;
    }
}
