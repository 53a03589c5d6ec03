/*
 * Bridges chart UI events to a ChartInteractor and publishes its results as LiveData. Each public
 * method starts a coroutine in viewModelScope and calls one interactor method. Where that call
 * returns a value, the method stores it in chartState or sliderState for observers. The interactor
 * is created once per ViewModel from the application's default shared preferences. Because
 * viewModelScope runs on the main dispatcher, the LiveData values can be assigned directly, and
 * every launched job is cancelled when the ViewModel is cleared.
 */
package app.chart4

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.chart.ChartBody
import app.chart.ChartModel
import app.chart3.ChartInteractor
import app.nightshift.parcel.Observatory
import app.route.Dimensions
import app.route.TwilightModel
import com.telvetec.nightshift.NightshiftUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime

class ChartViewModel(application: Application) : AndroidViewModel(application) {
  private val scaleState by lazy { MutableLiveData<Any>() }
  private val zoomState by lazy { MutableLiveData<Any>() }
  private val panState by lazy { MutableLiveData<Any>() }
  /**
   * Holds the latest value returned by the interactor's setters and movement calls. It is typed
   * Any, so readers such as panToBody cast it to ChartModel.
   */
  val chartState by lazy { MutableLiveData<Any>() }
  /**
   * Receives whatever findTappedBody returns for the most recent slider coordinates.
   */
  val sliderState by lazy { MutableLiveData<Any>() }

  private var preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
  /**
   * Readable from outside but assignable only inside this class; built once per ViewModel
   * instance.
   */
  var repository: ChartInteractor = ChartInteractor(application, preferences)
    private set

  fun beginScaleEvent() {
    viewModelScope.launch {
      NightshiftUtils.logError("ChartViewModel::cacheScaleAtBeginningOfScaleEvent")
      repository.cacheScale()
    }
  }

  fun endScaleEvent() {
    viewModelScope.launch {
      repository.requestLabelUpdate()
    }
  }

  /**
   * Passes the pixel position and the now value through unchanged, and the interactor's result
   * replaces the chart state.
   */
  fun handleTouchEvent(x: Int, y: Int, now: Float) {
    viewModelScope.launch {
      NightshiftUtils.logError("ChartViewModel::handleTouchEvent")
      chartState.value = repository.handleTouchEvent(x, y, now)
    }
  }

  fun handleSlider(x: Float, y: Float) {
    viewModelScope.launch {
      NightshiftUtils.logError("ChartViewModel::handleSlider")
      sliderState.value = repository.findTappedBody(x, y)
    }
  }

  fun init() {
    viewModelScope.launch {
      NightshiftUtils.logError("ChartViewModel::init")
      repository.initChart()
    }
  }

  fun panToBody(selectedBody: ChartBody) {
    viewModelScope.launch {
      withContext(Dispatchers.Main) {
        NightshiftUtils.logMessage("XXX Body ${selectedBody.bodyIdentifier.tag} selected, panning to it")
        // Panning is skipped when the body has no horizontal coordinates or no chart model has
        // been published yet.
        val focusPoint = selectedBody.horizon?.horizontalCoordinates ?: return@withContext
        val chartModel = chartState.value as ChartModel? ?: return@withContext
        val fromX = chartModel.chartCenter.azimuth
        val fromY = chartModel.chartCenter.altitude
        val deltaX = focusPoint.azimuth - fromX
        val deltaY = focusPoint.altitude - fromY
        // Example: panning from azimuth 100 to 150 gives a delta of 50 and a step of 5, so the
        // loop centers at 100, 105, up to 145, and the final move jumps to exactly 150.
        val iter = 10 // Number of steps
        val tempX = (deltaX / iter) // Delta per step
        val tempY = (deltaY / iter) // Delta per step

        NightshiftUtils.logMessage("XX ---------------------------")
        NightshiftUtils.logMessage("XX from $fromX to ${focusPoint.azimuth}")
        NightshiftUtils.logMessage("XX delta $deltaX, step $tempX")

        for (step in 0 until iter) {
          val x = (fromX + tempX * step) // Proposed X
          val y = (fromY + tempY * step) // Proposed Y
          NightshiftUtils.logMessage("XX step $step, azi $x, alt $y")
          val tempCenter = Dimensions(x, y)
          chartState.value = repository.moveChartCenter(tempCenter)
          // delay suspends rather than blocks, letting the main thread draw each intermediate
          // center about 10 ms apart.
          delay(10L)
        }
        repository.requestLabelUpdate()
        // The loop stops one step short of the target, so this final move sets the exact focus
        // point.
        chartState.value = repository.moveChartCenter(focusPoint)
      }
    }
  }

  fun setChartSize(width: Int, height: Int) {
    viewModelScope.launch {
      NightshiftUtils.logError("ChartViewModel::setChartSize")
      chartState.value = repository.setChartSize(width, height)
    }
  }

  fun setDateTime(dateTime: DateTime) {
    viewModelScope.launch {
      NightshiftUtils.logError("ChartViewModel::setDateTime")
      chartState.value = repository.setDateTime(dateTime)
    }
  }

  fun setGlobal(global: TwilightModel) {
    viewModelScope.launch {
      NightshiftUtils.logError("ChartViewModel::setGlobal")
      chartState.value = repository.setGlobalSettings(global)
    }
  }

  fun setObservatory(observatory: Observatory) {
    viewModelScope.launch {
      NightshiftUtils.logError("ChartViewModel::setObservatory")
      chartState.value = repository.setObservatory(observatory)
    }
  }
}
