/*
 * Robolectric tests of the Profile tab and the screens it leads to. Each test signs in with its
 * own number, optionally seeds the shared test server for that user inside the signIn block, and
 * opens Home on the Profile tab through openProfileTab. The tests then read list rows and texts,
 * or fill the edit form, and compare them with expected strings or with what the server stored.
 * closeApps runs after every test.
 */
package app.feature.pastevents

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.event.EventListItem
import app.event.UserRepository
import com.alsania.android.data.ApiService
import com.alsania.android.presentation.feature.events.EventViewModel
import com.alsania.android.presentation.feature.events.SUMMIT_UUID
import com.alsania.android.presentation.feature.home.signIn
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @After
    fun close() = closeApps()

    /**
     * A getter, so AppServer.server is read on each use rather than captured when the test
     * instance is created.
     */
    private val server get() = AppServer.server

    @Test
    fun profileTabShowsPointsUpcomingThenPastEventsAndTheRewardsThePointsPayFor() {
        // The block runs with the signed-in user's uuid before Home opens, so the profile loads
        // with these points and sign-ups already on the server.
        signIn("7195550101") { uuid ->
            server.addPoints(uuid, 30000)
            server.signUp(uuid, PAST_RALLY, true)
            server.signUp(uuid, SUMMIT_UUID, false)
        }
        val home = openProfileTab()

        // Only points were added, so available and lifetime points match, and both are shown with
        // a grouping separator.
        assertEquals("30,000", home.findViewById<TextView>(R.id.tv_available_points).text.toString())
        assertEquals("30,000", home.findViewById<TextView>(R.id.tv_lifetime_points).text.toString())
        val events = home.findViewById<RecyclerView>(R.id.rv_user_events).rows()
        // The upcoming summit lists before the past rally. The next two checks show the upcoming
        // label only on the first row and the checked icon only on the past one.
        assertEquals(listOf("Coalition Summit", "Spring Kickoff Rally"), events.map { it.text(R.id.tv_event_label) })
        assertEquals(listOf(View.VISIBLE, View.GONE), events.map { it.findViewById<View>(R.id.tv_upcoming_event_label).visibility })
        assertEquals(listOf(View.GONE, View.VISIBLE), events.map { it.findViewById<View>(R.id.ic_checked).visibility })
        // VIP upgrade (28,000) and gift card (5,000) are paid for, the picture (100,000) is not
        val rewards = home.findViewById<RecyclerView>(R.id.rv_user_rewards).rows()
        assertEquals(listOf("Expedited entry", "Picture with the President", "25 gift card"), rewards.map { it.text(R.id.tv_reward_text) })
        assertEquals(listOf("Find events", "Earn more", "Redeem"), rewards.map { it.text(R.id.button) })
        // An Activity is not a View, so the window's decor view hosts the private text lookup.
        assertEquals(listOf("How to earn points", "Past events", "Rewards terms"),
            listOf(R.id.tv_how_to_earn, R.id.tv_past_events, R.id.tv_user_rewards_terms).map { home.window.decorView.text(it) })
    }

    @Test
    fun pastEventsListsOnlyPastEventsNewestFirst() {
        signIn("7195550102") { uuid ->
            server.signUp(uuid, PAST_RALLY, true)
            server.signUp(uuid, SUMMIT_UUID, false)
            server.signUp(uuid, PAST_ROUNDTABLE, false)
        }
        val home = openProfileTab()
        home.findViewById<View>(R.id.tv_past_events).tap()
        settle()

        // With rows to show, the empty-state layout stays hidden.
        assertEquals(View.GONE, home.findViewById<View>(R.id.cl_empty).visibility)
        val rows = home.findViewById<RecyclerView>(R.id.rv_events).rows()
        assertEquals(listOf("Policy Roundtable", "Spring Kickoff Rally"), rows.map { it.text(R.id.tv_event_label) })
        assertEquals(listOf("Political", "Rally"), rows.map { it.text(R.id.tv_event_type) })
    }

    @Test
    fun withoutEventsProfileShowsTheEmptyRowAndPastEventsLeadsToTheEventsTab() {
        // No block is given, so this user has no points and no events.
        signIn("7195550103")
        val home = openProfileTab()
        val nav = home.findViewById<BottomNavigationView>(R.id.bnBottomNav)
        // The one row is a placeholder with no event label, not an event row.
        val emptyRow = home.findViewById<RecyclerView>(R.id.rv_user_events).rows().single()
        assertNull(emptyRow.findViewById(R.id.tv_event_label))

        home.findViewById<View>(R.id.tv_past_events).tap()
        settle()
        // The empty state's call to action removes that screen and switches the bottom navigation
        // to the events tab.
        home.findViewById<View>(R.id.tv_empty_cta).tap()
        settle()
        assertNull(home.findViewById(R.id.cl_empty))
        assertEquals(R.id.home_bottom_nav_events, nav.selectedItemId)
    }

    @Test
    fun editProfileSavesTheFormToTheServerAndReturnsToTheProfile() {
        val uuid = signIn("7195550104") { server.signUp(it, SUMMIT_UUID, false) }
        val home = openProfileTab()
        // The lambda looks the summit up again on each call, so later checks see its current
        // status; first throws if the event is missing.
        val summit = { ViewModelProvider(home)[EventViewModel::class.java].allEvents.first { it.uuid == SUMMIT_UUID } }
        waitUntil { settle(); summit().status == EventListItem.RegistrationStatus.REGISTERED }
        // the registration is cancelled on another device
        ApiService.getInstance(home).cancelEventRegistration(UserRepository.getInstance(home).userData!!.jwt, SUMMIT_UUID).blockingFirst()
        // The header's primary action opens the edit form, which hides the bottom navigation.
        home.findViewById<View>(R.id.headerActionItemPrimary).tap()
        settle()
        assertEquals(View.GONE, home.findViewById<View>(R.id.bnBottomNav).visibility)

        home.fill(R.id.et_first_name, "Ada")
        home.fill(R.id.et_last_name, "Lovelace")
        home.fill(R.id.et_email, "ada@example.com")
        home.fill(R.id.et_zip_code, "80202")
        home.fill(R.id.et_address, "1 Main St")
        home.findViewById<View>(R.id.btn_update).tap()
        // The form has closed once the email field is no longer in the view tree.
        waitUntil { settle(); home.findViewById<View>(R.id.et_email) == null }

        val saved = server.profile(uuid)
        // The city is not typed into the form, yet the stored profile is expected to hold it.
        assertEquals(listOf("Ada", "Lovelace", "ada@example.com", "80202", "1 Main St", "Denver"),
            listOf("first_name", "last_name", "email", "zip", "address", "city").map { saved.get(it).asString })
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.bnBottomNav).visibility)
        // the saved profile no longer lists the event, which is then no longer registered
        assertNull(summit().status)
    }

    @Test
    fun profileFormNeedsAValidEmailAndAFiveDigitZipBeforeItSends() {
        val uuid = signIn("7195550105")
        val home = openProfileTab()
        home.findViewById<View>(R.id.headerActionItemPrimary).tap()
        settle()
        val update = home.findViewById<View>(R.id.btn_update)
        home.fill(R.id.et_first_name, "Ada")
        home.fill(R.id.et_last_name, "Lovelace")
        home.fill(R.id.et_email, "ada@example")
        // Before the zip is filled, the update button stays disabled.
        assertTrue(!update.isEnabled)
        home.fill(R.id.et_zip_code, "80202")

        // A malformed email shows a field error instead of sending the form.
        update.tap()
        settle()
        assertEquals("Please enter a valid email address.", home.findViewById<EditText>(R.id.et_email).error)
        home.fill(R.id.et_email, "ada@example.com")
        // A four-digit zip, a ZIP+4 form and a zip with a letter must each be rejected; passing
        // the zip as the assertion message names the failing case.
        for (zip in listOf("8020", "80202-1234", "8020a")) {
            home.fill(R.id.et_zip_code, zip)
            update.tap()
            settle()
            assertEquals(zip, "Please enter a valid 5-digit zip code.", home.findViewById<EditText>(R.id.et_zip_code).error)
        }
        // No submission reached the server, so the stored profile still has no email.
        assertNull(server.profile(uuid).get("email"))
    }

    /**
     * Fails with an exception if no view with that id exists under this view.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun android.app.Activity.fill(id: Int, text: String) {
        // setText fires the field's text watchers, which is what lets the update button's enabled
        // state follow the input.
        findViewById<EditText>(id).setText(text)
    }

    companion object {
        /**
         * Event ids passed to server.signUp; the assertions expect them to appear as Spring
         * Kickoff Rally and Policy Roundtable.
         */
        const val PAST_RALLY = "b1f0a9b8-1c2d-4e3f-8a4b-5c6d7e8f9001"
        const val PAST_ROUNDTABLE = "b2f0a9b8-1c2d-4e3f-8a4b-5c6d7e8f9002"
    }
}
