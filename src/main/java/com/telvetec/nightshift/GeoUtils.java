package com.telvetec.nightshift;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public abstract class GeoUtils {
    static int[] splitDegrees(double coordinate) {
        int degrees;
        int minutes;
        double seconds;

        // Floor, not truncation: 12.75 gives {12, 45, 0}, while -1.5 gives {-2, 30, 0}. Seconds
        // are floored too.
        degrees = (int) Math.floor(coordinate);
        minutes = (int) Math.floor((coordinate - degrees) * 60);
        seconds = ((coordinate - degrees) * 60 - minutes) * 60;

        return new int[]{degrees, minutes, (int) Math.floor(seconds)};
    }

    public static double toDecimalYear(DateTime date) {
        // A value of 2451545.0 maps to 2000.0, and each 365.25 above it adds one year.
        return ((DateTimeUtils.toJulianDay(date.getMillis()) - 2451545.0) / 365.25) + 2000.0;
    }

    public static LocalDate fromPackedValue(Integer value, Integer year) {
        LocalDate result = null;

        if (value != null && year != null) {

            // Expects a date packed as month*100+day, with the year passed separately: 1213 and
            // 2024 give 13 December 2024. Null in either argument yields null.
            int month = (int) Math.floor(value / 100);
            int day = value - (month * 100);

            result = new LocalDate(year, month, day);
        }

        return result;
    }

    // Returns Month*100+Day
    public static int yearMonthKey(DateTime date) {
        // Example: 3 and 14 give 314. Keys order correctly only while the second value stays below
        // 100.
        return date.getMonthOfYear() * 100 + date.getDayOfMonth();
    }

    static DateTime normalizeDate(DateTime date) {
        DateTime result;
        DateTime dateNow = new DateTime();

        Days span = Days.daysBetween(dateNow.withTimeAtStartOfDay(), date.withTimeAtStartOfDay());

        if (span.getDays() == 0) {
            result = dateNow;
        } else {
            result = date.withTimeAtStartOfDay().plusHours(12);
        }

        return result;
    }

    /**
     * Computes Greenwich Sidereal Time in degrees for a given instant in time.
     *
     * @param when The instant in time to be considered.
     * @throws NullPointerException If {@code when} is null.
     */

    public static double greenwichSiderealTime(DateTime when) {
        final double d = DateTimeUtils.toJulianDay(when.getMillis()) - 2451545.0;
        final double t = d / 36525.0;
        // d counts days from the 2451545.0 reference and t counts centuries of 36525 days. At d =
        // 0 the angle is 280.46061837 before normalization.
        final double angle = 280.46061837 + 360.98564736629 * d + 0.000387933 * t * t - t * t * t / 38710000;
        return Astronomy.normalizeDegrees(angle);
    }

}
