/*
 * Builds the position data for one body at a fixed time and the values derived from it, serving a
 * CelestialBody consumer in three stages. The constructor asks Astronomy.moonPosition for an
 * Ephemeris and stores several derived values: the altitude fields, an ellipseArea result, a
 * surfaceBrightness value and a constellation label. computeFor projects that frame for an
 * Observatory, fills the compass label, the airmass and the sums that need the current sun
 * altitude, and returns three rise/set event sets. setup stores the supplied range sets and builds
 * the current interval and the RouteResult.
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

public class MoonBodyInfo implements CelestialBody {
    private final DateTime date;
    private final Ephemeris celestialFrame;
    private Projection ephemeris;
    /**
     * Range set handed in by setup and returned unchanged by getEvents.
     */
    private RangeSet events;
    private final ArrayList observables;
    /**
     * Created by the first addObservable call, so getWindows returns null until something is
     * added.
     */
    private ArrayList windows;
    private Observatory observer;
    /**
     * These four stay null until computeFor runs. If computeFor gets null metadata, altitudeDelta
     * and the two sums built on it stay null.
     */
    private Double peak = null;
    private Double altitudeDelta = null;
    private Double peakAltitude = null;
    private Double maxDelta = null;
    /**
     * Null until setup copies its ifVisible argument here.
     */
    private Boolean visible = null;

    /**
     * Fixed at 1 and returned by getSeed. The same literal 1 is passed to packIndexPair and
     * riseSet.
     */
    private final int bodyType;
    private int index = 0;
    private int packedIndex;
    private String description;
    private String coordinates;
    private Double startAltitude;
    private final Double baseAltitude;
    private final Double endAltitude;
    private final Double maxAltitude;

    public MoonBodyInfo(DateTime timestamp) {
        this.bodyType = 1;
        date = timestamp;
        // The altitude and coordinate fields below are all read from this frame.
        celestialFrame = Astronomy.moonPosition(observer, date);
        observables = new ArrayList();
        // Packs the pair (1, 99) into the single int that getIndex returns.
        packedIndex = NightshiftUtils.packIndexPair(1, 99);
        startAltitude = celestialFrame.getStartAltitude();
        baseAltitude = celestialFrame.getBaseAltitude();
        endAltitude = celestialFrame.getEndAltitude();
        // maxAltitude is not read from the frame: ellipseArea derives it from the base, end and
        // minimum values. twilight depends on it, so this line must come before the next.
        maxAltitude = Astronomy.ellipseArea(baseAltitude, endAltitude,celestialFrame.getMinAltitude());
        twilight = Astronomy.surfaceBrightness(startAltitude, maxAltitude);
        // The constellation label comes from right ascension and declination, evaluated at the
        // decimal year of the timestamp.
        description = Astronomy.constellationOf(new Extent(celestialFrame.getRightAscension(), celestialFrame.getDeclination()), GeoUtils.toDecimalYear(date));
    }

    @Override
    public VisibilityTimes computeFor(Observatory loc, GlobalParcel metadata) {
        // Stored so that the three riseSet calls below use this location.
        observer = loc;
        // Sidereal time for the fixed timestamp. Projection combines it with the location to place
        // the frame in the local sky.
        double lst = GeoUtils.greenwichSiderealTime(date);
        ephemeris = new Projection(lst, loc, celestialFrame);
        coordinates = AstroMath.toCompassPoint(ephemeris.getOffset().getAzimuth());
        // Airmass is computed from the projected origin's longitude, which getDuration also
        // returns.
        peak = Astronomy.airmass(ephemeris.getOrigin().getLongitude());
        // Without metadata there is no current sun altitude, so altitudeDelta and both sums keep
        // their earlier values (null on a first call).
        if (metadata != null) {
            altitudeDelta = Astronomy.effectiveDiameter(peak, metadata.getSunAltitudeNow(), false);
        }
        // Both operands are checked because unboxing a null Double throws. For example,
        // startAltitude 4.0 plus altitudeDelta 0.5 gives peakAltitude 4.5.
        if (startAltitude != null && altitudeDelta != null) {
            peakAltitude = startAltitude + altitudeDelta;
        }
        if (twilight != null && altitudeDelta != null) {
            maxDelta = twilight + altitudeDelta;
        }
        VisibilityTimes timesDelta = new VisibilityTimes();
        // The three event sets share body, date and observer and differ only in VisibilityEvent
        // kind and key prefix. They are added in this order.
        timesDelta.addEvent(Astronomy.riseSet(1, 0, observer, date, VisibilityEvent.RISESET, "moon.", null));
        timesDelta.addEvent(Astronomy.riseSet(1, 0, observer, date, VisibilityEvent.OBSERVABLE_ORANGE, "moon.obs_orange.", null));
        timesDelta.addEvent(Astronomy.riseSet(1, 0, observer, date, VisibilityEvent.OBSERVABLE_GREEN, "moon.obs_green.", null));
        return timesDelta;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void setup(RangeSet events, RangeSet sunWindows, RangeSet darkWindows, RangeSet observable, RangeSet visible, ArrayList relevant, Boolean ifVisible, DateTime start, GlobalParcel metadata) {
        this.events = events;
        eventList = relevant;
        riseSet = NightshiftUtils.findCurrentInterval(darkWindows, start, metadata);
        observingWindow = new RouteResult(darkWindows, sunWindows, visible, observable, metadata.getShiftSchedule(), true);
        this.visible = ifVisible;
    }

    private ArrayList eventList;
    @Override
    public ArrayList getEventList() {
        return eventList;
    }

    private RouteResult observingWindow;
    @Override
    public RouteResult getObservingWindow() {
        return observingWindow;
    }

    @Override
    public double getPhaseAngle() {
        // Reads the projected origin, so it throws NullPointerException if called before
        // computeFor has set ephemeris.
        return ephemeris.getOrigin().getLatitude();
    }

    private RiseSetInfo riseSet;
    @Override
    public RiseSetInfo getRiseSet() {
        return riseSet;
    }

    @Override
    public RangeSet getEvents() {
        return events;
    }

    @Override
    public int getIndex() {
        return packedIndex;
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
    public double getDuration() {
        return ephemeris.getOrigin().getLongitude();
    }
    @Override
    public Double getMinAltitude() {
        return null;
    }
    @Override
    public Double getBaseAltitude() {
        return baseAltitude;
    }


    @Override
    public AltitudeSample getPhaseSample() {
        return null;
    }
    @Override
    public Range getRiseSetTime() {
        return null;
    }

    @Override
    public Double getMaxDelta() {
        return maxDelta;
    }
    private Double twilight;
    @Override
    public Double getTwilight() {
        return twilight;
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

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCoordinates() {
        return coordinates;
    }


    @Override
    public void addObservable(Ephemeris data) {
        // Lazy creation keeps getWindows null when nothing was ever added, rather than returning
        // an empty list.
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
