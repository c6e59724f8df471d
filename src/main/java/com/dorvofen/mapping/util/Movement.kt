package com.dorvofen.mapping.util

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition

/**
 * Movement object that describes an animation of the maps camera
 */
internal data class Movement(val source: String, val map: GoogleMap, val cameraPosition: CameraPosition, val delay: Int)
