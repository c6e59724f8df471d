/*
 * Posts server pushes to the app and follows the shown notification into Home. Each test checks
 * where the campaign leads: the events list scrolled to the rally, or a survey whose rating is
 * stored as an analytics event. The companion object creates AppServer before the Application
 * starts. Before each test, RecordingJobScheduler is reset and the device is registered;
 * openPushedCampaign then pushes, finds the notification by its title, and launches Home with the
 * intent the notification carries.
 */
package com.alsania.android.presentation.feature.home

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alsania.android.presentation.feature.events.EventsFragment
import com.alsania.android.presentation.feature.events.RALLY
import com.dorvofen.core.analytics.AnalyticsCacheIntentService
import com.dorvofen.core.internal.ServiceLocator
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.awaitDeviceRegistered
import com.dravovo.americafirst.push
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.RecordingJobScheduler
import com.dravovo.americafirst.runQueuedWork
import com.dravovo.americafirst.tap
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

@RunWith(RobolectricTestRunner::class)
class EngagementPushTest {
    companion object {
        // the server first: the Application builds Engagement with its address
        @BeforeClass @JvmStatic fun server() { AppServer.server }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun deviceRegistered() {
        RecordingJobScheduler.reset()
        // Waits for the device to be registered before any test pushes.
        awaitDeviceRegistered()
    }

    /**
     * Runs after every test in this class, whether it passed or failed.
     */
    @After fun close() = closeApps()

    /**
     * Firebase hands the server's push of campaign [id] to the app, which shows it; the user taps it
     * and the launch screen hands the intent on to Home, which opens.
     */
    private fun openPushedCampaign(id: Long, title: String): HomeActivity {
        push("callbackData" to """{"campaignId":"$id"}""", "hasExtras" to "true", "notification.title" to title, "notification.message" to "…")
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .single { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }
        // savedIntent is the intent the notification's content PendingIntent would send when
        // tapped.
        val tapped = shadowOf(shown.contentIntent).savedIntent
        return openHome(tapped)
    }

    @Test
    fun aPushNamingAnEventOpensTheEventsTabAtIt() {
        signIn("3035550361")
        val home = openPushedCampaign(5004, "Doors open soon")
        waitUntil { home.supportFragmentManager.findFragmentById(R.id.contentContainer) is EventsFragment }
        val list = home.supportFragmentManager.findFragmentById(R.id.contentContainer)!!.requireView()
            .findViewById<RecyclerView>(R.id.rvEventList)
        waitUntil {
            val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            // The first visible position must be past 0 and hold the rally, so the list must have
            // scrolled to the event and not stayed at the top.
            first > 0 && list.layoutManager!!.findViewByPosition(first)?.text(R.id.tvLabel) == RALLY
        }
    }

    @Test
    fun aPushAfterAnEventOpensItsSurveyWhoseStarsLogTheAnalyticsEvent() {
        signIn("3035550362")
        val home = openPushedCampaign(5005, "How was the rally?")
        waitUntil { home.supportFragmentManager.fragments.any { it is EventSurveyFragment } }
        val survey = home.supportFragmentManager.fragments.filterIsInstance<EventSurveyFragment>().single().requireView()
        waitUntil { survey.text(R.id.tv_message)?.contains(RALLY) == true }
        survey.findViewById<View>(R.id.iv_star3).tap()
        survey.findViewById<View>(R.id.btn_submit).tap()
        waitUntil { true }
        // Submitting removes the survey from the fragment manager.
        assertTrue(home.supportFragmentManager.fragments.none { it is EventSurveyFragment })

        // Runs the queued analytics work so the rating reaches the event store before it is read.
        runQueuedWork(AnalyticsCacheIntentService::class.java)
        val logged = ServiceLocator.getEventStore().getAllEvents(app)
            .mapNotNull { JSONObject(it.body).optJSONObject("applicationEventData") }
            .single { it.getString("eventName") == "ID_e1a4f0c2_7b3d_4e55_8c21_3f9a6d0b1c01" }
        // Three stars are logged as "Likely".
        assertEquals("Likely", logged.getJSONObject("eventParameters").getString("Likelihood"))
    }
}
