/*
 * Publishes the network provider's location as LiveData of Coordinates, and uses the
 * LocationManager only while the LiveData has active observers. startUpdates first tries the last
 * known location and posts it at once. Only when there is none does it register this object for
 * updates, which then arrive through onLocationChanged. Both paths end in postLocation, and
 * onInactive removes the listener again.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.lifecycle.LiveData

class LocationLiveData(context: Context) : LiveData<Coordinates>(), LocationListener {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    override fun onActive() {
        super.onActive()
        startUpdates()
    }

    override fun onInactive() {
        super.onInactive()
        stopUpdates()
    }

    @SuppressLint("MissingPermission")
    fun startUpdates() {
        val lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (lastLocation != null) {
            postLocation(lastLocation)
        }
        else {
            // Zero minimum time and zero distance ask for every update the provider sends. The
            // listener stays registered until onInactive calls removeUpdates.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, this)
        }
    }

    private fun stopUpdates() {
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location?) {
        location?.let { postLocation(it) }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onProviderDisabled(provider: String?) {
    }

    private fun postLocation(location: Location) {
        // Uses setValue rather than postValue, so this must run on the main thread.
        value = Coordinates(location.latitude, location.longitude)
    }
}
