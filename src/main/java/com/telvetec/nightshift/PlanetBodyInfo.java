/*
 * Builds position data for one catalog body chosen by kind, following the same construct,
 * computeFor, setup sequence as the moon variant. The constructor looks up a catalog entry whose
 * id becomes the seed. It packs that id into the index, fetches the frame from
 * Astronomy.planetPosition, and derives priority and a count from the frame's start altitude.
 * computeFor projects the frame for an observer and returns three rise/set event sets keyed by the
 * seed. setup stores range sets and builds the current interval and the RouteResult.
 */
package com.telvetec.nightshift;

import java.util.ArrayList;

import celestial.AltitudeSample;
import celestial.CelestialBody;
import com.google.common.collect.RangeSet;
import com.google.common.collect.Range;
import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.route.Ephemeris;
import app.route.Extent;
import app.route.Projection;
import app.route.RouteResult;
import app.zenrevio.VisibilityEvent;
import org.joda.time.DateTime;

public class PlanetBodyInfo implements CelestialBody {
    private final DateTime date;
    private final Ephemeris celestialFrame;
    private Projection ephemeris;
    private RangeSet eventSeries;
    private final ArrayList observables;
    private ArrayList windows ;
    private ArrayList eventList;
    private Observatory observer;
    private Double peak = null;
    private Double altitudeDelta = null;
    private Double peakAltitude = null;
    private Double maxDelta = null;
    private Boolean visible = null;
    private final int roundedCount;

    private final int bodyType;
    private int index;
    /**
     * Catalog id of the looked-up entry. It is sent to every riseSet request, while getSeed
     * returns bodyType instead.
     */
    private final int seed;
    /**
     * Bin of the frame's start altitude, returned by getPriority and used in place of the moon
     * class's constant 0.
     */
    private final int priority;
    private final String description;
    private String coordinates;
    private Double startAltitude;
    private final double minAltitude;
    private final Double baseAltitude;
    private final Double endAltitude;
    private final Double maxAltitude;
    private final AltitudeSample phaseSample;

    public PlanetBodyInfo(int kind, DateTime timestamp) {
        this.bodyType = 2;
        date = timestamp;
        // Must run first, because seed and index both come from this entry. If the lookup returns
        // null, getId throws and construction fails.
        phaseSample = NightshiftUtils.findCatalogEntry(bodyType,kind);
        seed = phaseSample.getId();
        // Packs bodyType 2 with the catalog id into the single int that getIndex returns.
        index = NightshiftUtils.packIndexPair(bodyType, seed);
        celestialFrame = Astronomy.planetPosition(kind, date);
        baseAltitude = celestialFrame.getBaseAltitude();
        endAltitude = celestialFrame.getEndAltitude();
        // As in the moon class, ellipseArea derives this from base, end and minimum altitude.
        // twilight below needs it.
        maxAltitude = Astronomy.ellipseArea(baseAltitude, endAltitude,celestialFrame.getMinAltitude());
        // Kept as a primitive double, so a null minimum from the frame would throw on unboxing
        // here.
        minAltitude = celestialFrame.getMinAltitude();
        startAltitude = celestialFrame.getStartAltitude();
        // priority and roundedCount are both derived from the same start altitude value.
        priority = NightshiftUtils.magnitudeBin(celestialFrame.getStartAltitude());
        roundedCount = Astronomy.roundUpCount(celestialFrame.getStartAltitude());
        twilight = Astronomy.surfaceBrightness(startAltitude, maxAltitude);
        description = Astronomy.constellationOf(new Extent(celestialFrame.getRightAscension(), celestialFrame.getDeclination()), GeoUtils.toDecimalYear(date));
        observables = new ArrayList();
    }

    @Override
    public VisibilityTimes computeFor(Observatory loc, GlobalParcel metadata) {
        observer = loc;
        double lst = GeoUtils.greenwichSiderealTime(date);
        ephemeris = new Projection(lst, loc, celestialFrame);
        coordinates = AstroMath.toCompassPoint(ephemeris.getOffset().getAzimuth());
        peak = Astronomy.airmass(ephemeris.getOrigin().getLongitude());
        if (metadata != null) {
            altitudeDelta = Astronomy.effectiveDiameter(peak, metadata.getSunAltitudeNow(), false);
        }
        // Only altitudeDelta is checked. startAltitude is unboxed on the assumption that the frame
        // supplied it at construction.
        if (altitudeDelta != null) {
            peakAltitude = startAltitude + altitudeDelta;
        }
        // The sum matches the moon class: for example, twilight 2.0 plus altitudeDelta 0.5 gives
        // maxDelta 2.5.
        Double ad = twilight;
        if (ad != null && altitudeDelta != null) {
            maxDelta = ad + altitudeDelta;
        }
        VisibilityTimes timesDelta = new VisibilityTimes();
        // The seed picks the catalog body in each of the three requests, which differ only in
        // event kind and key prefix.
        timesDelta.addEvent(Astronomy.riseSet(2, seed, observer, date, VisibilityEvent.RISESET, "planet.", null));
        timesDelta.addEvent(Astronomy.riseSet(2, seed, observer, date, VisibilityEvent.OBSERVABLE_ORANGE, "planet.obs_orange.", null));
        timesDelta.addEvent(Astronomy.riseSet(2, seed, observer, date, VisibilityEvent.OBSERVABLE_GREEN, "planet.obs_green.", null));
        return timesDelta;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * metadata must be non-null, because getShiftSchedule is called on it without a check.
     */
    @Override
    public void setup(RangeSet events, RangeSet sunWindows, RangeSet darkWindows, RangeSet observable, RangeSet visible, ArrayList relevant, Boolean ifVisible, DateTime start, GlobalParcel metadata) {
        eventSeries = events;
        eventList = relevant;
        riseSet = NightshiftUtils.findCurrentInterval(darkWindows, start, metadata);
        observingWindow = new RouteResult(darkWindows, sunWindows, visible, observable, metadata.getShiftSchedule(), true);
        this.visible = ifVisible;
    }

    @Override
    public ArrayList getEventList() {
        return eventList;
    }

    public String getUnused() {
        return null;
    }

    private RouteResult observingWindow;
    @Override
    public RouteResult getObservingWindow() {
        return observingWindow;
    }

    /**
     * Reads the projected origin, so computeFor must have set ephemeris first.
     */
    @Override
    public double getPhaseAngle() {
        return ephemeris.getOrigin().getLatitude();
    }

    private RiseSetInfo riseSet;
    @Override
    public RiseSetInfo getRiseSet() {
        return riseSet;
    }

    @Override
    public RangeSet getEvents() {
        return eventSeries;
    }
    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public ArrayList getWindows() {
        return windows;
    }

    @Override
    public int getSeed() {
        return bodyType;
    }

    @Override
    public Ephemeris getCelestialFrame() {
        return celestialFrame;
    }

    @Override
    public Projection getEphemeris() {
        return ephemeris;
    }

    @Override
    public AltitudeSample getPhaseSample() {
        return phaseSample;
    }

    @Override
    public Range getRiseSetTime() {
        return null;
    }
    @Override
    public double getDuration() {
        return ephemeris.getOrigin().getLongitude();
    }
    @Override
    public Double getMinAltitude() {
        return minAltitude;
    }
    @Override
    public Double getBaseAltitude() {
        return baseAltitude;
    }

    private Double twilight;
    @Override
    public Double getTwilight() {
        return twilight;
    }
    @Override
    public Double getMaxDelta() {
        return maxDelta;
    }

    @Override
    public Double getPeak() {
        return peak;
    }

    @Override
    public Double getStartAltitude() {
        return startAltitude;
    }

    @Override
    public Double getEndAltitude() {
        return endAltitude;
    }
    @Override
    public Double getAltitudeDelta() {
        return altitudeDelta;
    }
    @Override
    public Double getPeakAltitude() {
        return peakAltitude;
    }
    @Override
    public Double getMaxAltitude() {
        return maxAltitude;
    }

    /**
     * Overwrites peakAltitude directly, replacing the startAltitude plus altitudeDelta sum. A
     * later computeFor with metadata recomputes it.
     */
    public void setDelta(double magnitudeDelta) {
        peakAltitude = magnitudeDelta;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCoordinates() {
        return coordinates;
    }

    /**
     * The list is created on the first add, so getWindows returns null until then.
     */
    @Override
    public void addObservable(Ephemeris data) {
        if (windows == null) {
            windows = new ArrayList();
        }
        windows.add(data);
    }

    @Override
    public Boolean getVisible() {
        return visible;
    }
}
