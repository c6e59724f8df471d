/*
 * Opens feed items from Home and checks where each goes: article and video rows start the news
 * detail screen, social rows start a VIEW intent with their link. The intents Home starts are sent
 * through a Parcel before the detail screen is opened, as the system would pass them between
 * activities. The article screen is also recreated to check that it rebuilds with a single detail
 * fragment.
 */
package com.alsania.android.presentation.feature.news

import android.content.Intent
import android.os.Parcel
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import com.alsania.android.presentation.feature.home.HomeActivity
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.open
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opening a feed item: the detail screen for articles and videos, the browser for social posts. */
@RunWith(RobolectricTestRunner::class)
class NewsDetailTest {
    @After
    fun close() = closeApps()

    /** The intent as the system hands it to another activity: written to a parcel and read back. */
    private fun Intent.delivered(): Intent {
        // Writes the intent into a fresh parcel and rewinds it to position 0 before reading.
        // Without the rewind, reading would start after the written data. The parcel is recycled
        // even if reading throws.
        val parcel = Parcel.obtain()
        try {
            writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /**
     * Taps the row at the given position and returns the intent Home started for it. Position 0 is
     * the event card, so news rows start at 1.
     */
    private fun tapRow(home: HomeActivity, position: Int): Intent {
        home.feedList().rowAt(position).itemView.tap()
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun articlesAndVideosOpenTheDetailScreenAndSocialPostsTheirLink() {
        installBrowserAndShareApps()
        val home = openHome("3035550321").get()
        val list = home.feedList()
        // Five items: the event card plus four news and video rows.
        waitUntil { list.adapter!!.itemCount == 5 }

        val article = open(NewsDetailActivity::class.java, tapRow(home, 1).delivered())
        fun shown(controller: ActivityController<NewsDetailActivity>) = controller.get().let { screen ->
            listOf(screen.findViewById<TextView>(R.id.tv_title).text.toString(),
                shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("Organisers expect a record crowd this week."))
        }
        assertEquals(listOf("Record turnout expected at downtown rally", true), shown(article))
        // the screen is built again after a configuration change
        article.recreate()
        assertEquals(listOf("Record turnout expected at downtown rally", true), shown(article))
        assertEquals(1, article.get().supportFragmentManager.fragments.filterIsInstance<NewsDetailFragment>().size)

        // The video row's detail screen loads an embed URL into its web view instead of HTML data.
        val video = open(NewsDetailActivity::class.java, tapRow(home, 2).delivered())
        assertEquals("https://www.youtube.com/embed/pH0eniX0001",
            shadowOf(video.get().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        home.findViewById<RadioButton>(R.id.rb_filter_social).tap()
        // The social filter leaves three items: the event card and two posts.
        waitUntil { list.adapter!!.itemCount == 3 }
        val tweet = tapRow(home, 1)
        assertEquals(listOf(Intent.ACTION_VIEW, "https://social.example/status/1001"), listOf(tweet.action, tweet.dataString))
        assertEquals("https://social.example/posts/2002", tapRow(home, 2).dataString)
    }
}
