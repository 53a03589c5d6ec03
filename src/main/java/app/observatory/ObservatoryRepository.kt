package app.observatory

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import androidx.core.content.ContextCompat
import app.chart2.ObservatoryMapper
import app.chart3.GlobalInteractor
import app.nightshift.parcel.Observatory
import app.zenrevio.Coordinates3
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.telvetec.nightshift.NightshiftUtils
import com.telvetec.nightshift.SkyConstants
import com.telvetec.nightshift.database.RoomUserDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

class ObservatoryRepository(private val application: Application) {

    companion object {
        /**
         * Companion state is shared by every repository instance, so the most recent
         * getObservatory call decides the values.
         */
        private var cachedSqm: Double? = null
        private var useCurrentLocation: Boolean = false

        private fun readDefaultSqm(preferences: SharedPreferences): Double {
            val reading = NightshiftUtils.parseDoubleInRange(
                preferences.getString("observatory_default_sqm", "21.00"),
                SkyConstants.COMFORT_RANGE,
                true
            )

            // Falls back to 21.0 when the parsed reading has no value.
            return reading.value ?: 21.0
        }

        private fun observatoryFromLocation(
            location: Location,
            preferredSqm: Double?
        ): Observatory {

            NightshiftUtils.logError("ObservatoryRepository::getObservatoryFromLocation")

            return Observatory(
                0,
                null,
                null,
                null,
                null,
                Coordinates3(
                    Math.round(location.latitude * 1E6) / 1E6,
                    Math.round(location.longitude * 1E6) / 1E6,
                    location.accuracy.toDouble()
                ),
                0,
                preferredSqm,
                useCurrentLocation,
                null,
                null,
                null,
                null
            )
        }
    }

    private suspend fun acquireLocation(cached: Boolean, useBackgroundPermission: Boolean): GlobalInteractor.ObservatoryResult {

        NightshiftUtils.logError("ObservatoryRepository::acquireLocation")

        // Checks ACCESS_FINE_LOCATION; the provider is queried only when this and the background
        // check are both granted.
        val accessCoarseLocation = ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION)
        // Below Android Q, or when background access isn't requested, the background check counts
        // as granted.
        val backgroundLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && useBackgroundPermission) {
            ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            PackageManager.PERMISSION_GRANTED
        }

        return if (accessCoarseLocation == PackageManager.PERMISSION_GRANTED &&
            backgroundLocation == PackageManager.PERMISSION_GRANTED) {

            NightshiftUtils.logMessage("LOC Permission granted")

            val fusedLocation = LocationServices.getFusedLocationProviderClient(application)

            getFreshLocation(fusedLocation)


        } else {

            // Permissions are not granted.
            NightshiftUtils.logMessage("LOC Permission denied")

            // Callers still get a usable observatory, and the flag tells them it is the default.
            GlobalInteractor.ObservatoryResult(SkyConstants.DEFAULT_OPTIONS, GlobalInteractor.ObservatoryResultFlag.GPS_NO_PERMISSION)
        }
    }

    private suspend fun getFreshLocation(fusedLocationClient: FusedLocationProviderClient): GlobalInteractor.ObservatoryResult {
        NightshiftUtils.logError("ObservatoryRepository::getFreshLocation")
        return getLastKnownLocation(fusedLocationClient)
    }

    @SuppressLint("MissingPermission")
    private suspend fun getLastKnownLocation(fusedLocationClient: FusedLocationProviderClient): GlobalInteractor.ObservatoryResult {
        NightshiftUtils.logError("ObservatoryRepository::getFreshLocation")

        return try {
            // If the last-location task yields null, assigning it to a non-null Location throws,
            // and the catch below turns that into GPS_UNAVAILABLE.
            val location: Location = fusedLocationClient.getLastLocation().await()  // Snapshot of last known location

            val observatory = observatoryFromLocation(location, cachedSqm)

            return GlobalInteractor.ObservatoryResult(observatory, GlobalInteractor.ObservatoryResultFlag.GPS_LAST_KNOWN)
        } catch (ex: Exception) {
            NightshiftUtils.logMessage("Exception while getting last known location: ${ex.message}")

            return GlobalInteractor.ObservatoryResult(SkyConstants.DEFAULT_OPTIONS, GlobalInteractor.ObservatoryResultFlag.GPS_UNAVAILABLE)
        }
    }

    private suspend fun getObservatoryFromDatabase(obsId: Int): GlobalInteractor.ObservatoryResult {

        // Database access runs on the IO dispatcher, off the caller's thread.
        return withContext(Dispatchers.IO) {
            try {
                val database = RoomUserDatabase.getInstance(application)

                // A missing row makes !! throw, which ends in DATABASE_FAILED with the default
                // observatory.
                val observatory = ObservatoryMapper.map(database.observatoryDao.findById(obsId))!!

                return@withContext GlobalInteractor.ObservatoryResult(observatory, GlobalInteractor.ObservatoryResultFlag.DATABASE_OK)

            } catch (e: Exception) {
                return@withContext GlobalInteractor.ObservatoryResult(SkyConstants.DEFAULT_OPTIONS, GlobalInteractor.ObservatoryResultFlag.DATABASE_FAILED)
            }
        }
    }

    suspend fun getObservatory(obsId: Int, preferences: SharedPreferences): GlobalInteractor.ObservatoryResult {

        NightshiftUtils.logError("ObservatoryRepository::getObservatory")

        // Must be set before the location path runs, because observatoryFromLocation reads
        // cachedSqm and useCurrentLocation from the companion.
        cachedSqm = readDefaultSqm(preferences)
        useCurrentLocation = preferences.getBoolean("notifications_conditions_current_location", false)

        // observatory from GPS location
        return if (obsId == 0) {
            acquireLocation(true, true)
        } else {
            getObservatoryFromDatabase(obsId)
        }
    }
}
