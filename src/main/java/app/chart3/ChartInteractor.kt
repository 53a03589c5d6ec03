package app.chart3

import android.app.Application
import android.content.SharedPreferences
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import app.chart.CelestialBody
import app.chart.ChartBody
import app.chart.ChartModel
import app.chart.ChartUiConfig
import app.chart2.ChartHelper
import app.constellation.ObjectType
import app.constellation.Point
import app.constellation.ShapeType
import app.nightshift.parcel.Observatory
import app.observatory.CatalogRepository
import app.route.Dimensions
import app.route.TwilightModel
import com.telvetec.nightshift.GeoUtils
import com.telvetec.nightshift.NightshiftUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import kotlin.math.hypot
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Keeps the state of the chart screen (observatory, time, view size, scale, centre and selection)
 * and turns it into the ChartModel that ChartView2 draws. The bodies come from CatalogRepository
 * and BodyFactory; their horizontal positions are computed when the time or the place changes,
 * their markers on every projection. One operation runs at a time, so the published model never
 * mixes two states.
 */
class ChartInteractor(private val application: Application, private val preferences: SharedPreferences) {

    companion object {
        /** The chart opens looking south, halfway up the sky. */
        const val DEFAULT_AZIMUTH = 180.0
        const val DEFAULT_ALTITUDE = 45.0

        /** The centre stays above the horizon, where the horizon circle has a finite radius. */
        const val MIN_CENTER_ALTITUDE = 1.0
        const val MAX_CENTER_ALTITUDE = 90.0

        /** Degrees shown across the shorter side of the view at the start, the widest and the narrowest zoom. */
        const val DEFAULT_FIELD = 120.0f
        const val MAX_FIELD = 360.0f
        const val MIN_FIELD = 2.0f

        /** Pixels per degree until the view's size is known; any positive value keeps the horizon drawable. */
        const val INITIAL_SCALE = 1.0f

        /** Altitude below which a body gets no airmass, extinction or apparent magnitude. */
        const val HORIZON_ALTITUDE = 0.0

        /** Sky brightness (mag/arcsec²) used when the observatory has none. */
        const val DEFAULT_SQM = 21.0

        /** Deep-sky, Sun, Moon, planets and stars, as CatalogRepository.collectEntries reads them. */
        val FILTERS = listOf(4, 0, 1, 2, 3)

        /**
         * Naked-eye limiting magnitude for a sky brightness in mag/arcsec² (the usual conversion
         * of an SQM reading: 21.0 gives about 6.1).
         */
        fun limitingMagnitude(sqm: Double): Double =
            7.93 - 5.0 * log10(10.0.pow(4.316 - sqm / 5.0) + 1.0)
    }

    private val mutex = Mutex()
    private val calculator = ChartHelper.Companion
    private val catalogRepository = CatalogRepository(application)
    private val uiConfig = ChartUiConfig(application.resources.displayMetrics.density)
    private val chartModel = ChartModel()
    private val labelPaint = Paint().apply {
        isAntiAlias = true
        textSize = uiConfig.labelSize
    }

    private var initialized = false
    private var observatory: Observatory? = null
    private var dateTime: DateTime? = null

    private var width = 0
    private var height = 0
    private var scale = INITIAL_SCALE
    private var cachedScale = INITIAL_SCALE
    private var scaleFitted = false
    private var chartCenter = Dimensions(DEFAULT_AZIMUTH, DEFAULT_ALTITUDE)

    private var deepsky: List<ChartBody> = emptyList()
    private var stars: List<ChartBody> = emptyList()
    private var planets: List<ChartBody> = emptyList()
    private var selectedBody: ChartBody? = null

    /** Labels are placed anew on the next projection; until then the placed ones follow their bodies. */
    private var labelsRequested = true
    private var placedLabels: List<Pair<CelestialBody, Float>> = emptyList()

    /**
     * Gives the model everything ChartView2 reads before a body is known: its settings, the
     * centre, a horizon and empty lists.
     */
    suspend fun initChart() {
        mutex.withLock {
            prepareModel()
        }
    }

    /** The scale at the start of a pinch; the pinch's factors apply to it. */
    suspend fun cacheScale() {
        mutex.withLock {
            cachedScale = scale
        }
    }

    /** The next projection places the labels anew, for the chart at rest. */
    suspend fun requestLabelUpdate() {
        mutex.withLock {
            labelsRequested = true
        }
    }

    /**
     * A scroll (factor 1) moves the centre by the distance the finger went, in px; a pinch scales
     * the chart by the factor, relative to the scale cached at the pinch's start.
     */
    suspend fun handleTouchEvent(x: Int, y: Int, factor: Float): ChartModel = mutex.withLock {
        if (width > 0 && height > 0) {
            if (factor != 1.0f) {
                scale = clampScale(cachedScale * factor)
            } else if (x != 0 || y != 0) {
                applyProjection()
                chartCenter = clampCenter(
                    calculator.screenToGeo(width / 2.0f + x, height / 2.0f + y, chartCenter.azimuth, chartCenter)
                )
            }
        }
        project(takeLabelRequest())
    }

    suspend fun moveChartCenter(center: Dimensions): ChartModel = mutex.withLock {
        chartCenter = clampCenter(center)
        project(takeLabelRequest())
    }

    suspend fun setChartSize(width: Int, height: Int): ChartModel = mutex.withLock {
        this.width = width
        this.height = height
        if (width > 0 && height > 0) {
            scale = if (scaleFitted) clampScale(scale) else min(width, height) / DEFAULT_FIELD
            cachedScale = scale
            scaleFitted = true
        }
        project(true)
    }

    suspend fun setDateTime(dateTime: DateTime): ChartModel = mutex.withLock {
        this.dateTime = dateTime
        loadBodies()
        project(true)
    }

    suspend fun setGlobalSettings(global: TwilightModel): ChartModel = mutex.withLock {
        observatory = global.observatory
        if (dateTime == null) {
            dateTime = global.globalDate.focusDate
        }
        loadBodies()
        project(true)
    }

    suspend fun setObservatory(observatory: Observatory): ChartModel = mutex.withLock {
        this.observatory = observatory
        loadBodies()
        project(true)
    }

    /**
     * The drawn body whose marker is nearest to the tap, within its radius or the touch radius;
     * it becomes the selection. A tap beside every body clears the selection and returns null.
     */
    suspend fun findTappedBody(x: Float, y: Float): ChartBody? = mutex.withLock {
        var found: ChartBody? = null
        var foundDistance = Float.MAX_VALUE
        for (body in planets + stars + deepsky) {
            val marker = body.marker
            if (marker == null || marker.radius <= 0.0f) continue
            val distance = hypot(marker.offsetX - x, marker.offsetY - y)
            if (distance <= max(marker.radius, uiConfig.iconSize) && distance < foundDistance) {
                found = body
                foundDistance = distance
            }
        }
        selectedBody = found
        chartModel.setChartData(found)
        found
    }

    private fun prepareModel() {
        if (initialized) return
        chartModel.applyConfig(ChartInteractor)
        chartModel.applyUiConfig(uiConfig)
        chartModel.applyChartCenter(chartCenter)
        applyProjection()
        chartModel.applyHorizon(calculator.projectStar(0.0), chartModel.horizonAngle)
        chartModel.updateDeepsky(emptyList<ChartBody>())
        chartModel.updateStars(emptyList<ChartBody>())
        chartModel.updatePlanets(emptyList<ChartBody>())
        chartModel.updateLabels(emptyList<CelestialBody>())
        initialized = true
    }

    private fun takeLabelRequest(): Boolean {
        val requested = labelsRequested
        labelsRequested = false
        return requested
    }

    private fun clampScale(value: Float): Float {
        val side = min(width, height).toFloat()
        return value.coerceIn(side / MAX_FIELD, side / MIN_FIELD)
    }

    private fun clampCenter(center: Dimensions): Dimensions =
        Dimensions(center.azimuth, center.altitude.coerceIn(MIN_CENTER_ALTITUDE, MAX_CENTER_ALTITUDE))

    /** ChartHelper's projection reads the view size, scale and centre latitude from its statics. */
    private fun applyProjection() {
        calculator.setDimensions(width.toFloat(), height.toFloat())
        calculator.setScale(scale)
        calculator.setCenterLatitude(chartCenter)
    }

    /**
     * Collects the bodies for the observatory and time, and computes where each stands in the
     * sky. The selection is carried over to the new body of the same id.
     */
    private suspend fun loadBodies() {
        val observatory = observatory ?: return
        val dateTime = dateTime ?: return
        NightshiftUtils.logError("ChartInteractor::loadBodies")
        val entries = catalogRepository.collectEntries(
            FILTERS, observatory, dateTime, selectedBody?.bodyIdentifier, null, null
        ).toList()
        val siderealTime = GeoUtils.greenwichSiderealTime(dateTime)
        withContext(Dispatchers.Default) {
            for (body in entries) {
                body.calculateHorizon(observatory, siderealTime, HORIZON_ALTITUDE)
            }
        }
        deepsky = entries.filter { it.bodyIdentifier.type == 4 }
        stars = entries.filter { it.bodyIdentifier.type == 3 }
        planets = entries.filter { it.bodyIdentifier.type.let { type -> type != null && type <= 2 } }
        selectedBody = selectedBody?.let { selected ->
            entries.firstOrNull { it.bodyIdentifier.matches(selected.bodyIdentifier) }
        }
        labelsRequested = true
    }

    /**
     * Projects every body onto the view and publishes the drawn ones, with the horizon and the
     * labels, in the model.
     */
    private suspend fun project(placeLabels: Boolean): ChartModel {
        prepareModel()
        withContext(Dispatchers.Default) {
            applyProjection()
            chartModel.applyChartCenter(chartCenter)
            chartModel.applyHorizon(calculator.projectStar(0.0), horizonAngle())
            val limit = limitingMagnitude(observatory?.sqm ?: DEFAULT_SQM)
            // The markers are made for every body within the view's diagonal of the centre's altitude.
            val factor = hypot(width.toFloat(), height.toFloat()) / scale
            for (body in deepsky) {
                body.calculateMarker(limit, chartCenter, scale, factor, uiConfig, null, isForced(body))
            }
            for (body in stars) {
                val color = calculator.findSpectralClass(body.rightAscension, limit, body.spectralType)
                body.calculateMarker(limit, chartCenter, scale, factor, uiConfig, color, isForced(body))
            }
            for (body in planets) {
                body.calculateMarker(limit, chartCenter, scale, factor, uiConfig, planetColor(body), isForced(body))
            }
            val drawnDeepsky = deepsky.filter { isDrawn(it) }
            val drawnStars = stars.filter { isDrawn(it) }
            val drawnPlanets = planets.filter { isDrawn(it) }
            chartModel.updateDeepsky(drawnDeepsky)
            chartModel.updateStars(drawnStars)
            chartModel.updatePlanets(drawnPlanets)
            chartModel.setChartData(selectedBody)
            chartModel.updateLabels(
                if (placeLabels) placeLabels(drawnPlanets, drawnStars, drawnDeepsky) else followLabels()
            )
        }
        return chartModel
    }

    /** The selection, and the Sun, Moon and planets above the horizon, are drawn at any brightness. */
    private fun isForced(body: ChartBody): Boolean {
        val selected = selectedBody
        if (selected != null && body.bodyIdentifier.matches(selected.bodyIdentifier)) return true
        val type = body.bodyIdentifier.type
        return type != null && type <= 2 && body.horizon?.altitude != null
    }

    /** A marker that was never placed keeps its zero radius. */
    private fun isDrawn(body: ChartBody): Boolean = (body.marker?.radius ?: 0.0f) > 0.0f

    /** Planets take the palette colour of their index; the Sun and Moon the default star colour. */
    private fun planetColor(body: ChartBody): Int? {
        val id = body.bodyIdentifier.id
        return if (body.bodyIdentifier.type == 2 && id != null && id.toInt() in calculator.palette.indices) {
            calculator.getPaletteColor(id.toInt())
        } else {
            null
        }
    }

    /** The Sun's depression below the horizon, in degrees; the model's value while no Sun is known. */
    private fun horizonAngle(): Double {
        val sun = planets.firstOrNull { it.bodyIdentifier.type == 0 } ?: return chartModel.horizonAngle
        val position = sun.horizon ?: return chartModel.horizonAngle
        return -position.horizontalCoordinates.altitude
    }

    private fun labelText(body: ChartBody): String? {
        val type = body.bodyIdentifier.type
        return when {
            type != null && type <= 2 -> body.rank?.let { application.getString(it) }
            type == 4 -> body.subtitle
            else -> body.name
        }
    }

    /**
     * Places a label beside each named body, Sun, Moon and planets first, then stars and deep-sky
     * objects from the brightest. Each label takes the first direction in which it stays in the
     * view and clear of the other markers and labels; a label with no such direction is left out.
     */
    private fun placeLabels(
        drawnPlanets: List<ChartBody>,
        drawnStars: List<ChartBody>,
        drawnDeepsky: List<ChartBody>
    ): List<CelestialBody> {
        val view = RectF(0.0f, 0.0f, width.toFloat(), height.toFloat())
        val markers = (drawnPlanets + drawnStars + drawnDeepsky).map { body ->
            val marker = body.marker!!
            body to RectF(
                marker.offsetX - marker.radius, marker.offsetY - marker.radius,
                marker.offsetX + marker.radius, marker.offsetY + marker.radius
            )
        }
        val candidates = drawnPlanets +
                (drawnStars + drawnDeepsky).sortedBy { it.rightAscension ?: Double.MAX_VALUE }
        val taken = ArrayList<RectF>()
        val placed = ArrayList<Pair<CelestialBody, Float>>()
        for ((index, body) in candidates.withIndex()) {
            val text = labelText(body) ?: continue
            val type = body.bodyIdentifier.type
            val label = CelestialBody(
                text, text, index, body, ShapeType.CIRCLE,
                if (type == 4) ObjectType.DEEPSKY_DESIGNATION else ObjectType.STAR_PROPER_NAME,
                body.marker!!.isVisible
            )
            for (direction in calculator.directions) {
                val angle = direction.index.toFloat()
                val bounds = positionLabel(label, angle) ?: continue
                if (!view.contains(bounds)) continue
                if (taken.any { RectF.intersects(it, bounds) }) continue
                if (markers.any { (other, rect) -> other !== body && RectF.intersects(rect, bounds) }) continue
                taken.add(bounds)
                placed.add(label to angle)
                break
            }
        }
        placedLabels = placed
        return placed.map { it.first }
    }

    /** Moves the placed labels with their bodies, in the directions they were given. */
    private fun followLabels(): List<CelestialBody> {
        placedLabels = placedLabels.filter { (label, angle) ->
            label.body?.let { isDrawn(it) } == true && positionLabel(label, angle) != null
        }
        return placedLabels.map { it.first }
    }

    /**
     * Puts the label's text beside its body's marker at the angle, by ChartHelper's placement;
     * returns the text's bounds on the view, or null when the body has no marker.
     */
    private fun positionLabel(label: CelestialBody, angle: Float): RectF? {
        val text = label.key ?: return null
        val placement = calculator.buildLabelPlacement(label, angle, uiConfig.dotRadius) ?: return null
        val textBounds = Rect()
        labelPaint.getTextBounds(text, 0, text.length, textBounds)
        val geometry = calculator.computeLabelBounds(placement, textBounds, textBounds, 0.0f, 0.0f) ?: return null
        val bounds = RectF(
            geometry.left, geometry.top,
            geometry.left + textBounds.width(), geometry.top + textBounds.height()
        )
        label.setCatalog(geometry)
        // ChartView2 draws the text from its baseline.
        label.setDetails(Point(bounds.left - textBounds.left, bounds.top - textBounds.top))
        return bounds
    }
}
