/*
 * Forwards each received geofence broadcast to GeofenceTransitionsJobIntentService, first
 * retargeting the intent to that service class before enqueuing it.
 */
package com.dorvofen.engagement.internal.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dorvofen.engagement.internal.services.GeofenceTransitionsJobIntentService

internal class GeofenceTransitionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent skips retargeting but is still passed on to be enqueued.
        intent?.setClass(context, GeofenceTransitionsJobIntentService::class.java)
        GeofenceTransitionsJobIntentService.enqueueGeofenceTransition(context, intent)
    }

}
