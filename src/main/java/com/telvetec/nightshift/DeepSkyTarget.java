package com.telvetec.nightshift;

import android.content.Context;

import java.util.ArrayList;

import app.zenrevio.VisibilityKind;
import p8.AltitudeSample;
import p8.CelestialBody;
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

    private final DateTime zone;
    private final int kind;

    private Observatory timeRange;
    private int index;
    private Context context;
    private final AltitudeSample source;
    private Projection ephemeris;
    private String alias;
    private final Ephemeris coordinates;
    private final Double declination;
    private final Double rightAscension;
    private final Double separation;
    private int sortKey;
    private final String catalogId;
    private Double magnitude = null;
    private int brightnessClass;
    private Double surfaceBrightness;
    private final ArrayList pending;
    private Range calendar;
    private String label;
    private RangeSet almanac;
    private IntervalResult schedule;
    private RouteResult visibility;
    private Boolean observable = null;
    private ArrayList samples;
    // set by buildTimes()
    Double altitude = null;
    Double refraction = null;
    Double adjustedMagnitude = null;
    Double adjustedSize = null;

    /**
     * Builds everything that depends only on the source and the current time; values that depend
     * on an observatory are filled in later by buildTimes(). The kind is always 4 here.
     */
    public DeepSkyTarget(int index, DateTime nowZoned, AltitudeSample source) {

        this.index = index;
        this.zone = nowZoned;
        this.kind = 4;
        this.context = context;
        this.source = source;
        // The sort key combines kind 4 with the index, so ordering uses both and not the index
        // alone.
        this.sortKey = NightshiftUtils.packIndexPair(4, index);
        this.coordinates = Astronomy.toBodyState(new Extent(source.getPosition().getNorth(),source.getPosition().getEast()), nowZoned);
        this.alias = source.getAlias();
        this.rightAscension = source.getRightAscension();
        this.declination = source.getDeclination();
        // Derived only from right ascension and declination, so it stays fixed for this object; it
        // is reused below to infer the surface brightness.
        this.separation = Astronomy.apertureArea(rightAscension, declination, null);
        this.magnitude = source.getMagnitude();
        this.brightnessClass = NightshiftUtils.magnitudeBin(source.getMagnitude());
        // A surface brightness from the source takes precedence; inference runs only when none is
        // given.
        if(source.getSurfaceBrightness() != null) {
            this.surfaceBrightness = source.getSurfaceBrightness();
        } else {
            // otherwise infer the surface brightness from the magnitude
            if (source.getMagnitude() != null && source.getRightAscension() != null) {
                surfaceBrightness = Astronomy.totalMagnitude(magnitude, separation);
            }
        }
        this.catalogId = source.getCatalogId();
        this.pending = new ArrayList();
        // The calendar depends only on the body's coordinates, so it is computed once here and not
        // per observatory.
        this.calendar = Astronomy.toDateTime(coordinates.getLongitude(), coordinates.getLatitude());

    }

    @Override
    public Boolean getObservable() {
        return observable;
    }

    @Override
    public Double getSeparation() {
        return separation;
    }

    @Override
    public IntervalResult getSchedule() {
        return schedule;
    }

    @Override
    public RangeSet getAlmanac() {
        return almanac;
    }

    @Override
    public int getSortKey() {
        return sortKey;
    }

    @Override
    public ArrayList getPending() {
        return null;
    }

    @Override
    public RouteResult getVisibility() {
        return visibility;
    }

    @Override
    public Double getAltitude() {
        return altitude;
    }

    @Override
    public VisibilityTimes buildTimes(Observatory observatory, GlobalParcel parcel) {
        this.timeRange = observatory;
        double lst = AstroUtils.greenwichSiderealTime(zone);
        // The projection has to exist before label and altitude are computed, because both read
        // from it.
        this.ephemeris = new Projection(lst, observatory, coordinates);
        this.label = TextFormatter.toCompassPoint(this.ephemeris.getOffset().getNorth());
        this.altitude = Astronomy.airmass(this.ephemeris.getOrigin().getNorth());
        // refraction can be null; then both adjusted values are not reassigned and keep whatever
        // they held before, which is null on the first call.
        this.refraction = Astronomy.effectiveDiameter(altitude, parcel.getSunAltitudeNow(),false);
        if (this.magnitude != null && refraction != null) {
            // This adds the correction to the source value; for example, magnitude 8.5 with
            // refraction 0.3 gives 8.8.
            this.adjustedMagnitude = this.magnitude + refraction;
        }
        if (this.surfaceBrightness != null && refraction != null) {
            this.adjustedSize = this.surfaceBrightness + refraction;
        }
        VisibilityTimes visibilityTimes = new VisibilityTimes();
        // Every addEvent call replaces the stored transit, so the result keeps the transit of the
        // last event, OBSERVABLE_GREEN. Only the RISESET event sets the category that parcelling
        // needs.
        visibilityTimes.addEvent(Astronomy.riseSet(4, index, this.timeRange, this.zone,
                VisibilityKind.RISESET, "deepsky.", source));
        visibilityTimes.addEvent(Astronomy.riseSet(4, index, this.timeRange, this.zone,
                VisibilityKind.OBSERVABLE_ORANGE, "deepsky.obs_orange.", source));
        visibilityTimes.addEvent(Astronomy.riseSet(4, index, this.timeRange, this.zone,
                VisibilityKind.OBSERVABLE_GREEN, "deepsky.obs_green.", source));
        return visibilityTimes;
    }

    @Override
    public int getBrightnessClass() {
        return brightnessClass;
    }

    @Override
    public void init(RangeSet almanac,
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
    public Double getSearchRadius() {
        return null;
    }

    @Override
    public Double getRefraction() {
        return refraction;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public ArrayList getSamples() {
        return samples;
    }

    @Override
    public Double getDeclination() {
        return declination;
    }

    @Override
    public AltitudeSample getSource() {
        return source;
    }

    @Override
    public Range getCalendar() {
        return calendar;
    }

    @Override
    public double getOriginNorth() {
        return ephemeris.getOrigin().getNorth();
    }

    @Override
    public Double getMagnitude() {
        return magnitude;
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public Double getRightAscension() {
        return rightAscension;
    }

    @Override
    public Double getSurfaceBrightness() {
        return surfaceBrightness;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public Ephemeris getCoordinates() {
        return coordinates;
    }

    @Override
    public Projection getProjection() {
        return ephemeris;
    }

    @Override
    public double getOriginEast() {
        return ephemeris.getOrigin().getEast();
    }

    @Override
    public Double getAdjustedMagnitude() {
        return adjustedMagnitude;
    }

    @Override
    public void addEphemeris(Ephemeris event) {
        /* for interface */
    }

    @Override
    public Double getAdjustedSize() {
        return adjustedSize;
    }
}
