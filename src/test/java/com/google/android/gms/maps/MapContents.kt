/*
 * Extension properties read the GoogleMap's package-private marker, polyline, circle and
 * tile-overlay lists from inside the same package. They keep only items whose isVisible is true,
 * so hidden ones are left out.
 */
package com.google.android.gms.maps

import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileProvider

/** What the map stand-in holds (its lists are package-private), as a test reads it. */
val GoogleMap.shownMarkers: List<Marker> get() = markers.filter { it.isVisible }
val GoogleMap.shownPolylines: List<Polyline> get() = polylines.filter { it.isVisible }
val GoogleMap.shownCircles: List<Circle> get() = circles.filter { it.isVisible }
val GoogleMap.shownTileOverlays: List<TileOverlay> get() = tileOverlays.filter { it.isVisible }
/**
 * The declared getTileProvider getter is found by reflection and made accessible before it is
 * invoked.
 */
val TileOverlay.provider: TileProvider
    get() = TileOverlay::class.java.getDeclaredMethod("getTileProvider").apply { isAccessible = true }.invoke(this) as TileProvider
