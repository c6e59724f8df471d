/*
 * Exercises Home's More tab end to end against the shared test server. It covers the link rows and
 * header actions, the FAQ fragment, the building-map entry, the contact-us and feedback forms,
 * logging out through a confirmation dialog, and the form's state picker and offline handling.
 * Each test signs in its own phone number with signIn, opens Home, and reaches the tab through
 * moreTab, which first waits for the events data so that ticket-dependent actions are settled.
 * Screens started from Home are read back with lastStarted and opened with openScreen only where
 * their own behaviour is checked. Server-side results are found by the profile uuid that signIn
 * returns.
 */
package com.alsania.android.presentation.feature.more

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.event.UserRepository
import app.feature.pastevents.settle
import com.alsania.android.data.ApiService
import com.alsania.android.presentation.feature.events.RALLY_UUID
import com.alsania.android.presentation.feature.events.lastStarted
import com.alsania.android.presentation.feature.home.FaqFragment
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.home.installApp
import com.alsania.android.presentation.feature.home.openScreen
import com.alsania.android.presentation.feature.home.openHome
import com.alsania.android.presentation.feature.home.signIn
import com.alsania.android.presentation.feature.home.tab
import com.alsania.android.presentation.feature.onboarding.LaunchActivity
import com.alsania.android.presentation.feature.onboarding.SocialLoginFragment
import com.alsania.android.presentation.feature.share.ShareActivity
import com.alsania.android.presentation.feature.tickets.EventTicketsActivity
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class MoreTest {
    @After fun close() = closeApps()

    /**
     * Shared across tests, so every lookup filters by this test's profile uuid instead of relying
     * on counts.
     */
    private val server = AppServer.server

    /** The More tab of Home, once the first tab has loaded the events (and stored the tickets). */
    private fun moreTab(home: HomeActivity): View {
        // Waits for the events view model to hold a Success result before switching tabs. The
        // ticket action's visibility on More is asserted in both directions, so it must not be
        // read before the events are in.
        waitUntil { ViewModelProvider(home).get(com.alsania.android.presentation.feature.events.EventViewModel::class.java)
            .observeEvents().value is app.event.Result.Success }
        // Returns the More fragment's root view; requireView throws if the tab's fragment has no
        // view yet.
        return home.tab(R.id.home_bottom_nav_more).requireView()
    }

    /** Opens a form row, sends [comments] with the profile's state, and returns the share screen it leads to. */
    private fun sendForm(home: HomeActivity, row: View, comments: String): Intent {
        // The row starts the form screen from Home, so its intent is taken from Home and opened
        // separately.
        row.tap()
        val form = openScreen(MoreOptionActivity::class.java, home.lastStarted())
        val model = ViewModelProvider(form).get(FormViewModel::class.java)
        // Reads the private formsData field by reflection and waits until it is non-null. Only
        // then does the test fill in the comments and submit.
        waitUntil { FormViewModel::class.java.getDeclaredField("formsData").apply { isAccessible = true }.get(model) != null }
        form.findViewById<EditText>(R.id.et_comments).setText(comments)
        form.findViewById<View>(R.id.btn_submit).tap()
        // A successful submit finishes the form, and the share screen it started is taken from the
        // form's queue.
        waitUntil { form.isFinishing }
        return shadowOf(form).nextStartedActivity
    }

    @Test
    fun moreRowsOpenTheirPagesTheFaqTheMapAndTheFormsThatReachTheServer() {
        // With a zip, signIn saves an address on the profile; the form entry later reports
        // "Colorado" for it. The setUp lambda signs the profile up for the rally on the server,
        // which gives it the stored ticket behind the tertiary header action.
        val profile = signIn("3035550351", zip = "80202") { server.signUp(it, RALLY_UUID, true) }
        // Without an app that answers https VIEW intents, the link rows would have nothing to
        // start.
        installApp("outside.browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        val home = openHome()
        val more = moreTab(home)
        // Taps a row and returns the data string of the last intent Home started. Each row's link
        // can then be compared in one line.
        fun opens(row: Int): String? {
            more.findViewById<View>(row).tap()
            return home.lastStarted().dataString
        }
        assertEquals("https://shop.campaign.example/?utm_campaign=org_app_shop&utm_source=app&utm_medium=mobile&utm_content=shop", opens(R.id.tv_shop))
        assertEquals("https://www.campaign.example/privacy-policy/", opens(R.id.tv_privacy_policy))
        assertEquals("https://www.campaign.example/terms-of-service/", opens(R.id.tv_terms))
        assertEquals("https://www.campaign.example/pages/rewards-program-terms-and-conditions", opens(R.id.tv_rewards_terms))
        assertEquals("https://info-one.example/", opens(R.id.tv_sms_terms_djt))
        assertEquals("https://info-two.example/", opens(R.id.tv_sms_terms_rnc))
        // Only the prefix up to amount=150 is compared; the rest of the donation link is not
        // checked.
        assertTrue(opens(R.id.headerActionItemSecondary)!!.startsWith("https://secure.winred.com/example-committee/example-app/?amount=150"))
        // The share action is told apart by the ARG_OPTION extra, not by its target class.
        more.findViewById<View>(R.id.headerActionItemPrimary).tap()
        assertEquals(ShareActivity.ShareOption.SHARE_APP.name, home.lastStarted().extras!!.getString("ARG_OPTION"))
        // a ticket is stored for the check-in
        more.findViewById<View>(R.id.headerActionItemTertiary).tap()
        assertEquals(EventTicketsActivity::class.java.name, home.lastStarted().component?.className)
        more.findViewById<View>(R.id.tv_dorvofen_mapping).tap()
        assertEquals(BuildingMapActivity::class.java.name, home.lastStarted().component?.className)
        // The FAQ opens as a fragment inside Home, not as a new screen. Back pops it so the later
        // form rows are tapped on the More view again.
        more.findViewById<View>(R.id.tv_faqs).tap()
        waitUntil { true }
        assertTrue(home.supportFragmentManager.fragments.last() is FaqFragment)
        home.onBackPressed()

        // contact us and feedback: an entry each at the server, then the share screen
        val contact = sendForm(home, more.findViewById(R.id.tv_contact_us), "Please call me back")
        assertEquals(ShareActivity.ShareOption.CONTACT_US.name, contact.getStringExtra("ARG_OPTION"))
        // single fails on zero or on more than one entry for this profile; entries other tests
        // left on the shared server are skipped by the uuid filter.
        val entry = server.formEntries(CONTACT_US_FORM).single { it.get("profile_uuid").asString == profile }
        assertEquals("Colorado", entry.get("state").asString)
        assertEquals("Please call me back", entry.get("comments").asString)
        sendForm(home, more.findViewById(R.id.tv_feedback), "Great rally")
        assertEquals("Great rally", server.formEntries(FEEDBACK_FORM).single { it.get("profile_uuid").asString == profile }
            .get("comments").asString)
    }

    @Test
    fun logOutAsksThenEndsTheSessionAtTheServerAndReturnsToSignIn() {
        signIn("3035550352")
        val app = RuntimeEnvironment.getApplication()
        // Kept so the test can check that cancelling keeps the session and that the server refuses
        // the old token after logging out.
        val jwt = UserRepository.getInstance(app).userData!!.jwt
        val home = openHome()
        val more = moreTab(home)
        // no tickets stored: no tickets action
        assertEquals(View.GONE, more.findViewById<View>(R.id.headerActionItemTertiary).visibility)
        // The log-out dialog is a child fragment of the More fragment, found through this
        // fragment's child manager by its tag.
        val moreFragment = home.supportFragmentManager.findFragmentById(R.id.contentContainer)!!
        // Taps the log-out row, checks the dialog's message, then presses the given button. Both
        // answers reuse the same path.
        fun answerLogOut(button: Int) {
            more.findViewById<View>(R.id.tv_log_out).tap()
            waitUntil { true }
            val dialog = (moreFragment.childFragmentManager.findFragmentByTag("FRAG_TAG_LOG_OUT_DIALOG") as DialogFragment)
                .requireDialog() as AlertDialog
            assertEquals("Are you sure you want to log out?", shadowOf(dialog).message)
            dialog.getButton(button).tap()
            waitUntil { true }
        }
        // Cancelling must leave the stored user data and its token untouched.
        answerLogOut(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(jwt, UserRepository.getInstance(app).userData?.jwt)

        // Confirming clears the stored user, finishes Home and starts the launch screen, which
        // shows the social sign-in fragment.
        answerLogOut(DialogInterface.BUTTON_POSITIVE)
        waitUntil { home.isFinishing }
        assertNull(UserRepository.getInstance(app).userData)
        val signInScreen = home.lastStarted()
        assertEquals(LaunchActivity::class.java.name, signInScreen.component?.className)
        val launch = openScreen(LaunchActivity::class.java, signInScreen)
        assertTrue(launch.supportFragmentManager.findFragmentById(R.id.fragment_container) is SocialLoginFragment)
        // The old token is sent straight through the API service. A 401 shows the session was
        // ended at the server, not only deleted on the device.
        val refused = runCatching { ApiService.getInstance(app).getProfile(jwt).blockingFirst() }.exceptionOrNull()
        assertEquals(401, (refused as HttpException).code())
    }

    @Test
    fun aProfileWithNoStatePicksTheFirstStateAndOfflineTheFormSaysSoAndSendsNothing() {
        // Signed in without a zip, so the profile has no address and the form starts with no
        // state.
        val profile = signIn("3035550353") // no address: no state to fill in
        val home = openHome()
        moreTab(home).findViewById<View>(R.id.tv_contact_us).tap()
        val form = openScreen(MoreOptionActivity::class.java, home.lastStarted())
        val submit = form.findViewById<View>(R.id.btn_submit)
        // Submit starts disabled because no state is chosen.
        assertFalse(submit.isEnabled)
        form.findViewById<View>(R.id.tv_state).tap()
        settle()
        // The state drop-down is the newest window, so it is taken as the last one the window
        // manager holds. Alabama is clicked as item 0, the first state in the list.
        val dropDown = WindowManagerGlobal.getInstance().windowViews.last()
        val alabama = ArrayList<View>().also { dropDown.findViewsWithText(it, "Alabama", View.FIND_VIEWS_WITH_TEXT) }.single()
        (alabama.parent as ListView).performItemClick(alabama, 0, 0)
        form.findViewById<EditText>(R.id.et_comments).setText("Hello")
        assertEquals("Alabama", form.findViewById<TextView>(R.id.tv_state).text.toString())
        // With a state chosen and comments typed, submit is enabled.
        assertTrue(submit.isEnabled)

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        // No active network from here on, so the submit must stop before sending.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        submit.tap()
        waitUntil { true }
        assertEquals("No network connection. Please try again.", ShadowToast.getTextOfLatestToast())
        // The form stays open and the server holds no entry for this profile, so nothing was sent.
        assertFalse(form.isFinishing)
        assertTrue(server.formEntries(CONTACT_US_FORM).none { it.get("profile_uuid").asString == profile })
    }

    companion object {
        /**
         * Server-side form ids that formEntries is keyed by; each test matches its entries by
         * profile uuid within these.
         */
        const val CONTACT_US_FORM = "f1a2b3c4-d5e6-4f70-8a91-b2c3d4e5f601"
        const val FEEDBACK_FORM = "f2b3c4d5-e6f7-4a81-9ba2-c3d4e5f6a702"
    }
}
