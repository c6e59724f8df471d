package app.reward.confirmation

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.feature.pastevents.openProfileTab
import app.feature.pastevents.rows
import app.feature.pastevents.settle
import app.feature.pastevents.signIn
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RewardTest {
    private val server get() = AppServer.server

    @Test
    fun redeemingTheGiftCardSpendsThePointsShowsTheConfirmationAndRefetchesTheProfile() {
        val uuid = signIn("7205550201") { server.addPoints(it, 800) }
        val home = openProfileTab()
        home.rewardRow("25 gift card").findViewById<View>(R.id.button).performClick()
        settle()
        val reward = home.rewardScreen()
        assertEquals("$25 gift card", reward.findViewById<TextView>(R.id.tv_detail_title).text.toString())

        reward.findViewById<View>(R.id.button).performClick()
        waitUntil { settle(); home.findViewById<View>(R.id.iv_exit) != null }
        assertEquals(listOf("gift_card"), server.redemptions(uuid).map { it.get("reward").asString })
        assertEquals(50, server.profilePoints(uuid))

        home.findViewById<View>(R.id.iv_exit).performClick()
        settle()
        assertEquals("50", home.findViewById<TextView>(R.id.tv_available_points).text.toString())
    }

    @Test
    fun anEventRewardOffersOnlyUpcomingEventsThatOfferItAndAreNotOpenForCheckIn() {
        // the rally (30 h ahead) offers both but is open for check-in; the summit offers VIP only
        val uuid = signIn("7205550202") {
            server.addPoints(it, 1200)
            server.signUp(it, RALLY, false)
            server.signUp(it, SUMMIT, false)
        }
        val home = openProfileTab()
        home.rewardRow("Picture with the President").findViewById<View>(R.id.button).performClick()
        settle()
        assertEquals("No eligible events", home.rewardScreen().findViewById<TextView>(R.id.tv_event_list_title).text.toString())
        assertFalse(home.rewardScreen().findViewById<View>(R.id.button).isEnabled)
        home.rewardScreen().findViewById<View>(R.id.iv_back).performClick()
        settle()

        home.rewardRow("Expedited entry").findViewById<View>(R.id.button).performClick()
        settle()
        val reward = home.rewardScreen()
        val events = reward.findViewById<RecyclerView>(R.id.rv_events).rows()
        assertEquals(listOf("Coalition Summit"), events.map { it.findViewById<TextView>(R.id.tv_event_name).text.toString() })
        reward.findViewById<View>(R.id.button).performClick()
        waitUntil { settle(); home.findViewById<View>(R.id.iv_exit) != null }
        assertEquals(SUMMIT, server.redemptions(uuid).single().get("event_uuid").asString)
    }

    @Test
    fun aRefusedRedemptionShowsAnErrorAndLetsTheUserTryAgain() {
        val uuid = signIn("7205550203") { server.addPoints(it, 800) }
        val home = openProfileTab()
        home.rewardRow("25 gift card").findViewById<View>(R.id.button).performClick()
        settle()
        server.addPoints(uuid, -500)
        val button = home.rewardScreen().findViewById<View>(R.id.button)
        button.performClick()
        waitUntil { settle(); button.isEnabled }
        assertNotNull(ShadowToast.getLatestToast())
        assertTrue(server.redemptions(uuid).isEmpty())
        assertEquals(300, server.profilePoints(uuid))
    }

    private fun AppCompatActivity.rewardRow(text: String) = findViewById<RecyclerView>(R.id.rv_user_rewards).rows()
        .single { it.findViewById<TextView>(R.id.tv_reward_text).text.toString() == text }

    private fun AppCompatActivity.rewardScreen() =
        supportFragmentManager.findFragmentByTag(RewardFragment.getLogTag())!!.requireView()

    companion object {
        const val RALLY = "e1a4f0c2-7b3d-4e55-8c21-3f9a6d0b1c01"
        const val SUMMIT = "e3c6b2e4-9d5f-4a77-ae43-5b1c8f2d3e03"
    }
}
