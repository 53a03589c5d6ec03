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

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.WeatherCollection;
import app.route.RouteResult;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;
import org.joda.time.DateTime;

/**
 * Diagram showing an overview of the visibility of the sky for a period around midnight.
 */

public class DiagramView extends View {
    private final float density;
    private ArrayList<EventTime> events;
    private double minSunAlt, maxSunAlt;
    private final Paint darknessPaint = new Paint();
    private final Paint moonlightPaint = new Paint();
    private final Paint twilightPaint = new Paint();
    private final Paint daylightPaint = new Paint();
    private final Paint cloudFillPaint = new Paint();
    private final Paint cloudGridPaint = new Paint();
    private final Paint cloudCoverPaint = new Paint();
    private final Paint precipitationFillPaint = new Paint();
    private final Paint precipitationLinePaint = new Paint();
    private final Paint highlightPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint labelPaint = new Paint();
    private final Paint moonShadePaint = new Paint();
    private final Paint nowPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private final Paint horizonPaint = new Paint();
    private final Paint greenIntervalPaint = new Paint();
    private final Paint orangeIntervalPaint = new Paint();
    private final Paint redIntervalPaint = new Paint();
    private final Paint orangeRangePaint = new Paint();
    private final Paint greenRangePaint = new Paint();
    private final Paint purplePaint = new Paint();
    private final Paint eventPaint = new Paint();
    private int width, height, top, bottom, markerSize;
    private final DashPathEffect dashEffect = new DashPathEffect(new float[] {10,10}, 0);
    private final Path outlinePath = new Path();
    private DateTime startTime, endTime;
    private boolean hasEvents = false;
    private RangeSet visibleSeries, firstReachable = null, firstArrivals = null;
    private boolean showTwilight = true;
    private GlobalParcel globalParcel = null;
    private WeatherCollection weatherParcel = null;
    private boolean darkMode = false;

    public DiagramView(Context context, AttributeSet attrs){
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * Draw a horizontal grid line.
     * @param canvas the canvas to draw on.
     * @param gridPaint paint for the line.
     * @param labelPaint paint for the label text.
     * @param label text next to the line.
     * @param number line height in percent of the diagram height.
     */
    private void drawLevelLine(Canvas canvas, Paint gridPaint,
                               Paint labelPaint, String label, int number){
        // Odd tens (10, 30, 50...) give full-length unlabelled lines. Even tens and values under
        // 10 are shortened by 20dp and may get a label.
        boolean divisor = (number/10) % 2 != 0;
        // Height is a percentage of the diagram part: 0 lands on top, 100 on y 0. With top 300, a
        // value of 30 gives y 210.
        int y = Math.round(top - top / 100.0f * number);

        // lines on even tens are shortened to leave room for their label
        canvas.drawLine(
                timeToX(startTime, startTime, endTime),
                y,
                timeToX(endTime, startTime, endTime) - (!divisor? 20*density : 0),
                y,
                gridPaint);
        if (label != null && !divisor){
            canvas.drawText(label, timeToX(endTime, startTime, endTime) - 10*density,
                    y + 3*density, labelPaint);
        }
    }
    /**
     * Draw the label for a hour on the grid.
     * @param canvas canvas to draw on.
     * @param labelPaint paint for the text.
     * @param time time the grid line is placed on.
     */
    private void drawHourLabel(Canvas canvas , Paint labelPaint, DateTime time){
        int x = timeToX(time, startTime, endTime);
        canvas.drawText("" + (new DateTime(time).getHourOfDay()),
                x, 11*density ,labelPaint);

    }

    /**
     * Draw marked intervals.
     * @param canvas canvas to draw on.
     * @param paint paint for filling the intervals.
     * @param series intervals to draw.
     * @param vertical vertical pixel offset.
     */
    private void drawIntervals(Canvas canvas, Paint paint, RangeSet series, int vertical){
        int start, end;
        if (series != null) {
            for (Range interval : (Set<Range>) series.asRanges()) {
                // When hasLowerBound() is false the interval starts at the left edge, and when
                // hasUpperBound() is false it ends at width. vertical lifts both edges alike.
                start = (interval.hasLowerBound() ? timeToX((DateTime) interval.lowerEndpoint(), startTime, endTime) : 0);
                end = (interval.hasUpperBound() ? timeToX((DateTime) interval.upperEndpoint(), startTime, endTime) : width);
                canvas.drawRect(start, top - vertical, end, bottom - vertical, paint);
            }
        }
    }
    /**
     * Draw an interval band.
     * The band spans the diagram part from the top of the view down to the interval bar.
     * @param canvas canvas to draw on.
     * @param paint paint for filling the intervals.
     * @param interval interval to draw.
     */

    private void drawIntervalBand(Canvas canvas, Paint paint, Range interval){
        DateTime start, end;
        int left, right;

        if (interval != null) {
            // A missing start or end is replaced by the window edge, so open-ended intervals reach
            // the left or right border.
            start = (interval.hasLowerBound() ? (DateTime) interval.lowerEndpoint() : startTime);
            end = (interval.hasUpperBound() ? (DateTime) interval.upperEndpoint() : endTime);
            // A band is drawn only when it overlaps the window widened by an hour on each side.
            // Its height always runs from 0 to top, the diagram part only.
            if (start.isBefore(endTime.plusHours(1)) && end.isAfter(startTime.minusHours(1))) {
                left = timeToX(start, startTime, endTime);
                right = timeToX(end, startTime, endTime);
                canvas.drawRect(left, 0, right, top, paint);
            }
        }
    }

    private void drawIntervalRect(Canvas canvas, Paint paint, Range interval){
        int left;
        int right;
        // A null interval fills the whole bar from 0 to width.
        left = (interval != null && interval.hasLowerBound() ?
                timeToX((DateTime) interval.lowerEndpoint(), startTime, endTime) : 0);
        right = (interval != null && interval.hasUpperBound() ?
                timeToX((DateTime)interval.upperEndpoint(), startTime, endTime) : width);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    /**
     * Draw a marker for the time advice marks.
     * @param canvas canvas to draw on.
     * @param paint paint for filling the marker.
     * @param time middle of the marker.
     */
    private void drawEventMarker(Canvas canvas, Paint paint, DateTime time){
        // Markers outside the visible window are skipped.
        if (time.isAfter(startTime) && time.isBefore(endTime)) {
            int x = timeToX(time, startTime, endTime);
            outlinePath.rewind();
            // A triangle with its apex 2dp below top and its base 2dp above bottom, markerSize dp
            // wide. With markerSize 10 and density 2, it reaches 10px to each side.
            outlinePath.moveTo(x, top + 2 * density);
            outlinePath.lineTo(x - Math.round(markerSize * density / 2.0f),
                    bottom - 2 * density);
            outlinePath.lineTo(x + Math.round(markerSize * density / 2.0f),
                    bottom - 2 * density);
            outlinePath.close();
            canvas.drawPath(outlinePath, paint);
        }
    }

    private void drawTimeLine(Canvas canvas, Paint paint, DateTime time, int topOffset){
        if (time.isAfter(startTime) && time.isBefore(endTime)) {
            int x = timeToX(time, startTime, endTime);
            // topOffset lets the line start below the label row and still end at the bottom of the
            // bar.
            canvas.drawLine(x, topOffset, x, bottom, paint);
        }
    }

    /**
     * Convert the moment of a time to an x position on the canvas.
     * @param time the time to draw.
     * @param topTime time for the leftmost position.
     * @param bottomTime time for the rightmost position.
     * @return x position on the canvas for the time.
     */
    private int timeToX(DateTime time, DateTime topTime, DateTime bottomTime){
        long bottomMillis = bottomTime.getMillis();
        long topMillis = topTime.getMillis();
        long timeMillis = time.getMillis();
        long distanceInMillis = bottomMillis - topMillis;
        // Integer long division truncates toward zero, so Math.round adds nothing, and times
        // outside the window give x below 0 or above width. With width 1000 and a span of
        // 86,400,000, a value 21,600,000 past the left edge maps to 250. A zero span throws
        // ArithmeticException.
        return Math.round(width * (timeMillis - topMillis) / distanceInMillis);
    }

    /**
     * Set the data for the event plan.
     * @param eventPlan visible event plan.
     */
    public void setData(RangeSet eventPlan, RouteResult routeResult,
                        ArrayList<EventTime> events, double minSunAlt, double maxSunAlt){
        this.visibleSeries = TreeRangeSet.create(eventPlan);
        // routeResult must not be null. hasEvents is set here and never cleared, so the route and
        // event layers stay on once data has been given.
        this.firstReachable = TreeRangeSet.create(routeResult.getFirstReachable());
        this.firstArrivals = TreeRangeSet.create(routeResult.getFirstArrivals());
        // The list is stored as given and iterated during every draw.
        this.events = events;
        this.minSunAlt = minSunAlt;
        this.maxSunAlt = maxSunAlt;
        hasEvents = true;
    }

    /**
     * Draw everything on the view
     * @param canvas canvas to draw on.
     */
    @Override
    protected void onDraw(Canvas canvas){
        int x;
        float y;
        super.onDraw(canvas);

        Context context = this.getContext();

        /*
          background of the diagram part
         */
        if (showTwilight) {
            darknessPaint.setColor(ContextCompat.getColor(context, R.color.darkness));
            canvas.drawRect(0, 0, width, top, darknessPaint);
        }

        /*
          floor of the diagram part
         */
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setARGB(255, 0, 0, 0);
        canvas.drawRect(0, top, width, bottom, backgroundPaint);

        // Without a global parcel, only the background and the bar floor are drawn.
        if (globalParcel != null) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            /*
            floor of the horizon part
           */
            horizonPaint.setStyle(Paint.Style.FILL);
            horizonPaint.setARGB(255, 255, 255, 255);
            canvas.drawRect(0, bottom, width, height, horizonPaint);

            if (globalParcel.isCalculated()) {
                int dayDelta = 0;
                int startHour = 12;

                /*
                 * initialize dates for viewing from the start hour to the same hour
                 * the next day, starting at 12h by default.
                 * Before today's switch moment the view is shifted by one day.
                 */
                if (globalParcel.isToday() && globalParcel.getNow().isBefore(globalParcel.getSwitchMoment()))
                    dayDelta = 1;
                if (globalParcel.getSwitchDate() != null)
                    startHour = ((int) (globalParcel.getSwitchDate().getHourOfDay() / 3)) * 3;
                // startTime is the day start moved by dayDelta and then by startHour.
                startTime = globalParcel.getDayStart().minusDays(dayDelta).plusHours(startHour);
                endTime = startTime.plusDays(1);

                /*
                  moonlight
                 */
                if (showTwilight) {
                    moonlightPaint.setColor(ContextCompat.getColor(context, R.color.moonlight));
                    for (VisibilityTimes advice : globalParcel.getMoonEvents()) {
                        drawIntervalBand(canvas, moonlightPaint, advice.riseSet);
                    }

                    /*
                     twilight
                     */
                    twilightPaint.setColor(ContextCompat.getColor(context, R.color.twilight));
                    for (VisibilityTimes advice : globalParcel.getSunEvents()) {
                        drawIntervalBand(canvas, twilightPaint, advice.dawnAstronomical);
                    }

                    /*
                     daylight
                    */
                    daylightPaint.setColor(ContextCompat.getColor(context, R.color.daylight));
                    for (VisibilityTimes advice : globalParcel.getSunEvents()) {
                        drawIntervalBand(canvas, daylightPaint, advice.riseSet);
                    }

                    /*
                      cloud area
                     */
                    if (weatherParcel != null && !weatherParcel.isEmpty() &&
                            weatherParcel.getEntries() != null && weatherParcel.getEntries().size() != 0){

                        // Dark mode is read on each draw, so the cloud fill follows the current
                        // theme.
                        darkMode = NightshiftUtils.isDarkMode(context);
                        cloudFillPaint.setStyle(Paint.Style.FILL);
                        if (darkMode) {
                            cloudFillPaint.setColor(
                                    ContextCompat.getColor(context, R.color.colorPrimary500));
                            cloudFillPaint.setAlpha(64);
                        } else {
                            cloudFillPaint.setColor(ContextCompat.getColor(context, R.color.white));
                            cloudFillPaint.setAlpha(128);
                        }
                        cloudFillPaint.setAntiAlias(true);

                        cloudGridPaint.setStyle(Paint.Style.STROKE);
                        cloudGridPaint.setColor(ContextCompat.getColor(context, R.color.white));
                        cloudGridPaint.setAlpha(32);
                        cloudGridPaint.setStrokeWidth(2*density);

                        cloudCoverPaint.setStyle(Paint.Style.STROKE);
                        cloudCoverPaint.setColor(ContextCompat.getColor(context, R.color.white));
                        cloudCoverPaint.setAlpha(32);
                        cloudCoverPaint.setStrokeWidth(2*density);

                        outlinePath.rewind();
                        int counter = 0;
                        // The outline starts on the baseline at the first entry's session start
                        // and returns to the baseline at the last entry, so the filled area closes
                        // along top. This needs a non-empty entry list, which the condition above
                        // ensures.
                        x = timeToX((DateTime) weatherParcel.getEntries().get(0).session.lowerEndpoint(), startTime, endTime);
                        outlinePath.moveTo(x, top);
                        for (SkyEventParcel event : weatherParcel.getEntries()) {
                            x = timeToX(event.time, startTime, endTime);
                            // Cloud values are percentages of the diagram height, matching
                            // drawLevelLine.
                            y = top - top / 100.0f * event.kind;

                            if (counter == 0) {
                                outlinePath.lineTo(x, y);
                            } else {
                                outlinePath.lineTo(x, y);
                            }
                            counter++;
                        }
                        outlinePath.lineTo(x, top);
                        outlinePath.close();
                        canvas.drawPath(outlinePath, cloudFillPaint);

                        // Weather use defaults to on when the preference was never set.
                        if (prefs.getBoolean("conditions_useweather", true)) {
                            String sCloudCoverLimit = prefs.getString("conditions_cloudcover", "30");
                            // A stored value that is not an integer throws NumberFormatException
                            // here.
                            int cloudCoverLimit = Integer.parseInt(sCloudCoverLimit);
                            drawLevelLine(canvas, cloudCoverPaint, null, null, cloudCoverLimit);
                            // A fixed reference line at 60 is drawn with the same thin paint as
                            // the cover limit.
                            drawLevelLine(canvas, cloudGridPaint, null, null, 60);
                        }

                        /*
                        precipitation
                        */
                        precipitationFillPaint.setStyle(Paint.Style.FILL);
                        precipitationFillPaint.
                                setColor(ContextCompat.getColor(context, R.color.precipitation));
                        precipitationFillPaint.setAlpha(128);
                        precipitationFillPaint.setAntiAlias(true);

                        precipitationLinePaint.setStyle(Paint.Style.STROKE);
                        precipitationLinePaint.setARGB(128, 128, 128, 255);
                        precipitationLinePaint.setStrokeWidth(density);

                        outlinePath.rewind();
                        counter = 0;
                        x = timeToX((DateTime) weatherParcel.getEntries().get(0).session.lowerEndpoint(), startTime, endTime);
                        outlinePath.moveTo(x, top);
                        for (SkyEventParcel event : weatherParcel.getEntries()) {
                            x = timeToX(event.time, startTime, endTime);
                            // Precipitation uses a 0–25 scale with the fraction truncated. With
                            // top 300, a magnitude of 2.7 counts as 2 and gives y 276, and values
                            // above 25 go above the view.
                            y = top - top / 25.0f * (int) event.magnitude;

                            if (counter == 0) {
                                outlinePath.lineTo(x, y);
                            } else {
                                outlinePath.lineTo(x, y);
                            }
                            counter++;
                        }
                        outlinePath.lineTo(x, top);
                        outlinePath.close();
                        canvas.drawPath(outlinePath, precipitationFillPaint);
                    }

                    /*
                      route and day advice
                     */
                    if (hasEvents) {
                        highlightPaint.setStyle(Paint.Style.STROKE);
                        highlightPaint.setColor
                                (ContextCompat.getColor(context, R.color.colorSecondary500));
                        highlightPaint.setPathEffect(dashEffect);
                        highlightPaint.setAntiAlias(true);
                        highlightPaint.setStrokeWidth(2 * density);

                        outlinePath.rewind();
                        float lastX = 0;
                        float lastY = 0;
                        int index = 0;
                        for (EventTime event : events) {
                            float x1 = timeToX(event.getTime(),
                                    startTime, endTime);
                            // Control points sit 37% of the horizontal distance in from each end
                            // with their y equal to the endpoint, so every segment leaves and
                            // arrives horizontally.
                            double curve = 0.37f;
                            // The sun altitudes are used as percentages of top, so 0 sits on the
                            // bar edge and negative values go below it.
                            float y1 = (float) ((top) - (top / 100.0f) * minSunAlt);
                            float x2 = timeToX(event.getTime().plusHours(12),
                                    startTime, endTime);
                            float y2 = (float) ((top) - (top / 100.0f) * maxSunAlt);
                            if (index == 0) {
                                outlinePath.moveTo(x1, y1);
                                outlinePath.cubicTo(x1 + (float) (curve * (x2 - x1)), y1,
                                        x2 - (float) (curve * (x2 - x1)), y2,
                                        x2, y2);
                            } else {
                                // Each later event is joined from the previous segment's end.
                                // Every iteration starts with moveTo, so each event forms its
                                // own open contour.
                                outlinePath.moveTo(lastX, lastY);
                                outlinePath.cubicTo(lastX + (float) (curve * (x1 - lastX)), lastY,
                                        x1 - (float) (curve * (x1 - lastX)), y1,
                                        x1, y1);
                                outlinePath.cubicTo(x1 + (float) (curve * (x2 - x1)), y1,
                                        x2 - (float) (curve * (x2 - x1)), y2,
                                        x2, y2);
                            }
                            lastX = x2;
                            lastY = y2;
                            index++;
                        }
                        canvas.drawPath(outlinePath, highlightPaint);
                    }
                }

                /*
                  floor of the diagram part, drawn again over the bands
                 */
                backgroundPaint.setStyle(Paint.Style.FILL);
                backgroundPaint.setARGB(255, 0, 0, 0);
                // The bar is repainted after the curves because a minSunAlt below 0 or a negative
                // cloud value puts y below top, and that overflow would otherwise show in the bar.
                canvas.drawRect(0, top, width, bottom, backgroundPaint);

                /*
                  global darkness requested
                 */

                greenRangePaint.setStyle(Paint.Style.FILL);
                greenRangePaint.setColor(ContextCompat.getColor(context, R.color.traffic_green));
                orangeRangePaint.setStyle(Paint.Style.FILL);
                orangeRangePaint.setColor(ContextCompat.getColor(context, R.color.traffic_orange));
                redIntervalPaint.setStyle(Paint.Style.FILL);
                redIntervalPaint.setColor(ContextCompat.getColor(context, R.color.traffic_red));
                greenIntervalPaint.setStyle(Paint.Style.FILL);
                greenIntervalPaint.setColor(ContextCompat.getColor(context, R.color.traffic_green));
                orangeIntervalPaint.setStyle(Paint.Style.FILL);
                orangeIntervalPaint.setColor(ContextCompat.getColor(context, R.color.traffic_orange));
                purplePaint.setStyle(Paint.Style.FILL);
                purplePaint.setColor(ContextCompat.getColor(context, android.R.color.holo_purple));

                // Paint order sets priority in the bar: red darkness first, then orange, then
                // green, so later colors cover earlier ones where they overlap.
                if (globalParcel.getDarknessRangeSet() != null) {
                    for (Range interval : (Set<Range>) globalParcel.getDarknessRangeSet().asRanges()) {
                        drawIntervalRect(canvas, redIntervalPaint, interval);
                    }
                }
                if (hasEvents) {
                    if (firstArrivals != null) {
                        drawIntervals(canvas, orangeIntervalPaint, firstArrivals, 0);
                    }
                    if (firstReachable != null) {
                        drawIntervals(canvas, greenIntervalPaint, firstReachable, 0);
                    }

                    if (events != null) {
                        eventPaint.setStyle(Paint.Style.FILL);
                        eventPaint.setColor(ContextCompat.getColor(context, R.color.white));
                        eventPaint.setAntiAlias(true);
                        for (EventTime event : events) {
                            drawEventMarker(canvas, eventPaint, event.getTime());
                        }
                    }

                } else {
                    // Without route data, the color ranges stored in the global parcel are drawn
                    // instead.
                    drawIntervals(canvas, orangeRangePaint,
                            globalParcel.getColorRanges().getFirstArrivals(), 0);
                    drawIntervals(canvas, greenRangePaint,
                            globalParcel.getColorRanges().getFirstReachable(), 0);
                }

                /*
                 draw grid
                 */
                gridPaint.setColor(ContextCompat.getColor(context, R.color.white));
                // The grid is drawn more opaque (102 against 32) when there are no twilight bands
                // behind it.
                gridPaint.setAlpha(showTwilight ? 32 : 102);
                gridPaint.setStrokeWidth(density);
                labelPaint.setColor(ContextCompat.getColor(context, R.color.white));
                labelPaint.setAlpha(128);
                labelPaint.setAntiAlias(true);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                labelPaint.setTextSize(10 * density);
                // Hour lines are drawn every 3 steps after startTime (3 to 21). The fourth, at 12,
                // is drawn over the full height.
                for (int headings = 1; headings < 8; headings++) {
                    if (headings != 4) {
                        drawTimeLine(canvas, gridPaint, startTime.plusHours(headings * 3),
                                showTwilight?(int) (14 * density):0);
                        if (showTwilight) {
                            drawHourLabel(canvas, labelPaint, startTime.plusHours(headings * 3));
                        }
                    } else {
                        // draw the middle line over the full height
                        drawTimeLine(canvas, gridPaint, startTime.plusHours(headings * 3), 0);
                    }
                }
                // Level lines and their labels are drawn only with twilight, since top is 0
                // otherwise and every level would fall on y 0.
                if (showTwilight) {
                    for (int heading = 1; heading < 10; heading++) {
                        drawLevelLine(canvas, gridPaint, labelPaint,
                                "" + (heading * 10), heading * 10);
                    }
                }
                /*
                  shade paint for now
                 */
                if (globalParcel.getNow().isAfter(startTime) && globalParcel.getNow().isBefore(endTime)) {
                    moonShadePaint.setStyle(Paint.Style.FILL);
                    moonShadePaint.setARGB(128, 0, 0, 0);
                }

                /*
                  draw now
                  */

                nowPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary500));
                nowPaint.setStrokeWidth(density);
                drawTimeLine(canvas, nowPaint, globalParcel.getNow(), 0);
            }

        }
    }

    /**
     * Set the layout sizes.
     * @param w width of the view.
     * @param h height of the view.
     * @param oldW width of the view before the change.
     * @param oldH height of the view before the change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH){
        width = w;
        height = h;
        // Without twilight the marker size follows the view height, so the event triangle is about
        // h pixels wide. These sizes are fixed here only, so changing showTwilight after layout
        // keeps the old top until the next size change.
        markerSize = (showTwilight? 10 : (int) (h / density));
        // With twilight shown, the bar height is markerSize dp rounded to pixels, so at density
        // 2.625 the bar is 26px, matching the marker drawn in it. With twilight off, top is 0
        // and the bar fills the whole view.
        top = (showTwilight? h - Math.round(markerSize * density) : 0);
        bottom = h;
        super.onSizeChanged(w, h, oldW, oldH);
    }

    public void setGlobalParcel(GlobalParcel global){
        globalParcel = global;
    }

    public void setWeatherCollectionParcel(WeatherCollection weather){
        weatherParcel = weather;
    }

    public void setShowTwilightDiagram(boolean twilight){
        showTwilight = twilight;
    }

}
