package com.alsania.android.presentation.feature.more

import android.view.View
import com.alsania.android.presentation.feature.home.openScreen
import com.alsania.android.presentation.feature.home.openHome
import com.alsania.android.presentation.feature.home.signIn
import com.alsania.android.presentation.feature.home.tab
import com.dorvofen.core.analytics.AnalyticsCacheIntentService
import com.dorvofen.core.internal.ServiceLocator
import com.dorvofen.mapping.DorvofenMap
import com.dorvofen.mapping.SupportMapFragment
import com.dorvofen.mapping.manager.MappingTestSetup
import com.dorvofen.mapping.manager.awaitMap
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.launchApp
import com.dravovo.americafirst.runQueuedWork
import com.dravovo.americafirst.waitUntil
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.provider
import com.google.android.gms.maps.shownMarkers
import com.google.android.gms.maps.shownTileOverlays
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.tan

/** The More tab's building-map row opens the seed building's indoor map. */
@RunWith(RobolectricTestRunner::class)
class BuildingMapActivityTest {

    @After
    fun close() = closeApps()

    private fun mapOf(activity: BuildingMapActivity): DorvofenMap =
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).awaitMap()

    private fun open(buildingId: Long): BuildingMapActivity {
        AppServer.server
        MappingTestSetup.start()
        return launchApp(BuildingMapActivity.createIntent(RuntimeEnvironment.getApplication(), buildingId)).get() as BuildingMapActivity
    }

    @Test
    fun showsTheBuildingsInitialFloorWithTilesAndPoiMarkers() {
        val downloads = AppServer.server.bundleDownloads()
        MappingTestSetup.start()
        signIn("3035550381")
        val home = openHome()
        home.tab(R.id.home_bottom_nav_more)
        home.findViewById<View>(R.id.tv_dorvofen_mapping).performClick()
        val activity = openScreen(BuildingMapActivity::class.java, shadowOf(home).nextStartedActivity)
        val map = mapOf(activity)
        waitUntil(30_000) { map.getBuilding(1)?.selectedFloor != null && map.map.shownMarkers.size >= 4 }
        val building = map.getBuilding(1)
        assertEquals(downloads + 1, AppServer.server.bundleDownloads())
        assertEquals("Convention Center", building.name)
        assertEquals(11, building.selectedFloor.id)
        assertTrue(activity.filesDir.resolve("bundles/1/floor-1.svg").readText().contains("<svg"))

        val camera = map.map.cameraPosition
        assertEquals(39.743, camera.target.latitude, 1e-4)
        assertEquals(-104.9966, camera.target.longitude, 1e-4)
        assertEquals(setOf(LatLng(39.743, -104.99714), LatLng(39.74324, -104.9969), LatLng(39.743, -104.99618), LatLng(39.74328, -104.9966)),
            map.map.shownMarkers.map { it.position }.toSet())

        val zoom = 18
        val n = 1 shl zoom
        val x = ((-104.9966 + 180) / 360 * n).toInt()
        val lat = Math.toRadians(39.743)
        val y = ((1 - ln(tan(lat) + 1 / Math.cos(lat)) / PI) / 2 * n).toInt()
        val tile = map.map.shownTileOverlays.single().provider.getTile(x, y, zoom)
        assertTrue(tile.width > 0 && tile.data.size > 8 && tile.data[1] == 'P'.code.toByte())

        waitUntil { runQueuedWork(AnalyticsCacheIntentService::class.java); ServiceLocator.getEventStore().getAllEvents(activity).any { "BUILDING_LOADED" in it.body && "Convention Center" in it.body } }
    }

    @Test
    fun anUnknownBuildingShowsTheErrorMessage() {
        mapOf(open(4242))
        waitUntil(30_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.building_map_error_message), ShadowToast.getTextOfLatestToast())
    }
}
