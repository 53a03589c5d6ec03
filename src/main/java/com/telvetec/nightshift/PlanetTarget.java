/*
 * Turns one catalogue sample into a CelestialBody of kind 5 fixed at a single instant, following
 * the same sequence as the deep-sky class but without axis data. The constructor converts the
 * sample position and derives the sort key, magnitude bin and calendar range. computeFor projects
 * the object for one observatory, stores airmass-based and magnitude-adjusted values and returns
 * three rise/set event kinds, and setup stores range sets the caller computed. Nothing in this
 * class assigns surfaceBrightness, so it stays null, and so do getTwilight and getMaxDelta.
 */
package com.telvetec.nightshift;

import android.content.Context;

import java.util.ArrayList;

import app.zenrevio.VisibilityEvent;
import celestial.AltitudeSample;
import celestial.CelestialBody;
import app.route.Ephemeris;
import app.route.Extent;
import app.route.Projection;
import app.route.RouteResult;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import com.google.common.collect.RangeSet;
import com.google.common.collect.Range;
import org.joda.time.DateTime;

/**
 * A planetary object.
 */

public class PlanetTarget implements CelestialBody {


    private final DateTime zone;
    /**
     * Always 5; getSeed returns it, and the sort key packs the same literal.
     */
    private final int kind;

    private Observatory timeRange;
    private int index;
    private Context context;
    private final AltitudeSample source;
    /**
     * Null until computeFor runs; getDuration and getPhaseAngle dereference it and throw
     * NullPointerException before then.
     */
    private Projection ephemeris;
    private final Ephemeris coordinates;
    /**
     * Kind and index packed by NightshiftUtils.packIndexPair; getIndex returns this.
     */
    private int sortKey;
    private final String catalogId;
    /**
     * Magnitude from the source, possibly null; it gates adjustedMagnitude, and getStartAltitude
     * returns it.
     */
    private Double magnitude = null;
    /**
     * Bin of the magnitude from NightshiftUtils.magnitudeBin; getPriority returns it.
     */
    private int brightnessClass;
    private final ArrayList pending;
    /**
     * Astronomy.toDateTime of the converted coordinates; getRiseSetTime returns it.
     */
    private Range calendar;
    private Double surfaceBrightness;
    private String label;
    private RangeSet almanac;
    private RiseSetInfo schedule;
    private RouteResult visibility;
    private Boolean observable = null;
    private ArrayList samples;
    // set by buildTimes()
    Double altitude = null;
    /**
     * Astronomy.effectiveDiameter of the airmass value and the current sun altitude;
     * getAltitudeDelta returns it.
     */
    Double refraction = null;
    /**
     * Magnitude plus refraction, returned by getPeakAltitude.
     */
    Double adjustedMagnitude = null;
    Double adjustedSize = null;

    /**
     * coordinates must be assigned before calendar, which reads its right ascension and
     * declination.
     */
    public PlanetTarget(int index, DateTime nowZoned, AltitudeSample source) {

        this.index = index;
        this.zone = nowZoned;
        this.kind = 5;
        this.context = context;
        this.source = source;
        this.sortKey = NightshiftUtils.packIndexPair(5, index);
        this.coordinates = Astronomy.toBodyState(new Extent(source.getPosition().getRightAscension(),source.getPosition().getDeclination()), nowZoned);
        this.magnitude = source.getMagnitude();
        this.brightnessClass = NightshiftUtils.magnitudeBin(source.getMagnitude());
        this.catalogId = source.getDesignation();
        this.pending = new ArrayList();
        this.calendar = Astronomy.toDateTime(coordinates.getRightAscension(), coordinates.getDeclination());

    }

    @Override
    public Boolean getVisible() {
        return observable;
    }

    @Override
    public Double getMaxAltitude() {
        return null;
    }

    @Override
    public RiseSetInfo getRiseSet() {
        return schedule;
    }

    @Override
    public RangeSet getEvents() {
        return almanac;
    }

    @Override
    public int getIndex() {
        return sortKey;
    }

    @Override
    public ArrayList getWindows() {
        return null;
    }

    @Override
    public RouteResult getObservingWindow() {
        return visibility;
    }

    @Override
    public Double getPeak() {
        return altitude;
    }

    /**
     * Each call replaces the projection, label, airmass value and refraction, so the getters
     * reflect the latest observatory.
     */
    @Override
    public VisibilityTimes computeFor(Observatory observatory, GlobalParcel parcel) {
        this.timeRange = observatory;
        double lst = GeoUtils.greenwichSiderealTime(zone);
        this.ephemeris = new Projection(lst, observatory, coordinates);
        this.label = AstroMath.toCompassPoint(this.ephemeris.getOffset().getAzimuth());
        // Airmass from the projected origin's longitude; getPeak returns it.
        this.altitude = Astronomy.airmass(this.ephemeris.getOrigin().getLongitude());
        this.refraction = Astronomy.effectiveDiameter(altitude, parcel.getSunAltitudeNow(),false);
        // For example, magnitude -2.0 and refraction 0.4 give -1.6.
        if (this.magnitude != null && refraction != null) {
            this.adjustedMagnitude = this.magnitude + refraction;
        }
        if (this.surfaceBrightness != null && refraction != null) {
            this.adjustedSize = this.surfaceBrightness + refraction;
        }
        VisibilityTimes visibilityTimes = new VisibilityTimes();
        // addEvent files these under riseSet, observableOrange and observableGreen; each call
        // replaces the transit, so the last event's transit is kept.
        visibilityTimes.addEvent(Astronomy.riseSet(4, index, this.timeRange, this.zone,
                VisibilityEvent.RISESET, "deepsky.", source));
        visibilityTimes.addEvent(Astronomy.riseSet(4, index, this.timeRange, this.zone,
                VisibilityEvent.OBSERVABLE_ORANGE, "deepsky.obs_orange.", source));
        visibilityTimes.addEvent(Astronomy.riseSet(4, index, this.timeRange, this.zone,
                VisibilityEvent.OBSERVABLE_GREEN, "deepsky.obs_green.", source));
        return visibilityTimes;
    }

    @Override
    public int getPriority() {
        return brightnessClass;
    }

    /**
     * Stores results the caller computed: almanac, samples and the observing flag as given, the
     * orange-set interval chosen for dateTime, and a RouteResult over four range sets plus the
     * shift schedule.
     */
    @Override
    public void setup(RangeSet almanac,
                     RangeSet zoned,
                     RangeSet orange,
                     RangeSet route,
                     RangeSet destinations,
                     ArrayList samples,
                     Boolean observing,
                     DateTime dateTime,
                     GlobalParcel parcel) {
        this.almanac = almanac;
        this.samples = samples;
        this.schedule = NightshiftUtils.findCurrentInterval(orange, dateTime, parcel);
        this.visibility = new RouteResult(orange, zoned, destinations, route, parcel.getShiftSchedule(),
                true);
        this.observable = observing;
    }

    @Override
    public Double getMinAltitude() {
        return null;
    }

    @Override
    public Double getAltitudeDelta() {
        return refraction;
    }

    @Override
    public String getCoordinates() {
        return label;
    }

    @Override
    public ArrayList getEventList() {
        return samples;
    }

    @Override
    public Double getEndAltitude() {
        return null;
    }

    @Override
    public AltitudeSample getPhaseSample() {
        return source;
    }

    @Override
    public Range getRiseSetTime() {
        return calendar;
    }

    @Override
    public double getDuration() {
        // Longitude of the projection origin; valid only after computeFor.
        return ephemeris.getOrigin().getLongitude();
    }

    @Override
    public Double getStartAltitude() {
        return magnitude;
    }

    @Override
    public int getSeed() {
        return kind;
    }

    @Override
    public Double getBaseAltitude() {
        return null;
    }

    @Override
    public Double getTwilight() {
        return surfaceBrightness;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Ephemeris getCelestialFrame() {
        return coordinates;
    }

    @Override
    public Projection getEphemeris() {
        return ephemeris;
    }

    @Override
    public double getPhaseAngle() {
        // Latitude of the projection origin; valid only after computeFor.
        return ephemeris.getOrigin().getLatitude();
    }

    @Override
    public Double getPeakAltitude() {
        return adjustedMagnitude;
    }

    /**
     * Discards the event, so getWindows keeps returning null.
     */
    @Override
    public void addObservable(Ephemeris event) {
        /* for interface */
    }

    @Override
    public Double getMaxDelta() {
        return adjustedSize;
    }
}
