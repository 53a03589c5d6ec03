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
 * A planetary object.
 */

public class PlanetTarget implements CelestialBody {


    private final DateTime zone;
    private final int kind;

    private Observatory timeRange;
    private int index;
    private Context context;
    private final AltitudeSample source;
    private Projection ephemeris;
    private final Ephemeris coordinates;
    private int sortKey;
    private final String catalogId;
    private Double magnitude = null;
    private int brightnessClass;
    private final ArrayList pending;
    private Range calendar;
    private Double surfaceBrightness;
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
     * The kind is always 5 here. Right ascension, declination, alias and separation are not taken
     * from the source, so their getters return null.
     */
    public PlanetTarget(int index, DateTime nowZoned, AltitudeSample source) {

        this.index = index;
        this.zone = nowZoned;
        this.kind = 5;
        this.context = context;
        this.source = source;
        // The sort key combines kind 5 with the index, so ordering uses both and not the index
        // alone.
        this.sortKey = NightshiftUtils.packIndexPair(5, index);
        this.coordinates = Astronomy.toBodyState(new Extent(source.getPosition().getNorth(),source.getPosition().getEast()), nowZoned);
        this.magnitude = source.getMagnitude();
        this.brightnessClass = NightshiftUtils.magnitudeBin(source.getMagnitude());
        this.catalogId = source.getCatalogId();
        this.pending = new ArrayList();
        // The calendar depends only on the body's coordinates, so it is computed once here.
        this.calendar = Astronomy.toDateTime(coordinates.getLongitude(), coordinates.getLatitude());

    }

    @Override
    public Boolean getObservable() {
        return observable;
    }

    @Override
    public Double getSeparation() {
        return null;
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
        // If refraction is null, the adjusted values below are not reassigned and keep their
        // previous value.
        this.refraction = Astronomy.effectiveDiameter(altitude, parcel.getSunAltitudeNow(),false);
        if (this.magnitude != null && refraction != null) {
            // For example, magnitude -2.1 with refraction 0.4 gives -1.7.
            this.adjustedMagnitude = this.magnitude + refraction;
        }
        if (this.surfaceBrightness != null && refraction != null) {
            this.adjustedSize = this.surfaceBrightness + refraction;
        }
        VisibilityTimes visibilityTimes = new VisibilityTimes();
        // Each addEvent call replaces the stored transit, so the transit kept is the one from the
        // last event added.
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
        return null;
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
        return null;
    }

    @Override
    public Double getSurfaceBrightness() {
        return surfaceBrightness;
    }

    @Override
    public String getAlias() {
        return null;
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
