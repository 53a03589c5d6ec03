package app.observatory

import android.app.Application
import app.chart.ChartBody
import app.chart2.BodyFactory
import app.nightshift.parcel.Observatory
import app.route.BodyId
import com.telvetec.nightshift.Astronomy
import com.telvetec.nightshift.SkyConstants
import com.telvetec.nightshift.database.RoomCatalogDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

/**
 * Repository for managing catalog data and entry collection for the Observatory.
 * Handles caching of deep-sky and star data, and collects entries from various sources.
 */
class CatalogRepository(
    private val application: Application
) {
    /**
     * Opened on first use and then reused; a null result from getInstance is retried on the next
     * call.
     */
    private var database: RoomCatalogDatabase? = null

    private fun getOrOpenDatabase(): RoomCatalogDatabase? {
        if (database == null) {
            database = RoomCatalogDatabase.getInstance(application)
        }
        return database
    }

    /**
     * Load deep-sky objects from the database unless the cache already matches,
     * then return the cached entries.
     */
    private suspend fun loadDeepskyBodies(
        deltaRA: Double,
        deltaDEC: Double,
        ra: Double,
        selectedBody: BodyId?
    ): List<ChartBody> {
        withContext(Dispatchers.IO) {
            // The hit check takes ra, deltaRA and the selected body's id, the values stored below;
            // deltaDEC never affects whether the query runs.
            if (!DeepskyCache.isCached(ra, deltaRA, selectedBody?.id)) {
                getOrOpenDatabase()?.skyEventDao()?.let { deepskyDAO ->
                    val deepsky = selectedBody?.id?.let { bodyId ->
                        deepskyDAO.findNearby(
                            deltaRA,
                            deltaDEC,
                            ra,
                            bodyId
                        )
                    }
                        ?: deepskyDAO.findUpcoming(
                            deltaRA,
                            deltaDEC,
                            ra
                        )
                    // Entries from earlier loads are cleared before the new rows are added.
                    DeepskyCache.clear()
                    deepsky.forEach { deepObject ->
                        DeepskyCache.addDeepsky(
                            BodyFactory.companion.createDeepSky(
                                deepObject
                            )
                        )
                    }
                    // The key changes only when a DAO was available; with no database, the
                    // previous key stays.
                    DeepskyCache.setLastRa(ra)
                    DeepskyCache.setLastDec(deltaRA)
                    DeepskyCache.setLastBody(selectedBody?.id)
                }
            }
        }
        // Returns the cache's own list, not a copy, so later loads can change it.
        return DeepskyCache.getEntries()
    }

    /**
     * Load stars from the database unless the cache already matches,
     * then return the cached entries.
     */
    private suspend fun loadStarBodies(
        deltaRA: Double,
        deltaDEC: Double,
        ra: Double,
        selectedBody: BodyId?
    ): List<ChartBody> {
        withContext(Dispatchers.IO) {
            // Same keying as the deep-sky cache: ra, deltaRA and the selected body decide a hit.
            if (!StarCache.isCached(ra, deltaRA, selectedBody?.id)) {
                getOrOpenDatabase()?.starDao()?.let { starDao ->
                    val stars = selectedBody?.id?.let { bodyId ->
                        starDao.getVisibleStarsWithId(
                            deltaRA,
                            deltaDEC,
                            ra,
                            bodyId
                        )
                    } ?: starDao.getVisibleStars(deltaRA, deltaDEC, ra)
                    StarCache.clear()
                    stars.forEach { star ->
                        StarCache.addStar(
                            BodyFactory.companion.createStar(star)
                        )
                    }
                    StarCache.setLastRa(ra)
                    StarCache.setLastDec(deltaRA)
                    StarCache.setLastBody(selectedBody?.id)
                }
            }

        }
        return StarCache.getEntries()
    }

    /**
     * Collect all entries for the Observatory based on selected filters.
     *
     * @param filterCodes List of filter codes (4 deep-sky, 0 sun, 1 moon, 2 planets, 3 stars)
     * @param location Observatory location
     * @param dateTime Current date and time
     * @param selectedBody Body whose id is passed to the catalog queries
     * @param starLimit Limit for stars (defaults to 9.5)
     * @param deepSkyLimit Limit for deep-sky objects (defaults to 15.0)
     * @return List of chart body entries
     */
    suspend fun collectEntries(
        filterCodes: List<Int>,
        location: Observatory,
        dateTime: DateTime?,
        selectedBody: BodyId?,
        starLimit: Double?,
        deepSkyLimit: Double?
    ): List<ChartBody> {
        val bodies = mutableListOf<ChartBody>()

        // The sections run one after another; each loader switches to Dispatchers.IO for its
        // query.
        withContext(Dispatchers.Default) {
            // Load deep-sky objects
            if (filterCodes.contains(4)) {
                // Positional mapping: latitude goes to deltaRA, -0.5667 to deltaDEC, and the
                // limit (15.0 when null) to ra.
                val deepSkyList = loadDeepskyBodies(
                    location.position.latitude,
                    -0.5667,
                    deepSkyLimit ?: 15.0,
                    selectedBody
                )
                // The result order is always deep-sky, sun, moon, planets, stars, whatever the
                // order of filterCodes.
                bodies.addAll(deepSkyList)
            }

            // Load Sun
            if (filterCodes.contains(0)) {
                // dateTime must be non-null whenever filter 0, 1 or 2 is requested, or !! throws
                // NullPointerException.
                bodies.add(BodyFactory.companion.createSun(dateTime!!))
            }

            // Load Moon
            if (filterCodes.contains(1)) {
                bodies.add(BodyFactory.companion.createMoon(dateTime!!))
            }

            // Load Planets
            if (filterCodes.contains(2)) {
                SkyConstants.PLANETS.forEach { body ->
                    bodies.add(BodyFactory.companion.createPlanet(dateTime!!, BodyId(2, body.id)))
                }
            }

            // Load Stars
            if (filterCodes.contains(3)) {
                val starsList = loadStarBodies(
                    location.position.latitude,
                    -0.5667,
                    starLimit ?: 9.5,
                    selectedBody
                )
                bodies.addAll(starsList)
            }
        }

        return bodies
    }

    /**
     * Cache for deep-sky objects with position tracking.
     */
    object DeepskyCache {
        private var lastRA = 0.0
        private var lastDec = 0.0
        private val deepsky = mutableListOf<ChartBody>()
        private var lastBody: Int? = null

        /**
         * An empty cache is never a hit, whatever key is stored; the tolerances are 0.1 and 0.001.
         */
        fun isCached(ra: Double, dec: Double, body: Int?): Boolean {
            return deepsky.isNotEmpty() &&
                    Astronomy.isWithin(ra, lastRA, 0.1) &&
                    Astronomy.isWithin(dec, lastDec, 0.001) &&
                    body == lastBody
        }

        fun setLastRa(ra: Double) {
            lastRA = ra
        }

        fun setLastDec(dec: Double) {
            lastDec = dec
        }

        fun setLastBody(body: Int?) {
            lastBody = body
        }

        fun addDeepsky(entry: ChartBody) {
            deepsky.add(entry)
        }

        fun clear() {
            deepsky.clear()
        }

        fun getEntries(): List<ChartBody> = deepsky
    }

    /**
     * Cache for star objects with position tracking.
     */
    object StarCache {
        private var lastRA = 0.0
        private var lastDec = 0.0
        private val stars = mutableListOf<ChartBody>()
        private var lastBody: Int? = null

        fun isCached(ra: Double, dec: Double, body: Int?): Boolean {
            return stars.isNotEmpty() &&
                    Astronomy.isWithin(ra, lastRA, 0.1) &&
                    Astronomy.isWithin(dec, lastDec, 0.001) &&
                    body == lastBody
        }

        fun setLastRa(ra: Double) {
            lastRA = ra
        }

        fun setLastDec(dec: Double) {
            lastDec = dec
        }

        fun setLastBody(body: Int?) {
            lastBody = body
        }

        fun addStar(entry: ChartBody) {
            stars.add(entry)
        }

        fun clear() {
            stars.clear()
        }

        fun getEntries(): List<ChartBody> = stars
    }

}
