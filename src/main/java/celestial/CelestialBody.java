package celestial;

import java.util.ArrayList;

import app.nightshift.parcel.GlobalParcel;
import app.nightshift.parcel.Observatory;
import app.route.Ephemeris;
import app.route.Projection;
import app.route.RouteResult;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.telvetec.nightshift.RiseSetInfo;
import com.telvetec.nightshift.VisibilityTimes;
import org.joda.time.DateTime;

/**
 * One body of a day's sky: the Sun (SolarDataProvider), the Moon (MoonBodyInfo), a planet
 * (PlanetBodyInfo), a star or shower radiant (FixedTarget), or a deep-sky object (PlanetTarget,
 * DeepSkyTarget). It is built for one instant; computeFor places it for an observatory and
 * returns its rise, transit and set; setup hands it the windows worked out for the day.
 * Magnitudes are visual magnitudes; sizes are in arcminutes; getters a kind has no value for
 * return null.
 */
public interface CelestialBody {

    /**
     * Places the body for the observatory at the instant it was built for (horizontal position,
     * compass point, airmass and, with metadata, extinction) and returns its rise, transit and set
     * times and the times it stands high enough to observe.
     */
    VisibilityTimes computeFor(Observatory observatory, GlobalParcel metadata);

    void setup(RangeSet events, RangeSet sunWindows, RangeSet darkWindows, RangeSet observable,
               RangeSet visible, ArrayList relevant, Boolean ifVisible, DateTime start,
               GlobalParcel metadata);

    /** Keeps one sampled position (an Ephemeris) of the body; the list is getWindows. */
    void addObservable(Ephemeris data);

    ArrayList getWindows();

    ArrayList getEventList();

    RangeSet getEvents();

    RiseSetInfo getRiseSet();

    RouteResult getObservingWindow();

    /** The body type and catalogue id packed by NightshiftUtils.packIndexPair. */
    int getIndex();

    /** The body type: 0 Sun, 1 Moon, 2 planet, 3 or 6 fixed point, 4 deep-sky, 5 deep-sky. */
    int getSeed();

    /** The magnitude bin (NightshiftUtils.magnitudeBin). */
    int getPriority();

    /** Equatorial position and physical data at the instant the body was built for. */
    Ephemeris getCelestialFrame();

    /** Horizontal position for the observatory; null until computeFor ran. */
    Projection getEphemeris();

    /** Altitude at lower culmination, in degrees; computeFor must have run. */
    double getPhaseAngle();

    /** Altitude at transit, in degrees; computeFor must have run. */
    double getDuration();

    AltitudeSample getPhaseSample();

    /** The dates around which the body stands opposite the Sun. */
    Range getRiseSetTime();

    Boolean getVisible();

    /** Compass point of the body's azimuth, from computeFor. */
    String getCoordinates();

    /** Constellation or alias. */
    String getDescription();

    /** Visual magnitude. */
    Double getStartAltitude();

    /** Surface brightness, in magnitudes per square arcsecond. */
    Double getTwilight();

    /** Apparent area (Astronomy.ellipseArea of the two axes), in square arcminutes. */
    Double getMaxAltitude();

    /** Major axis or diameter, in arcminutes. */
    Double getBaseAltitude();

    /** Minor axis, in arcminutes. */
    Double getEndAltitude();

    /** Scale of the area (the illuminated fraction of a planet). */
    Double getMinAltitude();

    /** Airmass at transit. */
    Double getPeak();

    /** Extinction at transit, in magnitudes. */
    Double getAltitudeDelta();

    /** Magnitude dimmed by the extinction. */
    Double getPeakAltitude();

    /** Surface brightness dimmed by the extinction. */
    Double getMaxDelta();
}
