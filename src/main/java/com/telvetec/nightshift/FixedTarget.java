package com.telvetec.nightshift;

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
 * Fixed object.
 */

public class FixedTarget implements CelestialBody {

    private final DateTime zone;
    private final int kind;

    private Observatory timeRange;
    private int index;
    private final AltitudeSample source;
    private final Ephemeris coordinates;
    private int sortKey;
    private final Double magnitude;
    private final int brightnessClass;
    private final int sizeClass;
    private final String catalogId;
    private final ArrayList pending;
    private RangeSet almanac;
    private IntervalResult schedule;
    private RouteResult visibility;
    private Boolean observable = null;
    private ArrayList samples;
    private Projection ephemeris;
    private String label;
    private ArrayList pendingEvents = null;

    /**
     * Here the kind comes from the caller and feeds sortKey and getKind(). No calendar, altitude
     * or brightness correction is computed, so those getters return null.
     */
    public FixedTarget(int kind, int index, DateTime nowZoned, AltitudeSample source) {

        this.index = index;
        this.zone = nowZoned;
        this.kind = kind;
        this.sortKey = NightshiftUtils.packIndexPair(kind, index);
        this.source = source;
        this.coordinates = Astronomy.toBodyState(new Extent(source.getPosition().getNorth(),source.getPosition().getEast()), nowZoned);
        this.magnitude = source.getMagnitude();
        this.brightnessClass = NightshiftUtils.magnitudeBin(source.getMagnitude());
        // The size class is derived from the magnitude read from the source.
        this.sizeClass = Astronomy.roundUpCount(magnitude);
        this.catalogId = source.getCatalogId();
        this.pending = new ArrayList();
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

    /**
     * Returns null until addEphemeris has been called at least once.
     */
    @Override
    public ArrayList getPending() {
        return pendingEvents;
    }

    @Override
    public RouteResult getVisibility() {
        return visibility;
    }

    @Override
    public Double getAltitude() {
        return null;
    }

    @Override
    public VisibilityTimes buildTimes(Observatory observatory, GlobalParcel parcel) {
        this.timeRange = observatory;
        double lst = AstroUtils.greenwichSiderealTime(zone);
        this.ephemeris = new Projection(lst, observatory, coordinates);
        this.label = TextFormatter.toCompassPoint(this.ephemeris.getOffset().getNorth());
        VisibilityTimes visibilityTimes = new VisibilityTimes();
        // These calls pass 3 as the kind whatever kind this object was built with. Each addEvent
        // call replaces the stored transit, so the last event's transit is the one kept.
        visibilityTimes.addEvent(Astronomy.riseSet(3, index, this.timeRange, this.zone,
                VisibilityKind.RISESET, "fixed.", source));
        visibilityTimes.addEvent(Astronomy.riseSet(3, index, this.timeRange, this.zone,
                VisibilityKind.OBSERVABLE_ORANGE, "fixed.obs_orange.", source));
        visibilityTimes.addEvent(Astronomy.riseSet(3, index, this.timeRange, this.zone,
                VisibilityKind.OBSERVABLE_GREEN, "fixed.obs_green.", source));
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
        return null;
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
        return null;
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
        return null;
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
        return null;
    }

    @Override
    public void addEphemeris(Ephemeris event) {
        // The list is created on the first call; events are kept in arrival order and duplicates
        // are not filtered out.
        if (pendingEvents == null) {
            pendingEvents = new ArrayList();
        }
        pendingEvents.add(event);
    }

    @Override
    public Double getAdjustedSize() {
        return null;
    }

}
