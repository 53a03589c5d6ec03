/*
 * Computes low-precision altitudes of the Sun and the Moon, horizontal coordinates for a given
 * right ascension and declination, and Jupiter's geocentric position, for tests to compare
 * against. Each method turns Unix milliseconds into a Julian day and builds polynomial terms in
 * Julian centuries from JD 2451545.0. From them it derives right ascension and declination and
 * hands these to altitude, which uses Greenwich mean sidereal time, the latitude and the
 * east-positive longitude. The class holds no state.
 */
package com.telvetec.nightshift.activities;

/**
 * Low-precision positions of the Sun and the Moon (Meeus, Astronomical Algorithms, chapters 25
 * and 47, main terms only), to check the app's altitudes against: about 0.01 degree for the Sun
 * and a few tenths of a degree for the Moon.
 */
public final class Almanac {

    private Almanac() {
    }

    /**
     * The Unix epoch is Julian day 2440587.5 and a day is 86,400,000 ms, so 0 gives 2440587.5 and
     * 86,400,000 gives 2440588.5.
     */
    static double julianDay(long millis) {
        return millis / 86400000.0 + 2440587.5;
    }

    /** Altitude of the Sun's centre in degrees, without refraction. */
    public static double sunAltitude(double latitude, double longitude, long millis) {
        double jd = julianDay(millis);
        double t = (jd - 2451545.0) / 36525.0;
        // Mean longitude and mean anomaly grow far past 360 degrees, which sin and cos accept
        // without reduction.
        double l0 = 280.46646 + 36000.76983 * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t);
        // Equation of centre, the sine series that turns the mean anomaly into the true one.
        double c = (1.914602 - 0.004817 * t) * Math.sin(m) + 0.019993 * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        // Apparent longitude, with the aberration constant and a nutation term in the Moon's node
        // omega.
        double lambda = Math.toRadians(l0 + c - 0.00569 - 0.00478 * Math.sin(omega));
        double epsilon = Math.toRadians(23.4392911 - 0.0130042 * t + 0.00256 * Math.cos(omega));
        // With the ecliptic latitude taken as zero, the longitude and obliquity alone give ra and
        // dec; atan2 keeps ra in the right quadrant.
        double ra = Math.atan2(Math.cos(epsilon) * Math.sin(lambda), Math.cos(lambda));
        double dec = Math.asin(Math.sin(epsilon) * Math.sin(lambda));
        return altitude(latitude, longitude, jd, ra, dec);
    }

    /** Topocentric altitude of the Moon's centre in degrees, without refraction. */
    static double moonAltitude(double latitude, double longitude, long millis) {
        double jd = julianDay(millis);
        double t = (jd - 2451545.0) / 36525.0;
        // Mean longitude, elongation, the Sun's and Moon's mean anomalies and the argument of
        // latitude, in degrees.
        double lp = 218.3164477 + 481267.88123421 * t;
        double d = Math.toRadians(297.8501921 + 445267.1114034 * t);
        double m = Math.toRadians(357.5291092 + 35999.0502909 * t);
        double mp = Math.toRadians(134.9633964 + 477198.8675055 * t);
        double f = Math.toRadians(93.2720950 + 483202.0175233 * t);
        // The series coefficients are millionths of a degree for longitude and latitude and metres
        // for distance, which is why they are divided by 1e6 and 1000 below.
        double sl = 6288774 * Math.sin(mp) + 1274027 * Math.sin(2 * d - mp) + 658314 * Math.sin(2 * d)
                + 213618 * Math.sin(2 * mp) - 185116 * Math.sin(m) - 114332 * Math.sin(2 * f)
                + 58793 * Math.sin(2 * d - 2 * mp) + 57066 * Math.sin(2 * d - m - mp) + 53322 * Math.sin(2 * d + mp)
                + 45758 * Math.sin(2 * d - m) - 40923 * Math.sin(m - mp) - 34720 * Math.sin(d) - 30383 * Math.sin(m + mp);
        double sb = 5128122 * Math.sin(f) + 280602 * Math.sin(mp + f) + 277693 * Math.sin(mp - f)
                + 173237 * Math.sin(2 * d - f) + 55413 * Math.sin(2 * d - mp + f) + 46271 * Math.sin(2 * d - mp - f);
        double sr = -20905355 * Math.cos(mp) - 3699111 * Math.cos(2 * d - mp) - 2955968 * Math.cos(2 * d)
                - 569925 * Math.cos(2 * mp);
        double lambda = Math.toRadians(lp + sl / 1e6);
        double beta = Math.toRadians(sb / 1e6);
        // With sr near -20,905,355 the distance is 385000.56 - 20905.36, about 364,095 km.
        double distance = 385000.56 + sr / 1000.0;
        double epsilon = Math.toRadians(23.4392911 - 0.0130042 * t);
        double ra = Math.atan2(Math.sin(lambda) * Math.cos(epsilon) - Math.tan(beta) * Math.sin(epsilon), Math.cos(lambda));
        double dec = Math.asin(Math.sin(beta) * Math.cos(epsilon) + Math.cos(beta) * Math.sin(epsilon) * Math.sin(lambda));
        double geocentric = altitude(latitude, longitude, jd, ra, dec);
        // Horizontal parallax from the Earth's equatorial radius over the distance, about 0.95
        // degrees at 385,000 km.
        double parallax = Math.toDegrees(Math.asin(6378.14 / distance));
        // The correction is the full parallax at the horizon and shrinks with the cosine of the
        // altitude to nothing at the zenith.
        return geocentric - parallax * Math.cos(Math.toRadians(geocentric));
    }

    /** Azimuth (from north through east) and altitude in degrees of right ascension and declination (degrees). */
    static double[] horizontal(double latitude, double longitude, long millis, double ra, double dec) {
        double jd = julianDay(millis);
        // Local hour angle: sidereal time plus east longitude minus ra, all in degrees before the
        // conversion.
        double hourAngle = Math.toRadians(280.46061837 + 360.98564736629 * (jd - 2451545.0) + longitude - ra);
        double phi = Math.toRadians(latitude);
        // atan2 gives azimuth from the south toward the west in (-180, 180]; adding 180 turns it
        // to north through east, in (0, 360].
        double azimuth = Math.atan2(Math.sin(hourAngle), Math.cos(hourAngle) * Math.sin(phi) - Math.tan(Math.toRadians(dec)) * Math.cos(phi));
        // ra and dec arrive in degrees and go to altitude in radians.
        return new double[]{Math.toDegrees(azimuth) + 180, altitude(latitude, longitude, jd, Math.toRadians(ra), Math.toRadians(dec))};
    }

    /** Jupiter's geocentric right ascension and declination (degrees, J2000) from mean elements (Standish). */
    static double[] jupiter(long millis) {
        double t = (julianDay(millis) - 2451545.0) / 36525.0;
        // Semi-major axis in AU, eccentricity, inclination, mean longitude, and the longitudes of
        // perihelion and node in degrees, with linear rates per century.
        double[] j = orbit(5.20288700, 0.04838624, 1.30439695, 34.39644051 + 3034.74612775 * t, 14.72847983 + 0.21252668 * t,
                100.47390909 + 0.20469106 * t);
        // The Earth's orbit defines the ecliptic, so its inclination and node are 0.
        double[] e = orbit(1.00000261, 0.01671123, 0, 100.46457166 + 35999.37244981 * t, 102.93768193 + 0.32327364 * t, 0);
        // The geocentric ecliptic vector is Jupiter's heliocentric position minus the Earth's.
        double x = j[0] - e[0], y = j[1] - e[1], z = j[2] - e[2], epsilon = Math.toRadians(23.43928);
        // A rotation about the x axis by the obliquity turns ecliptic into equatorial coordinates.
        double ye = y * Math.cos(epsilon) - z * Math.sin(epsilon), ze = y * Math.sin(epsilon) + z * Math.cos(epsilon);
        return new double[]{Math.toDegrees(Math.atan2(ye, x)), Math.toDegrees(Math.atan2(ze, Math.hypot(x, ye)))};
    }

    private static double[] orbit(double a, double e, double inclination, double meanLongitude, double perihelion, double node) {
        // Kepler's equation E = M + e sin E, solved by ten fixed-point steps from E = M; each step
        // cuts the error by at least the factor e, below 0.05 for Jupiter.
        double m = Math.toRadians(meanLongitude - perihelion), anomaly = m;
        for (int k = 0; k < 10; k++) {
            anomaly = m + e * Math.sin(anomaly);
        }
        // The true anomaly from the eccentric anomaly plus the argument of perihelion gives the
        // argument of latitude u.
        double u = Math.atan2(Math.sqrt(1 - e * e) * Math.sin(anomaly), Math.cos(anomaly) - e) + Math.toRadians(perihelion - node);
        // r is the distance from the Sun in AU.
        double r = a * (1 - e * Math.cos(anomaly)), o = Math.toRadians(node), i = Math.toRadians(inclination);
        // Heliocentric ecliptic x, y and z from the node, the inclination and u.
        return new double[]{r * (Math.cos(o) * Math.cos(u) - Math.sin(o) * Math.sin(u) * Math.cos(i)),
                r * (Math.sin(o) * Math.cos(u) + Math.cos(o) * Math.sin(u) * Math.cos(i)), r * Math.sin(u) * Math.sin(i)};
    }

    static double altitude(double latitude, double longitude, double jd, double ra, double dec) {
        // Greenwich mean sidereal time in degrees, left unreduced since cos ignores whole turns.
        double gmst = 280.46061837 + 360.98564736629 * (jd - 2451545.0);
        // Here ra and dec are radians, unlike the degree arguments of horizontal.
        double hourAngle = Math.toRadians(gmst + longitude) - ra;
        double phi = Math.toRadians(latitude);
        // sin(altitude) = sin(latitude) sin(dec) + cos(latitude) cos(dec) cos(hour angle).
        return Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(hourAngle)));
    }
}
