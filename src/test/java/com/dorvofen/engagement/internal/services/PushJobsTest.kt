/*
 * Robolectric tests drive the engagement SDK's push handling. They cover token registration jobs,
 * incoming messages sent with push, the notifications those post, the launch a tapped notification
 * causes, and engagement events reaching the analytics upload. Before each test the job recorder
 * is reset and the device's registration is awaited. Posted notifications are read from the shadow
 * notification manager by title. Started job services are run with runStartedServices, and
 * background callbacks are awaited with waitUntil or collected with collectInto. The last test
 * binds a plug-in service and checks its edits to the channel and the notification.
 */
package com.dorvofen.engagement.internal.services

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.campaign.Engagement
import app.messages.plugin.NotificationPlugin
import app.notification.NotificationHelper
import com.alsania.android.presentation.feature.home.openHome
import com.alsania.android.presentation.feature.home.signIn
import com.alsania.android.presentation.feature.onboarding.LaunchActivity
import com.dorvofen.core.analytics.AnalyticsCacheIntentService
import com.dorvofen.core.analytics.AnalyticsNetworkService
import com.dorvofen.core.analytics.PwAnalyticsModule
import com.dorvofen.core.internal.ServiceLocator
import com.dorvofen.engagement.entities.DeliveryType
import com.dorvofen.engagement.entities.Message
import com.dorvofen.engagement.entities.ProfileAttribute
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.awaitDeviceRegistered
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.open
import com.dravovo.americafirst.push
import com.dravovo.americafirst.collectInto
import com.dravovo.americafirst.RecordingJobScheduler
import com.dravovo.americafirst.runQueuedWork
import com.dravovo.americafirst.runStartedServices
import com.dravovo.americafirst.startedServices
import com.dravovo.americafirst.waitUntil
import com.google.firebase.iid.FirebaseInstanceId
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Push from the SDK call, Firebase's token refresh and incoming messages to the notification and its opening. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    companion object {
        @BeforeClass @JvmStatic fun server() { AppServer.server }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = AppServer.server
    /**
     * The job class is loaded by name and used only to pick out its started services.
     */
    private val registrationJob = Class.forName("com.dorvofen.engagement.internal.services.FCMRegistrationJobService")
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun registered() {
        RecordingJobScheduler.reset()
        awaitDeviceRegistered()
    }

    @After
    fun close() = closeApps()

    /**
     * Notifications are matched on the title extra, so one without a title never matches.
     */
    private fun shown(title: String) = notifications.allNotifications.filter {
        it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title
    }

    /**
     * This counts DEVICE_REGKEY_UPDATE events on the server. A before and after count shows
     * whether a registration was sent.
     */
    private fun regKeyUpdates() = server.engagementEvents().count { it.get("eventType").asString == "DEVICE_REGKEY_UPDATE" }

    @Test
    fun pushTokenIsRegisteredOnceEnabledAndAgainWhenFirebaseRefreshesIt() {
        // The Application enabled push: with the device registered, the token job was scheduled.
        val prefs = Engagement.getPreferences()
        // The test waits for both the enabled flag in preferences and a started job before running
        // the job.
        waitUntil { prefs.getBoolean("com.dorvofen.engagement.push.enabled", false) && startedServices(registrationJob).isNotEmpty() }
        runStartedServices(registrationJob)
        // This is Firebase's current instance token. The job must store it and send it to the
        // server as the device's registration key.
        fun token() = FirebaseInstanceId.getInstance().instanceId.result.token
        waitUntil { prefs.getString("lm_gcm_registration_token", null) == token() }
        assertEquals(token(), server.deviceRegKey(Engagement.getDeviceId()))

        // Registered and no refresh: enabling again registers nothing new.
        val updates = regKeyUpdates()
        Engagement.enablePushNotifications(app)
        runStartedServices(registrationJob)
        // A short pause lets any background send happen before the count is compared.
        Thread.sleep(300)
        assertEquals(updates, regKeyUpdates())

        // Firebase refreshes the token: the job runs as a refresh and registers the new one.
        FirebaseInstanceId.getInstance().deleteInstanceId()
        val fresh = FirebaseInstanceId.getInstance().instanceId.result.token
        app.startService(Intent("com.google.firebase.messaging.NEW_TOKEN").setClass(app, FCMMessageListenerService::class.java)
            .putExtra("token", fresh))
        runStartedServices(FCMMessageListenerService::class.java)
        // A refresh job is told apart by a flag in the job dispatcher's extras bundle.
        assertTrue(startedServices(registrationJob).any {
            it.getBundleExtra("com.firebase.jobdispatcher.EXTRAS")!!.getBoolean("com.dorvofen.engagement.extra.isTokenRefresh")
        })
        runStartedServices(registrationJob)
        waitUntil { server.deviceRegKey(Engagement.getDeviceId()) == fresh }
    }

    @Test
    fun messageFromTheSenderIsStoredAndShownOthersAreDroppedBroadcastsShowAtOnce() {
        // callbackData carries the campaign id, and messageMetadata carries the key-value pairs
        // kept with the stored message.
        push("callbackData" to """{"campaignId":"5003"}""", "notification.title" to "Field office nearby",
            "notification.message" to "Drop in and pick up yard signs.", "messageMetadata" to """{"event_id":"e-7"}""")
        val note = shown("Field office nearby").single()
        assertEquals("engagement_broadcast_channel", note.channelId)
        val stored = mutableListOf<Any>()
        // fetchMessage answers through a callback. collectInto adds either the message or the
        // failure to stored.
        Engagement.getPushReceiver().fetchMessage(5003L, collectInto<Message>(stored))
        waitUntil { stored.isNotEmpty() }
        val message = stored.single() as Message
        assertEquals("Drop in and pick up yard signs.", message.notificationMessage)
        assertEquals("e-7", message.metadata!!.single { it.key == "event_id" }.value)

        // The same campaign sent again with changed metadata: the new value replaces the old one.
        push("callbackData" to """{"campaignId":"5003"}""", "notification.title" to "Field office nearby",
            "notification.message" to "Drop in and pick up yard signs.", "messageMetadata" to """{"event_id":"e-8"}""")
        // The list is cleared so the next fetch's answer is its only entry.
        stored.clear()
        Engagement.getPushReceiver().fetchMessage(5003L, collectInto<Message>(stored))
        waitUntil { stored.isNotEmpty() }
        assertEquals("e-8", (stored.single() as Message).metadata!!.single { it.key == "event_id" }.value)

        // Another sender: dropped.
        push("callbackData" to """{"campaignId":"5002"}""", "notification.title" to "Not ours", from = "999")
        assertTrue(shown("Not ours").isEmpty())

        // An on-demand broadcast (no campaign id) is shown at once and not stored.
        push("callbackData" to """{"campaignId":""}""", "notification.title" to "Rally tonight", "notification.message" to "7 pm")
        // On-demand broadcasts use a different channel from campaign messages.
        assertEquals("engagement_on_demand_broadcast_channel", shown("Rally tonight").single().channelId)

        // An unknown campaign: the fetch fails.
        stored.clear()
        // The server has no campaign with this id.
        Engagement.getPushReceiver().fetchMessage(424242L, collectInto<Message>(stored))
        waitUntil { stored.isNotEmpty() }
        // The failure arrives as an IOException in the collected list.
        assertTrue(stored.single() is java.io.IOException)
    }

    @Test
    fun openedMessageReachesHomeWhichDownloadsItsPromotion() {
        push("callbackData" to """{"campaignId":"5001"}""", "hasExtras" to "true",
            "notification.title" to "Welcome to the rally!", "notification.message" to "Check in with the app to earn points.")
        // savedIntent is the intent the notification's PendingIntent was built from.
        val tapped = shadowOf(shown("Welcome to the rally!").single().contentIntent).savedIntent
        // The manifest sends it to the launcher activity, which hands it on to Home unchanged.
        assertEquals(LaunchActivity::class.java.name, app.packageManager.resolveActivity(tapped, 0)!!.activityInfo.name)
        signIn("3035550371")
        // Only engagement events received after this point are searched.
        val before = server.engagementEvents().size
        openHome(tapped)
        waitUntil {
            server.engagementEvents().drop(before).any {
                it.get("eventType").asString == "DOWNLOAD_PROMOTION" && it.getAsJsonObject("callbackData").get("campaignId").asLong == 5001L
            }
        }
    }

    @Test
    fun activityOpenedFromAMessageTracksTheCampaignLaunch() {
        push("callbackData" to """{"campaignId":"5003"}""", "notification.title" to "Field office nearby", "notification.message" to "Yard signs")
        val tapped = shadowOf(shown("Field office nearby").single().contentIntent).savedIntent
        // The tapped intent is copied with its class set to LaunchActivity, so its extras reach
        // the launch screen as they are.
        open(LaunchActivity::class.java, Intent(tapped).setClass(app, LaunchActivity::class.java))
        // Running the cache work moves the tracker's launch event into the store that requests
        // reads.
        runQueuedWork(AnalyticsCacheIntentService::class.java)
        val launches = requests().filter { it.getString("eventType") == "CAMPAIGN_APP_LAUNCHED" }
        assertEquals(listOf(5003L), launches.map { it.getLong("campaignId") })
    }

    /** The engagement tracker's events as cached for analytics. */
    private fun requests() = ServiceLocator.getEventStore().getAllEvents(app).map { JSONObject(it.body) }
        .filter { it.has("messaging") }.map { it.getJSONObject("messaging").getJSONObject("request") }

    @Test
    fun trackerEventsReachTheAnalyticsServer() {
        push("callbackData" to """{"campaignId":"5003"}""", "notification.title" to "Field office nearby", "notification.message" to "Yard signs")
        val done = mutableListOf<Any>()
        // A profile attribute update logs an UPDATE_ATTRIBUTE event next to the MESSAGE_RECEIVED
        // event from the push.
        Engagement.getProfileManager().updateAttributes(mapOf("yardSign" to "requested"), collectInto<ProfileAttribute>(done))
        waitUntil { done.isNotEmpty() }
        runQueuedWork(AnalyticsCacheIntentService::class.java)
        val types = requests().map { it.getString("eventType") }
        assertTrue(types.containsAll(listOf("MESSAGE_RECEIVED", "UPDATE_ATTRIBUTE")))

        // Batches from before the flush are skipped when reading what was sent.
        val batches = server.analyticsBatches().size
        PwAnalyticsModule.getInstance().flushEvents(app)
        // Sixty seconds of looper time opens the window of the flushed upload job.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        runStartedServices(AnalyticsNetworkService::class.java)
        // The upload runs off the test thread. Once no tracker events remain in the store, the
        // batch was accepted.
        waitUntil { requests().isEmpty() }
        val sent = server.analyticsBatches().drop(batches).flatMap { it.getAsJsonArray("aggregateEvents") }
            .filter { it.asJsonObject.has("messaging") }.map { it.asJsonObject.getAsJsonObject("messaging").getAsJsonObject("request") }
        assertEquals(5003L, sent.single { it.get("eventType").asString == "MESSAGE_RECEIVED" }.get("campaignId").asLong)
        assertEquals("requested", sent.single { it.get("eventType").asString == "UPDATE_ATTRIBUTE" }
            .getAsJsonObject("profileAttributes").get("yardSign").asString)
    }

    /** A notification plug-in (another app's, played here) answering the edit action. */
    class TestPlugin : NotificationPlugin() {
        /**
         * Each channel the SDK creates gets a description naming its delivery type, so the test
         * can see which type was passed.
         */
        override fun customizeChannel(channel: NotificationChannel, deliveryType: DeliveryType) {
            channel.description = "Edited for $deliveryType"
        }

        override fun customizeNotification(builder: NotificationCompat.Builder) {
            // Every notification built through the plug-in gets this sub-text.
            builder.setSubText("Edited by the plug-in")
        }
    }

    @Test
    fun notificationPluginsEditChannelsAndNotifications() {
        // The plug-in is registered as a service answering EDIT_NOTIFICATION, and its binder is
        // handed out for that intent. This way the SDK's bindService reaches this instance.
        val component = ComponentName(app, TestPlugin::class.java)
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(component, IntentFilter("com.dorvofen.engagement.EDIT_NOTIFICATION"))
        val plugin = Robolectric.setupService(TestPlugin::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.dorvofen.engagement.EDIT_NOTIFICATION").setComponent(component), component, plugin.onBind(null))
        try {
            // An empty campaign id makes this an on-demand broadcast, so the channel edited is the
            // ONDEMAND one.
            push("callbackData" to """{"campaignId":""}""", "notification.title" to "Doors open", "notification.message" to "6 pm")
            val note = shown("Doors open").single()
            assertEquals("Edited by the plug-in", note.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString())
            assertEquals("Edited for ONDEMAND", app.getSystemService(NotificationManager::class.java).getNotificationChannel(note.channelId).description)
        } finally {
            // The SDK keeps plug-in connections in a static map. Clearing it stops this binding
            // from carrying over into later tests.
            NotificationHelper::class.java.getDeclaredField("connections").apply { isAccessible = true }
                .let { (it.get(null) as MutableMap<*, *>).clear() }
        }
    }
}
