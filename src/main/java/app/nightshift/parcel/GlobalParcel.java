/*
 * Computes, for one chosen day and one observatory, sun and moon events, sky state at the moment
 * of construction, and a set of time ranges built from twilight, daylight, moon and weather
 * inputs, then carries all of it across Android Parcel boundaries. The public constructor fixes
 * the reference instant and the day. setObservatory stores the observatory, and calculate works on
 * the observatory last given to it. calculate fills the event lists, merges ranges into Guava
 * range sets, takes their complements, picks a twilight level from preferences and derives a shift
 * interval with its min and max readings. writeToParcel and the parcel constructor mirror one
 * fixed field order, with a presence byte before each nullable field.
 */
package app.nightshift.parcel;

import app.zenrevio.SkyBrightness;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telvetec.nightshift.GeoUtils;
import com.telvetec.nightshift.Astronomy;
import com.telvetec.nightshift.MoonBodyInfo;
import com.telvetec.nightshift.NightshiftUtils;
import com.telvetec.nightshift.RiseSetInfo;
import com.telvetec.nightshift.SkyConstants;
import com.telvetec.nightshift.SkyEventParcel;
import com.telvetec.nightshift.SolarDataProvider;
import com.telvetec.nightshift.VisibilityTimes;

import java.util.ArrayList;

import app.route.RouteResult;
import app.route.TimedFlag;
import app.route.IntReading;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.ReadableInstant;

/**
 * Mutable holder: fields are filled in stages by the constructor, setObservatory and calculate,
 * and getters hand out the stored objects themselves, so a caller that changes a returned list or
 * range set changes this object's state.
 */
public class GlobalParcel implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild an instance through the protected Parcel
     * constructor, which has to read fields in the same order writeToParcel wrote them; newArray
     * only allocates an array of null slots.
     */
    public static final Parcelable.Creator<GlobalParcel> CREATOR =
            new Parcelable.Creator<GlobalParcel>() {
                @Override
                public GlobalParcel createFromParcel(Parcel in) {
                    return new GlobalParcel(in);
                }

                @Override
                public GlobalParcel[] newArray(int size) {
                    return new GlobalParcel[size];
                }
            };

    /**
     * Gates only the Log.d calls in writeToParcel and the Parcel constructor. It is not written to
     * the parcel, so a rebuilt object always starts with its initializer value of false.
     */
    private boolean debugLogging = false;

    /**
     * Set once to the current instant by the public constructor; calculate uses it for the sky
     * state right now and as the reference when picking the current sun and moon periods.
     */
    private DateTime now;
    private DateTime date;
    /**
     * Midnight at the start of date's day. It is the anchor for isToday, isTomorrow and the
     * switchDate check in calculate.
     */
    private DateTime dayStart;
    /**
     * Set from GeoUtils.greenwichSiderealTime(date) at construction and carried through the parcel
     * unchanged.
     */
    private double timeZoneOffset;
    private boolean isToday;
    private boolean isTomorrow;
    /**
     * Becomes true only when calculate reaches its last step, so an exception part way through
     * calculate leaves it at its previous value.
     */
    private boolean calculated;
    private Observatory observatory;
    /**
     * Raised by setObservatory when the observatory has moved more than 10 km from the cached
     * point; only setObservatoryChanged lowers it again.
     */
    private boolean observatoryChanged;
    private Observatory selectedObservatory;
    /**
     * Mirrors observatory.getId() after setObservatory; 0 before the first call.
     */
    private int observatoryId;
    private RiseSetInfo shiftSchedule;
    /**
     * Stays null until a pass of calculate finds a sun transit on the same calendar day as
     * dayStart.
     */
    private DateTime switchDate = null;
    private RouteResult colorRanges;
    private DateTime switchMoment;

    /**
     * Raw lists of VisibilityTimes; after calculate each holds six entries, where entry k belongs
     * to date.plusDays(k - 1).
     */
    private ArrayList sunEvents;
    private ArrayList moonEvents;
    /**
     * After calculate, the complement of all sun rise-to-set ranges over the six computed days, so
     * it covers the hours between sunset and the next sunrise plus both unbounded ends.
     */
    private RangeSet darknessRangeSet;
    /**
     * One of the civil, nautical or astronomical complements, chosen by the conditions_twilight
     * preference in calculate.
     */
    private RangeSet twilightRange;
    /**
     * Filled only when the selected day is today; each pass of calculate hands the previous pick
     * back to NightshiftUtils.pickNearestPeriod, so the final value reflects all six days.
     */
    private TimedFlag currentSun = null;
    private TimedFlag currentMoon = null;
    /**
     * Tri-state: null until calculate has compared at least two consecutive transits.
     * writeToParcel keeps the null as its own byte value.
     */
    private Boolean sunAltitudeIncreasing = null;
    private Boolean moonAltitudeIncreasing = null;

    /**
     * Combined range sets. calculate seeds them from the sun and moon ranges, then may add weather
     * intervals, and writeToParcel serializes every one of them.
     */
    private RangeSet civilTwilightGreen;
    private RangeSet nauticalTwilightGreen;
    private RangeSet astronomicalTwilightGreen;
    private RangeSet daylightOrange;
    private RangeSet civilTwilightOrange;
    private RangeSet nauticalTwilightOrange;
    private RangeSet daylightRangeOrange;
    private RangeSet civilRange;
    private RangeSet nauticalRange;
    private RangeSet astronomicalRange;

    /**
     * Extremes over the shift interval. calculate resets and refills them only when the shift
     * schedule has a moment; otherwise they keep their previous values.
     */
    private Double minSunAltitude;
    private Double maxSunAltitude;
    private Double minMoonAltitude;
    private Double maxMoonAltitude;
    private Integer minSunHour;
    private Integer maxSunHour;
    private Double sunAltitudeNow;
    private Double sunAltitudeMax;
    private Double moonAltitudeNow;
    private Double sunAzimuth;
    private Double moonAzimuth;
    /**
     * Read from the moon calculator's frame during the pass whose sun transit lands on the
     * selected day, so both stay null if no pass matches.
     */
    private Double switchTimeSunrise;
    private Double switchTimeSunset;

    /**
     * Serialized by ordinal, so reordering the SkyBrightness constants changes what an
     * already-written parcel decodes to.
     */
    private SkyBrightness unitSystem;

    public DateTime getDate() {
        return date;
    }

    public DateTime getDayStart() {
        return dayStart;
    }

    public Double getSwitchTimeSunrise() {
        return switchTimeSunrise;
    }

    public Double getSwitchTimeSunset() {
        return switchTimeSunset;
    }

    public RiseSetInfo getShiftSchedule() {
        return shiftSchedule;
    }

    public DateTime getSwitchDate() {
        return switchDate;
    }

    /**
     * Unchecked: the raw list is returned as a VisibilityTimes list, which holds because calculate
     * and the Parcel constructor only put VisibilityTimes into it.
     */
    public ArrayList<VisibilityTimes> getMoonEvents() {
        return moonEvents;
    }

    public RangeSet getDarknessRange() {
        return nauticalRange;
    }

    public RangeSet getCivilRange() {
        return nauticalTwilightGreen;
    }

    public RangeSet getNauticalRange() {
        return nauticalTwilightOrange;
    }

    public RangeSet getTwilightRange() {
        return twilightRange;
    }

    /**
     * Returns the observatory stored by setObservatory; the "Next" getter below returns the
     * separate value from setSelectedObservatoryNext.
     */
    public Observatory getSelectedObservatory() {
        return observatory;
    }

    public Observatory getSelectedObservatoryNext() {
        return selectedObservatory;
    }

    public int getObservatoryId() {
        return observatoryId;
    }

    public RangeSet getDarknessRangeSet() {
        return darknessRangeSet;
    }

    public ArrayList<VisibilityTimes> getSunEvents() {
        return sunEvents;
    }

    public DateTime getSwitchMoment() {
        return switchMoment;
    }

    public SkyBrightness getUnitSystem() {
        return unitSystem;
    }

    public Integer getMaxSunHour() {
        return maxSunHour;
    }

    /**
     * Rebuilds every computed field from scratch for the stored observatory, now and date: sky
     * state at now, six days of sun and moon events, merged range sets, their complements, the
     * shift schedule and its extremes. weatherData may be null; preferences decide whether moon
     * and weather ranges take part and which twilight level is used.
     */
    public void calculate(
            SharedPreferences appPrefs,
            WeatherCollection weatherData
    ) {
        // Fresh sets on each call keep a second calculate from merging into the ranges of the
        // first.
        civilTwilightGreen = TreeRangeSet.create();
        nauticalTwilightGreen = TreeRangeSet.create();
        astronomicalTwilightGreen = TreeRangeSet.create();
        daylightOrange = TreeRangeSet.create();
        civilTwilightOrange = TreeRangeSet.create();
        nauticalTwilightOrange = TreeRangeSet.create();
        darknessRangeSet = TreeRangeSet.create();
        daylightRangeOrange = TreeRangeSet.create();
        civilRange = TreeRangeSet.create();
        nauticalRange = TreeRangeSet.create();
        astronomicalRange = TreeRangeSet.create();
        // Local working sets; only their complements leave this method, through colorRanges.
        RangeSet moonRangeWhite = TreeRangeSet.create();
        RangeSet nightWithPureGreen = TreeRangeSet.create();
        RangeSet nightWithGreenWeather = TreeRangeSet.create();
        RangeSet nightPureOrange = TreeRangeSet.create();
        RangeSet colorRangeNightWithPureOrange = TreeRangeSet.create();
        RangeSet colorRangeNightGreen = TreeRangeSet.create();
        RangeSet colorRangeNightOrange = TreeRangeSet.create();
        // created but never used
        TreeRangeSet.create();
        TreeRangeSet.create();
        TreeRangeSet.create();
        TreeRangeSet.create();

        // Reset so repeated calls do not append a second batch of six days.
        sunEvents = new ArrayList();
        moonEvents = new ArrayList();

        // Elevation comes from preferences as a string with "10" as default and is parsed against
        // SkyConstants.ALTITUDE_RANGE; when parsing yields no value, observatoryAltitude stays
        // null and is passed on as null.
        IntReading parsedAltitude =
                NightshiftUtils.parseIntInRange(
                        appPrefs.getString("observatory_default_elevation", "10"),
                        SkyConstants.ALTITUDE_RANGE,
                        true
                );
        Integer observatoryAltitude = null;
        if (parsedAltitude.getValue() != null) {
            observatoryAltitude = parsedAltitude.getValue();
        }

        // Computed at now, not at date. Only the ephemeris and the celestial frame are read from
        // it; the value computeFor returns is not used here.
        SolarDataProvider nightshiftSolarCalc = new SolarDataProvider(now);
        nightshiftSolarCalc.computeFor(
                observatory,
                null
        );

        // Despite the name, this is the sun's altitude at now from the ephemeris offset;
        // getSunAltitudeCurrent returns it.
        sunAltitudeMax = nightshiftSolarCalc.getEphemeris().getOffset().getAltitude();

        // get sun times now
        sunTimes =
                NightshiftUtils.interpolateState(
                        observatory,
                        weatherData,
                        now
                );

        // Combines the interpolated state at now (sunTimes, assigned just above), the solar frame,
        // the conditions_useweather flag and the parsed elevation. Unlike sunAltitudeMax, this
        // value passes through the weather and elevation inputs.
        sunAltitudeNow = Astronomy.atmosphericExtinction(
                observatory,
                sunTimes,
                nightshiftSolarCalc.getCelestialFrame(),
                appPrefs.getBoolean("conditions_useweather", true), observatoryAltitude
        );

        // Second calculator at now, for the moon. The moon altitude, the two azimuth fields and
        // the inputs to skyCondition are read from it.
        MoonBodyInfo nightshiftMoonCalc = new MoonBodyInfo(now);
        nightshiftMoonCalc.computeFor(
                observatory,
                null
        );

        moonAltitudeNow = nightshiftMoonCalc.getEphemeris().getOffset().getAltitude();
        sunAzimuth = nightshiftMoonCalc.getCelestialFrame().getMinAltitude();
        moonAzimuth = nightshiftMoonCalc.getCelestialFrame().getPositionAngle();
        // Derived from the sun altitude at now and the moon altitude at now.
        unitSystem = Astronomy.skyCondition(sunAltitudeMax, moonAltitudeNow);

        // gather events for the next few days
        DateTime nightshiftMoonCalc1 = null;
        // This one and nightshiftMoonCalc1 hold the transit time from the previous pass, sun and
        // moon respectively; null marks the first pass, where there is nothing to compare yet.
        DateTime nightshiftMoonCalc2 = null;

        // Six passes, with i running from -1 to 4, each building sun and moon events for
        // date.plusDays(i).
        int i = -1;
        // Example: with date on the 10th, the passes cover the 9th through the 14th, so ranges
        // that cross midnight from the day before are still included.
        while (i < 5) {
            DateTime nightshiftMoonCalc0 = date.plusDays(i);

            // A new calculator per day keeps each day's result independent of the previous pass.
            SolarDataProvider solarCalc = new SolarDataProvider(nightshiftMoonCalc0);
            VisibilityTimes sunEventForDay =
                    solarCalc.computeFor(
                            observatory,
                            null
                    );

            // add current sun times
            Range riseSet = sunEventForDay.riseSet;
            // A day with no rise-to-set range adds nothing; TreeRangeSet merges ranges that
            // overlap or touch, so adjacent days can join into one range.
            if (riseSet != null) {
                daylightRangeOrange.add(
                        riseSet
                );
            }

            // calculate sun times for struct
            Range civil = sunEventForDay.dawnCivil;
            // Only the dawn ranges of VisibilityTimes are collected for civil, nautical and
            // astronomical; each null range is skipped in the same way.
            if (civil != null) {
                civilRange.add(
                        civil
                );
            }

            Range nautical = sunEventForDay.dawnNautical;
            if (nautical != null) {
                nauticalRange.add(
                        nautical
                );
            }

            Range astronomical = sunEventForDay.dawnAstronomical;
            if (astronomical != null) {
                astronomicalRange.add(
                        astronomical
                );
            }

            // calculate moon times for struct
            MoonBodyInfo calc = new MoonBodyInfo(nightshiftMoonCalc0);
            // The moon is computed for the same day as the sun, and the moon rise-to-set range
            // goes into a local set that is only used when conditions_moon is on.
            VisibilityTimes moonEventForDay =
                    calc.computeFor(
                            observatory,
                            null
                    );

            Range moonEvent = moonEventForDay.riseSet;
            if (moonEvent != null) {
                moonRangeWhite.add(
                        moonEvent
                );
            }
            // Appended after the ranges, in day order, so list index and pass number stay in step.
            sunEvents.add(sunEventForDay);
            moonEvents.add(moonEventForDay);

            // switchDate is the transit time on the selected day
            if (Days.daysBetween(dayStart, sunEventForDay.getTransit().getTime().withTimeAtStartOfDay()).getDays() == 0) {
                // The condition compares whole calendar days from dayStart to the transit's day,
                // so only a transit on the selected day matches. If more than one pass matched,
                // the last one would win, because each match overwrites these fields.
                switchDate = sunEventForDay.getTransit().getTime();
                switchTimeSunrise = calc.getCelestialFrame().getMinAltitude();
                switchTimeSunset = calc.getCelestialFrame().getPositionAngle();
                // When the day has no rise, the moment falls back to a value taken from the
                // transit through minusHours(6), so it is not left null.
                switchMoment = sunEventForDay.getRise() != null ? sunEventForDay.getRise().getTime() : sunEventForDay.getTransit().getTime().minusHours(6);
            }

            // Skipped for any other day, so currentSun and currentMoon stay null there.
            if (isToday) {
                currentSun = NightshiftUtils.pickNearestPeriod(now, sunEventForDay, currentSun);
                currentMoon = NightshiftUtils.pickNearestPeriod(now, moonEventForDay, currentMoon);
            }

            // The first pass only records the transit. Each later pass compares the new day
            // against the previous transit, so six passes give five comparisons, and the previous
            // Boolean is fed back in.
            if (nightshiftMoonCalc1 == null) {
                nightshiftMoonCalc1 = sunEventForDay.getTransit().getTime();
            } else {
                sunAltitudeIncreasing = NightshiftUtils.preferCloserEvent(now, sunEventForDay, nightshiftMoonCalc1, sunAltitudeIncreasing);
                nightshiftMoonCalc1 = sunEventForDay.getTransit().getTime();
            }
            if (nightshiftMoonCalc2 == null) {
                nightshiftMoonCalc2 = moonEventForDay.getTransit().getTime();
            } else {
                moonAltitudeIncreasing = NightshiftUtils.preferCloserEvent(now, moonEventForDay, nightshiftMoonCalc2, moonAltitudeIncreasing);
                nightshiftMoonCalc2 = moonEventForDay.getTransit().getTime();
            }
            i = i + 1;
        }

        // Runs after the loop and before the copies below, so with conditions_moon on, every set
        // copied from astronomicalRange also contains moon rise-to-set time.
        if (appPrefs.getBoolean("conditions_moon", true)) {
            astronomicalRange.addAll(moonRangeWhite);
        }
        // The copies go into sets created at the top of this method, so the weather additions
        // below grow these copies without touching civilRange, nauticalRange or astronomicalRange.
        civilTwilightGreen.addAll(civilRange);
        nauticalTwilightGreen.addAll(nauticalRange);
        astronomicalTwilightGreen.addAll(astronomicalRange);
        daylightOrange.addAll(daylightRangeOrange);
        civilTwilightOrange.addAll(civilRange);
        nauticalTwilightOrange.addAll(nauticalRange);
        nightWithGreenWeather.addAll(astronomicalRange);
        nightWithPureGreen.addAll(daylightRangeOrange);
        nightPureOrange.addAll(astronomicalRange);
        colorRangeNightWithPureOrange.addAll(nauticalRange);
        colorRangeNightGreen.addAll(astronomicalRange);
        colorRangeNightOrange.addAll(nauticalRange);

        // Weather ranges are added only when conditions_useweather is on, hasForecastData accepts
        // weatherData and its cloudy intervals are non-null. Otherwise the series hold only the sun and moon inputs.
        if (appPrefs.getBoolean("conditions_useweather", true)) {
            // Both hasForecastData and the non-null check on the cloudy intervals have to pass;
            // the other interval getters are read without a null check of their own.
            if (NightshiftUtils.hasForecastData(weatherData)) {
                if (weatherData.getCloudyIntervals() != null) {
                    // Cloudy and magnitude-one intervals go to the green-named sets; overcast and
                    // magnitude-two intervals go to the orange-named sets and two of the night
                    // sets.
                    civilTwilightGreen.addAll(weatherData.getCloudyIntervals());
                    nauticalTwilightGreen.addAll(weatherData.getCloudyIntervals());
                    astronomicalTwilightGreen.addAll(weatherData.getCloudyIntervals());
                    daylightOrange.addAll(weatherData.getOvercastIntervals());
                    civilTwilightOrange.addAll(weatherData.getOvercastIntervals());
                    nauticalTwilightOrange.addAll(weatherData.getOvercastIntervals());
                    nightWithGreenWeather.addAll(weatherData.getOvercastIntervals());
                    nightPureOrange.addAll(weatherData.getCloudyIntervals());
                    colorRangeNightWithPureOrange.addAll(weatherData.getOvercastIntervals());
                    civilTwilightGreen.addAll(weatherData.getMagnitudeOneIntervals());
                    nauticalTwilightGreen.addAll(weatherData.getMagnitudeOneIntervals());
                    astronomicalTwilightGreen.addAll(weatherData.getMagnitudeOneIntervals());
                    daylightOrange.addAll(weatherData.getMagnitudeTwoIntervals());
                    civilTwilightOrange.addAll(weatherData.getMagnitudeTwoIntervals());
                    nauticalTwilightOrange.addAll(weatherData.getMagnitudeTwoIntervals());
                    nightWithGreenWeather.addAll(weatherData.getMagnitudeTwoIntervals());
                    nightPureOrange.addAll(weatherData.getMagnitudeOneIntervals());
                    colorRangeNightWithPureOrange.addAll(weatherData.getMagnitudeTwoIntervals());
                }
            }
        }

        // complement() is taken after every input, including weather, has been applied.
        RangeSet civilDarkness = civilRange.complement();
        // Guava's complement is a view of its source set. Example: civilRange holding only the
        // closed range [06:00, 06:40] gives (-inf, 06:00) plus (06:40, +inf). civilRange,
        // nauticalRange and astronomicalRange receive no weather input, so their complements are
        // pure sun and moon results.
        RangeSet nauticalDarkness = nauticalRange.complement();
        RangeSet astronomicalDarkness = astronomicalRange.complement();
        // These complements come from the local sets that may include weather, and they only leave
        // the method through colorRanges.
        RangeSet nightRangeOrange = nightPureOrange.complement();
        RangeSet moonRangeOrange = colorRangeNightWithPureOrange.complement();
        RangeSet moonRangeGreen = colorRangeNightGreen.complement();
        RangeSet moonRangeColor = colorRangeNightOrange.complement();
        // The rise-to-set sets over six days, complemented: the gaps between consecutive sunsets
        // and sunrises plus both unbounded ends.
        darknessRangeSet = nightWithPureGreen.complement();

        // "1" picks nautical, "0" picks civil, and any other number, including the default "2",
        // picks astronomical. A stored value that is not an integer makes parseInt throw
        // NumberFormatException, and calculated then stays unchanged.
        switch (Integer.parseInt(appPrefs.getString("conditions_twilight", "2"))) {
            default:
                twilightRange = astronomicalDarkness;
                break;
            case 1:
                twilightRange = nauticalDarkness;
                break;
            case 0:
                twilightRange = civilDarkness;
                break;
        }

        // calculated single day shift info
        shiftSchedule = NightshiftUtils.findCurrentInterval(darknessRangeSet, date, this);
        // Bundles four local complements with the shift schedule; the final constructor argument
        // is passed as false.
        colorRanges = new RouteResult(
                moonRangeOrange,
                nightRangeOrange,
                moonRangeColor,
                moonRangeGreen,
                shiftSchedule,
                false
        );

        // With no moment, the block is skipped and the min/max fields keep whatever an earlier
        // call left, or null.
        if (shiftSchedule.getMoment() != null) {
            // Built from the moment's endpoints cast to Joda instants. Joda's Interval.contains is
            // half-open, so a sample exactly at the lower endpoint counts and one exactly at the
            // upper endpoint does not. An upper endpoint earlier than the lower makes the
            // constructor throw.
            Interval shiftRange = new Interval((ReadableInstant) shiftSchedule.getMoment().lowerEndpoint(), (ReadableInstant) shiftSchedule.getMoment().upperEndpoint());
            // Cleared here so that the seeding below starts from null and not from a previous
            // calculate.
            minSunHour = null;
            maxSunHour = null;
            minSunAltitude = null;
            maxSunAltitude = null;
            minMoonAltitude = null;
            maxMoonAltitude = null;

            // States interpolated at both ends of the shift, so the extremes cover the edges even
            // when no weather sample falls exactly there.
            SkyEventParcel shiftStart =
                    NightshiftUtils.interpolateState(
                            observatory,
                            weatherData,
                            (DateTime) shiftSchedule.getMoment().lowerEndpoint()
                    );
            SkyEventParcel shiftEnd =
                    NightshiftUtils.interpolateState(
                            observatory,
                            weatherData,
                            (DateTime) shiftSchedule.getMoment().upperEndpoint()
                    );

            // The start state seeds both min and max. If it is null, every check in the end block
            // below fails, and the fields are seeded by the first sample inside the interval.
            if (shiftStart != null) {
                minSunHour = shiftStart.kind;
                maxSunHour = shiftStart.kind;
                minSunAltitude = shiftStart.altitude;
                maxSunAltitude = shiftStart.altitude;
            }

            // Example: start kind 3 and end kind 5 give min 3 and max 5; with start altitude -12.0
            // and end altitude -15.5, min becomes -15.5 and max stays -12.0.
            if (shiftEnd != null) {
                if (maxSunHour != null) {
                    if (shiftEnd.kind > maxSunHour) {
                        maxSunHour = shiftEnd.kind;
                    }
                }
                if (minSunHour != null) {
                    if (shiftEnd.kind < minSunHour) {
                        minSunHour = shiftEnd.kind;
                    }
                }
                if (maxSunAltitude != null) {
                    if (shiftEnd.altitude > maxSunAltitude) {
                        maxSunAltitude = shiftEnd.altitude;
                    }
                }
                if (minSunAltitude != null) {
                    if (shiftEnd.altitude < minSunAltitude) {
                        minSunAltitude = shiftEnd.altitude;
                    }
                }
            }

            // Samples that shiftRange does not accept through contains are ignored; a null value is
            // seeded by the first sample that is accepted.
            if (weatherData != null) {
                // Unchecked cast; the loop assumes every entry is a SkyEventParcel with time,
                // kind, altitude, magnitude and azimuth.
                ArrayList<SkyEventParcel> shiftWeathers = (ArrayList<SkyEventParcel>) weatherData.getEntries();
                for (SkyEventParcel shiftWeather : shiftWeathers) {
                    // Every test below uses a null-or-better check, so a field still null after
                    // the end-point step is seeded by the first sample accepted here.
                    if (shiftRange.contains(shiftWeather.time)) {
                        if (minSunHour == null || shiftWeather.kind < minSunHour) {
                            minSunHour = shiftWeather.kind;
                        }
                        if (maxSunHour == null || shiftWeather.kind > maxSunHour) {
                            maxSunHour = shiftWeather.kind;
                        }
                        if (minSunAltitude == null || shiftWeather.altitude < minSunAltitude) {
                            minSunAltitude = shiftWeather.altitude;
                        }
                        if (maxSunAltitude == null || shiftWeather.altitude > maxSunAltitude) {
                            maxSunAltitude = shiftWeather.altitude;
                        }
                        if (minMoonAltitude == null || shiftWeather.magnitude > minMoonAltitude) {
                            minMoonAltitude = shiftWeather.magnitude;
                        }
                        if (maxMoonAltitude == null || shiftWeather.azimuth > maxMoonAltitude) {
                            maxMoonAltitude = shiftWeather.azimuth;
                        }
                    }
                }
            }
        }

        // Set only after every step above has completed, so isCalculated tells callers that the
        // event lists and range sets exist.
        calculated = true;
        // Leaves a breadcrumb in the Crashlytics log, so crash reports show whether this
        // calculation had finished.
        FirebaseCrashlytics.getInstance().log("B|Global parcel calculation finished");
    }

    public Double getSunAltitudeMax() {
        return maxMoonAltitude;
    }

    public RangeSet getDaylightRangeGreen() {
        return astronomicalRange;
    }

    public Double getMoonAltitudeNow() {
        return minMoonAltitude;
    }

    public RangeSet getAstronomicalGreen() {
        return astronomicalTwilightGreen;
    }

    public Double getMaxSunAltitude() {
        return maxSunAltitude;
    }

    public RangeSet getDaylightOrange() {
        return civilRange;
    }

    public Integer getMinSunHour() {
        return minSunHour;
    }

    public RangeSet getNauticalOrange() {
        return civilTwilightOrange;
    }

    public Double getMinSunAltitude() {
        return minSunAltitude;
    }

    public boolean isCalculated() {
        return calculated;
    }

    public RouteResult getColorRanges() {
        return colorRanges;
    }

    public Boolean getSunAltitudeIncreasing() {
        return sunAltitudeIncreasing;
    }

    public DateTime getNow() {
        return now;
    }

    public Boolean getMoonAltitudeIncreasing() {
        return moonAltitudeIncreasing;
    }

    public Double getSunAltitudeNow() {
        return sunAltitudeNow;
    }

    public boolean isToday() {
        return isToday;
    }

    public TimedFlag getCurrentMoon() {
        return currentMoon;
    }

    public boolean isTomorrow() {
        return isTomorrow;
    }

    public Double getMoonAltitudeCurrent() {
        return moonAltitudeNow;
    }

    public boolean isObservatoryChanged() {
        return observatoryChanged;
    }

    /**
     * Moves this object to the given observatory and returns the distance from
     * Astronomy.distanceKm. The distance is measured only when observatory.getId() is 0; otherwise the
     * method returns 0.
     */
    public double setObservatory(Observatory observatory, SharedPreferences appPrefs, boolean updateSelectedId) {
        double distance = 0;
        // One editor collects both the optional coordinate update and the optional id update, so
        // both reach storage through the single apply below.
        SharedPreferences.Editor editor = appPrefs.edit();
        if (observatory.getId() == 0) {
            // get distance from last saved
            double previousLat = Double.longBitsToDouble(appPrefs.getLong("cached_observatory_lat", 0));
            double previousLng = Double.longBitsToDouble(appPrefs.getLong("cached_observatory_lon", 0));
            distance = Astronomy.distanceKm(previousLat, previousLng, observatory.getLocation().getLatitude(), observatory.getLocation().getLongitude());
            // The cache moves only when the distance exceeds 10, so small moves add up against the
            // last saved point. Example: two moves of 4 km each measure 4 and then 8 from the
            // cached point; a third gives 12, which raises observatoryChanged and saves the new
            // point.
            if (distance > 10) {
                observatoryChanged = true;
                editor.putLong("cached_observatory_lat", Double.doubleToLongBits(observatory.getLocation().getLatitude()));
                editor.putLong("cached_observatory_lon", Double.doubleToLongBits(observatory.getLocation().getLongitude()));
            }
        }

        // The id is saved even when it is 0.
        if (updateSelectedId) {
            editor.putInt("last_selected_observatory_id", observatory.getId());
        }

        // apply writes in the background and does not report failure; this object is updated below
        // whatever the outcome.
        editor.apply();

        // The observatory is stored and the distance returned whether or not the distance branch
        // ran.
        this.observatory = observatory;
        observatoryId = observatory.getId();

        return distance;
    }

    public Double getSunAzimuth() {
        return sunAzimuth;
    }

    public void setSelectedObservatoryNext(Observatory selectedObservatory) {
        this.selectedObservatory = selectedObservatory;
    }

    public void setObservatoryChanged(boolean observatoryChanged) {
        this.observatoryChanged = observatoryChanged;
    }

    public Double getMoonAzimuth() {
        return moonAzimuth;
    }

    public TimedFlag getCurrentSun() {
        return currentSun;
    }

    public Double getSunAltitudeCurrent() {
        return sunAltitudeMax;
    }

    public SkyEventParcel getSunTimes() {
        return sunTimes;
    }

    /**
     * now is fixed at construction. isToday and isTomorrow compare the start of now's day with
     * dayStart through Days.daysBetween, so an object kept past midnight still reports the day it
     * was created on. observatoryId stays 0 until setObservatory.
     */
    public GlobalParcel(DateTime date) {
        now = new DateTime();
        this.date = date;
        this.dayStart = date.withTimeAtStartOfDay();
        // Computed from date itself, not from now.
        this.timeZoneOffset = GeoUtils.greenwichSiderealTime(date);
        // Example: now at 23:30 on the 10th and date at 02:00 on the 11th give dayStart at
        // midnight of the 11th. daysBetween from midnight of the 10th is 1, so isTomorrow is true
        // and isToday false.
        this.isToday = Days.daysBetween(now.withTimeAtStartOfDay(), dayStart).getDays() == 0;
        this.isTomorrow = Days.daysBetween(now.withTimeAtStartOfDay(), dayStart).getDays() == 1;
        // Stays 0 until setObservatory assigns the observatory's id.
        observatoryId = 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor.
        // Adding, removing or reordering a field on only one side shifts every later read.
        dest.writeLong(now.getMillis());
        dest.writeLong(date.getMillis());
        dest.writeLong(dayStart.getMillis());
        dest.writeDouble(timeZoneOffset);
        // Booleans travel as bytes, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte((byte) (isToday ? 1 : 0));
        dest.writeByte((byte) (isTomorrow ? 1 : 0));
        dest.writeByte((byte) (calculated ? 1 : 0));
        // Pattern for every nullable field below: a 0 byte alone means null, and a 1 byte is
        // followed by the value itself.
        if (observatory == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(observatory, flags);
        }
        dest.writeByte((byte) (observatoryChanged ? 1 : 0));
        if (selectedObservatory == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(selectedObservatory, flags);
        }
        dest.writeInt(observatoryId);
        if (shiftSchedule == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(shiftSchedule, flags);
        }

        if (switchDate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // DateTimes travel as epoch milliseconds only. The reader's new DateTime(long)
            // rebuilds them in the default zone with ISO chronology, so the instant survives but
            // the original zone does not.
            dest.writeLong(switchDate.getMillis());
        }

        if (colorRanges == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(colorRanges, flags);
        }

        if (switchMoment == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(switchMoment.getMillis());
            if (debugLogging) {
                Log.d("Nightshift", "switchDate before parcel " + switchMoment.toString());
            }
        }

        if (sunEvents == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // writeTypedList needs Parcelable elements; the reader rebuilds them through
            // VisibilityTimes.CREATOR.
            dest.writeTypedList(sunEvents);
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.sunEvents " + sunEvents.size());
            }
        }

        if (moonEvents == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(moonEvents);
        }

        if (currentSun == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(currentSun, flags);
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.currentSun " + currentSun.getTimestamp().toString());
            }
        }

        if (currentMoon == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(currentMoon, flags);
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.currentMoon " + currentMoon.getTimestamp().toString());
            }
        }

        // Three states in one byte: null as 0, true as 1, false as 2. The reader maps 0 to null, 1
        // to true and any other value to false.
        dest.writeByte((byte) (sunAltitudeIncreasing == null ? 0 : sunAltitudeIncreasing ? 1 : 2));
        if (debugLogging) {
            Log.d("Nightshift", "BEFORE GlobalParcel.isSunCurrentAltitudeIncreasing " + sunAltitudeIncreasing);
        }
        dest.writeByte((byte) (moonAltitudeIncreasing == null ? 0 : moonAltitudeIncreasing ? 1 : 2));
        if (debugLogging) {
            Log.d("Nightshift", "BEFORE GlobalParcel.isMoonCurrentAltitudeIncreasing " + moonAltitudeIncreasing);
        }

        if (civilTwilightGreen == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // A range set cannot be written directly, so NightshiftUtils.toEventList turns it into
            // a typed list. The reader rebuilds it through EventItem.CREATOR and
            // NightshiftUtils.toSkyCollection, so the two helpers have to stay inverse to each
            // other.
            dest.writeTypedList(NightshiftUtils.toEventList(civilTwilightGreen));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.civilTwilightWithGreenWeatherRangeSet " + civilTwilightGreen.asRanges().size());
            }
        }
        if (nauticalTwilightGreen == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(nauticalTwilightGreen));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.nauticalTwilightWithGreenWeatherRangeSet " + nauticalTwilightGreen.asRanges().size());
            }
        }
        if (astronomicalTwilightGreen == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(astronomicalTwilightGreen));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.civilTwilightWithGreenWeatherRangeSet " + astronomicalTwilightGreen.asRanges().size());
            }
        }

        if (daylightOrange == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(daylightOrange));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.daylightWithOrangeWeatherRangeSet " + daylightOrange.asRanges().size());
            }
        }
        if (civilTwilightOrange == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(civilTwilightOrange));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.civilTwilightWithOrangeWeatherRangeSet " + civilTwilightOrange.asRanges().size());
            }
        }
        if (nauticalTwilightOrange == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(nauticalTwilightOrange));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.nauticalTwilightWithOrangeWeatherRangeSet " + nauticalTwilightOrange.asRanges().size());
            }
        }

        // The base sets are written even though they only feed the combined sets, so the rebuilt
        // object still has them for its getters.
        if (daylightRangeOrange == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(daylightRangeOrange));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.daylightWithOrangeWeatherRangeSet " + daylightOrange.asRanges().size());
            }
        }

        if (civilRange == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(civilRange));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.civilTwilightWithOrangeWeatherRangeSet " + civilTwilightOrange.asRanges().size());
            }
        }
        if (nauticalRange == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(nauticalRange));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.nauticalTwilightWithOrangeWeatherRangeSet " + nauticalTwilightOrange.asRanges().size());
            }
        }
        if (astronomicalRange == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(astronomicalRange));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.civilTwilightWithGreenWeatherRangeSet " + astronomicalTwilightGreen.asRanges().size());
            }
        }

        // Written after its own conversion and not taken from the base sets, so the reader does
        // not need to repeat the preference choice made in calculate.
        if (twilightRange == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(twilightRange));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.darknessRangeSet " + twilightRange.asRanges().size());
            }
        }

        if (darknessRangeSet == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeTypedList(NightshiftUtils.toEventList(darknessRangeSet));
            if (debugLogging) {
                Log.d("Nightshift", "BEFORE GlobalParcel.darknessRangeSet " + darknessRangeSet.asRanges().size());
            }
        }

        // The boxed doubles and integers from here on use the same presence-byte scheme, so a null
        // extreme stays null and does not turn into 0.
        if (minSunAltitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(minSunAltitude);
        }
        if (maxSunAltitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(maxSunAltitude);
        }
        if (minMoonAltitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(minMoonAltitude);
        }
        if (maxMoonAltitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(maxMoonAltitude);
        }
        if (minSunHour == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(minSunHour);
        }
        if (maxSunHour == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(maxSunHour);
        }
        if (sunAltitudeNow == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(sunAltitudeNow);
        }
        // The only parcelable in this tail section; the reader expects it at exactly this
        // position, between sunAltitudeNow and sunAltitudeMax.
        if (sunTimes == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeParcelable(sunTimes, flags);
        }
        if (sunAltitudeMax == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(sunAltitudeMax);
        }
        if (moonAltitudeNow == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(moonAltitudeNow);
        }
        if (sunAzimuth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(sunAzimuth);
        }
        if (moonAzimuth == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(moonAzimuth);
        }
        if (switchTimeSunrise == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(switchTimeSunrise);
        }
        if (switchTimeSunset == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(switchTimeSunset);
        }
        if (unitSystem == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // Only the ordinal is written; the reader indexes SkyBrightness.values() with it.
            dest.writeInt(unitSystem.ordinal());
        }
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Fields that are never written, such as
     * debugLogging, keep their declared initial values.
     */
    protected GlobalParcel(Parcel in) {
        // The three DateTimes come back in the default zone, whatever zone the writer used.
        now = new DateTime(in.readLong());
        date = new DateTime(in.readLong());
        dayStart = new DateTime(in.readLong());
        timeZoneOffset = in.readDouble();
        isToday = in.readByte() != 0;
        isTomorrow = in.readByte() != 0;
        calculated = in.readByte() != 0;
        if (in.readByte() == 0) {
            observatory = null;
        } else {
            observatory = in.readParcelable(Observatory.class.getClassLoader());
        }
        observatoryChanged = in.readByte() != 0;
        if (in.readByte() == 0) {
            selectedObservatory = null;
        } else {
            selectedObservatory = in.readParcelable(Observatory.class.getClassLoader());
        }
        observatoryId = in.readInt();
        if (in.readByte() == 0) {
            shiftSchedule = null;
        } else {
            shiftSchedule = in.readParcelable(RiseSetInfo.class.getClassLoader());
        }
        if (in.readByte() == 0) {
            switchDate = null;
        } else {
            switchDate = new DateTime(in.readLong());
        }
        if (in.readByte() == 0) {
            colorRanges = null;
        } else {
            colorRanges = in.readParcelable(RouteResult.class.getClassLoader());
        }
        if (in.readByte() == 0) {
            switchMoment = null;
        } else {
            switchMoment = new DateTime(in.readLong());
            if (debugLogging) {
                Log.d("Nightshift", "switchDate after parcel " + switchMoment.toString());
            }
        }
        if (in.readByte() == 0) {
            sunEvents = null;
        } else {
            sunEvents = in.createTypedArrayList(VisibilityTimes.CREATOR);
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.sunEvents " + sunEvents.size());
            }
        }
        if (in.readByte() == 0) {
            moonEvents = null;
        } else {
            moonEvents = in.createTypedArrayList(VisibilityTimes.CREATOR);
        }
        if (in.readByte() == 0) {
            currentSun = null;
        } else {
            currentSun = in.readParcelable(TimedFlag.class.getClassLoader());
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.currentSun " + currentSun.getTimestamp().toString());
            }
        }
        if (in.readByte() == 0) {
            currentMoon = null;
        } else {
            currentMoon = in.readParcelable(TimedFlag.class.getClassLoader());
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.currentMoon " + currentMoon.getTimestamp().toString());
            }
        }

        // Decodes the tri-state byte written by writeToParcel.
        byte c = in.readByte();
        sunAltitudeIncreasing = c == 0 ? null : c == 1;
        if (debugLogging) {
            Log.d("Nightshift", "AFTER GlobalParcel.isSunCurrentAltitudeIncreasing " + sunAltitudeIncreasing);
        }

        byte c2 = in.readByte();
        moonAltitudeIncreasing = c2 == 0 ? null : c2 == 1;
        if (debugLogging) {
            Log.d("Nightshift", "AFTER GlobalParcel.isMoonCurrentAltitudeIncreasing " + moonAltitudeIncreasing);
        }

        if (in.readByte() == 0) {
            civilTwilightGreen = null;
        } else {
            // createTypedArrayList rebuilds the event items, and toSkyCollection turns them back
            // into a range set; a null marker byte skips both calls.
            civilTwilightGreen = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.civilTwilightWithGreenWeatherRangeSet " + civilTwilightGreen.asRanges().size());
            }
        }

        if (in.readByte() == 0) {
            nauticalTwilightGreen = null;
        } else {
            nauticalTwilightGreen = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.nauticalTwilightWithGreenWeatherRangeSet " + nauticalTwilightGreen.asRanges().size());
            }
        }

        if (in.readByte() == 0) {
            astronomicalTwilightGreen = null;
        } else {
            astronomicalTwilightGreen = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.astronomicalTwilightWithGreenWeatherRangeSet " + astronomicalTwilightGreen.asRanges().size());
            }
        }

        if (in.readByte() == 0) {
            daylightOrange = null;
        } else {
            daylightOrange = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.daylightWithOrangeWeatherRangeSet " + daylightOrange.asRanges().size());
            }
        }

        if (in.readByte() == 0) {
            civilTwilightOrange = null;
        } else {
            civilTwilightOrange = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.civilTwilightWithOrangeWeatherRangeSet " + civilTwilightOrange.asRanges().size());
            }
        }

        if (in.readByte() == 0) {
            nauticalTwilightOrange = null;
        } else {
            nauticalTwilightOrange = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.nauticalTwilightWithOrangeWeatherRangeSet " + nauticalTwilightOrange.asRanges().size());
            }
        }

        if (in.readByte() == 0) {
            daylightRangeOrange = null;
        } else {
            daylightRangeOrange = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        if (in.readByte() == 0) {
            civilRange = null;
        } else {
            civilRange = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        if (in.readByte() == 0) {
            nauticalRange = null;
        } else {
            nauticalRange = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        if (in.readByte() == 0) {
            astronomicalRange = null;
        } else {
            astronomicalRange = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
        }

        if (in.readByte() == 0) {
            twilightRange = null;
        } else {
            twilightRange = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.darknessRangeSet " + twilightRange.asRanges().size());
            }
        }

        if (in.readByte() == 0) {
            darknessRangeSet = null;
        } else {
            darknessRangeSet = NightshiftUtils.toSkyCollection(in.createTypedArrayList(EventItem.CREATOR));
            if (debugLogging) {
                Log.d("Nightshift", "AFTER GlobalParcel.darknessRangeSet " + darknessRangeSet.asRanges().size());
            }
        }

        if (in.readByte() == 0) {
            minSunAltitude = null;
        } else {
            minSunAltitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            maxSunAltitude = null;
        } else {
            maxSunAltitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            minMoonAltitude = null;
        } else {
            minMoonAltitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            maxMoonAltitude = null;
        } else {
            maxMoonAltitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            minSunHour = null;
        } else {
            minSunHour = in.readInt();
        }
        if (in.readByte() == 0) {
            maxSunHour = null;
        } else {
            maxSunHour = in.readInt();
        }
        if (in.readByte() == 0) {
            sunAltitudeNow = null;
        } else {
            sunAltitudeNow = in.readDouble();
        }
        if (in.readByte() == 0) {
            sunTimes = null;
        } else {
            sunTimes = in.readParcelable(TimedFlag.class.getClassLoader());
        }
        if (in.readByte() == 0) {
            sunAltitudeMax = null;
        } else {
            sunAltitudeMax = in.readDouble();
        }
        if (in.readByte() == 0) {
            moonAltitudeNow = null;
        } else {
            moonAltitudeNow = in.readDouble();
        }
        if (in.readByte() == 0) {
            sunAzimuth = null;
        } else {
            sunAzimuth = in.readDouble();
        }
        if (in.readByte() == 0) {
            moonAzimuth = null;
        } else {
            moonAzimuth = in.readDouble();
        }
        if (in.readByte() == 0) {
            switchTimeSunrise = null;
        } else {
            switchTimeSunrise = in.readDouble();
        }
        if (in.readByte() == 0) {
            switchTimeSunset = null;
        } else {
            switchTimeSunset = in.readDouble();
        }
        if (in.readByte() == 0) {
            unitSystem = null;
        } else {
            // An ordinal outside the current constants, for example from a parcel written when the
            // enum had more constants, makes the array lookup throw.
            unitSystem = SkyBrightness.values()[in.readInt()];
        }
    }

    /**
     * Declared last but initialized before any constructor body runs, as with every field
     * initializer. calculate sets it to the state interpolated at now.
     */
    private SkyEventParcel sunTimes = null;

}
