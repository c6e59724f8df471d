/*
 * Checks that overlapping POI labels are hidden at a low zoom and shown again once the map zooms
 * in far enough. The helper moves the camera at once, settles the looper, then reads each POI's
 * isShowText flag.
 */
package com.dorvofen.mapping.model

import com.dorvofen.mapping.manager.MapHost
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OcclusionTest {
    private lateinit var host: MapHost

    @After
    fun close() = host.close()

    @Test
    fun poiLabelsThatOverlapAreHiddenAndShownAgainWhenZoomedIn() {
        host = MapHost()
        val pois = host.load().selectedFloor.pois
        fun labelsAt(zoom: Float): List<Boolean> {
            host.map.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(host.map.map.cameraPosition).zoom(zoom).build()))
            host.settle()
            return pois.map { it.isShowText }
        }
        // At zoom 16 every label of the four POIs is hidden; at zoom 20 all four are shown.
        assertEquals(listOf(false, false, false, false), labelsAt(16f))
        assertEquals(listOf(true, true, true, true), labelsAt(20f))
    }
}
