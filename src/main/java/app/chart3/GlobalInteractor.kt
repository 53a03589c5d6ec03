package app.chart3

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import app.chart.FocusDay
import app.chart2.LaunchHelper
import app.nightshift.parcel.Observatory
import app.observatory.CatalogLoader
import app.observatory.ObservatoryRepository
import app.route.ItemCollection
import app.route.TwilightModel
import com.telvetec.nightshift.NightshiftUtils
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import org.joda.time.DateTime

class GlobalInteractor(application: Application, private val preferences: SharedPreferences) {
    /**
     * Only handleIntent assigns this, so calling resolveSession first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var session: TwilightModel
    private val observatorySource = ObservatoryRepository(application)
    private val locationSource = CatalogLoader()

    /**
     * Computes the session's events for the given day and returns the session
     */
    suspend fun resolveSession(
        focusDay: FocusDay,
    ): TwilightModel {
        withContext(Dispatchers.Default) {
            // The session is returned only after the events are computed, so callers never see it
            // half-computed.
            session.computeEvents(focusDay)
        }
        return session
    }

    suspend fun fetchObservatory(observatoryId: Int): ObservatoryResult {
        return withContext(Dispatchers.Default) {
            NightshiftUtils.logError("GlobalInteractor::getObservatory")
            observatorySource.getObservatory(observatoryId, preferences)
        }
    }

    suspend fun fetchLocation(observatory: Observatory): ItemCollection {
        // This runs in the caller's context; handleIntent calls it inside its own withContext
        // block.
        return locationSource.loadCatalog(observatory.location)
    }

    /**
     * Loads the observatory named by the intent and its catalog, then builds the session from them
     */
    suspend fun handleIntent(intent: Intent) {
        withContext(Dispatchers.Default) {
            // The typed local reads LaunchHelper's static Companion field rather than its nested class.
            val launchHelper: LaunchHelper.Companion = LaunchHelper.Companion
            val ox1: ObservatoryResult = fetchObservatory(launchHelper.getLaunchObservatoryId(intent, preferences))
            val observatory = ox1.observatory
            val catalog = fetchLocation(ox1.observatory)
            // Each handled intent replaces the previous session rather than updating it.
            session = TwilightModel(observatory, catalog, preferences)
        }
    }

    /**
     * Returns a focus day at a random night-time hour of a random day in 2022
     */
    suspend fun createFocusTime(): FocusDay {
        val dateTime = DateTime(
            2022,
            NightshiftUtils.randomInRange(1, 12),
            NightshiftUtils.randomInRange(1, 28),
            22,
            0,
            0
        )
        val r: DateTime = dateTime.plusHours(NightshiftUtils.randomInRange(0, 6))
        return FocusDay(r)
    }

    class ObservatoryResult(val observatory: Observatory, val resultFlag: ObservatoryResultFlag)

    enum class ObservatoryResultFlag {
        GPS_FRESH,
        GPS_LAST_KNOWN,
        GPS_CACHE,
        GPS_TIMEOUT,
        GPS_UNAVAILABLE,
        GPS_NO_PERMISSION,
        DATABASE_OK,
        DATABASE_FAILED
    }
}
