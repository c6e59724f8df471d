/*
 * Signs in, opens Home and checks that each bottom-navigation item shows its fragment, with News
 * shown first. It then shows that the events list refetches when the town hall's video comes due.
 * The server's town hall is renamed, and the main looper is advanced by hand. After 71 hours the
 * old label must still be shown; after one more hour the new one must appear. The original event
 * is put back in a finally block so later tests see it unchanged.
 */
package com.alsania.android.presentation.feature.home

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.feature.pastevents.ProfileFragment
import com.alsania.android.presentation.feature.engage.EngageFragment
import com.alsania.android.presentation.feature.events.EventsFragment
import com.alsania.android.presentation.feature.events.TOWN_HALL
import com.alsania.android.presentation.feature.events.TOWN_HALL_UUID
import com.alsania.android.presentation.feature.events.cardLabels
import com.alsania.android.presentation.feature.more.MoreFragment
import com.alsania.android.presentation.feature.news.NewsFragment
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeShellTest {
    /**
     * Runs after every test in this class, whether it passed or failed.
     */
    @After fun close() = closeApps()

    @Test
    fun bottomNavigationShowsEachTabAndEventsRefreshWhenTheNextEventStarts() {
        signIn("3035550331")
        val home = openHome()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.contentContainer) is NewsFragment)
        assertTrue(home.tab(R.id.home_bottom_nav_engage) is EngageFragment)
        assertTrue(home.tab(R.id.home_bottom_nav_profile) is ProfileFragment)
        assertTrue(home.tab(R.id.home_bottom_nav_more) is MoreFragment)
        assertTrue(home.tab(R.id.home_bottom_nav_news) is NewsFragment)
        val events = home.tab(R.id.home_bottom_nav_events)
        assertTrue(events is EventsFragment)
        events.requireView().findViewById<android.view.View>(R.id.rbEventFilterViewAll).tap()
        val list = events.requireView().findViewById<RecyclerView>(R.id.rvEventList)
        waitUntilShown(list, TOWN_HALL)

        // the town hall's video starts in 72 hours; the server renames it meanwhile
        val server = AppServer.server
        val townHall = server.event(TOWN_HALL_UUID)
        try {
            server.putEvent(townHall.deepCopy().apply { addProperty("label", "Town Hall, now live") })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(71))
            // Renaming on the server alone does not change the shown list; after 71 hours the old
            // label is still there.
            assertTrue(TOWN_HALL in list.cardLabels())
            // The last hour reaches the 72-hour start, after which the renamed label has to show
            // up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1))
            waitUntilShown(list, "Town Hall, now live")
        } finally {
            server.putEvent(townHall)
        }
    }

    private fun waitUntilShown(list: RecyclerView, label: String) =
        com.dravovo.americafirst.waitUntil { label in list.cardLabels() }
}
