/*
 * Drives the manager's public calls as an embedding app makes them and checks the results against
 * the replacement server's seed building, the content provider, and the markers, polylines and
 * circles the map shows. Each test gets a new MapHost in @Before and closes it in @After, so no
 * screen or listener of one test runs into the next. The server is shared by all tests, so its
 * counters are compared with their value before the step rather than with fixed numbers.
 */
package com.dorvofen.mapping.manager

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import androidx.collection.LongSparseArray
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dorvofen.core.analytics.AnalyticsCacheIntentService
import com.dorvofen.core.internal.ServiceLocator
import com.dorvofen.location_core.CompassDebugInfo
import com.dorvofen.location_core.LocationDebugInfo
import com.dorvofen.mapping.bluedot.SharedLocationCallback
import com.dorvofen.mapping.model.Building
import com.dorvofen.mapping.model.RouteConfig
import com.dorvofen.mapping.model.RouteManeuverOptions
import com.dorvofen.mapping.model.SharedLocation
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.BuildConfig
import com.dravovo.americafirst.runQueuedWork
import com.dravovo.americafirst.waitUntil
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.shownCircles
import com.google.android.gms.maps.shownMarkers
import com.google.android.gms.maps.shownPolylines
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.util.Zip4jConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The mapping SDK's public calls, made as an app that embeds the SDK would make them: a map
 * fragment, a manager given the map, the seed building (id 1: floors 11 and 12 joined by an
 * elevator and stairs) loaded from the replacement server.
 */
@RunWith(RobolectricTestRunner::class)
class DorvofenMapManagerTest {

    /**
     * A new host for each test; activity, map and manager are getters, so they always read the
     * current host.
     */
    private lateinit var host: MapHost
    private val activity get() = host.activity
    private val map get() = host.map
    private val manager get() = host.manager

    @Before
    fun showMap() {
        host = MapHost()
    }

    @After
    fun close() = host.close()

    /**
     * Defaults to addBuilding; pass loadBuilding or reloadBuilding by reference to test them.
     * Returns the Building, or throws AssertionError if the callback reports a failure.
     */
    private fun load(id: Long = 1, call: (Long, Callback<Building>) -> Unit = manager::addBuilding) = host.load(id, call)

    /**
     * With the default condition, one 600 ms step of the main looper is enough; otherwise it
     * retries up to 100 times, then fails.
     */
    private fun settle(done: () -> Boolean = { true }) = host.settle(done)

    /**
     * Reads one column of every row as strings. A null cell ends the sequence early, because
     * generateSequence stops at the first null. A null cursor fails the test at !!.
     */
    private fun query(path: String, column: String = "name"): List<String> =
        activity.contentResolver.query(Uri.parse("content://com.dravovo.americafirst.Dorvofen.MappingProvider/$path"), null, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(column)) else null }.toList()
        }

    @Test
    fun loadedBuildingIsStoredInTheProviderAndAnswersItsQueries() {
        load()
        // The provider is filled after the load's callback, so the test waits until segment rows
        // appear before it asks anything.
        waitUntil { query("segments", "startPointId").isNotEmpty() }
        assertEquals(listOf("Convention Center"), query("buildings/1"))
        // A name fragment finds the building as well as its id does.
        assertEquals(listOf("Convention Center"), query("buildings/Convention"))
        assertEquals(setOf("Level 1", "Level 2"), query("floors").toSet())
        // The lower-case "stage" is expected to match "Stage side".
        assertEquals(listOf("Stage side"), query("points/stage"))
        assertEquals(1, query("points/1").size)
        assertTrue(query("pois").containsAll(listOf("Main Stage", "Food Court")))
        assertEquals(setOf("Restroom", "Food", "Stage", "Elevator", "Information"), query("poiTypes", "description").toSet())
        assertTrue(query("segments", "startPointId").containsAll(listOf("1001", "1002", "2001", "2002")))
    }

    @Test
    fun loadReloadAttachDetachSwitchFloorsAndFilterPois() {
        val building = load()
        assertSame(building, manager.currentBuilding)
        // Loading a building that is already loaded gives back the same instance.
        assertSame(building, load(call = manager::loadBuilding))

        // A reload that ends in one more not-modified answer means the manager asked with what it
        // had stored and the server sent no new bundle.
        val notModified = AppServer.server.bundleNotModifiedAnswers()
        val reloaded = load(call = manager::reloadBuilding)
        assertEquals(notModified + 1, AppServer.server.bundleNotModifiedAnswers())
        assertEquals("Convention Center", reloaded.name)

        // Detaching empties the map's buildings, clears the current building and removes every
        // marker. It takes both the reattach and setCurrentBuilding to make the building current
        // again.
        manager.detachBuildingFromMap(1, map)
        assertTrue(map.buildings.isEmpty())
        assertNull(manager.currentBuilding)
        assertTrue(map.map.shownMarkers.isEmpty())
        manager.attachBuildingToMap(reloaded, map)
        manager.setCurrentBuilding(1)
        assertSame(reloaded, manager.currentBuilding)
        // After reattaching, the building comes back on floor 11.
        assertEquals(11, reloaded.selectedFloor.id)

        // The argument is not a floor id: 2 leads to floor 12. The switch runs on the main looper,
        // hence settle().
        reloaded.selectFloor(2)
        settle()
        assertEquals(12, reloaded.selectedFloor.id)
        assertEquals(setOf("Food Court", "Restrooms", "Elevator"), reloaded.selectedFloor.pois.map { it.name }.toSet())
        reloaded.filterPoisByType(listOf(manager.allPoiTypes.first { it.description == "Food" }))
        // Several markers can share one position, so positions are compared after distinct(). The
        // Food filter leaves only the Food Court's position.
        assertEquals(listOf(LatLng(39.743, -104.99618)), map.map.shownMarkers.map { it.position }.distinct())
        reloaded.clearPoiTypeFilter()
        // Clearing the filter brings back one position for each of the floor's three POIs.
        assertEquals(3, map.map.shownMarkers.map { it.position }.distinct().size)
    }

    @Test
    fun routesBetweenPointsAndFromAPositionAreDrawnOneLinePerFloor() {
        load()
        // With accessibility on, the route goes through 1004, which is the point the next test
        // excludes as the elevator.
        val accessible = manager.findRoutes(1001, 2003, true).shortestRoute()
        assertEquals(listOf(1001L, 1002, 1004, 2001, 2002, 2003), accessible.points.map { it.id })
        assertEquals(listOf(11L, 12), accessible.steps.map { it.floorId })
        assertTrue(accessible.maneuvers.any { it.direction == RouteManeuverOptions.Direction.FLOOR_CHANGE })

        // Starting from a position on floor 11, the route begins with a point of id -1 at that
        // position and then joins the network at 1001.
        val fromPosition = manager.findRoutes(LatLng(39.74301, -104.99712), 11, 2003, true).shortestRoute()
        assertEquals(listOf(-1L, 1001, 1002, 1004), fromPosition.points.take(4).map { it.id })

        val route = map.createRoute(accessible)
        route.setVisible(true)
        // Only the current floor's step is drawn, so a two-floor route shows one polyline at a
        // time.
        assertEquals(1, map.map.shownPolylines.size)
        assertEquals(accessible.steps[0].points.map { it.location }, map.map.shownPolylines[0].points)
        manager.currentBuilding.selectFloor(2)
        // After switching to floor 12, the single line shown is step 1's.
        assertEquals(accessible.steps[1].points.map { it.location }, map.map.shownPolylines.single().points)
    }

    @Test
    fun routingKeepsToAccessiblePointsAndAvoidsExclusions() {
        load()
        // Exclusions are keyed by point id; here only 1004 is excluded.
        val noElevator = LongSparseArray<NetworkPoint>().apply { put(1004, NetworkPoint()) }
        // Without accessibility, the route gets round the exclusion through 1005 and 2004.
        assertEquals(listOf(1001L, 1002, 1005, 2004, 2002, 2003),
            manager.findRoutes(1001, 2003, false, noElevator).shortestRoute().points.map { it.id })
        // With accessibility on, no route avoids 1004, so the result is null, as it is for an
        // unknown end point.
        assertNull(manager.findRoutes(1001, 2003, true, noElevator))
        assertNull(manager.findRoutes(1001, 99999, false))
    }

    @Test
    fun navigationAdvancesTheManeuverAsFixesComeIn() {
        val building = load()
        val provider = TestLocationProvider()
        manager.setLocationProvider(provider, building)
        manager.setMyLocationEnabled(true)
        val navigator = manager.navigate(manager.findRoutes(1001, 2003, true).shortestRoute())
        val heard = mutableListOf<Int>()
        navigator.addOnManeuverChangedListener(object : Navigator.OnManeuverChangedListener {
            override fun onManeuverChanged(navigator: Navigator, position: Int) { heard += position }
            override fun onRouteSnapFailed() { heard += -1 }
        })
        // Maneuver changes are recorded as their position; -1 records a failed snap to the route.
        navigator.start()

        provider.fix(39.743, -104.99714, 11)
        assertEquals(listOf(0), heard)
        Thread.sleep(2100)
        provider.fix(39.743, -104.9966, 11)
        // The second fix, further along the route, moves navigation to a later maneuver.
        assertTrue(heard.toString(), heard.size == 2 && heard[1] > 0)
        // The camera follows the new maneuver to its first point.
        assertEquals(map.map.cameraPosition.target, navigator.maneuvers[heard[1]].points[0].location)
        Thread.sleep(2100)
        // A fix away from the route ends in a snap failure.
        provider.fix(39.7435, -104.9990, 11, accuracy = 5f)
        assertEquals(-1, heard.last())
    }

    @Test
    fun blueDotFollowsTheDeviceFloorAndTurnsWithTheCompass() {
        val building = load()
        val provider = TestLocationProvider()
        manager.setLocationProvider(provider, building)
        manager.setMyLocationEnabled(true)
        assertEquals(11, building.selectedFloor.id)

        // A fix on floor 12 switches the building's selected floor to the device's floor.
        provider.fix(39.7431, -104.9965, 12, accuracy = 4f)
        settle()
        assertEquals(12, building.selectedFloor.id)
        assertTrue(manager.isBluedotVisibleOnFloor)
        assertTrue(map.map.shownMarkers.any { it.position == LatLng(39.7431, -104.9965) })
        // The accuracy of 4 becomes the radius of the single accuracy circle.
        assertEquals(4.0, map.map.shownCircles.single().radius, 0.0)
        // The acquisition time equals the provider's getTimestamp(), 4200.
        assertEquals(4200L, manager.blueDotAcquisitionTime)
        // The event reaches the store only after the queued AnalyticsCacheIntentService work runs,
        // so each poll runs it first.
        waitUntil { runQueuedWork(AnalyticsCacheIntentService::class.java); ServiceLocator.getEventStore().getAllEvents(activity).any { "BLUE_DOT_ACQUISITION_TIME" in it.body && "\"floorId\":12" in it.body } }

        manager.setMyLocationMode(DorvofenMapManager.MODE_FOLLOW_ME)
        // The parcel is rewound to 0 so that createFromParcel reads the heading from the start.
        val heading = Parcel.obtain().apply { writeDouble(215.0); setDataPosition(0) }
        val compass = Intent("pw_raw_compass_debug_info_received").putExtra("compass_debug_info", CompassDebugInfo.CREATOR.createFromParcel(heading))
        // A compass reports again and again; camera moves queue up behind each other.
        settle { LocalBroadcastManager.getInstance(activity).sendBroadcast(compass); map.map.cameraPosition.bearing == 215f }
    }

    @Test
    fun locationIsSharedAndOthersAreSeenOnTheFloor() {
        val building = load()
        val provider = TestLocationProvider()
        manager.setLocationProvider(provider, building)
        manager.setMyLocationEnabled(true)
        // Sharing sends only once a fix comes in; the server's list then holds the name, floor and
        // user type.
        manager.startSharingUserLocation("sharing-test-user", "staff")
        provider.fix(39.7432, -104.9968, 11)
        waitUntil { AppServer.server.sharedLocations().any { it["displayName"].asString == "sharing-test-user" } }
        val sent = AppServer.server.sharedLocations().first { it["displayName"].asString == "sharing-test-user" }
        assertEquals(11, sent["floorId"].asLong)
        assertEquals("staff", sent["userType"].asString)

        var seen: List<SharedLocation>? = null
        manager.startRetrievingSharedLocations(11, object : SharedLocationCallback {
            override fun onSharedLocationsUpdated(list: MutableList<SharedLocation>) { seen = list }
            override fun onSharedLocationsCleared() {}
        })
        waitUntil { seen != null }
        // Retrieval is stopped before the asserts, so the polling stops.
        manager.stopRetrievingSharedLocations()
        val mine = seen!!.first { it.deviceName == "sharing-test-user" }
        assertEquals(39.7432, mine.latitude, 1e-9)
        assertEquals(11, mine.floorId)
    }

    @Test
    fun debugDotsPoiLookupAndRouteSettings() {
        load()
        manager.showDebugDots(true)
        manager.setDorvofenMap(map)
        manager.setLocationProvider(TestLocationProvider(), manager.currentBuilding)
        manager.setMyLocationEnabled(true)
        // The values are written in the order createFromParcel reads them back, and the parcel is
        // rewound first.
        val info = Parcel.obtain().apply { writeString("vble"); writeDouble(39.7433); writeDouble(-104.9969); writeLong(1); setDataPosition(0) }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("pw_debug_location_info_received")
            .putExtra("debug_info", LocationDebugInfo.CREATOR.createFromParcel(info)))
        settle()
        // A debug dot is an untitled marker at the reported position.
        assertTrue(map.map.shownMarkers.any { it.position == LatLng(39.7433, -104.9969) && it.title == null })

        assertEquals("Main Stage", manager.getPoint(3003).name)
        // Title lookup ignores case.
        assertEquals(3005, manager.getPointByTitle("food COURT").id)
        assertNull(manager.getPoint(424242))

        // routeConfig is set before the route is created, and its stroke width becomes the
        // polyline's width.
        manager.routeConfig = RouteConfig().apply { routeStrokeWidth = 23 }
        map.createRoute(manager.findRoutes(1001, 1003, false).shortestRoute()).setVisible(true)
        assertEquals(23f, map.map.shownPolylines.single().width, 0f)
    }

    @Test
    fun aFailedDownloadOrKeyFallsBackToTheCopyOnDisk() {
        load()
        // The server's own settings, read so that the finally block can restore the shared
        // BuildConfig addresses for later tests.
        val settings = AppServer.server.appSettings()
        try {
            // a new bundle (no stored ETag) whose key can't be had
            activity.getSharedPreferences("offlineCache", 0).edit().clear().commit()
            // The key URL now points at nothing, so the new bundle cannot be opened.
            BuildConfig.BUNDLE_KEYS_URL_FORMAT = settings["BUNDLE_KEYS_URL_FORMAT"] + "-gone"
            assertEquals("Convention Center", load(call = manager::reloadBuilding).name)
            // no server at all
            BuildConfig.BUILDING_BUNDLE_URL_FORMAT = "http://127.0.0.1:1/{buildingId}/building.bndl"
            assertEquals("Convention Center", load(call = manager::reloadBuilding).name)
            // With the copy on disk gone too, a load has nothing to fall back on and fails.
            // MapHost.load turns that failure into an AssertionError.
            activity.filesDir.resolve("bundles/1").deleteRecursively()
            val failure = runCatching { load() }.exceptionOrNull()
            assertTrue(failure is AssertionError)
        } finally {
            BuildConfig.BUNDLE_KEYS_URL_FORMAT = settings["BUNDLE_KEYS_URL_FORMAT"]
            BuildConfig.BUILDING_BUNDLE_URL_FORMAT = settings["BUILDING_BUNDLE_URL_FORMAT"]
        }
    }

    @Test
    fun aBundleWhoseFilesDoNotMatchItsManifestIsRefused() {
        load()
        val key = AppServer.server.bundleSecretKey()
        // A second bundle manager on the same files dir, fed the zip that the earlier load
        // downloaded.
        val bundles = BuildingBundleManager(activity, activity.filesDir.toString())
        val downloaded = activity.filesDir.resolve("bundles/downloads/1.zip")
        // On success, addBundle returns the bundle's id.
        assertEquals("2", bundles.addBundle("2", downloaded, key))

        val unpacked = activity.cacheDir.resolve("unpacked")
        ZipFile(downloaded).apply { setPassword(key) }.extractAll(unpacked.path)
        // One added space changes building.json's content but keeps the file valid.
        unpacked.resolve("building.json").appendText(" ")
        val tampered = activity.cacheDir.resolve("tampered.zip")
        // The bundle is packed again with the same key and AES-256, so the changed file is the
        // only difference.
        ZipFile(tampered).addFiles(ArrayList(unpacked.listFiles()!!.toList()), ZipParameters().apply {
            isEncryptFiles = true; encryptionMethod = Zip4jConstants.ENC_METHOD_AES
            aesKeyStrength = Zip4jConstants.AES_STRENGTH_256; setPassword(key)
        })
        // A refused bundle gives "" and leaves no folder behind.
        assertEquals("", bundles.addBundle("3", tampered, key))
        assertFalse(activity.filesDir.resolve("bundles/3").exists())
    }
}
