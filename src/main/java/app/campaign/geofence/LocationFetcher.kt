/*
 * Keeps one process-wide last known location and refreshes it from the fused location provider on
 * a background thread when it is missing or too old. getLocationOrFetch returns the shared
 * Location at once. If a refresh is due and the semaphore permit is free, it starts a
 * LocationFetchTask thread. fetchLocation then reads the provider's last location, copies it into
 * the shared object and releases the permit and the latch from its listeners.
 */
package app.campaign.geofence

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import app.logging.AppLog
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class LocationFetcher(private val context: Context) {

    companion object {
        val TAG = LocationFetcher::class.java.simpleName
        /**
         * Shared by all instances; a time of 0 marks that no location has been copied in yet.
         */
        private val lastLocation = Location("")
    }

    // Allows only one location fetch at a time
    private val locationSemaphore = Semaphore(1)
    private val client: FusedLocationProviderClient by lazy { createClient() }

    @SuppressLint("MissingPermission")
    fun fetchLocation(timeout: Long, latch: CountDownLatch): Boolean {

        var ret = false
        if (locationPermissionGranted()) {
            val startTime = System.currentTimeMillis();
            client.flushLocations()
            val handler = client.lastLocation
            handler.addOnSuccessListener(object : OnSuccessListener<Location?> {
                override fun onSuccess(location: Location?) {
                    location?.let {
                        // Location.set copies all fields, including the fix time that
                        // getLocationOrFetch uses for its age check.
                        lastLocation.set(location)

                        latch.countDown()
                        locationSemaphore.release()

                        val timePassed = System.currentTimeMillis() - startTime;
                        val msgGap = System.currentTimeMillis() - lastLocation.time
                        AppLog.debug(TAG, "New location set, time = $timePassed gap: $msgGap");
                        ret = true
                    } ?: kotlin.run {
                        locationSemaphore.release()
                    }
                }
            })

            handler.addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    AppLog.warn(TAG, "Location request failed: " + exception.message);

                    latch.countDown()
                    locationSemaphore.release()
                }
            })

            // Blocks the fetch thread, not the caller of getLocationOrFetch, for at most timeout
            // milliseconds.
            val status = latch.await(timeout, TimeUnit.MILLISECONDS);
            AppLog.verbose(TAG, "Status = " + status);

            return ret;
        } else {
            AppLog.warn(TAG, "No permissions for location request ")
            locationSemaphore.release()
        }
        return ret;
    }

    class LocationFetchTask(private val latch: CountDownLatch,
                            private val fetcher: LocationFetcher,
                            private val timeout: Long) : Runnable {

        override fun run() {
            fetcher.fetchLocation(timeout, latch)
        }
    }

    fun createClient(): FusedLocationProviderClient {
        return LocationServices.getFusedLocationProviderClient(context)
    }

    fun getLocationOrFetch(ageThreshold: Long, timeout: Long): Location {
        // Example: with ageThreshold 60000 and a fix taken 90 seconds ago, a refresh starts. The
        // returned object is the same shared instance, so it shows the new fix only after the
        // background task writes it.
        if (lastLocation.time == 0L || (System.currentTimeMillis() - lastLocation.time > ageThreshold)) {
            val latch = CountDownLatch(1)

            // tryAcquire keeps a second refresh from starting while another holds the permit.
            if (locationSemaphore.tryAcquire()) {
                Thread(LocationFetchTask(latch, this, timeout)).start()
            }
        }
        return lastLocation
    }

    fun locationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}
