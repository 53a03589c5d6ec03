/*
 * Holds screen state in LiveData holders and fills them from a GlobalInteractor built on the app's
 * default preferences. initialize launches a coroutine that creates a FocusDay and publishes its
 * focusDate to bodyData. It then passes the intent to the repository, resolves a TwilightModel
 * from the focus day, and publishes the model to globalState, its observatory to conditions and
 * its weatherCollection to detailData. selectBody publishes a chosen ChartBody after a half-second
 * pause. Both run in viewModelScope, so pending work is cancelled when the view model is cleared.
 */
package app.chart4

import android.app.Application
import android.content.Intent
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.chart.ChartBody
import app.chart.FocusDay
import app.chart3.GlobalInteractor
import app.route.TwilightModel
import com.telvetec.nightshift.NightshiftUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GlobalViewModel(application: Application) : AndroidViewModel(application) {


    /**
     * Assigned only inside initialize's coroutine; reading it before that assignment throws.
     */
    private lateinit var global2: TwilightModel

    val globalState: MutableLiveData<TwilightModel> by lazy {
        MutableLiveData<TwilightModel>()
    }

    private val conditionsData: MutableLiveData<Any?> by lazy {
        MutableLiveData<Any?>()
    }
    val conditions: LiveData<Any?>
        get() {
            return conditionsData
        }

    private val propertiesData: MutableLiveData<Any?> by lazy {
        MutableLiveData<Any?>()
    }
    val properties: LiveData<Any?>
        get() {
            return propertiesData
        }
    val detailData: MutableLiveData<Any?> by lazy {
        MutableLiveData<Any?>()
    }
    val bodyData: MutableLiveData<Any?> by lazy {
        MutableLiveData<Any?>()
    }

    val selectedBodyData: MutableLiveData<ChartBody> by lazy {
        MutableLiveData<ChartBody>()
    }

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
    val repository: GlobalInteractor

    init {
        repository = GlobalInteractor(application, preferences)
    }

    fun selectBody(selectedBody: ChartBody) {
        viewModelScope.launch {
            // Short pause before publishing the selection
            withContext(Dispatchers.Default) {
                delay(500)
            }
            // setValue needs the main thread; after withContext the coroutine resumes on
            // viewModelScope's main dispatcher.
            selectedBodyData.setValue(selectedBody)
        }
    }

    fun initialize(intent: Intent) {
        NightshiftUtils.logError("GlobalViewModel::init")
        viewModelScope.launch {
            val focusDay: FocusDay = repository.createFocusTime()
            // Observers get the date before the session is resolved, since it is published ahead
            // of handleIntent and resolveSession.
            bodyData.setValue(focusDay.focusDate)
            repository.handleIntent(intent)
            global2 = repository.resolveSession(focusDay)
            if(global2.twilightRanges != null){
                NightshiftUtils.logMessage("Conditions: " + global2.twilightRanges?.firstRating)
            }

            globalState.setValue(global2)
            conditionsData.setValue(global2.observatory);
            detailData.setValue(global2.weatherCollection)
        }
    }

}
