/*
 * Drives a signed-in user through liking one news item in Home's feed and checks that three places
 * agree: the heart's selected state, the likes map in UserRepository, and the profile metadata on
 * AppServer. The server copy is only checked after the bottom navigation leaves the news tab, so
 * the test relies on the like being sent when that tab pauses. closeApps after each test tears
 * down what openHome launched.
 */
package com.alsania.android.presentation.feature.news

import android.widget.ImageView
import android.widget.TextView
import app.event.UserRepository
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Liking news items: the heart toggles, the like is kept and goes to the server with the profile. */
@RunWith(RobolectricTestRunner::class)
class NewsLikesTest {
    @After
    fun close() = closeApps()

    @Test
    fun likeIsKeptAndSentWithTheProfileOnTheNextPause() {
        // The digits identify the profile on the server through profileUuidForPhone, and no other
        // test in these files signs in with this number.
        val phone = "3035550331"
        val controller = openHome(phone, name = "Lee")
        val home = controller.get()
        val list = home.feedList()
        // The feed fills in the background, so waiting for its five items keeps rowAt(2) from
        // failing with "no row".
        waitUntil { list.adapter!!.itemCount == 5 }
        assertTrue(home.findViewById<TextView>(R.id.tvHeaderTitle).text.contains("Lee"))
        val heart = list.rowAt(2).itemView.findViewById<ImageView>(R.id.iv_like)
        heart.tap()
        assertTrue(heart.isSelected)
        // "n1-0005" is the key of the third row's item, and the repository already holds "liked"
        // for it before anything reaches the server.
        assertEquals("liked", UserRepository.getInstance(RuntimeEnvironment.getApplication()).likes["n1-0005"])

        // leaving the tab pauses it, and the profile goes out with the likes
        val nav = home.findViewById<BottomNavigationView>(R.id.bnBottomNav)
        nav.selectedItemId = R.id.home_bottom_nav_engage
        val server = AppServer.server
        val uuid = server.profileUuidForPhone(phone)
        // Uses safe calls because metadata or likes may still be missing before the pause sends
        // the profile, and a plain getAsJsonObject would throw instead of letting waitUntil try
        // again.
        waitUntil { server.profile(uuid).getAsJsonObject("metadata")?.getAsJsonObject("likes")?.has("n1-0005") == true }
        val profile = server.profile(uuid)
        assertEquals("liked", profile.getAsJsonObject("metadata").getAsJsonObject("likes").get("n1-0005").asString)
        // The address comes from openHome's sign-in, so this shows that the likes upload keeps the
        // profile fields saved at sign-in.
        assertEquals(listOf("Lee", "1 Main St", "80202", "$phone@example.com"),
            listOf("first_name", "address", "zip", "email").map { profile.get(it).asString })

        // back on the tab the item is still liked; unliking is sent the same way
        nav.selectedItemId = R.id.home_bottom_nav_news
        // Coming back to the tab can rebuild the list, so the list and the row are looked up again
        // rather than reusing heart.
        waitUntil { home.feedList().adapter?.itemCount == 5 }
        val again = home.feedList().rowAt(2).itemView.findViewById<ImageView>(R.id.iv_like)
        assertTrue(again.isSelected)
        again.tap()
        nav.selectedItemId = R.id.home_bottom_nav_engage
        // Unliking does not remove the key: the server ends up with an empty string for it, which
        // is why the key is read here without safe calls.
        waitUntil { server.profile(uuid).getAsJsonObject("metadata").getAsJsonObject("likes").get("n1-0005").asString == "" }
    }
}
