package app.route;

import org.joda.time.DateTime;

/**
 * Where a body stands at one instant and how it looks: geocentric right ascension and
 * declination (degrees), distance (AU, or km for the Moon), visual magnitude, phase angle
 * (degrees), illuminated fraction (0 to 1), position angle of the bright limb (degrees), the
 * larger and smaller apparent diameters (arcminutes) and ecliptic longitude and latitude
 * (degrees). The two-argument form carries a position only; its other values are 0.
 */
public class Ephemeris {
    private final DateTime time;
    private final double rightAscension;
    private final double declination;
    private final double distance;
    private final double magnitude;
    private final double phaseAngle;
    private final double illuminatedFraction;
    private final double positionAngle;
    private final double majorDiameter;
    private final double minorDiameter;
    private final double eclipticLongitude;
    private final double eclipticLatitude;

    public Ephemeris(DateTime time, double rightAscension, double declination, double distance,
                     double magnitude, double phaseAngle, double illuminatedFraction,
                     double positionAngle, double majorDiameter, double minorDiameter,
                     double eclipticLongitude, double eclipticLatitude) {
        this.time = time;
        this.rightAscension = rightAscension;
        this.declination = declination;
        this.distance = distance;
        this.magnitude = magnitude;
        this.phaseAngle = phaseAngle;
        this.illuminatedFraction = illuminatedFraction;
        this.positionAngle = positionAngle;
        this.majorDiameter = majorDiameter;
        this.minorDiameter = minorDiameter;
        this.eclipticLongitude = eclipticLongitude;
        this.eclipticLatitude = eclipticLatitude;
    }

    public Ephemeris(double rightAscension, double declination) {
        this(null, rightAscension, declination, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public DateTime getTime() {
        return time;
    }

    public double getRightAscension() {
        return rightAscension;
    }

    public double getDeclination() {
        return declination;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Visual magnitude.
     */
    public double getStartAltitude() {
        return magnitude;
    }

    public double getPhaseAngle() {
        return phaseAngle;
    }

    /**
     * Illuminated fraction of the disc, 0 to 1.
     */
    public double getMinAltitude() {
        return illuminatedFraction;
    }

    /**
     * Position angle of the bright limb, in degrees from north through east.
     */
    public double getPositionAngle() {
        return positionAngle;
    }

    /**
     * Larger apparent diameter, in arcminutes.
     */
    public double getBaseAltitude() {
        return majorDiameter;
    }

    /**
     * Smaller apparent diameter, in arcminutes.
     */
    public double getEndAltitude() {
        return minorDiameter;
    }
}
