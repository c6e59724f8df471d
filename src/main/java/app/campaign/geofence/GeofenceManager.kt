/*
 * Registers geofences with the Play services geofencing client for the stored zones nearest one
 * fixed location, then records those zones as monitored. addGeofences picks the nearest zones,
 * converts them and submits a single request. Only when the platform accepts it is each of those
 * zones saved back with its monitored flag set. Each saved zone is then passed to
 * handleManualTrigger, which fires an entry right away if the location already lies inside it and
 * the fix is under 12 hours old.
 */
package app.campaign.geofence

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import app.geofence.location.GeozoneHelper
import app.geofence.store.GeofenceStore
import app.logging.AppLog
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.dorvofen.engagement.entities.Geozone

/**
 * Manages setup and updating of Geofences for the application.
 */
class GeofenceManager(private val context: Context,
                      private val databaseHelper: GeofenceStore,
                      private val location: Location,
                      private val geofencingIntent: PendingIntent) {


  fun addGeofences() {
    // The nearest list is computed once from the constructor's location and reused in the
    // completion listener, so the zones marked monitored are the ones chosen here.
    val nearest = GeozoneHelper.getNearestZones(databaseHelper.getAllGeofences(), location)

    val geofenceList = GeozoneHelper.toGeofences(nearest)

    // With nothing to add, the client is never called and no zone changes state.
    if (geofenceList == null || geofenceList.isEmpty()) {
      return
    }

    val builder = GeofencingRequest.Builder()
    // INITIAL_TRIGGER_ENTER asks the platform to also fire an enter event for geofences the device
    // is already inside when they are added.
    builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
    builder.addGeofences(geofenceList)
    val request = builder.build()

    try {
      val client = LocationServices.getGeofencingClient(context)
      // The call returns at once, and zones are marked later in the listener; a failed task is
      // logged there and never reaches the catch blocks below.
      client.addGeofences(request, geofencingIntent)
        .addOnCompleteListener { task ->
          if (task.isSuccessful) {
            //Mark geozones as monitored
            if (nearest != null) {
              for (zone in nearest) {
                val builder = zone.toBuilder()
                builder.setMonitored(true)
                val modifiedZone = builder.build()
                databaseHelper.updateGeofence(modifiedZone)
                handleManualTrigger(modifiedZone)
              }
            }
          } else {
            AppLog.error(TAG, "Failed to start monitoring some new geofences.",
                task.exception ?: RuntimeException("Geofence registration task failed."))
          }
        }
    } catch (e: SecurityException) {
      // A SecurityException is caught before the general Throwable so that a permission denial
      // gets its own log message.
      AppLog.error(TAG, "Failed to add geofences due to security denial.", e)
    } catch (e: Throwable) {
      AppLog.error(TAG, "Failed to start monitoring some new geofences.", e)
    }

  }

  /**
   * Handles an entry for the given zone when the current location is already inside it.
   */
  fun handleManualTrigger(tZone: Geozone) {
    val handler = GeozoneEventHandler()
    // Age is how old the location fix is in milliseconds, not how long the device has been in the
    // zone.
    val age = System.currentTimeMillis() - location.time

    // If more than 12 hours have passed, we don't want to handle it. Otherwise, handle the trigger if we know that we're in the zone.
    if (handler.isInsideZone(location, tZone) && age < 43200000L) {
      val ids = ArrayList<Long>()
      ids.add(tZone.id)
      AppLog.debug(TAG, "Manual Trigger: Geofence entry: " + tZone.name + ", interval = " + age, null)
      handler.handleEntry(context, ids)
    }
  }

  companion object {

    private val TAG = GeofenceManager::class.java.simpleName
  }
}
