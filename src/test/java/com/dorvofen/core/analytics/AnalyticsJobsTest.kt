/*
 * Robolectric tests follow analytics events from the logging calls, through the event store that
 * AnalyticsCacheIntentService fills, to AnalyticsNetworkService upload jobs and the batches the
 * test server receives. Each test starts with an empty store, no stored token and a reset job
 * recorder. Before that, the main looper is idled 300 seconds and the services it started are
 * dropped. cached idles the looper, runs the queued cache work and returns each stored event's
 * applicationEventData. uploadJobs returns the started upload services' intents, and idle advances
 * the looper clock. Reflection resets static and shared state that outlives one test.
 */
package com.dorvofen.core.analytics

import android.content.Context
import android.os.Looper
import app.analytics.AnalyticsTracker
import app.analytics.screen.AnalyticsScreen
import com.alsania.android.presentation.feature.events.EventWebVideoActivity
import com.dorvofen.core.ModuleBase
import com.dorvofen.core.SharedModule
import com.dorvofen.core.internal.Event
import com.dorvofen.core.internal.ServiceLocator
import com.dorvofen.core.internal.jwt
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.RecordingJobScheduler
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.launchApp
import com.dravovo.americafirst.open
import com.dravovo.americafirst.runQueuedWork
import com.dravovo.americafirst.runStartedServices
import com.dravovo.americafirst.startedServices
import com.dravovo.americafirst.waitUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/** Analytics from where the app logs them to the events server: cache, scheduling, upload. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsJobsTest {

    companion object {
        /**
         * Reading AppServer.server once makes sure the server exists before the first test runs.
         */
        @BeforeClass @JvmStatic fun server() { AppServer.server }
    }

    private val app: Context = RuntimeEnvironment.getApplication()
    private val store = ServiceLocator.getEventStore()
    private val server = AppServer.server

    @Before
    fun emptyCache() {
        RecordingJobScheduler.reset()
        // Every stored event is deleted by id, so counts start at zero.
        store.deleteEvents(app, store.getAllEvents(app).map { it.eventId }.toTypedArray())
        // This clears the stored upload token, so the first upload of a test fetches a new one.
        app.getSharedPreferences("jwt", 0).edit().clear().commit()
        // The upload's client (and its token store) is built once per process; each test here
        // has a new Application, so the client is built again for it.
        AnalyticsNetworkService::class.java.getDeclaredField("httpClient").apply { isAccessible = true }.set(null, null)
        // An upload the app's start may have scheduled is left out.
        idle(300)
        // Services started so far are dropped, so uploadJobs sees only the ones this test causes.
        shadowOf(app as android.app.Application).clearStartedServices()
    }

    @After
    fun close() = closeApps()

    /**
     * The main looper is idled first so that logging posted there reaches the cache service, and
     * then its queued work runs. Events whose body has no applicationEventData object are left
     * out.
     */
    private fun cached() = shadowOf(Looper.getMainLooper()).idle().let { runQueuedWork(AnalyticsCacheIntentService::class.java) }.let {
        store.getAllEvents(app).mapNotNull { JSONObject(it.body).optJSONObject("applicationEventData") }
    }

    private fun uploadJobs() = runStartedServices(AnalyticsNetworkService::class.java)

    /**
     * This advances the main looper's clock by the given seconds and runs whatever falls due. That
     * is how a scheduled job's window opens in these tests.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun stoppedActivityLogsItsScreenViewWhenAutomaticScreenViewsAreOn() {
        // The app turns automatic screen views off (AnalyticsTracker.initialize) ...
        open(EventWebVideoActivity::class.java).pause().stop()
        assertTrue(cached().none { it.getString("eventName") == "screenView" })

        // ... the SDK call turns them on: each stopped screen is one screenView with its times.
        PwAnalyticsModule.setEnabled(true)
        try {
            open(EventWebVideoActivity::class.java).pause().stop()
        } finally {
            // This is reset in finally, so later tests keep automatic screen views off even if
            // opening the screen fails.
            PwAnalyticsModule.setEnabled(false)
        }
        val view = cached().single { it.getString("eventName") == "screenView" }.getJSONObject("eventParameters")
        assertEquals("EventWebVideoActivity", view.getString("screenClass"))
        assertTrue(view.getLong("endTime") >= view.getLong("startTime"))
    }

    @Test
    fun theSessionStartsWithTheAppPausesInTheBackgroundAndResumesOnReturn() {
        // A new process: no session runs and no activity is started (the core outlives a test).
        mapOf("initialized" to false, "paused" to false, "startedActivities" to 0).forEach { (name, value) ->
            ModuleBase::class.java.getDeclaredField(name).apply { isAccessible = true }.set(SharedModule.getSharedInstance(), value)
        }
        // Batches received before this launch are counted so they can be skipped.
        val batches = server.analyticsBatches().size
        // Stopping and restarting the launched activity sends the app to the background and back.
        // That produces the pause and resume events.
        launchApp().pause().stop().restart().resume()
        cached()
        // A flush followed by 60 seconds of looper time brings the upload job due.
        PwAnalyticsModule.getInstance().flushEvents(app)
        idle(60)
        assertEquals(1, uploadJobs().size)
        // The upload runs off the test thread. The store turning empty means the batch was
        // accepted.
        waitUntil { store.countEvents(app) == 0L }
        val core = server.analyticsBatches().drop(batches).flatMap { it.getAsJsonArray("aggregateEvents") }.map { it.asJsonObject }
            .filter { it.get("eventSource")?.asString == "MAAS_CORE" }
        assertEquals(listOf("SESSION_START", "INSTALLED_MODULE_REGISTRATION", "SESSION_PAUSE", "SESSION_RESUME"), core.map { it.get("eventType").asString })
    }

    @Test
    fun loggedEventsAreCachedAndTheTwentyFifthSchedulesTheUpload() {
        // The static last-flush time is zeroed so the once-a-minute limit cannot hold back this
        // test's first upload.
        AnalyticsModule::class.java.getDeclaredField("lastFlushTime").apply { isAccessible = true }.setLong(null, 0L)
        PwAnalyticsModule.logEvent(app, "rallyCheckIn", hashMapOf<String, Any>("eventUuid" to "e-1", "points" to 25L))
        // A screen tracked through the app's tracker lands in the same cache, named after the
        // screen.
        AnalyticsTracker.trackScreen(AnalyticsScreen.Profile)
        val events = cached()
        val checkIn = events.single { it.getString("eventName") == "rallyCheckIn" }.getJSONObject("eventParameters")
        assertEquals("e-1", checkIn.getString("eventUuid"))
        assertEquals(25L, checkIn.getLong("points"))
        assertTrue(events.any { it.getString("eventName") == "Profile" })

        // With the location allowed, an event carries the device's last location.
        shadowOf(app as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // The shadow location manager returns this fix as the last known gps location.
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLastKnownLocation("gps",
            android.location.Location("gps").apply { latitude = 39.743; longitude = -104.9966; time = System.currentTimeMillis() })
        PwAnalyticsModule.logSimpleEvent(app, "located")
        cached()
        val located = store.getAllEvents(app).map { JSONObject(it.body) }
            .single { it.getJSONObject("applicationEventData").getString("eventName") == "located" }
        assertEquals(39.743, located.getJSONObject("location").getDouble("latitude"), 1e-6)

        // Worked count: two events plus the located one make three, and 21 fillers bring the total
        // to 24, one short of the 25 that schedules an upload.
        repeat(21) { PwAnalyticsModule.logSimpleEvent(app, "filler$it") }
        assertEquals(24, cached().size)
        // Even after 300 seconds no upload starts, since no job was scheduled below 25 events.
        idle(300)
        assertTrue(uploadJobs().isEmpty())

        // The 25th cached event schedules the upload job; it runs once its window opens.
        PwAnalyticsModule.logSimpleEvent(app, "filler21")
        cached()
        // The window opens 60 seconds after scheduling: nothing has started at 59 seconds, and the
        // job starts at 60.
        idle(59)
        assertTrue(uploadJobs().isEmpty())
        idle(1)
        // The job dispatcher's tag extra names the job AnalyticsSend.
        assertEquals(listOf("AnalyticsSend"), uploadJobs().map { it.getStringExtra("com.firebase.jobdispatcher.TAG") })
        waitUntil { store.countEvents(app) == 0L }

        // At most one upload a minute: the 26th does not schedule another.
        PwAnalyticsModule.logSimpleEvent(app, "filler22")
        cached()
        idle(300)
        assertTrue(uploadJobs().isEmpty())
    }

    @Test
    fun uploadPostsTheBatchWithTheAppTokenAndDeletesWhatWasAccepted() {
        // Tokens the server issued before this test are counted, so only new ones are compared.
        val tokens = server.analyticsTokensIssued()
        // Each call logs the names, flushes, lets the job run and waits for the store to empty. It
        // then checks that the last batch holds exactly those events, in order, under client_id
        // access-key.
        fun upload(vararg names: String) {
            names.forEach { PwAnalyticsModule.logSimpleEvent(app, it) }
            cached()
            PwAnalyticsModule.getInstance().flushEvents(app)
            idle(60)
            assertEquals(1, uploadJobs().size)
            waitUntil { store.countEvents(app) == 0L }
            val sent = server.analyticsBatches().last()
            assertEquals("access-key", sent.get("client_id").asString)
            assertEquals(names.toList(), sent.getAsJsonArray("aggregateEvents")
                .map { it.asJsonObject.getAsJsonObject("applicationEventData").get("eventName").asString })
        }
        // A random prefix keeps these names apart from events left by other tests.
        val first = "upload-" + UUID.randomUUID()
        upload(first, "$first-b")
        // The first upload finds no stored token, so the server issues one.
        assertEquals(tokens + 1, server.analyticsTokensIssued())

        // The token is re-used until it expires.
        upload("$first-c")
        assertEquals(tokens + 1, server.analyticsTokensIssued())
        // This token's exp is one second in the past. Stored as the token, it forces a new one on
        // the next upload.
        val expired = jwt("""{"exp":${System.currentTimeMillis() / 1000 - 1}}""")
        app.getSharedPreferences("jwt", 0).edit().putString("token", expired).commit()
        upload("$first-d")
        assertEquals(tokens + 2, server.analyticsTokensIssued())
    }

    @Test
    fun uploadRunsAgainWhenItFailsOrMoreRemain() {
        // No token for an empty access key: the batch stays and the job runs again after its
        // back-off, without a crash on the way.
        val core = SharedModule.getSharedInstance()
        // The credentials are restored in finally, since the shared core outlives this test.
        core.credentials = ModuleBase.Credentials("")
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught throwables on any thread are collected instead of ending the run, so the assert
        // below can show there were none.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            PwAnalyticsModule.logSimpleEvent(app, "kept")
            cached()
            PwAnalyticsModule.getInstance().flushEvents(app)
            idle(60)
            assertEquals(1, uploadJobs().size)
            // The looper is idled in 30-second steps until the back-off starts the upload service
            // again.
            waitUntil { idle(30); startedServices(AnalyticsNetworkService::class.java).isNotEmpty() }
            assertEquals(1L, store.countEvents(app))
            // This leaves time for a late throw on the upload's thread to reach the handler above
            // before the handler is restored.
            Thread.sleep(200)
        } finally {
            core.credentials = ModuleBase.Credentials("access-key")
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)

        // 150 cached: the rerun sends the first 100 and asks to run once more for the rest.
        val body = JSONObject(store.getAllEvents(app).map { it.body }.single { "kept" in it })
        repeat(149) { store.insertEvent(app, Event(core.eventsUrl, body.toString(), "s")) }
        val batches = server.analyticsBatches().size
        // This runs the upload that the back-off wait above started, now with valid credentials.
        assertEquals(1, uploadJobs().size)
        // The first batch takes 100, leaving 50 in the store.
        waitUntil { store.countEvents(app) == 50L }
        // The job asks to run again, so another upload service starts for the remaining 50.
        waitUntil { idle(30); startedServices(AnalyticsNetworkService::class.java).isNotEmpty() }
        assertEquals(1, uploadJobs().size)
        waitUntil { store.countEvents(app) == 0L }
        assertEquals(listOf(100, 50), server.analyticsBatches().drop(batches).map { it.getAsJsonArray("aggregateEvents").size() })
    }
}
