/*
 * Keeps one LocationLiveData per ViewModel, built from the Application context. Factory supplies
 * that Application to the constructor.
 */
package app.location

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LocationViewModel(application: Application) : AndroidViewModel(application) {

    private val locationData = LocationLiveData(application)

    fun refresh() {
        // Posts the last known location again if there is one, otherwise registers for updates.
        locationData.startUpdates()
    }

    fun getLocationData(): LocationLiveData = locationData

    class Factory(
        private val application: Application
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LocationViewModel(application) as T
        }
    }
}
