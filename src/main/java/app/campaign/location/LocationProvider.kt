/*
 * Obtains location fixes from the fused provider after checking the device's location settings.
 * requestLocation first installs a LocationCallback and then runs a settings check. On success,
 * startProvider registers for updates, and each delivered fix is copied into a new Location,
 * passed to the caller and followed by removal of the updates. Settings-check failures go straight
 * to the caller, while failures from starting the provider arrive through ErrorForwardingCallback.
 */
package app.campaign.location

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import app.engagement.callback.Callback
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.dorvofen.core.PwLog

class LocationProvider(val context: Context) {

    companion object {
        private val TAG =  LocationProvider::class.java.simpleName
    }

    /**
     * Adapts the caller's Location callback to the String callback used by startProvider; the
     * success message is dropped and only errors pass through.
     */
    class ErrorForwardingCallback(private val callback: Callback<Location>) : Callback<String> {
        override fun onSuccess(result: String) {
            // ignore:
        }

        override fun onFailure(error: Throwable) {
           callback.onFailure(error);
        }
    }

    private object RemoveUpdatesFailureLogger : OnFailureListener {
        override fun onFailure(exception: Exception) {
            PwLog.warnLog(TAG,"Failed to remove Gps location updates: " + exception.message);
        }
    }

    private class LocationFailureListener constructor(private val callback: Callback<*>) : OnFailureListener {
        override fun onFailure(e: java.lang.Exception) {
            callback.onFailure(e)
        }
    }

    /**
     * Asks for updates every 1000 ms, at fastest every 500 ms, with priority value 100.
     */
    private fun createLocationRequest(): LocationRequest? = LocationRequest.create()?.apply {
        setInterval(1000L)
        setFastestInterval(500L)
        setPriority(100)
    }

    private val fusedProvider: FusedLocationProviderClient by lazy { LocationServices.getFusedLocationProviderClient(context) }
    private val locationRequest: LocationRequest? by lazy { createLocationRequest() }

    /**
     * Each requestLocation call replaces this field, so removeLocationUpdates acts on the callback
     * from the most recent request.
     */
    private lateinit var locationCallback: LocationCallback
    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    @SuppressLint("MissingPermission")
    private fun startProvider(callback: Callback<String>) {
        // Without fine-location permission, the caller gets a SecurityException through the
        // forwarding callback and no updates are requested.
        if (hasLocationPermission() ) {
            fusedProvider?.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    null)?.apply {
                addOnSuccessListener(OnSuccessListener<Void> {
                    started = true
                    callback.onSuccess("Provider started successfully.")
                })

                addOnFailureListener(LocationFailureListener(callback))
            }
        } else {
            callback.onFailure(SecurityException("Cannot start provider: Missing Location Permission"))
        }
    }


    private var started: Boolean = false
    /**
     * locationCallback is only assigned in requestLocation, so before the first call there is
     * nothing to remove.
     */
    private fun removeLocationUpdates() {
        if (::locationCallback.isInitialized) {
            fusedProvider.removeLocationUpdates(locationCallback)?.apply {
                addOnSuccessListener(OnSuccessListener<Void> {
                    started = false
                })
                addOnFailureListener(RemoveUpdatesFailureLogger)
            }
        }
    }

    fun requestLocation(callback: Callback<Location>) {
        val errorCallback = ErrorForwardingCallback(callback)
        locationCallback = object : LocationCallback() {

            override fun onLocationResult(result: LocationResult?) {
                result?.let {
                    // Every non-null location in a result calls onSuccess and then removal, so a
                    // result holding two locations reports twice. A null entry reports a
                    // RuntimeException instead.
                    for (location in it.locations) {
                        location?.let {
                            // Only accuracy, latitude and longitude are copied, so the reported
                            // Location keeps a time of 0 and an empty provider name.
                            val reported = Location("")
                            reported.accuracy = it.accuracy
                            reported.latitude = it.latitude
                            reported.longitude = it.longitude

                            callback.onSuccess(reported)
                            removeLocationUpdates()
                        } ?: kotlin.run {
                            callback.onFailure(RuntimeException("No location available"))
                        }
                    }
                }
            }
        }



        LocationSettingsRequest.Builder().let {
            // When locationRequest is null, no settings check runs and callback is never called.
            locationRequest?.let { locationRequest ->
                it.addLocationRequest(locationRequest)

                LocationServices.getSettingsClient(context).checkLocationSettings(it.build()).apply {
                    addOnSuccessListener(OnSuccessListener<LocationSettingsResponse> {
                        // Updates are requested only after the settings check succeeds, so a
                        // failed check reaches the caller and no updates are requested.
                        startProvider(errorCallback)
                    })

                    addOnFailureListener(OnFailureListener {
                        callback.onFailure(it)
                    })
                }
            }

        }
    }
}
