/*
 * Checks the featured-event card shown first in the news feed. Two tests go through Home against
 * the shared server. One taps a card for an event that is not live and expects the Events tab
 * opened on that event. The other seeds a live event whose video link is at first empty, then
 * filled, and checks the toast, the refetch and the video screen. A third test binds NewsAdapter
 * alone with hand-built FeedEvent items to check which button label or registered message each
 * registration state gives, and that a click reaches the listener.
 */
package com.alsania.android.presentation.feature.news

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.event.EventListItem.RegistrationStatus
import app.event.FeedItem
import com.alsania.android.presentation.feature.events.EventWebVideoActivity
import com.alsania.android.presentation.feature.events.EventsFragment
import com.alsania.android.presentation.feature.events.SUMMIT_UUID
import com.alsania.android.presentation.feature.home.HomeActivity
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The card of the first featured event at the top of the news feed. */
@RunWith(RobolectricTestRunner::class)
class EventCardTest {
    @After
    fun close() = closeApps()

    /**
     * Waits until the feed holds more than one item and the view holder at position 0 is the event
     * card, then returns that card's view.
     */
    private fun HomeActivity.eventCard(): View {
        val list = feedList()
        waitUntil { list.adapter!!.itemCount > 1 && list.rowAt(0) is EventViewHolder }
        return list.rowAt(0).itemView
    }

    @Test
    fun cardOfAnEventNotLiveOpensItInTheEventsTab() {
        val activity = openHome("3035550311").get()
        val card = activity.eventCard()
        assertEquals("Coalition Summit", card.findViewById<TextView>(R.id.tv_event_label).text.toString())
        assertEquals("COALITION", card.findViewById<TextView>(R.id.tv_event_type).text.toString())
        val button = card.findViewById<Button>(R.id.button)
        assertEquals(activity.getString(R.string.events_register), button.text.toString())

        // Register switches Home to the Events tab; the tab's fragment carries the summit's uuid
        // in ARG_EVENT_UUID.
        button.tap()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.contentContainer) is EventsFragment }
        assertEquals(R.id.home_bottom_nav_events, activity.findViewById<BottomNavigationView>(R.id.bnBottomNav).selectedItemId)
        val events = activity.supportFragmentManager.findFragmentById(R.id.contentContainer)!!
        assertEquals(SUMMIT_UUID, events.requireArguments().getString("ARG_EVENT_UUID"))
    }

    @Test
    fun liveCardOpensTheVideoAndRefetchesTheEventsWhenItHasNoLinkYet() {
        val server = AppServer.server
        // The seeded event is kept so the finally block can put it back on the shared server for
        // later tests.
        val seeded = server.event(SUMMIT_UUID)
        // Builds a deep copy marked virtual with a stream video object carrying the given url. The
        // seeded event itself is never changed.
        fun live(url: String) = seeded.deepCopy().apply {
            addProperty("virtual", true)
            add("video", JsonObject().apply {
                addProperty("type", "stream"); addProperty("id", "summit-live")
                addProperty("url", url); addProperty("startsInHours", -1)
            })
        }
        // Seeds the live event with an empty link; the card then shows "Enter event".
        server.putEvent(live(""))
        try {
            val activity = openHome("3035550312").get()
            val card = activity.eventCard()
            assertEquals(activity.getString(R.string.events_enter_event), card.findViewById<Button>(R.id.button).text.toString())

            // no link even after the events are fetched again: the configured message
            card.tap()
            waitUntil { ShadowToast.getLatestToast() != null }
            assertEquals("This video can't be played.", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(activity).nextStartedActivity)

            // the link has come: the refetch brings it and the video opens
            server.putEvent(live("https://video.example/live/summit.m3u8"))
            activity.eventCard().tap()
            waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(EventWebVideoActivity::class.java.name, started.component!!.className)
            assertEquals("https://video.example/live/summit.m3u8", started.getStringExtra("ARG_VIDEO_URL"))

            // the card now has the link and opens the video at once
            activity.eventCard().findViewById<Button>(R.id.button).tap()
            assertEquals(EventWebVideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        } finally {
            server.putEvent(seeded)
        }
    }

    @Test
    fun buttonFollowsTheEventState() {
        // A themed context, so the card layouts inflate with the app's theme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val clicked = mutableListOf<FeedItem>()
        // Only event clicks are recorded; the other callbacks do nothing in this test.
        val adapter = NewsAdapter(object : NewsAdapter.Listener {
            override fun onItemClicked(item: FeedItem) {}
            override fun onShareClicked(item: FeedItem) {}
            override fun onVideoPlay(videoItem: FeedItem.MediaItem, playerView: PlayerView, thumbnail: View) {}
            override fun onEventClicked(item: FeedItem.FeedEvent) { clicked += item }
            override fun onLikeToggled(item: FeedItem) {}
        })
        // Replaces the adapter's items with one event and creates a holder for position 0's view
        // type with a bare FrameLayout as parent. It binds the holder and returns its view, so
        // each call gives a fresh card.
        fun card(status: RegistrationStatus?, canCheckIn: Boolean, live: Boolean): View {
            val event = FeedItem.FeedEvent("e", "RALLY", "Rally", "Fri", "7 PM", status, canCheckIn, live, "")
            adapter.setItems(listOf(event))
            val holder = adapter.createViewHolder(FrameLayout(context), adapter.getItemViewType(0))
            adapter.bindViewHolder(holder, 0)
            return holder.itemView
        }
        // null when the button is hidden, so a hidden button and a label are told apart in one
        // comparison.
        fun View.label() = findViewById<Button>(R.id.button).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }
        fun View.registered() = findViewById<View>(R.id.tv_registered_message).visibility == View.VISIBLE

        // No status: "Register" and no registered message. REGISTERED: the button is hidden and
        // the message shows. Then check-in allowed, checked in and live each give their own label.
        val register = card(null, canCheckIn = false, live = false)
        assertEquals(listOf("Register", false), listOf(register.label(), register.registered()))
        val registered = card(RegistrationStatus.REGISTERED, canCheckIn = false, live = false)
        assertEquals(listOf(null, true), listOf(registered.label(), registered.registered()))
        assertEquals("Check in", card(RegistrationStatus.REGISTERED, canCheckIn = true, live = false).label())
        assertEquals("View ticket", card(RegistrationStatus.CHECKED_IN, canCheckIn = false, live = false).label())
        val live = card(RegistrationStatus.REGISTERED, canCheckIn = false, live = true)
        assertEquals("Enter event", live.label())
        // A live card's button reaches onEventClicked, so exactly one click is recorded.
        live.findViewById<Button>(R.id.button).performClick()
        assertEquals(1, clicked.size)
    }
}
