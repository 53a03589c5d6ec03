package com.telvetec.nightshift;

import app.route.Extent;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;

public abstract class AstroMath {
    /**
     * Returns null when either argument is null; degrees is a solar longitude in degrees.
     */
    public static DateTime timeOfSolarLongitude(LocalDate angle, Double degrees) {
        if (angle == null || degrees == null) return null;
        DateTime dateTime = angle.toDateTimeAtStartOfDay();

        // Compute start of given solar longitude
        double J0 = 2451182.24736 + 365.25963575 * (double)(dateTime.getYear() - 2000);
        double JE = DateTimeUtils.toJulianDay(dateTime.getMillis());
        double Theta = Math.toRadians(degrees);
        double deltaJ = 1.9433d * Math.sin(Theta - 1.798135) +
                0.01305272d * Math.sin(2 * Theta + 2.634232) +
                78.195268d + 58.13165d * Theta -
                8.9408e-6d * (JE - 2451545.0);

        // If the difference exceeds 50 days, add a full year
        if (Math.abs(JE - (J0 + deltaJ)) > 50)
            deltaJ += 365.2596d;

        // Return computed time
        return new DateTime(DateTimeUtils.fromJulianDay(J0 + deltaJ));
    }

    static Double toSteradians(Double arcminSquared) {
        // Both conversions use the factor 3600·(180/π)² ≈ 1.18e7, the square arcminutes in a
        // steradian, so each is the inverse of the other.
        return (arcminSquared == null ? null : arcminSquared / (3600 * Math.pow(180 / Math.PI, 2)));
    }

    static Double toArcminSquared(Double steradians) {
        return (steradians == null ? null : steradians * (3600 * Math.pow(180 / Math.PI, 2)));
    }

    static Extent toEquatorial(double a_latitude, double a_altitude, double a_azimuth) {
        double rightAscension = Astronomy.atan2Deg(
                Astronomy.sinDeg(a_latitude) * Astronomy.cosDeg(a_azimuth) -
                    Astronomy.tanDeg(a_altitude) * Astronomy.sinDeg(a_azimuth),
                        Astronomy.cosDeg(a_latitude)),
                declination = Astronomy.asinDeg(
                Astronomy.sinDeg(a_altitude) * Astronomy.cosDeg(a_azimuth) +
                Astronomy.cosDeg(a_altitude) * Astronomy.sinDeg(a_azimuth) * Astronomy.sinDeg(a_latitude));
        return new Extent(rightAscension, declination);
    }

    /**
     * Ecliptic longitude and latitude to right ascension (north, in [0, 360)) and declination
     * (east), all in degrees, for the given obliquity of the ecliptic:
     * tan α = (sin λ cos ε − tan β sin ε) / cos λ, sin δ = sin β cos ε + cos β sin ε sin λ.
     */
    static Extent eclipticToEquatorial(double longitude, double latitude, double obliquity) {
        double rightAscension = Astronomy.normalizeDegrees(Math.toDegrees(Math.atan2(
                Astronomy.sinDeg(longitude) * Astronomy.cosDeg(obliquity)
                        - Astronomy.tanDeg(latitude) * Astronomy.sinDeg(obliquity),
                Astronomy.cosDeg(longitude))));
        double declination = Astronomy.asinDeg(
                Astronomy.sinDeg(latitude) * Astronomy.cosDeg(obliquity)
                        + Astronomy.cosDeg(latitude) * Astronomy.sinDeg(obliquity) * Astronomy.sinDeg(longitude));
        return new Extent(rightAscension, declination);
    }

    static Double magnitudeToSurfaceBrightness(Double magnitude){
        // magnitude must be positive: 1 gives 12.58 and 10 gives 10.08.
        return (magnitude == null ? null : 12.58 - 2.5 * Math.log10(magnitude));
    }

    static Double magnitudeToIntensity(Double magnitude) {
        // Magnitude 0 gives 108000; every 5 magnitudes divides the result by 100.
        return (magnitude == null ? null : 108000d * Math.pow(10.0d, -0.4d * magnitude));
    }

    static double magnitudeToFlux(double magnitude) {
        return Math.pow(10d, -0.4 * magnitude);
    }

    public static String toCompassPoint(double azimuth) {
        final String[] cp = new String[] { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N" };
        // Sectors are 22.5° wide, and the trailing N catches values like 355 (index 16). azimuth
        // must be above −11.25, since % keeps the sign and a negative index throws.
        return cp[(int)Math.round(azimuth % 360.0 / 22.5)];
    }
}
