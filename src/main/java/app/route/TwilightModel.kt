/*
 * Computes sun and moon rise, set and twilight intervals for six days starting one day before a
 * focus day and merges them into Guava range sets. It also takes complements of those sets and
 * picks one as the weather range according to a preference. Along the way it records focus-day
 * values, builds a RouteResult and creates planet bodies. computeEvents must finish before reading
 * the lateinit and notNull fields or twilightRanges.
 */
package app.route

import android.content.SharedPreferences
import app.chart.FocusDay
import app.nightshift.parcel.Observatory
import celestial.CelestialBody
import com.telvetec.nightshift.MoonBodyInfo
import com.telvetec.nightshift.NightshiftUtils
import com.telvetec.nightshift.RiseSetInfo
import com.telvetec.nightshift.SkyConstants
import com.telvetec.nightshift.SkyEventUtils
import com.telvetec.nightshift.SolarDataProvider
import com.telvetec.nightshift.VisibilityTimes
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.common.collect.RangeSet
import com.google.common.collect.TreeRangeSet
import org.joda.time.Days
import org.joda.time.DateTime

/**
 * Holds the sun, moon and twilight range sets and day events computed around a focus day.
 */
class TwilightModel(
    val observatory: Observatory,
    val weatherCollection: ItemCollection,
    val preferences: SharedPreferences
) {
    /**
     * Assigned only inside computeEvents when a day's transit falls on the focus day; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var focusDateSunTransit: DateTime
    lateinit var globalDate: FocusDay

    val sunriseRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()
    val sunsetRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()
    val nightRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()

    val dawnRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()
    val duskRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()

    val moonsetRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()
    val moonriseRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()
    val greenTwilightRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()
    val orangeTwilightRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()

    val weatherTwilightRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()
    private var weatherRangeSet: RangeSet<Comparable<*>>? = null

    private var pendingRangeSet: RangeSet<Comparable<*>>? = null

    private var dayData: RiseSetInfo? = null
    var twilightRanges: RouteResult? = null

    /**
     * Delegates.notNull throws IllegalStateException if either value is read before computeEvents
     * assigns it.
     */
    var focusDateMoonIlluminatedFraction by Delegates.notNull<Double>()
    var focusDateMoonPositionAngle by Delegates.notNull<Double>()

    /**
     * computeEvents appends without clearing, so each call adds six more entries per list; the
     * public range sets likewise keep growing across calls.
     */
    val sunDayEvents: MutableList<VisibilityTimes> = ArrayList()
    val moonDayEvents: MutableList<VisibilityTimes> = ArrayList()
    val bodies: MutableList<CelestialBody> = ArrayList()

    /**
     * Computes all astronomical events for a 6-day window starting 1 day before [day].
     */
    suspend fun computeEvents(day: FocusDay) {
        globalDate = day

        // All fields below are mutated on a Default-dispatcher thread, not the caller's.
        withContext(Dispatchers.Default) {
            val moonRangeSet: RangeSet<Comparable<*>> = TreeRangeSet.create()

            val weatherSunrise: RangeSet<Comparable<*>> = TreeRangeSet.create()
            val weatherGreen: RangeSet<Comparable<*>> = TreeRangeSet.create()
            val weatherOrange: RangeSet<Comparable<*>> = TreeRangeSet.create()
            val weatherGreenTwilight: RangeSet<Comparable<*>> = TreeRangeSet.create()
            val weatherOrangeTwilight: RangeSet<Comparable<*>> = TreeRangeSet.create()
            val weatherMoon: RangeSet<Comparable<*>> = TreeRangeSet.create()
            val weatherNight: RangeSet<Comparable<*>> = TreeRangeSet.create()
            val weatherDawn: RangeSet<Comparable<*>> = TreeRangeSet.create()
            val weatherDusk: RangeSet<Comparable<*>> = TreeRangeSet.create()
            val weatherDay: RangeSet<Comparable<*>> = TreeRangeSet.create()

            pendingRangeSet = TreeRangeSet.create()

            // Six dates, offsets -1 through 4: a focus day of March 10 covers March 9 to March 14.
            for (i in -1..4) {
                val date = day.focusDate.plusDays(i)

                val sunData = SolarDataProvider(date).computeFor(observatory, null)

                // Each interval is added only when present; TreeRangeSet coalesces connected
                // ranges, so intervals from adjacent days may merge into one.
                sunData.riseSet?.let { moonriseRangeSet.add(it) }
                sunData.dawnCivil?.let { greenTwilightRangeSet.add(it) }
                sunData.dawnNautical?.let { orangeTwilightRangeSet.add(it) }
                sunData.dawnAstronomical?.let { weatherTwilightRangeSet.add(it) }

                val moonData = MoonBodyInfo(date)
                val moonTimes = moonData.computeFor(observatory, null)

                moonTimes.riseSet?.let { moonRangeSet.add(it) }

                sunDayEvents.add(sunData)
                moonDayEvents.add(moonTimes)

                if ((Days.daysBetween(day.startOfDay, sunData.transit.time.withTimeAtStartOfDay()).days) == 0) {
                    focusDateSunTransit = sunData.transit.time
                    focusDateMoonIlluminatedFraction = moonData.celestialFrame.minAltitude
                    focusDateMoonPositionAngle = moonData.celestialFrame.positionAngle
                    day.updateEventDate(sunData)
                }
            }

            // The default is true. When on, the moon's rise/set intervals are added to the
            // astronomical-dawn set before anything below reads it.
            if(preferences.getBoolean("conditions_moon", true)){
                weatherTwilightRangeSet.addAll(moonRangeSet)
            }
            // These copies run after the moon merge above, so nightRangeSet includes the moon
            // intervals when the preference is on.
            sunriseRangeSet.addAll(greenTwilightRangeSet)
            sunsetRangeSet.addAll(orangeTwilightRangeSet)
            nightRangeSet.addAll(weatherTwilightRangeSet)
            dawnRangeSet.addAll(moonriseRangeSet)
            duskRangeSet.addAll(greenTwilightRangeSet)
            moonsetRangeSet.addAll(orangeTwilightRangeSet)

            // These local sets only feed the complements passed into RouteResult.
            weatherSunrise.addAll(weatherTwilightRangeSet)
            weatherMoon.addAll(moonriseRangeSet)
            weatherGreen.addAll(weatherTwilightRangeSet)
            weatherOrange.addAll(orangeTwilightRangeSet)
            weatherGreenTwilight.addAll(weatherTwilightRangeSet)
            weatherOrangeTwilight.addAll(orangeTwilightRangeSet)

            // The complements are taken after the additions, so they reflect the joined
            // sets.
            val greenTwilightComplementRangeSet = greenTwilightRangeSet.complement()
            val orangeTwilightComplementRangeSet = orangeTwilightRangeSet.complement()
            val nightComplementRangeSet = weatherTwilightRangeSet.complement()

            // Guava's complement() returns a live view, so these sets change if their sources
            // change later.
            val weatherGreenComplementRangeSet: RangeSet<Comparable<*>> = weatherGreen.complement()
            val weatherOrangeComplementRangeSet: RangeSet<Comparable<*>> = weatherOrange.complement()
            val weatherGreenTwilightComplementRangeSet: RangeSet<Comparable<*>> = weatherGreenTwilight.complement()
            val weatherOrangeTwilightComplementRangeSet: RangeSet<Comparable<*>> = weatherOrangeTwilight.complement()

            pendingRangeSet = weatherMoon.complement()

            // The value is stored as a string and parsed here; a non-numeric value throws
            // NumberFormatException. Values 0 and 1 pick the matching complement, and any other
            // number, such as the default 2, picks the night complement.
            val nightSetting = preferences.getString("conditions_twilight", "2")!!.toInt()
            weatherRangeSet = when (nightSetting) {
                0 -> greenTwilightComplementRangeSet
                1 -> orangeTwilightComplementRangeSet
                else -> nightComplementRangeSet
            }

            // The result depends on focusDateSunTransit, so this must come after the loop that
            // sets it.
            dayData = NightshiftUtils.findIntervalWithState(
                pendingRangeSet,
                day.focusDate,
                focusDateSunTransit,
                day.isPolarNight
            )

            // Arguments are in this order: orange, green, orange-twilight and green-twilight
            // complements, then dayData and a constant false.
            twilightRanges = RouteResult(
                weatherOrangeComplementRangeSet,
                weatherGreenComplementRangeSet,
                weatherOrangeTwilightComplementRangeSet,
                weatherGreenTwilightComplementRangeSet,
                dayData,
                false
            )

            // Build planet celestial bodies
            for (entry in SkyConstants.PLANETS) {
                // One body per PLANETS entry, appended to bodies, so repeated calls add
                // duplicates.
                bodies.add(SkyEventUtils.createBody(2, entry.id, day.focusDate, entry))
            }
        }
    }
}
