package com.telvetec.nightshift;

import android.content.Context;
import android.content.SharedPreferences;

import app.chart2.GreekLetters;
import app.constellation.CelestialObject;
import app.nightshift.parcel.GlobalParcel;
import app.observatory2.Star;
import celestial.AltitudeSample;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Text for the screens: names of constellations, meteor showers, deep-sky types, countries and
 * compass directions, and formatted times, periods, coordinates and quantities. Names come from
 * string resources looked up by code ("constellation_" + abbreviation, "meteorshower_" + code,
 * "deepsky_" + type code); a code without a string is shown as it is.
 */
public abstract class SkyLabels {

    /**
     * How formatTimePeriod words a period: ALL and BETWEEN give the start, or "start to end" when
     * there is an end; LATER gives "from start", EARLIER "until start".
     */
    public enum PeriodMode {
        ALL,
        BETWEEN,
        EARLIER,
        LATER
    }

    public enum DateStyle {
        DATE_FULL,
        DATE_MEDIUM,
        TIME_SHORT
    }

    /**
     * A formatted number and its unit; value is null when there is no number.
     */
    public static class ValueWithUnit {
        public final String value;
        public final String unit;

        public ValueWithUnit(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }
    }

    private static String stringByName(Context context, String name, String fallback) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : fallback;
    }

    public static String getConstellationName(Context context, String abbreviation) {
        return abbreviation == null ? "" : stringByName(context, "constellation_" + abbreviation, abbreviation);
    }

    public static String getMeteorShowerName(Context context, String code) {
        return code == null ? "" : stringByName(context, "meteorshower_" + code, code);
    }

    /**
     * The name of a deep-sky type code such as CL_GLO.
     */
    public static String getDeepSkyName(Context context, String typeCode) {
        return typeCode == null ? "" : stringByName(context, "deepsky_" + typeCode, typeCode);
    }

    /**
     * The kind of body: 0 the Sun, 1 the Moon, 2 a planet, 3 a star, 4 a deep-sky object named by
     * its type code.
     */
    public static String getObjectTypeName(Context context, int type, AltitudeSample sample) {
        switch (type) {
            case 0:
                return context.getString(R.string.catalog_sun);
            case 1:
                return context.getString(R.string.catalog_moon);
            case 2:
                return context.getString(R.string.catalog_planet_singular);
            case 3:
                return context.getString(R.string.catalog_star_singular);
            case 4:
                return sample != null ? getDeepSkyName(context, sample.getDesignation()) : "";
        }
        return "";
    }

    /**
     * The icon of a body of the given kind (as getObjectTypeName); a deep-sky object's icon is
     * "ic_deepsky_" + its type code in lower case.
     */
    public static int getObjectIconResource(Context context, int type, AltitudeSample sample) {
        switch (type) {
            case 1:
                return R.drawable.ic_body_moon;
            case 2:
                return R.drawable.ic_body_planet;
            case 3:
                return R.drawable.ic_body_star;
            case 4:
                if (sample != null && sample.getDesignation() != null) {
                    int id = context.getResources().getIdentifier("ic_deepsky_" + sample.getDesignation().toLowerCase(Locale.US), "drawable", context.getPackageName());
                    if (id != 0) {
                        return id;
                    }
                }
                break;
        }
        return R.drawable.ic_deepsky_cl_glo;
    }

    /**
     * A compass point such as "NNE" (AstroMath.toCompassPoint) in the user's language, built from
     * the four cardinal names.
     */
    public static String getCardinalName(Context context, String compassPoint) {
        if (compassPoint == null) {
            return "";
        }
        StringBuilder name = new StringBuilder();
        for (char c : compassPoint.toCharArray()) {
            switch (c) {
                case 'N':
                    name.append(context.getString(R.string.cardinal_N));
                    break;
                case 'E':
                    name.append(context.getString(R.string.cardinal_E));
                    break;
                case 'S':
                    name.append(context.getString(R.string.cardinal_S));
                    break;
                case 'W':
                    name.append(context.getString(R.string.cardinal_W));
                    break;
                default:
                    name.append(c);
            }
        }
        return name.toString();
    }

    /**
     * The name of an ISO 3166 alpha-2 country code in the user's language; the code itself when
     * it names no country.
     */
    public static String getCountryName(Context context, String countryCode) {
        if (countryCode == null) {
            return "";
        }
        String name = new Locale("", countryCode).getDisplayCountry(context.getResources().getConfiguration().locale);
        // The editor keeps the last two characters, as in the country picker's entries.
        return name.isEmpty() ? countryCode : name + " – " + countryCode;
    }

    /**
     * Converts an ISO 3166 alpha-3 country code (as geocoding services give it) to alpha-2; a code
     * that is already two letters, or that matches no country, comes back as it is.
     */
    public static String getConvertedCountry(Context context, String countryCode) {
        if (countryCode == null || countryCode.length() != 3) {
            return countryCode;
        }
        for (String alpha2 : Locale.getISOCountries()) {
            if (new Locale("", alpha2).getISO3Country().equalsIgnoreCase(countryCode)) {
                return alpha2;
            }
        }
        return countryCode;
    }

    /**
     * A star's catalogue label: its Bayer letter as a Greek letter (with its index), or else its
     * Flamsteed number, followed by its constellation (abbreviated, or named in full when
     * fullConstellation is set), as GreekLetters builds it.
     */
    public static String formatCatalogName(Context context, CelestialObject star, boolean fullConstellation) {
        Star entry = new Star();
        entry.setCatBayer(star.getCatBayer());
        entry.setCatBayerExt(star.getCatBayerExt());
        entry.setCatFlamsteed(star.getCatFlamsteed());
        entry.setConstellation(fullConstellation && star.getConstellation() != null ? getConstellationName(context, star.getConstellation()) : star.getConstellation());
        return GreekLetters.companion.formatStarName(entry, false);
    }

    public static String formatTime(DateTime time, Locale locale) {
        return DateTimeFormat.shortTime().withLocale(locale).print(time);
    }

    public static String formatDateTime(DateTime time, DateStyle style, Locale locale) {
        DateTimeFormatter formatter = style == DateStyle.DATE_FULL ? DateTimeFormat.fullDate()
                : style == DateStyle.DATE_MEDIUM ? DateTimeFormat.mediumDate() : DateTimeFormat.shortTime();
        return formatter.withLocale(locale).print(time);
    }

    /**
     * One moment at the given resolution: a day gives the date; an hour or a minute the time, with
     * the date before it when the moment is not on the day of now; a second the time with seconds.
     */
    private static String formatMoment(DateTime moment, DateTime now, Locale locale, SkyConstants.TimeUnit resolution, boolean withYear) {
        String datePattern = withYear ? "EEE d MMM yyyy" : "EEE d MMM";
        switch (resolution) {
            case DAY:
                return DateTimeFormat.forPattern(datePattern).withLocale(locale).print(moment);
            case SECOND:
                return DateTimeFormat.mediumTime().withLocale(locale).print(moment);
            default:
                String time = DateTimeFormat.shortTime().withLocale(locale).print(moment);
                if (now != null && moment.withZone(now.getZone()).withTimeAtStartOfDay().isEqual(now.withTimeAtStartOfDay())) {
                    return time;
                }
                return DateTimeFormat.forPattern(datePattern).withLocale(locale).print(moment) + " " + time;
        }
    }

    /**
     * A moment or a period (end may be null), worded by mode, each moment at the given resolution
     * relative to now (see PeriodMode).
     */
    public static String formatTimePeriod(Context context, DateTime start, DateTime end, DateTime now, Locale locale,
                                          SkyConstants.TimeUnit resolution, boolean withYear, PeriodMode mode) {
        String from = formatMoment(start, now, locale, resolution, withYear);
        switch (mode) {
            case LATER:
                return context.getString(R.string.period_from, from);
            case EARLIER:
                return context.getString(R.string.period_until, from);
            default:
                if (end == null) {
                    return from;
                }
                String to = formatMoment(end, start, locale, resolution, withYear);
                return context.getString(R.string.value_best_observation_dates, from, to);
        }
    }

    /**
     * The observing night of the parcel's date, as "Sat 14 Dec / Sun 15 Dec"; before today's
     * switch moment (sunrise) it is the night that began the day before.
     */
    public static String formatObservingNight(Context context, GlobalParcel global) {
        Locale locale = context.getResources().getConfiguration().locale;
        DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE d MMM").withLocale(locale);
        DateTime day = global.getDate().withTimeAtStartOfDay();
        if (global.isToday() && global.getSwitchMoment() != null && global.getNow().isBefore(global.getSwitchMoment())) {
            day = day.minusDays(1);
        }
        return formatter.print(day) + " / " + formatter.print(day.plusDays(1));
    }

    /**
     * Right ascension given in degrees, as "04h 35m 55s", or as "04 35 55" when plain is set (for
     * a query string).
     */
    public static String formatRightAscension(double rightAscension, boolean plain) {
        double hours = ((rightAscension % 360.0 + 360.0) % 360.0) / 15.0;
        long totalSeconds = Math.round(hours * 3600.0) % (24 * 3600);
        long h = totalSeconds / 3600;
        long m = (totalSeconds / 60) % 60;
        long s = totalSeconds % 60;
        return String.format(Locale.US, plain ? "%02d %02d %02d" : "%02dh %02dm %02ds", h, m, s);
    }

    /**
     * Declination in degrees, as "+16° 30′ 35″", or as "+16 30 35" when plain is set.
     */
    public static String formatDeclination(double declination, boolean plain) {
        long totalSeconds = Math.round(Math.abs(declination) * 3600.0);
        long d = totalSeconds / 3600;
        long m = (totalSeconds / 60) % 60;
        long s = totalSeconds % 60;
        String sign = declination < 0 ? "-" : "+";
        return String.format(Locale.US, plain ? "%s%02d %02d %02d" : "%s%02d\u00b0 %02d\u2032 %02d\u2033", sign, d, m, s);
    }

    /**
     * A value, or a range from value to secondValue, with its unit: temperatures in degrees
     * Celsius without decimals, small distances (precipitation) in millimetres with one decimal.
     */
    public static ValueWithUnit formatQuantity(Double value, Double secondValue, SkyConstants.ScaleType scale, SharedPreferences prefs) {
        String unit;
        String pattern;
        switch (scale) {
            case TEMPERATURE:
                unit = "\u00b0C";
                pattern = "%.0f";
                break;
            case DISTANCE_TINY:
                unit = "mm";
                pattern = "%.1f";
                break;
            default:
                unit = "";
                pattern = "%.1f";
        }
        if (value == null) {
            return new ValueWithUnit(null, unit);
        }
        String text = String.format(Locale.US, pattern, value);
        if (secondValue != null) {
            text = text + "\u2013" + String.format(Locale.US, pattern, secondValue);
        }
        return new ValueWithUnit(text, unit);
    }
}
