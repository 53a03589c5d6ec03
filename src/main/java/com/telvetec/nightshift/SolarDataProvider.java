/*
 * Supplies the sun as a CelestialBody. The constructor fixes the sun's position for one DateTime,
 * and setup stores the ranges, entries and alarm flag handed to it. computeFor projects that
 * position for an observatory and builds the rise/set and twilight events. Getters read what these
 * steps leave behind, so the constructor, then setup and computeFor, must run before the getters
 * that depend on them. Ephemeris items added through addObservable collect in a lazily created
 * list.
 */
package com.telvetec.nightshift;

import java.util.ArrayList;

import com.google.common.collect.RangeSet;
import com.google.common.collect.Range;
import celestial.AltitudeSample;
import celestial.CelestialBody;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.route.Ephemeris;
import app.route.Projection;
import app.route.RouteResult;
import app.zenrevio.VisibilityEvent;
import org.joda.time.DateTime;

/**
 * Sun-only CelestialBody. The sun position is fixed once from the constructor's DateTime; the
 * magnitude, surface brightness, area, airmass and extinction getters and the description always
 * return null.
 */
public class SolarDataProvider implements CelestialBody {

    @Override
    public Double getMinAltitude() {
        return null;
    }

    @Override
    public RiseSetInfo getRiseSet() { return sunTimes; }

    @Override
    public RangeSet getEvents() {
        return dateRange;
    }

    @Override
    public int getIndex() { return randomIndex; }

    @Override
    public ArrayList getWindows() {
        return items;
    }

    @Override
    public Double getMaxAltitude() {
        return null;
    }

    @Override
    public VisibilityTimes computeFor(Observatory observer, GlobalParcel globalParcel) {
        this.observer = observer;
        // Sidereal time is taken from the fixed source DateTime, not the current clock. Each call
        // replaces observer, solarCalc and label.
        double LST = GeoUtils.greenwichSiderealTime(source);
        this.solarCalc = new Projection(LST, observer, this.location);
        // label becomes the compass point of the projected azimuth and is what getCoordinates
        // returns.
        this.label = AstroMath.toCompassPoint(this.solarCalc.getOffset().getAzimuth());

        VisibilityTimes sunEvents = new VisibilityTimes();

        // Rise/set, then civil, nautical and astronomical dawn/dusk
        sunEvents.addEvent(Astronomy.riseSet(0, 0, this.observer, source, VisibilityEvent.RISESET, "sun.", null));

        // The four calls differ only in event kind and key prefix; the observer and the source
        // time are the same for all of them.
        sunEvents.addEvent(Astronomy.riseSet(0, 0, this.observer, source, VisibilityEvent.DAWNDUSK_CIV, "sun.civ.", null));

        sunEvents.addEvent(Astronomy.riseSet(0, 0, this.observer, source, VisibilityEvent.DAWNDUSK_NAU, "sun.nau.", null));

        sunEvents.addEvent(Astronomy.riseSet(0, 0, this.observer, source, VisibilityEvent.DAWNDUSK_AST, "sun.ast.", null));

        return sunEvents;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public RouteResult getObservingWindow() { return null; }

    @Override
    public double getPhaseAngle() {
        // Reads the latitude of the projection's origin, so computeFor must have run first;
        // solarCalc is null until then.
        return solarCalc.getOrigin().getLatitude();
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public AltitudeSample getPhaseSample() {
        return null;
    }

    @Override
    public double getDuration() {
        // Likewise reads the origin's longitude from solarCalc and needs a prior computeFor call.
        return solarCalc.getOrigin().getLongitude();
    }

    @Override
    public void addObservable(Ephemeris item) {
        // items starts null, so getWindows returns null until the first addObservable call creates
        // the list.
        if(this.items == null)
            this.items = new ArrayList<Ephemeris>();
        items.add(item);
    }

    @Override
    public Double getStartAltitude() {
        return null;
    }

    @Override
    public Double getTwilight() {
        return null;
    }

    @Override
    public ArrayList getEventList() {
        return entries;
    }

    @Override
    public Range getRiseSetTime() {
        return null;
    }

    @Override
    public Double getEndAltitude() {
        // Returns the value copied from the sun position's getEndAltitude in the constructor, not
        // anything computed by computeFor.
        return this.longitude;
    }

    @Override
    public Double getAltitudeDelta() {
        return null;
    }

    @Override
    public Ephemeris getCelestialFrame() {
        return this.location;
    }

    @Override
    public int getSeed() {
        return count;
    }

    @Override
    public Double getBaseAltitude() {
        // Returns the value taken from the sun position's getBaseAltitude at construction.
        return this.latitude;
    }

    @Override
    public Double getPeakAltitude() {
        return null;
    }

    @Override
    public String getCoordinates() {
        return label;
    }

    @Override
    public Projection getEphemeris() {
        return this.solarCalc;
    }

    @Override
    public Boolean getVisible() {
        // Null until setup runs, because the constructor sets alarmEnabled to null.
        return alarmEnabled;
    }

    @Override
    public Double getPeak() {
        return null;
    }
    @Override
    public Double getMaxDelta() {
        return null;
    }

    @Override
    public void setup(RangeSet dateRange, RangeSet sat, RangeSet in, RangeSet tra, RangeSet rv, ArrayList entries, Boolean alarmEnabled, DateTime source, GlobalParcel globalParcel) {
        this.dateRange = dateRange;
        this.entries = entries;
        // Only the in range set feeds sunTimes: findCurrentInterval selects from it using the
        // source time and the parcel, and getRiseSet returns the result.
        this.sunTimes = NightshiftUtils.findCurrentInterval(in, source, globalParcel);
        this.alarmEnabled = alarmEnabled;
    }

    /* Private Fields */
    private String label;
    private double longitude;
    private double latitude;
    private ArrayList entries;
    private Observatory observer;
    private final DateTime source;
    private final int count;
    private RangeSet dateRange;
    private final ArrayList results;
    private final Ephemeris location;
    private Projection solarCalc;
    private Boolean alarmEnabled;
    private ArrayList items = null;
    private RiseSetInfo sunTimes;
    private int offset = 0;
    private int randomIndex;

    public SolarDataProvider(DateTime source) {
        this.alarmEnabled = null;
        this.source = source;
        // The sun position is computed once from source, and latitude, longitude and the
        // Projection built later all derive from it.
        this.location = Astronomy.sunPosition(source);
        this.count = 0;
        this.results = new ArrayList();
        this.latitude = this.location.getBaseAltitude();
        this.longitude = this.location.getEndAltitude();
        // randomIndex is set once here and returned by getIndex.
        this.randomIndex = NightshiftUtils.packIndexPair(0, 99);
    }
}
