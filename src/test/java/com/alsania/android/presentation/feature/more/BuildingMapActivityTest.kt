/*
 * Drives the building-map screen through the running app under Robolectric. The first test signs
 * in, opens Home, taps the More tab's mapping row and opens the screen Home started. It then polls
 * the map until building 1 has a selected floor and the server-supplied POI icons are drawn on the
 * markers. After that it checks the camera, one tile worked out from the camera target, the
 * analytics event store and the mapping content provider. The second test starts the screen
 * directly with an unknown building id and expects the error toast.
 */
package com.alsania.android.presentation.feature.more

import android.content.ContentUris
import android.net.Uri
import android.view.View
import app.feature.pastevents.settle
import com.alsania.android.presentation.feature.home.openScreen
import com.alsania.android.presentation.feature.home.openHome
import com.alsania.android.presentation.feature.home.signIn
import com.alsania.android.presentation.feature.home.tab
import com.dorvofen.core.analytics.AnalyticsCacheIntentService
import com.dorvofen.core.internal.ServiceLocator
import com.dorvofen.mapping.DorvofenMap
import com.dorvofen.mapping.SupportMapFragment
import com.dorvofen.mapping.manager.MappingProvider
import com.dorvofen.mapping.manager.awaitMap
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.launchApp
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.runQueuedWork
import com.dravovo.americafirst.waitUntil
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.provider
import com.google.android.gms.maps.model.iconBitmap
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.tan

/** The More tab's building-map row opens the seed building's indoor map. */
@RunWith(RobolectricTestRunner::class)
class BuildingMapActivityTest {

    @After
    fun close() = closeApps()

    /**
     * Finds the map fragment by its container id and waits on awaitMap. The activity's layout must
     * already be inflated, which holds for both callers because they only pass launched
     * activities.
     */
    private fun mapOf(activity: BuildingMapActivity): DorvofenMap =
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).awaitMap()

    private fun open(buildingId: Long): BuildingMapActivity {
        // The value is thrown away: only the access matters, and it happens before the screen is
        // launched.
        AppServer.server
        return launchApp(BuildingMapActivity.createIntent(RuntimeEnvironment.getApplication(), buildingId)).get() as BuildingMapActivity
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showsTheBuildingsInitialFloorWithTilesAndPoiMarkers() {
        // Taken before anything else runs, so the later check sees exactly one download caused by
        // this test even if earlier tests used the same server.
        val downloads = AppServer.server.bundleDownloads()
        signIn("7205550190")
        val home = openHome()
        home.tab(R.id.home_bottom_nav_more)
        home.findViewById<View>(R.id.tv_dorvofen_mapping).tap()
        // Home starts the map screen itself, so its intent is popped from Home's started-activity
        // queue and then opened.
        val activity = openScreen(BuildingMapActivity::class.java, shadowOf(home).nextStartedActivity)
        val map = mapOf(activity)
        // each POI type's icon, an orange circle, comes from the server (Picasso hands its
        // results on in batches 200 ms apart, so the clock moves on)
        waitUntil(30_000) {
            settle()
            // All three must hold at once: building 1 has a selected floor, at least four markers
            // are shown, and every marker's icon has the given colour at the centre column, row
            // 12. A marker whose icon has not arrived yet fails the colour test, so the loop keeps
            // polling.
            map.getBuilding(1)?.selectedFloor != null && map.map.shownMarkers.size >= 4 &&
                map.map.shownMarkers.all { m -> m.iconBitmap?.let { it.getPixel(it.width / 2, 12) } == 0xFFE65100.toInt() }
        }
        val building = map.getBuilding(1)
        // The count taken at the start plus one: this test's sign-in and map load fetched the
        // building bundle once.
        assertEquals(downloads + 1, AppServer.server.bundleDownloads())
        assertEquals("Convention Center", building.name)
        assertEquals(11, building.selectedFloor.id)
        // The floor drawing is written into the app's files directory under the building id, so
        // the file is read straight from disk.
        assertTrue(activity.filesDir.resolve("bundles/1/floor-1.svg").readText().contains("<svg"))

        // Each of the four expected marker positions lies within about 0.0006 degrees of this
        // camera target.
        val camera = map.map.cameraPosition
        assertEquals(39.743, camera.target.latitude, 1e-4)
        assertEquals(-104.9966, camera.target.longitude, 1e-4)
        assertEquals(setOf(LatLng(39.743, -104.99714), LatLng(39.74324, -104.9969), LatLng(39.743, -104.99618), LatLng(39.74328, -104.9966)),
            map.map.shownMarkers.map { it.position }.toSet())

        // Standard Web Mercator tile indices at zoom 18, where n = 262144. Longitude -104.9966
        // shifted by 180 is 75.0034; 75.0034 / 360 × 262144 ≈ 54615.8, which truncates to x =
        // 54615. The row comes from the Mercator formula on the same latitude.
        val zoom = 18
        val n = 1 shl zoom
        val x = ((-104.9966 + 180) / 360 * n).toInt()
        val lat = Math.toRadians(39.743)
        val y = ((1 - ln(tan(lat) + 1 / Math.cos(lat)) / PI) / 2 * n).toInt()
        val tile = map.map.shownTileOverlays.single().provider.getTile(x, y, zoom)
        // Only checks that the provider returned a non-empty tile for that spot and that the
        // data's second byte is 'P'.
        assertTrue(tile.width > 0 && tile.data.size > 8 && tile.data[1] == 'P'.code.toByte())

        // Each poll drains the analytics service's queued work before reading the stored events.
        // Without draining, the BUILDING_LOADED event would never reach the store and the loop
        // would time out.
        waitUntil { runQueuedWork(AnalyticsCacheIntentService::class.java); ServiceLocator.getEventStore().getAllEvents(activity).any { "BUILDING_LOADED" in it.body && "Convention Center" in it.body } }

        // stored, and read back through the provider's content URIs
        fun query(uri: Uri) = activity.contentResolver.query(uri, null, null, null, null)!!
        // The provider reports seven POIs while the map check needed only four markers. The count
        // is therefore read back through the content URI, not taken from the map.
        waitUntil { query(MappingProvider.CONTENT_URI_POIS).use { it.count } == 7 }
        assertEquals(2, query(MappingProvider.CONTENT_URI_FLOORS).use { it.count })
        query(ContentUris.withAppendedId(MappingProvider.CONTENT_URI_BUILDINGS, 1)).use {
            assertTrue(it.moveToFirst())
            assertEquals("Convention Center", it.getString(it.getColumnIndexOrThrow("name")))
        }
    }

    @Test
    fun anUnknownBuildingShowsTheErrorMessage() {
        // Launched directly, with no sign-in and without Home. mapOf still waits for the map
        // before the toast is polled.
        mapOf(open(4242))
        waitUntil(30_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.building_map_error_message), ShadowToast.getTextOfLatestToast())
    }
}
