/*
 * Holds the latest permission outcome, and a rationale signal, in LiveData. All outcomes share one
 * LiveData, so a late observer sees only the last one posted. The rationale is sent as an Event
 * wrapping Unit, which EventObserver passes on only when getContentIfNotHandled returns it. Every
 * post uses setValue, so callers must be on the main thread.
 */
package app.permission

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.event2.Event

class PermissionViewModel : ViewModel() {

    private val resultData = MutableLiveData<PermissionResult>()
    private val rationaleEvent = MutableLiveData<Event<Unit>>()

    fun postDenied(permissions: List<String>) {
        resultData.value = PermissionResult.Denied(permissions)
    }

    fun postGranted(permissions: List<String>) {
        resultData.value = PermissionResult.Granted(permissions)
    }

    fun postRationale() {
        rationaleEvent.value = Event(Unit)
    }

    fun postNeverAskAgain(permissions: List<String>) {
        resultData.value = PermissionResult.NeverAskAgain(permissions)
    }

    fun getResult(): LiveData<PermissionResult> {
        return resultData
    }

    fun getRationaleEvent(): LiveData<Event<Unit>> {
        return rationaleEvent
    }

    class Factory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PermissionViewModel() as T
        }
    }
}
