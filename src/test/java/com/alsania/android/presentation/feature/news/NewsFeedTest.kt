/*
 * Tests Home's News tab against the shared server. It checks the JSON feed split into typed rows
 * after the event card, the News/Social filter, pull-to-refresh bringing a newly added post, and
 * the jump button reaching the last row. Another test opens Home with the dev environment, which
 * reads the XML feed. A third opens Home while offline, checks the connection-error toast, and
 * refreshes online. titles and assertNewsThenSocial share the row checks the JSON and XML tests
 * have in common.
 */
package com.alsania.android.presentation.feature.news

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alsania.android.presentation.feature.events.refreshByPull
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.home.launchToHome
import com.alsania.android.presentation.feature.home.signIn
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.open
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The News tab of Home: the campaign's feed, its News/Social filter, pull-to-refresh and the jump to the end. */
@RunWith(RobolectricTestRunner::class)
class NewsFeedTest {
    @After
    fun close() {
        closeApps()
        // Runs loadConfig after closing the apps, since one test opens Home with the dev
        // environment.
        loadConfig()
    }

    /**
     * Titles of every row after the event card, in order. A row without a title view is read by
     * its body text instead.
     */
    private fun titles(activity: HomeActivity): List<String> {
        val list = activity.feedList()
        return (1 until list.adapter!!.itemCount).map { position ->
            val row = list.rowAt(position).itemView
            (row.findViewById<TextView>(R.id.tv_title) ?: row.findViewById(R.id.tv_body)).text.toString()
        }
    }

    /** The feed's news and videos, newest first; then the Social filter leaves [socialRows] rows. */
    private fun HomeActivity.assertNewsThenSocial(socialRows: Int) {
        // Checks the four news titles newest first and the row types at positions 1 and 2, then
        // switches to the Social filter. It waits until the feed holds socialRows items, counting
        // the event card.
        val list = feedList()
        assertEquals(listOf("Record turnout expected at downtown rally", "Highlights from the Phoenix summit",
            "Volunteers knock on 10,000 doors", "Live: town hall stream"), titles(this))
        assertTrue(list.rowAt(1) is ImageArticleViewHolder && list.rowAt(2) is VideoViewHolder)
        findViewById<RadioButton>(R.id.rb_filter_social).tap()
        waitUntil { list.adapter!!.itemCount == socialRows }
    }

    @Test
    fun newsTabShowsTheJsonFeedByKindRefreshesAndJumpsToTheEnd() {
        val activity = openHome("3035550301").get()
        val list = activity.feedList()
        // Five items: the event card plus four news and video rows.
        waitUntil { list.adapter!!.itemCount == 5 }
        // slot 0 is the event card; news and videos follow, newest first
        assertTrue(list.rowAt(0) is EventViewHolder)
        // Three items under Social: the card and two posts, a tweet at 1 and a post of the other
        // kind at 2.
        activity.assertNewsThenSocial(3)
        val tweet = list.rowAt(1).itemView
        assertEquals("Thank you, Denver! See you tomorrow night.", tweet.findViewById<TextView>(R.id.tv_body).text.toString())
        assertEquals("Campaign HQ", tweet.findViewById<TextView>(R.id.tv_profile_name).text.toString())
        assertTrue(tweet.findViewById<TextView>(R.id.tv_screen_name).text.contains("campaignhq"))
        assertTrue(list.rowAt(2) is FbPostViewHolder)

        // a new post on the server shows after a pull to refresh
        AppServer.server.addNews(JsonParser.parseString("""{"uuid":"n9-0301","type":"tweets","hoursAgo":1,"title":"",
            "category":"Social","url":"https://social.example/status/9301","body":"Doors open at six.",
            "meta":{"name":"Campaign HQ","screen_name":"campaignhq","profile_img_url":"https://img.example/hq.png"}}""").asJsonObject)
        try {
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
            swipe.refreshByPull()
            waitUntil { list.adapter!!.itemCount == 4 }
            assertFalse(swipe.isRefreshing)
            assertEquals("Doors open at six.", list.rowAt(1).itemView.findViewById<TextView>(R.id.tv_body).text.toString())
        } finally {
            // Removed even if the refresh checks fail, so later tests on the shared server see the
            // original feed.
            AppServer.server.removeNews("n9-0301")
        }

        // on a short screen the button jumps to the last post
        list.layoutParams = list.layoutParams.apply { height = 300 }
        list.scrollBy(0, 1)
        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(fab.isShown)
        fab.tap()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Position 3 is the last of the four items under Social: card, new post and two posts.
        assertEquals(3, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
    }

    @Test
    fun xmlFeedIsReadWhenTheConfigurationSaysSo() {
        // the development configuration turns flags.newsFeedXml on
        val activity = openHome("3035550302", environment = "dev").get()
        val list = activity.feedList()
        waitUntil { list.adapter!!.itemCount == 5 }
        // the XML feed carries news and videos only
        activity.assertNewsThenSocial(1)
    }

    @Test
    fun offlineFeedShowsTheConnectionErrorUntilARefreshOnline() {
        val app = RuntimeEnvironment.getApplication()
        signIn("3035550303")
        val home = launchToHome()
        // The current network is saved so the finally block can put it back once Home has shown
        // the offline toast.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(null)
        // Home is opened with no network and held until a toast appears. The network is restored
        // even if that wait fails.
        val activity = try {
            open(HomeActivity::class.java, home).get().also {
                waitUntil { ShadowToast.getLatestToast() != null }
            }
        } finally {
            connectivity.setActiveNetworkInfo(online)
        }
        assertEquals(app.getString(R.string.general_connection_error), ShadowToast.getTextOfLatestToast())
        // The offline Home must not show the spinner while also holding feed items.
        assertFalse(activity.findViewById<View>(R.id.loading_spinner).isShown && activity.feedList().adapter!!.itemCount > 0)

        // Back online, a pull loads the full five-item feed.
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).refreshByPull()
        waitUntil { activity.feedList().adapter!!.itemCount == 5 }
    }
}
