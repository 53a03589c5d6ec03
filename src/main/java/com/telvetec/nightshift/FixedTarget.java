/*
 * Turns one catalogue sample into a CelestialBody whose kind the caller chooses. It keeps none of
 * the axis, surface-brightness or airmass values held by the deep-sky and planet classes, and the
 * getters for those values return null. The constructor converts the sample position for the given
 * instant and derives the sort key and magnitude bin. computeFor projects the object for one
 * observatory and returns three rise/set event kinds, and setup stores range sets worked out by
 * the caller. addObservable collects events into a list that getWindows returns.
 */
package com.telvetec.nightshift;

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
 * Fixed object.
 */

public class FixedTarget implements CelestialBody {

    private final DateTime zone;
    /**
     * Supplied by the caller; it is packed into the sort key and returned by getSeed.
     */
    private final int kind;

    private Observatory timeRange;
    private int index;
    private final AltitudeSample source;
    private final Ephemeris coordinates;
    /**
     * Kind and index packed by NightshiftUtils.packIndexPair; getIndex returns this instead of the
     * raw index.
     */
    private int sortKey;
    private final Double magnitude;
    private final int brightnessClass;
    private final int sizeClass;
    private final String catalogId;
    private final ArrayList pending;
    private RangeSet almanac;
    private RiseSetInfo schedule;
    private RouteResult visibility;
    private Boolean observable = null;
    private ArrayList samples;
    /**
     * Null until computeFor runs; getDuration and getPhaseAngle dereference it, so they throw
     * NullPointerException if called earlier.
     */
    private Projection ephemeris;
    private String label;
    /**
     * Created on the first addObservable call; until then getWindows returns null rather than an
     * empty list.
     */
    private ArrayList pendingEvents = null;

    /**
     * source and its position must be non-null, since both are dereferenced here.
     */
    public FixedTarget(int kind, int index, DateTime nowZoned, AltitudeSample source) {

        this.index = index;
        this.zone = nowZoned;
        this.kind = kind;
        this.sortKey = NightshiftUtils.packIndexPair(kind, index);
        this.source = source;
        this.coordinates = Astronomy.toBodyState(new Extent(source.getPosition().getRightAscension(),source.getPosition().getDeclination()), nowZoned);
        this.magnitude = source.getMagnitude();
        this.brightnessClass = NightshiftUtils.magnitudeBin(source.getMagnitude());
        this.sizeClass = Astronomy.roundUpCount(magnitude);
        this.catalogId = source.getDesignation();
        this.pending = new ArrayList();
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
        return pendingEvents;
    }

    @Override
    public RouteResult getObservingWindow() {
        return visibility;
    }

    @Override
    public Double getPeak() {
        return null;
    }

    /**
     * Unlike the deep-sky version, this computes no airmass or adjusted values; it only stores the
     * projection and compass label before building the events.
     */
    @Override
    public VisibilityTimes computeFor(Observatory observatory, GlobalParcel parcel) {
        this.timeRange = observatory;
        double lst = GeoUtils.greenwichSiderealTime(zone);
        // Projection at the Greenwich sidereal time of the stored instant, so every observatory is
        // evaluated for the same moment.
        this.ephemeris = new Projection(lst, observatory, coordinates);
        this.label = AstroMath.toCompassPoint(this.ephemeris.getOffset().getAzimuth());
        VisibilityTimes visibilityTimes = new VisibilityTimes();
        // addEvent files these under riseSet, observableOrange and observableGreen; each call
        // replaces the transit, so the green event's transit is kept.
        visibilityTimes.addEvent(Astronomy.riseSet(3, index, this.timeRange, this.zone,
                VisibilityEvent.RISESET, "fixed.", source));
        visibilityTimes.addEvent(Astronomy.riseSet(3, index, this.timeRange, this.zone,
                VisibilityEvent.OBSERVABLE_ORANGE, "fixed.obs_orange.", source));
        visibilityTimes.addEvent(Astronomy.riseSet(3, index, this.timeRange, this.zone,
                VisibilityEvent.OBSERVABLE_GREEN, "fixed.obs_green.", source));
        return visibilityTimes;
    }

    @Override
    public int getPriority() {
        return brightnessClass;
    }

    /**
     * Stores results the caller computed: almanac, samples and the observing flag as given, the
     * orange-set interval findCurrentInterval picks for dateTime, and a RouteResult over four
     * range sets plus the shift schedule.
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
        return null;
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
        return null;
    }

    /**
     * Longitude of the projection origin; valid only after computeFor.
     */
    @Override
    public double getDuration() {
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
        return null;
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

    /**
     * Latitude of the projection origin; valid only after computeFor.
     */
    @Override
    public double getPhaseAngle() {
        return ephemeris.getOrigin().getLatitude();
    }

    @Override
    public Double getPeakAltitude() {
        return null;
    }

    /**
     * Events are appended in call order, and duplicates are kept.
     */
    @Override
    public void addObservable(Ephemeris event) {
        if (pendingEvents == null) {
            pendingEvents = new ArrayList();
        }
        pendingEvents.add(event);
    }

    @Override
    public Double getMaxDelta() {
        return null;
    }

}
