package app.campaign

import android.content.Context
import app.engagement.network.HttpException
import com.dorvofen.core.Configuration
import com.dorvofen.core.PwCoreModule
import com.dorvofen.engagement.entities.ProfileAttribute
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.collectInto
import com.dravovo.americafirst.waitUntil
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Engagement as the Application builds it: device registration and the profile attributes call. */
@RunWith(RobolectricTestRunner::class)
class EngagementStartTest {

    companion object {
        @BeforeClass @JvmStatic fun server() { AppServer.server }
    }

    private val app: Context = RuntimeEnvironment.getApplication()
    private val server = AppServer.server

    private fun registrations() = server.engagementEvents().filter { it.get("eventType").asString == "DEVICE_REGISTRATION" }

    @Test
    fun appStartRegistersTheDeviceOnceAndAgainWhenItsIdsChange() {
        val prefs = Engagement.getPreferences()
        waitUntil { prefs.getBoolean("com.dorvofen.engagement.devReg.done", false) }
        val sent: JsonObject = registrations().last()
        // The server records only requests whose X-Auth signature it could check for the app.
        assertEquals("1001", sent.get("appId").asString)
        assertEquals("3", sent.get("majorSdkVersion").asString)
        assertEquals(1001L, prefs.getLong("com.dorvofen.engagement.devReg.appId", -1))
        Thread.sleep(500) // the start's other registration request, if one is still under way
        val count = registrations().size

        // Registered for these ids: enabling push again sends nothing.
        Engagement.enablePushNotifications(app)
        Thread.sleep(300)
        assertEquals(count, registrations().size)

        // Registered under an earlier device id: the device registers again.
        prefs.edit().putString("com.dorvofen.engagement.devReg.deviceId", "earlier-device").commit()
        Engagement.enablePushNotifications(app)
        waitUntil { prefs.getString("com.dorvofen.engagement.devReg.deviceId", "") == Engagement.getDeviceId() }
        waitUntil { registrations().size == count + 1 }
    }

    @Test
    fun profileAttributesArePostedAndTheResultReported() {
        waitUntil { Engagement.getDeviceId() != "unknown" }
        val results = mutableListOf<Any>()
        Engagement.getProfileManager().updateAttributes(mapOf("favoriteIssue" to "energy", "volunteer" to "yes"),
            collectInto<ProfileAttribute>(results))
        waitUntil { results.isNotEmpty() }
        assertEquals(mapOf("favoriteIssue" to "energy", "volunteer" to "yes"), (results.single() as ProfileAttribute).profileAttributes)
        val stored = server.profileAttributes(Engagement.getDeviceId())
        assertEquals("energy", stored["favoriteIssue"])
        assertEquals("yes", stored["volunteer"])

        // Refused by the server (a request signed with another secret): the failure is reported.
        results.clear()
        val core = PwCoreModule.getInstance()
        val configuration = core.configuration
        core.configuration = Configuration("1001", "wrong-secret")
        try {
            Engagement.getProfileManager().updateAttributes(mapOf("favoriteIssue" to "jobs"), collectInto<ProfileAttribute>(results))
            waitUntil { results.isNotEmpty() }
        } finally {
            core.configuration = configuration
        }
        assertEquals("Unauthorized", (results.single() as HttpException).message)
        assertEquals("energy", server.profileAttributes(Engagement.getDeviceId())["favoriteIssue"])
    }
}
