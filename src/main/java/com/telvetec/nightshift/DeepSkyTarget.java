/*
 * Turns one catalogue sample into a CelestialBody of kind 4 fixed at a single instant. The
 * constructor converts the sample's position for that instant and stores axis, magnitude and
 * brightness values, inferring surface brightness when the sample gives none. computeFor projects
 * the object for one observatory, records airmass-based values and returns rise, set and transit
 * data for three event kinds. setup later stores range sets worked out by the caller. Getters
 * return stored fields, not always the ones their names suggest.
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
 * A deep-sky object.
 */

public class DeepSkyTarget implements CelestialBody {

    /**
     * The nowZoned instant; sidereal time and every riseSet call use it, so all results refer to
     * one moment.
     */
    private final DateTime zone;
    /**
     * Always 4; the same literal goes into the sort key and the riseSet calls, and getSeed returns
     * it.
     */
    private final int kind;

    private Observatory timeRange;
    private int index;
    private Context context;
    private final AltitudeSample source;
    /**
     * Null until computeFor runs; getDuration and getPhaseAngle dereference it, so they throw
     * NullPointerException if called earlier.
     */
    private Projection ephemeris;
    private String alias;
    private final Ephemeris coordinates;
    private final Double declination;
    private final Double rightAscension;
    /**
     * Astronomy.ellipseArea of the two axes; getMaxAltitude returns it, and the constructor uses
     * it to infer surface brightness.
     */
    private final Double separation;
    /**
     * Kind and index packed by NightshiftUtils.packIndexPair; getIndex returns this, not the raw
     * index.
     */
    private int sortKey;
    private final String catalogId;
    private Double magnitude = null;
    private int brightnessClass;
    /**
     * Taken from the source when present, else inferred; stays null if the source lacks magnitude
     * or major axis, which keeps adjustedSize null.
     */
    private Double surfaceBrightness;
    private final ArrayList pending;
    private Range calendar;
    private String label;
    private RangeSet almanac;
    private RiseSetInfo schedule;
    private RouteResult visibility;
    private Boolean observable = null;
    private ArrayList samples;
    // set by buildTimes()
    Double altitude = null;
    /**
     * Astronomy.effectiveDiameter of the airmass value and the current sun altitude; it is added
     * to magnitude and surface brightness, and getAltitudeDelta returns it.
     */
    Double refraction = null;
    Double adjustedMagnitude = null;
    Double adjustedSize = null;

    /**
     * Order matters: separation and magnitude must be assigned before the surface-brightness
     * inference, and coordinates before calendar, because those later steps read the earlier
     * fields.
     */
    public DeepSkyTarget(int index, DateTime nowZoned, AltitudeSample source) {

        this.index = index;
        this.zone = nowZoned;
        this.kind = 4;
        this.context = context;
        this.source = source;
        this.sortKey = NightshiftUtils.packIndexPair(4, index);
        this.coordinates = Astronomy.toBodyState(new Extent(source.getPosition().getRightAscension(),source.getPosition().getDeclination()), nowZoned);
        this.alias = source.getCommonName();
        this.rightAscension = source.getMajorAxis();
        this.declination = source.getMinorAxis();
        this.separation = Astronomy.ellipseArea(rightAscension, declination, null);
        this.magnitude = source.getMagnitude();
        this.brightnessClass = NightshiftUtils.magnitudeBin(source.getMagnitude());
        if(source.getSurfaceBrightness() != null) {
            this.surfaceBrightness = source.getSurfaceBrightness();
        } else {
            // otherwise infer the surface brightness from the magnitude
            if (source.getMagnitude() != null && source.getMajorAxis() != null) {
                surfaceBrightness = Astronomy.surfaceBrightness(magnitude, separation);
            }
        }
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
        return separation;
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
     * Each call overwrites the projection, label and airmass-based fields, so the getters reflect
     * only the most recent observatory.
     */
    @Override
    public VisibilityTimes computeFor(Observatory observatory, GlobalParcel parcel) {
        this.timeRange = observatory;
        double lst = GeoUtils.greenwichSiderealTime(zone);
        this.ephemeris = new Projection(lst, observatory, coordinates);
        // Compass-point label for the azimuth of the projected offset, returned by getCoordinates.
        this.label = AstroMath.toCompassPoint(this.ephemeris.getOffset().getAzimuth());
        this.altitude = Astronomy.airmass(this.ephemeris.getOrigin().getLongitude());
        // refraction can be null; then both adjusted values stay null for this observatory.
        this.refraction = Astronomy.effectiveDiameter(altitude, parcel.getSunAltitudeNow(),false);
        // Cleared first so that a null refraction for this observatory leaves no values from an
        // earlier call.
        this.adjustedMagnitude = null;
        this.adjustedSize = null;
        if (this.magnitude != null && refraction != null) {
            // For example, magnitude 8.5 and refraction 0.3 give 8.8.
            this.adjustedMagnitude = this.magnitude + refraction;
        }
        if (this.surfaceBrightness != null && refraction != null) {
            this.adjustedSize = this.surfaceBrightness + refraction;
        }
        VisibilityTimes visibilityTimes = new VisibilityTimes();
        // addEvent files these under riseSet, observableOrange and observableGreen; each call
        // replaces the transit, so the green event's transit is kept.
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
        return declination;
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
        return rightAscension;
    }

    @Override
    public Double getTwilight() {
        return surfaceBrightness;
    }

    @Override
    public String getDescription() {
        return alias;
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
        return ephemeris.getOrigin().getLatitude();
    }

    @Override
    public Double getPeakAltitude() {
        return adjustedMagnitude;
    }

    /**
     * Accepts and discards the event, so getWindows stays null.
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
