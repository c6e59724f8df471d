/*
 * Drives the profile tab's rewards against the test server. A signed-in user with seeded points
 * opens a reward row and taps its button. The server's redemptions and point balance are then
 * checked, along with what the screen shows afterward.
 */
package app.reward.confirmation

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.event.UserRepository
import app.feature.pastevents.openProfileTab
import app.feature.pastevents.rows
import app.feature.pastevents.settle
import com.alsania.android.presentation.feature.events.RALLY_UUID
import com.alsania.android.presentation.feature.events.SUMMIT_UUID
import com.alsania.android.presentation.feature.home.signIn
import com.alsania.android.presentation.feature.share.ShareActivity
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RewardTest {
    @After
    fun close() = closeApps()

    private val server get() = AppServer.server

    @Test
    fun redeemingTheGiftCardSpendsThePointsShowsTheConfirmationAndRefetchesTheProfile() {
        // Seeds 5050 points in the sign-in block; the gift card leaves 50 below, so it costs 5000.
        val uuid = signIn("7195550201") { server.addPoints(it, 5050) }
        val home = openProfileTab()
        home.rewardRow("25 gift card").findViewById<View>(R.id.button).tap()
        settle()
        val reward = home.rewardScreen()
        assertEquals("$25 gift card", reward.findViewById<TextView>(R.id.tv_detail_title).text.toString())

        assertEquals("Redeem", reward.findViewById<TextView>(R.id.button).text.toString())
        reward.findViewById<View>(R.id.button).tap()
        // Settles before each check; the iv_exit view appearing in home marks the confirmation as
        // shown.
        waitUntil { settle(); home.findViewById<View>(R.id.iv_exit) != null }
        assertEquals(listOf("gift_card"), server.redemptions(uuid).map { it.get("reward").asString })
        assertEquals(50, server.profilePoints(uuid))

        home.findViewById<View>(R.id.btn_share_app).tap()
        settle()
        // Share opens ShareActivity, and the home screen's balance shows the 50 points left.
        assertEquals(ShareActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertEquals("50", home.findViewById<TextView>(R.id.tv_available_points).text.toString())
    }

    @Test
    fun anEventRewardOffersOnlyUpcomingEventsThatOfferItAndAreNotOpenForCheckIn() {
        // the rally (30 h ahead) offers both but is open for check-in; the summit offers VIP only
        val uuid = signIn("7195550202") {
            server.addPoints(it, 100000)
            server.signUp(it, RALLY_UUID, false)
            server.signUp(it, SUMMIT_UUID, false)
        }
        val home = openProfileTab()
        home.rewardRow("Picture with the President").findViewById<View>(R.id.button).tap()
        settle()
        // With no event left to choose, the title reads "No eligible events" and the redeem button
        // stays disabled.
        assertEquals("No eligible events", home.rewardScreen().findViewById<TextView>(R.id.tv_event_list_title).text.toString())
        assertFalse(home.rewardScreen().findViewById<View>(R.id.button).isEnabled)
        home.rewardScreen().findViewById<View>(R.id.iv_back).tap()
        settle()

        home.rewardRow("Expedited entry").findViewById<View>(R.id.button).tap()
        settle()
        val reward = home.rewardScreen()
        val events = reward.findViewById<RecyclerView>(R.id.rv_events).rows()
        assertEquals(listOf("Coalition Summit"), events.map { it.findViewById<TextView>(R.id.tv_event_name).text.toString() })
        assertEquals("2 expedited entries left", events.single().findViewById<TextView>(R.id.tv_vips_left).text.toString())
        reward.findViewById<View>(R.id.button).tap()
        waitUntil { settle(); home.findViewById<View>(R.id.iv_exit) != null }
        // The redemption carries the chosen event's uuid; single also fails if more than one
        // redemption was made.
        assertEquals(SUMMIT_UUID, server.redemptions(uuid).single().get("event_uuid").asString)
        // the profile fetched again once the reward is claimed
        waitUntil { UserRepository.getInstance(home).getEvent(SUMMIT_UUID)?.isVipRequested == true }
        home.findViewById<View>(R.id.iv_exit).tap()
        settle()
        // The row is read only after the repository shows the VIP request, so its count reflects
        // the fetched profile.
        assertEquals("1 requested", home.rewardRow("Expedited entry").findViewById<TextView>(R.id.tv_requested).text.toString())
    }

    @Test
    fun aRefusedRedemptionShowsAnErrorAndLetsTheUserTryAgain() {
        val uuid = signIn("7195550203") { server.addPoints(it, 5300) }
        val home = openProfileTab()
        home.rewardRow("25 gift card").findViewById<View>(R.id.button).tap()
        settle()
        // Takes 500 points after the reward screen has opened: 5300 - 500 = 4800, below the 5000
        // the gift card costs, so the server refuses a redemption the screen still offers.
        server.addPoints(uuid, -500)
        val button = home.rewardScreen().findViewById<View>(R.id.button)
        button.tap()
        // The button comes back enabled once the refusal is handled, which is what lets the user
        // try again.
        waitUntil { settle(); button.isEnabled }
        assertNotNull(ShadowToast.getLatestToast())
        assertTrue(server.redemptions(uuid).isEmpty())
        // The balance stays at 4800, because a refused redemption spends nothing.
        assertEquals(4800, server.profilePoints(uuid))
    }

    /**
     * Finds the one row in the profile's reward list whose text matches; single fails if none or
     * several match.
     */
    private fun AppCompatActivity.rewardRow(text: String) = findViewById<RecyclerView>(R.id.rv_user_rewards).rows()
        .single { it.findViewById<TextView>(R.id.tv_reward_text).text.toString() == text }

    /**
     * The reward screen is the fragment under RewardFragment's log tag; !! and requireView fail
     * the test when it is missing or has no view.
     */
    private fun AppCompatActivity.rewardScreen() =
        supportFragmentManager.findFragmentByTag(RewardFragment.getLogTag())!!.requireView()
}
