/*
 * Runs the events tab's cards against the shared AppServer for three cases: the actions on each
 * card, the banners shown when nothing is near, and the labels of sold-out cards. Each test signs
 * in and may change server events. It opens Home and switches to the events tab. It taps views and
 * reads the intent the activity started through lastStarted. Tests that change server events work
 * on deep copies and put the originals back in a finally block, because AppServer.server is
 * reached statically and later tests read the same events.
 */
package com.alsania.android.presentation.feature.events

import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.feature.pastevents.ProfileFragment
import com.alsania.android.presentation.feature.engage.EngageFragment
import com.alsania.android.presentation.feature.home.FaqFragment
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.home.installApp
import com.alsania.android.presentation.feature.home.items
import com.alsania.android.presentation.feature.home.openScreen
import com.alsania.android.presentation.feature.home.openHome
import com.alsania.android.presentation.feature.home.signIn
import com.alsania.android.presentation.feature.home.tab
import com.alsania.android.presentation.feature.home.text
import com.alsania.android.presentation.feature.news.NewsFragment
import com.alsania.android.presentation.feature.share.ShareActivity
import com.alsania.android.presentation.feature.tickets.EventTicketsActivity
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Server ids of the summit and the town hall, passed to server.event and matched by the events'
 * contents in putEvent.
 */
const val SUMMIT_UUID = "e3c6b2e4-9d5f-4a77-ae43-5b1c8f2d3e03"
const val TOWN_HALL_UUID = "e2b5a1d3-8c4e-4f66-9d32-4a0b7e1c2d02"

/** The intent the screen last handed to another activity (its own or an outside app's). */
fun HomeActivity.lastStarted(): Intent = shadowOf(this).nextStartedActivity

// a screen tall enough to hold every card, so that none is recycled while a test holds it
@Config(qualifiers = "h8000dp")
@RunWith(RobolectricTestRunner::class)
class EventCardActionsTest {
    /**
     * Runs after every test in this class, whether it passed or failed.
     */
    @After fun close() = closeApps()

    @Test
    fun cardDetailsTicketVideoDirectionsShareFaqAndTheHeaderActions() {
        val server = AppServer.server
        // The block runs against the server before the app is opened, so the profile's sign-ups
        // are already in place when the list first loads.
        signIn("3035550341", zip = "80202") { profile ->
            server.signUp(profile, RALLY_UUID, true)
            server.signUp(profile, SUMMIT_UUID, false)
        }
        installShareAndMaps()
        // Registers an outside app for https views, so the contribute link has an activity to
        // resolve to.
        installApp("outside.browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        // the town hall's video has started
        val townHall = server.event(TOWN_HALL_UUID)
        // The video's startsInHours becomes -1, an hour in the past, so the town hall counts as
        // started and its card offers to enter the video.
        server.putEvent(townHall.deepCopy().apply { getAsJsonObject("video").addProperty("startsInHours", -1) })
        try {
            val home = openHome()
            val events = home.tab(R.id.home_bottom_nav_events)
            val view = events.requireView()
            view.findViewById<View>(R.id.rbEventFilterViewAll).tap()
            val list = view.findViewById<RecyclerView>(R.id.rvEventList)
            // The summit is listed twice; card() and the lookups below take the last match, so
            // they act on the second summit card.
            list.assertCards(SUMMIT, RALLY, TOWN_HALL, SUMMIT)
            fun card(label: String) = list.items().last { it.text(R.id.tvLabel) == label }
            fun tap(label: String, id: Int) = card(label).findViewById<View>(id).tap()
            // Reads the height the layout params ask for: WRAP_CONTENT once the details are open
            // and 0 once they are closed.
            fun detailsHeight() = card(RALLY).findViewById<View>(R.id.detailsBodyContainer).layoutParams.height

            // details open, give directions, and close
            tap(RALLY, R.id.detailsHeaderContainer)
            // Advances the main looper one second so the expand step settles before the height is
            // read; without it the height could still be in transition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, detailsHeight())
            tap(RALLY, R.id.tvGetDirections)
            // The started data string is URL-encoded, so it is decoded before the geo query is
            // compared with the venue's address lines.
            assertEquals("geo:0,0?q=700 14th St,Hall A,Denver, CO 80202", android.net.Uri.decode(home.lastStarted().dataString))
            tap(RALLY, R.id.detailsHeaderContainer)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(0, detailsHeight())

            tap(RALLY, R.id.btnAction) // view ticket
            home.lastStarted().let {
                assertEquals(EventTicketsActivity::class.java.name, it.component?.className)
                // The ticket intent must carry exactly one extra, the rally's id; single() fails
                // on zero or several extras, and the key's name is not checked.
                assertEquals(RALLY_UUID, it.extras!!.keySet().map { key -> it.extras!!.get(key) }.single())
            }
            tap(RALLY, R.id.shareEventContainer)
            assertEquals("I just checked in at the Evening Rally! Convention Center", home.lastStarted().getStringExtra(Intent.EXTRA_TEXT))

            // the virtual town hall: enter the event's video in the web view screen
            assertEquals("Enter event", card(TOWN_HALL).text(R.id.btnAction))
            tap(TOWN_HALL, R.id.btnAction)
            // The intent the card started is used to launch the web video screen, as the system
            // would.
            val video = openScreen(EventWebVideoActivity::class.java, home.lastStarted())
            assertEquals("https://www.youtube.com/watch?v=tH0wnHaLL01",
                shadowOf(video.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

            // the header: share, contribute, tickets (one is stored for the check-in)
            view.findViewById<View>(R.id.headerActionItemPrimary).tap()
            assertEquals(ShareActivity::class.java.name, home.lastStarted().component?.className)
            view.findViewById<View>(R.id.headerActionItemSecondary).tap()
            // Only the start of the contribute URL is compared; the rest of it is not fixed by
            // this test.
            assertTrue(home.lastStarted().dataString!!.startsWith("https://secure.winred.com/example-committee/example-app/"))
            // The tertiary header item must be visible before the tap, since the ticket check
            // below depends on it.
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.headerActionItemTertiary).visibility)
            view.findViewById<View>(R.id.headerActionItemTertiary).tap()
            assertEquals(EventTicketsActivity::class.java.name, home.lastStarted().component?.className)

            // a registered event's FAQ link
            tap(SUMMIT, R.id.tvFaqMessage)
            // A wait on an always-true condition comes before the fragment manager is read, so the
            // FAQ transaction can run first.
            waitUntil { true }
            assertTrue(home.supportFragmentManager.fragments.last() is FaqFragment)
            home.onBackPressed()
            waitUntil { true }

            // the links: my rallies, then how to earn points (Home's first tab)
            list.items().first { it.findViewById<View>(R.id.btnButton) != null }.findViewById<View>(R.id.btnButton).tap()
            waitUntil { true }
            assertTrue(home.supportFragmentManager.findFragmentById(R.id.contentContainer) is ProfileFragment)
        } finally {
            // Puts back the unmodified town hall, even when an assertion above failed.
            server.putEvent(townHall)
        }
    }

    @Test
    fun withNothingNearTheBannersLeadToVolunteeringShoppingAndHowToEarnPoints() {
        signIn("3035550342", zip = "80202")
        installApp("outside.browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        // Miami is far from every event, so near-you falls back to the summit alone.
        locateDeviceAt(25.76, -80.19)
        val home = openHome()
        var list = home.tab(R.id.home_bottom_nav_events).requireView().findViewById<RecyclerView>(R.id.rvEventList)
        home.findViewById<View>(R.id.rbEventFilterNearYou).tap()
        list.assertCards(SUMMIT)
        // Finds the first card whose btnButton shows the label and returns that button.
        fun banner(label: String) = list.items().first { it.text(R.id.btnButton) == label }.findViewById<View>(R.id.btnButton)

        // The shop link must match exactly, including every utm parameter.
        banner("Shop merchandise").tap()
        assertEquals("https://shop.campaign.example/?utm_campaign=org_app_shop&utm_source=app_events&utm_medium=mobile&utm_content=shop",
            home.lastStarted().dataString)
        banner("Get involved").tap()
        waitUntil { true }
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.contentContainer) is EngageFragment)

        // After Get involved, the events tab is fetched again and its list found anew, because the
        // earlier list reference belonged to the view shown before navigating away.
        list = home.tab(R.id.home_bottom_nav_events).requireView().findViewById(R.id.rvEventList)
        home.findViewById<View>(R.id.rbEventFilterNearYou).tap()
        list.assertCards(SUMMIT)
        // The last card in the fallback list is tapped and must open News.
        list.items().last().tap()
        waitUntil { true }
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.contentContainer) is NewsFragment)
    }

    @Test
    fun aSoldOutEventWithItsVideoOnLeavesTheOtherSoldOutCardsSoldOut() {
        val server = AppServer.server
        signIn("3035550343", zip = "80202")
        val summit = server.event(SUMMIT_UUID)
        val rally = server.event(RALLY_UUID)
        // Builds a sold-out copy: sign-ups off and an empty external_url. The stored event itself
        // is left as it was.
        fun soldOut(event: JsonObject) = event.deepCopy().apply {
            addProperty("signups_enabled", false)
            addProperty("external_url", "")
        }
        // The summit becomes virtual and borrows a copy of the town hall's video with
        // startsInHours set to -1, so it is sold out and has a running video at once.
        server.putEvent(soldOut(summit).apply {
            addProperty("virtual", true)
            add("video", server.event(TOWN_HALL_UUID).getAsJsonObject("video").deepCopy().apply { addProperty("startsInHours", -1) })
        })
        server.putEvent(soldOut(rally))
        try {
            val view = openHome().tab(R.id.home_bottom_nav_events).requireView()
            view.findViewById<View>(R.id.rbEventFilterViewAll).tap()
            val list = view.findViewById<RecyclerView>(R.id.rvEventList)
            list.assertCards(SUMMIT, RALLY, TOWN_HALL, SUMMIT)
            // The running video wins on the second summit card: it still offers "Enter event" even
            // though it is sold out.
            assertEquals("Enter event", list.items().last { it.text(R.id.tvLabel) == SUMMIT }.text(R.id.btnAction))
            // The rally, sold out without a video, still reads "Sold out" in its registered
            // message.
            assertEquals("Sold out", list.items().last { it.text(R.id.tvLabel) == RALLY }.text(R.id.tvRegisteredMessage))
        } finally {
            // Restores both events in the finally block, so later tests see them unchanged.
            server.putEvent(summit)
            server.putEvent(rally)
        }
    }
}
