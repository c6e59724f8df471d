package app.geofence.location

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import app.campaign.Engagement
import com.dorvofen.engagement.entities.Geozone
import com.dorvofen.engagement.internal.receiver.SignificantLocationUpdateReceiver
import com.dorvofen.engagement.internal.services.BootCompletionService
import com.dorvofen.engagement.internal.services.GeofenceTransitionsJobIntentService
import com.dorvofen.engagement.internal.services.SignificantLocationUpdateJobService
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.awaitDeviceRegistered
import com.dravovo.americafirst.collectInto
import com.dravovo.americafirst.RecordingJobScheduler
import com.dravovo.americafirst.runQueuedWork
import com.dravovo.americafirst.runStartedServices
import com.dravovo.americafirst.startedServices
import com.dravovo.americafirst.waitUntil
import geofence.GeozoneListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Geofence campaigns from the system's location intents, and the SDK's start after a reboot. */
@RunWith(RobolectricTestRunner::class)
class GeofenceJobsTest {

    companion object {
        @BeforeClass @JvmStatic fun server() { AppServer.server }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = AppServer.server
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))

    @Before
    fun registered() {
        RecordingJobScheduler.reset()
        awaitDeviceRegistered()
    }

    private var fixes = 0

    /**
     * The device is at the place: its last known location, and an update to every listener. Each
     * fix comes 31 s after the one before and about 240 m from it (still inside a zone), as the
     * SDK's location request (every 30 s, 200 m) needs to hear of it.
     */
    private fun moveTo(latitude: Double, longitude: Double) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        val at = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude + if (fixes++ % 2 == 0) 0.0011 else -0.0011
            this.longitude = longitude; accuracy = 10f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at)
        locations.simulateLocation(at)
    }

    private fun events(type: String) = server.engagementEvents().filter {
        it.get("eventType").asString == type && it.get("deviceId").asString == Engagement.getDeviceId()
    }

    private fun zones(vararg ids: Long): List<Geozone?> {
        val found = mutableListOf<Any>()
        Engagement.getRegistry().fetchGeozones(ids.toList(), collectInto<List<Geozone>>(found))
        waitUntil { found.isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        return found.single() as List<Geozone?>
    }

    private fun shown(title: String) = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .any { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }

    @Test
    fun nearestZonesAreMonitoredAndEntryAndExitAreReportedWithTheirCampaigns() {
        // Two app services for zone entries, and a listener for zone changes, hear of them.
        val zoneService = ComponentName(app, "com.example.ZoneEvents")
        val zoneLog = ComponentName(app, "com.example.ZoneLog")
        for (service in listOf(zoneService, zoneLog)) {
            shadowOf(app.packageManager).addServiceIfNotPresent(service)
            shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter("com.dorvofen.engagement.ZONE_ENTERED"))
        }
        val heard = mutableListOf<String>()
        (Engagement.getRegistry() as DefaultGeofenceManager).listeners.add(object : GeozoneListener {
            override fun onGeozoneAdded(zoneId: Long) { heard.add("added $zoneId") }
            override fun onGeozoneRemoved(zoneId: Long) { heard.add("removed $zoneId") }
            override fun onGeozoneEntered(zoneId: Long) { heard.add("entered $zoneId") }
            override fun onGeozoneExited(zoneId: Long) { heard.add("exited $zoneId") }
            override fun onGeozoneUpdated(zoneId: Long) {}
        })
        // The ad module's stored conversion for the campaign's rewarded visit.
        app.getSharedPreferences("com.dorvofen.advertising.internal.rewardedvisit.Data", 0).edit()
            .putString("rv-5001", "visit=rv-5001&src=app").commit()

        // Location allowed and the device at the convention center: geofencing starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        moveTo(39.7430, -104.9966)
        Engagement.getRegistry().start()
        waitUntil { Engagement.getPreferences().getBoolean("lm_location_service_running", false) }

        // The system's location updates and geofence transitions reach the SDK: the zones near the
        // device are downloaded and monitored, and the one the device is in is entered.
        waitUntil(30_000) {
            moveTo(39.7430, -104.9966)
            runStartedServices(SignificantLocationUpdateJobService::class.java)
            runQueuedWork(GeofenceTransitionsJobIntentService::class.java)
            events("GEOFENCE_ENTRY").any { it.getAsJsonArray("entries").map { e -> e.asLong } == listOf(101L) }
        }
        // Zones are marked monitored one by one; the entry may be reported before the last is marked.
        waitUntil { zones(101, 102).all { it!!.isMonitored } }
        val (convention, office, phoenix) = zones(101, 102, 103)
        assertTrue(convention!!.isInside && convention.isMonitored)
        assertTrue(!office!!.isInside && office.isMonitored)
        assertNull(phoenix)
        waitUntil { shown("Welcome to the rally!") }
        assertTrue(heard.containsAll(listOf("added 101", "added 102")))
        assertTrue(synchronized(RecordingJobScheduler.queued) { RecordingJobScheduler.queued.any {
            it.first == zoneService && it.second.action == "com.dorvofen.engagement.ZONE_ENTERED" && it.second.getLongExtra("zoneId", 0) == 101L
        } })
        // each service keeps its own job: one does not replace the other's
        assertTrue(app.getSystemService(JobScheduler::class.java).allPendingJobs.map { it.service }.containsAll(listOf(zoneService, zoneLog)))
        waitUntil { server.profileAttributes(Engagement.getDeviceId())["rv-5001"] == "inactive" }
        assertEquals(listOf("visit=rv-5001&src=app"), server.rewardedVisits().filter { it.startsWith("visit=rv-5001") }.distinct())

        // Walking away: Play services reports the exit, which is reported with its campaign.
        waitUntil {
            moveTo(39.7900, -104.9966)
            runQueuedWork(GeofenceTransitionsJobIntentService::class.java)
            runStartedServices(SignificantLocationUpdateJobService::class.java)
            events("GEOFENCE_EXIT").any { it.getAsJsonArray("exits").map { e -> e.asLong } == listOf(101L) }
        }
        waitUntil { shown("Thanks for coming!") }
        assertFalse(zones(101).single()!!.isInside)
    }

    @Test
    fun afterARebootTheSdkStartsAgainAndMonitoringResumes() {
        // A location broadcast without a result schedules nothing.
        app.sendBroadcast(Intent(app, SignificantLocationUpdateReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(startedServices(SignificantLocationUpdateJobService::class.java).isEmpty())

        // Monitoring was on before the reboot.
        Engagement.getPreferences().edit().putBoolean("lm_location_service_enabled", true).commit()
        val before = Engagement.getRegistry()

        // Without the location permission the boot job leaves the SDK as it is.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, runStartedServices(BootCompletionService::class.java).size)
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(before, Engagement.getRegistry())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        moveTo(33.4484, -112.0740)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, runStartedServices(BootCompletionService::class.java).size)
        waitUntil { Engagement.getRegistry() !== before }
        assertEquals(1001L, Engagement.getConfig().timestamp)
        // Monitoring resumes around the device: the zone it is in is monitored and entered.
        waitUntil {
            moveTo(33.4484, -112.0740)
            runStartedServices(SignificantLocationUpdateJobService::class.java)
            zones(103).single()?.let { it.isMonitored && it.isInside } == true
        }
        assertTrue(Engagement.getPreferences().getBoolean("lm_location_service_running", false))
    }
}
