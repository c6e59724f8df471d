/*
 * Turns a queued Movement into a Google Maps camera animation on the main thread and reports its
 * end to an AnimationManager callback. toCameraPosition picks the target, and run posts the
 * animation and forwards finish and cancel.
 */
package com.dorvofen.mapping.util

import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition

internal class MovementRunner {
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun toCameraPosition(request: Movement): CameraPosition {
        val cameraPosition: CameraPosition
        // Managed and raw requests start from the map's current camera and take one value from the request
        if ("managed" == request.source || "raw" == request.source) {
            val builder = CameraPosition.builder(request.map.cameraPosition)
            // Target, zoom and tilt stay at the map's current values; only the bearing changes.
            builder.bearing(request.cameraPosition.bearing)
            cameraPosition = builder.build()
        } else {
            // Other sources move to the requested position as given.
            cameraPosition = CameraPosition.builder(request.cameraPosition).build()
        }
        return cameraPosition
    }

    internal fun run(request: Movement, listener: AnimationManager.AnimationCallback) {
        // The map is driven from the main looper because the Maps SDK needs main-thread calls,
        // while run may be reached from the AnimatorPool executor thread.
        handler.post {
            val update = CameraUpdateFactory.newCameraPosition(toCameraPosition(request))
            // The movement's delay is passed as the animation duration in milliseconds, which is
            // 500 for requests made through AnimationManager.animate.
            request.map.animateCamera(update, request.delay, object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    listener.onFinish()
                }

                override fun onCancel() {
                    listener.onCancel()
                }
            })
        }
    }

    companion object
}
