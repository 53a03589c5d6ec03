/*
 * Static configuration shared across the app. It holds a default observing location and
 * Observatory settings, null sentinels for unset values, fixed planet and bright-object
 * catalogues, min/max input ranges, one shared Random, promotion entries, and the enums for
 * quality, weather metrics, scales, sky events, instruments, reminders, sync results, visibility
 * and disclaimer mode. The lists are wrapped as unmodifiable, so adding or removing entries at run
 * time throws.
 */
package com.telvetec.nightshift;

import app.nightshift.parcel.Observatory;
import route.PromoItem;
import app.zenrevio.Coordinates3;
import app.zenrevio.PlanetEntry;
import app.zenrevio.StarEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;

public abstract class SkyConstants {
    // Default location
    public static final Coordinates3 HOME_LOCATION = new Coordinates3(53.387629, 5.886373, 1.0);
    /**
     * Built from HOME_LOCATION, so that constant must stay declared above this one, because static
     * initializers run in textual order.
     */
    public static final Observatory DEFAULT_OPTIONS = new Observatory(0, null, null, null,
            null, HOME_LOCATION, 0, 20.5, false, null, null, null,
            null);

    /**
     * Null rather than a number: unboxing it to double throws NullPointerException, so callers
     * must test for null first.
     */
    static final Double UNSET_VALUE = null;
    static final Double BRIGHTNESS_HIGH = 0.9;          // High brightness
    /**
     * Refers to the HIGH value (0.9), so changing BRIGHTNESS_HIGH also changes the default.
     */
    static final Double BRIGHTNESS_DEFAULT = BRIGHTNESS_HIGH;
    static final Double BRIGHTNESS_LOW = 0.7;           // Low brightness
    /**
     * Null sentinel for an absent time; calling a DateTime method on it throws.
     */
    static final DateTime NO_TIME = null;
    public static final AdWrapMode DISCLAIMER_MODE = AdWrapMode.BROWSEWRAP;

    // Planets in our solar system
    public static final List<PlanetEntry> PLANETS  = Collections.unmodifiableList(Arrays.asList(
        new PlanetEntry(0, R.string.catalog_planet_mercury),
        new PlanetEntry(1, R.string.catalog_planet_venus),
        new PlanetEntry(2, R.string.catalog_planet_mars),
        new PlanetEntry(3, R.string.catalog_planet_jupiter),
        new PlanetEntry(4, R.string.catalog_planet_saturn),
        new PlanetEntry(5, R.string.catalog_planet_uranus),
        new PlanetEntry(6, R.string.catalog_planet_neptune)));

    // Objects of particular interest
    public static final List<StarEntry> DEEP_SKY_OBJECTS = Collections.unmodifiableList(Arrays.asList(
            new StarEntry(3, 21421, "Aldebaran (\u03b1 Tau)",  68.98000195,        16.50976164,       0.75, null, "TAU", null),
            new StarEntry(3, 37826, "Pollux (\u03b2 Gem)",     116.33068263,       28.02631031,       1.14, null, "GEM", null),
            new StarEntry(3, 49669, "Regulus (\u03b1 Leo)",    152.09358075,       11.96719513,       1.40, null, "LEO", null),
            new StarEntry(3, 65474, "Spica (\u03b1 Vir)",      201.2983523,        -11.16124491,      0.97, null, "VIR", null),
            new StarEntry(3, 0,     "Antares (\u03b1 Sco)",    247.34999999999997, -26.431944444444,  0.60, null, "SCO", null),
            new StarEntry(3, 13962, "Pleiades (M45)",          56.85,              24.1166666666667,  1.60, null, "TAU", null)));

    // Value ranges
    public static final Double[] COMFORT_RANGE = {17.0, 23.0},
            LATITUDE_RANGE  =  {-90d, 90d},
            LONGITUDE_RANGE = {-180d, 180d};
    /**
     * Each range is a {min, max} pair. final fixes only the array reference, so writing an element
     * changes the bound for every user.
     */
    public static final Integer[] ALTITUDE_RANGE = {-500, 9000},
            DIAMETER_RANGE = {25, 1200},
            COUNT_RANGE = {0, 10000},
            PERCENT_RANGE = {1, 100},
            SIZE_RANGE = {1, 400};

    public static final VisibilityMode DEFAULT_VISIBILITY = VisibilityMode.DEFAULT;
    /**
     * A single generator shared by all callers, created once when the class loads.
     */
    public static final Random RANDOM = new Random();

    /**
     * Each entry pairs label, description and drawable resources with a store link and a hex
     * colour string.
     */
    public static final List<PromoItem> PROMOS = Collections.unmodifiableList(Arrays.asList(
            new PromoItem(1, R.string.promo_1_label, R.string.promo_1_description, R.drawable.promo_1,
                    "https://play.google.com/store/apps/details?id=com.example.whatsup&referrer=utm_source%3Dnightshift%26utm_medium%3Dad%26utm_campaign%3Dpromo",
                    "#512da8")
            ));

    /**
     * Constants after NONE run from worst to best, so ordinal() rises with quality.
     */
    public enum Quality {
        NONE,
        VERYPOOR,
        POOR,
        FAIR,
        GOOD,
        EXCELLENT
    }

    /**
     * The four values each forecast period carries, read by WeatherXmlHandler as clouds,
     * precipitation, temperature and humidity.
     */
    public enum WeatherMetric {
        TEMPERATURE,
        PRECIPITATION,
        HUMIDITY,
        CLOUD_COVER
    }

    public enum ScaleType {
        DISTANCE_TINY,
        DISTANCE_SOLARSYSTEM,
        DISTANCE,
        TEMPERATURE,
        ANGULAR_SIZE
    }

    public enum TimeUnit {
        DAY,
        HOUR,
        MINUTE,
        SECOND
    }

    /**
     * Constants are grouped by kind of event; inserting one in the middle shifts ordinal() for
     * every constant after it.
     */
    public enum SkyEvent {
        // Equinoxes and solstices
        MARCH_EQUINOX,
        JUNE_SOLSTICE,
        SEPTEMBER_EQUINOX,
        DECEMBER_SOLSTICE,
        // Moon events
        MOON_NEW,
        MOON_FIRST_QUARTER,
        MOON_FULL,
        MOON_LAST_QUARTER,
        // Inferior conjunction
        INFERIOR_CONJUNCTION,
        // Superior conjunction
        SUPERIOR_CONJUNCTION,
        // Opposition
        OPPOSITION,
        // Conjunction
        CONJUNCTION,
        // Elongations
        EASTERN_ELONGATION,
        WESTERN_ELONGATION,
        // Planet stations
        STATION1,
        STATION2,
        // Meteor showers
        METEOR_SHOWER_PEAK,
        // Lunar eclipse
        TOTAL_LUNAR_ECLIPSE,
        PARTIAL_LUNAR_ECLIPSE,
        // Noctilucent clouds
        NLC,
        // Other
        OTHER
    }

    public enum InstrumentType {
        NAKEDEYE,
        BINOCULAR,
        REFRACTOR,
        REFLECTOR,
        CATADIOPTRIC
    }

    public enum ReminderState {
        NONE,
        LATER,
        NOW
    }

    public enum ListMode {
        PLANNER, RELATED
    }

    public enum SyncResult {
        INSERTED,
        UPDATED,
        DELETED,
        FAILED,
        OTHER
    }

    /**
     * DEFAULT_VISIBILITY above uses DEFAULT.
     */
    public enum VisibilityMode {
        FORCE_SHOW,
        FORCE_HIDE,
        DEFAULT
    }

    /**
     * DISCLAIMER_MODE above selects BROWSEWRAP.
     */
    public enum AdWrapMode {
        CLICKWRAP,
        BROWSEWRAP
    }
}
