/*
 * Shares feed items through the three choices of NewsShareDialogFragment and compares the points
 * balance in UserRepository with the server. The share helper opens the sheet from a row, taps a
 * choice and waits for the sheet to close, so each call leaves Home ready for the next one. Each
 * launched intent is taken off Robolectric's shadow of Home with nextStartedActivity before the
 * next check. The asserts show 50 points for each rewarded share and none for the system share.
 */
package com.alsania.android.presentation.feature.news

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.event.UserRepository
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.home.installApp
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sharing a news item from its row: Facebook, Twitter and the system share, and the points earned. */
@RunWith(RobolectricTestRunner::class)
class NewsShareTest {
    @After
    fun close() = closeApps()

    /**
     * Walks a fragment and all of its nested child fragments depth first, because the share sheet
     * may sit in a child fragment manager rather than the activity's own.
     */
    private fun Fragment.allFragments(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.allFragments() }

    /** Taps the row's share button and then [choice] in the share sheet. */
    private fun HomeActivity.share(position: Int, choice: Int) {
        feedList().rowAt(position).itemView.findViewById<TextView>(R.id.tv_share).tap()
        waitUntil { sheet() != null }
        // The choices live in the dialog's own window, so they are found through dialog and not
        // through the activity's views.
        sheet()!!.dialog!!.findViewById<TextView>(choice).tap()
        // Waiting for the sheet to go keeps the next share call from finding this dismissed sheet
        // instead of a new one.
        waitUntil { sheet() == null }
    }

    /**
     * Returns null while no sheet is shown, which both waits in share depend on.
     */
    private fun HomeActivity.sheet() = supportFragmentManager.fragments.flatMap { it.allFragments() }
        .firstOrNull { it is NewsShareDialogFragment } as DialogFragment?

    @Test
    fun sharingAnItemEarnsPointsForFacebookAndTwitter() {
        // Without apps that answer ACTION_VIEW and ACTION_SEND, the web composer and system share
        // intents would have nothing to resolve to.
        installBrowserAndShareApps()
        val phone = "3035550341"
        val controller = openHome(phone)
        val home = controller.get()
        waitUntil { home.feedList().adapter!!.itemCount == 5 }
        val server = AppServer.server
        val uuid = server.profileUuidForPhone(phone)
        val repository = UserRepository.getInstance(RuntimeEnvironment.getApplication())

        home.share(1, R.id.tv_share_facebook)
        // Waits on the local balance first, then reads the server total directly, which must
        // match.
        waitUntil { repository.pointsBalance == 50L }
        assertEquals(50L, server.profilePoints(uuid))

        // without the Twitter app the web composer opens; the points come when the app is back
        home.share(1, R.id.tv_share_twitter)
        // No Twitter app is installed in this test, so the started intent is a browser view whose
        // url parameter carries the article link.
        val tweet = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tweet.action)
        assertEquals("https://news.example/articles/record-turnout", Uri.parse(tweet.dataString).getQueryParameter("url"))
        // Going to the background and back is what credits the Twitter share, so the balance
        // reaches 100 only after the resume.
        controller.pause().stop()
        controller.restart().resume()
        waitUntil { repository.pointsBalance == 100L }
        assertEquals(100L, server.profilePoints(uuid))

        // the system share sheet gets the configured text with the title and link
        home.share(2, R.id.tv_share_more)
        val more = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, more.action)
        assertEquals("Read this: Highlights from the Phoenix summit https://www.youtube.com/watch?v=pH0eniX0001",
            more.getStringExtra(Intent.EXTRA_TEXT))
        // The system share starts exactly one activity and leaves the points at 100.
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(100L, server.profilePoints(uuid))
    }

    @Test
    fun withTheTwitterAppOnlyAPostedTweetEarnsPoints() {
        // An app under this package that answers ACTION_SEND makes the Twitter choice address it
        // directly and start it for a result.
        installApp("com.twitter.android", IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") })
        val phone = "3035550342"
        val controller = openHome(phone)
        val home = controller.get()
        waitUntil { home.feedList().adapter!!.itemCount == 5 }
        val server = AppServer.server
        val uuid = server.profileUuidForPhone(phone)

        home.share(1, R.id.tv_share_twitter)
        val cancelled = shadowOf(home).nextStartedActivityForResult
        assertEquals(listOf(Intent.ACTION_SEND, "com.twitter.android"), listOf(cancelled.intent.action, cancelled.intent.`package`))
        assertEquals("Read this: https://news.example/articles/record-turnout", cancelled.intent.getStringExtra(Intent.EXTRA_TEXT))
        // A cancelled result followed by a pause and resume must earn nothing, which the final
        // total of 50 after one posted tweet confirms.
        shadowOf(home).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        controller.pause().resume()

        home.share(1, R.id.tv_share_twitter)
        val posted = shadowOf(home).nextStartedActivityForResult
        shadowOf(home).receiveResult(posted.intent, Activity.RESULT_OK, null)
        val repository = UserRepository.getInstance(RuntimeEnvironment.getApplication())
        // Waits for any credit at all, then checks that it is exactly one share's 50.
        waitUntil { repository.pointsBalance > 0 }
        assertEquals(50L, server.profilePoints(uuid))
    }
}
