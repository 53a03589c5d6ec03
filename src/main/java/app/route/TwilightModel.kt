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
import ranges.EventSeries
import ranges.IntervalSets
import time.DateSpan
import time.DateTime

/**
 * Holds the sun, moon and twilight range sets and day events computed around a focus day.
 */
class TwilightModel(
    val observatory: Observatory,
    val weatherCollection: ItemCollection,
    val preferences: SharedPreferences
) {
    lateinit var focusDateSunTransit: DateTime
    lateinit var globalDate: FocusDay

    val sunriseRangeSet: EventSeries = IntervalSets.create<DateTime>()
    val sunsetRangeSet: EventSeries = IntervalSets.create<DateTime>()
    val nightRangeSet: EventSeries = IntervalSets.create<DateTime>()

    val dawnRangeSet: EventSeries = IntervalSets.create<DateTime>()
    val duskRangeSet: EventSeries = IntervalSets.create<DateTime>()

    val moonsetRangeSet: EventSeries = IntervalSets.create<DateTime>()
    val moonriseRangeSet: EventSeries = IntervalSets.create()
    val greenTwilightRangeSet: EventSeries = IntervalSets.create()
    val orangeTwilightRangeSet: EventSeries = IntervalSets.create()

    val weatherTwilightRangeSet: EventSeries = IntervalSets.create()
    private var weatherRangeSet: EventSeries? = null

    private var pendingRangeSet: EventSeries? = null

    private var dayData: RiseSetInfo? = null
    var twilightRanges: RouteResult? = null

    /**
     * Delegates.notNull throws if read before the focus-day branch in computeEvents assigns it.
     */
    var focusDateMoonIlluminatedFraction by Delegates.notNull<Double>()
    var focusDateMoonPositionAngle by Delegates.notNull<Double>()

    val sunDayEvents: MutableList<VisibilityTimes> = ArrayList()
    val moonDayEvents: MutableList<VisibilityTimes> = ArrayList()
    val bodies: MutableList<CelestialBody> = ArrayList()

    /**
     * Computes all astronomical events for a 6-day window starting 1 day before [day].
     */
    suspend fun computeEvents(day: FocusDay) {
        globalDate = day

        // The event loops and set operations run on Dispatchers.Default, and the member lists and
        // sets are filled from that thread.
        withContext(Dispatchers.Default) {
            val moonRangeSet: EventSeries = IntervalSets.create()

            val weatherSunrise: EventSeries = IntervalSets.create()
            val weatherGreen: EventSeries = IntervalSets.create()
            val weatherOrange: EventSeries = IntervalSets.create()
            val weatherGreenTwilight: EventSeries = IntervalSets.create()
            val weatherOrangeTwilight: EventSeries = IntervalSets.create()
            val weatherMoon: EventSeries = IntervalSets.create()
            val weatherNight: EventSeries = IntervalSets.create()
            val weatherDawn: EventSeries = IntervalSets.create()
            val weatherDusk: EventSeries = IntervalSets.create()
            val weatherDay: EventSeries = IntervalSets.create()

            pendingRangeSet = IntervalSets.create<DateTime>()

            // Six days, from one day before the focus date through four days after it, so events
            // that cross midnight at either end of the focus day are still covered.
            for (i in -1..4) {
                val date = day.focusDate.plusDays(i)

                val sunData = SolarDataProvider(date).buildSunEvents(observatory, null)

                sunData.riseSet?.let { moonriseRangeSet.add(it) }
                sunData.dawnCivil?.let { greenTwilightRangeSet.add(it) }
                sunData.dawnNautical?.let { orangeTwilightRangeSet.add(it) }
                sunData.dawnAstronomical?.let { weatherTwilightRangeSet.add(it) }

                val moonData = MoonBodyInfo(date)
                val moonTimes = moonData.computeFor(observatory, null)

                moonTimes.riseSet?.let { moonRangeSet.add(it) }

                sunDayEvents.add(sunData)
                moonDayEvents.add(moonTimes)

                if ((DateSpan.between(day.startOfDay, sunData.transit.date.toDate()).days()) == 0) {
                    focusDateSunTransit = sunData.transit.date
                    focusDateMoonIlluminatedFraction = moonData.celestialFrame.illuminatedFraction
                    focusDateMoonPositionAngle = moonData.celestialFrame.positionAngle
                    day.updateEventDate(sunData)
                }
            }

            // The default is true. When on, the astronomical-dawn set is narrowed to the moon's
            // rise/set intervals before anything below reads it.
            if(preferences.getBoolean("conditions_moon", true)){
                weatherTwilightRangeSet.intersect(moonRangeSet)
            }
            sunriseRangeSet.intersect(greenTwilightRangeSet)
            sunsetRangeSet.intersect(orangeTwilightRangeSet)
            nightRangeSet.intersect(weatherTwilightRangeSet)
            dawnRangeSet.intersect(moonriseRangeSet)
            duskRangeSet.intersect(greenTwilightRangeSet)
            moonsetRangeSet.intersect(orangeTwilightRangeSet)

            weatherSunrise.intersect(weatherTwilightRangeSet)
            weatherMoon.intersect(moonriseRangeSet)
            weatherGreen.intersect(weatherTwilightRangeSet)
            weatherOrange.intersect(orangeTwilightRangeSet)
            weatherGreenTwilight.intersect(weatherTwilightRangeSet)
            weatherOrangeTwilight.intersect(orangeTwilightRangeSet)

            // The complements are taken after the intersections, so they reflect the narrowed
            // sets.
            val greenTwilightComplementRangeSet = greenTwilightRangeSet.complement()
            val orangeTwilightComplementRangeSet = orangeTwilightRangeSet.complement()
            val nightComplementRangeSet = weatherTwilightRangeSet.complement()

            val weatherGreenComplementRangeSet: EventSeries = weatherGreen.complement()
            val weatherOrangeComplementRangeSet: EventSeries = weatherOrange.complement()
            val weatherGreenTwilightComplementRangeSet: EventSeries = weatherGreenTwilight.complement()
            val weatherOrangeTwilightComplementRangeSet: EventSeries = weatherOrangeTwilight.complement()

            // This complement replaces the set assigned before the loop, and it is the set that
            // findIntervalWithState searches.
            pendingRangeSet = weatherMoon.complement()

            // The preference is stored as a string with a default of "2". A non-integer value
            // throws NumberFormatException. 0 selects the set fed by civil dawn, 1 the nautical
            // one, and any other value the astronomical one.
            val nightSetting = preferences.getString("conditions_twilight", "2")!!.toInt()
            weatherRangeSet = when (nightSetting) {
                0 -> greenTwilightComplementRangeSet
                1 -> orangeTwilightComplementRangeSet
                else -> nightComplementRangeSet
            }

            dayData = NightshiftUtils.findIntervalWithState(
                pendingRangeSet,
                day.focusDate,
                focusDateSunTransit,
                day.isPolarNight
            )

            // The argument order puts orange before green and the twilight variants after the
            // plain ones.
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
                bodies.add(SkyEventUtils.calculateBody(2, entry.id, day.focusDate, entry))
            }
        }
    }
}
