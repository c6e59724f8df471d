/*
 * Walks an event card through register, check-in and two cancels against the test server, reading
 * each step back through signup. confirmation opens the EventConfirmationActivity that the events
 * tab started for a result, and closeConfirmation hands that screen's result back to the tab.
 * tapAlert presses a button of the tab's cancel dialog. EventActionRulesTest covers a refused
 * register, a declined cancel and the rewards a check-in screen offers with no points.
 */
package com.alsania.android.presentation.feature.events

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.event.UserRepository
import com.alsania.android.data.ApiService
import com.alsania.android.presentation.feature.news.NewsFragment
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.home.installApp
import com.alsania.android.presentation.feature.home.items
import com.alsania.android.presentation.feature.home.openScreen
import com.alsania.android.presentation.feature.home.openHome
import com.alsania.android.presentation.feature.home.signIn
import com.alsania.android.presentation.feature.home.tab
import com.alsania.android.presentation.feature.home.text
import com.alsania.android.presentation.feature.share.ShareActivity
import com.alsania.android.presentation.feature.tickets.EventTicketsActivity
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.ViewIds
import com.dravovo.americafirst.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The server's view of the profile's signup for [event]: null, "registered" or "checked in". */
fun signup(profileUuid: String, event: String): String? =
    AppServer.server.profile(profileUuid).getAsJsonArray("events").map { it.asJsonObject }
        .firstOrNull { it.get("event_uuid").asString == event }
        ?.let { if (it.get("checked_in").asBoolean) "checked in" else "registered" }

/** Installs the outside apps the event screens hand over to: a share target and a maps app. */
fun installShareAndMaps() {
    // A plain-text ACTION_SEND target, so the share button has an app to start.
    installApp("outside.share", IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") })
    // A geo-scheme ACTION_VIEW target for the directions button.
    installApp("outside.maps", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("geo") })
}

/** Opens the confirmation screen the events tab started for a result. */
fun HomeActivity.confirmation(): Pair<Intent, EventConfirmationActivity> {
    // Robolectric keeps one list, newest last, of every activity the app started (share and maps too).
    waitUntil { shadowOf(this).peekNextStartedActivityForResult()?.intent?.component?.className == EventConfirmationActivity::class.java.name }
    // Taking the intent with next rather than peek removes it from Robolectric's queue, so a later
    // confirmation waits for its own start.
    val started = shadowOf(this).nextStartedActivityForResult.intent
    // Returns the request intent too, because closeConfirmation needs it to match the result to
    // its request.
    return started to openScreen(EventConfirmationActivity::class.java, started)
}

/** Hands the confirmation screen's result back to the events tab, as closing it does. */
fun HomeActivity.closeConfirmation(confirmation: Pair<Intent, EventConfirmationActivity>) {
    val (started, screen) = confirmation
    // Delivers the screen's result code and data to home as the answer to started, which is how
    // the events tab hears that the screen closed.
    shadowOf(this).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    waitUntil { true }
}

/** Taps [button] of the alert [tag] that [this] shows. */
fun Fragment.tapAlert(tag: String, button: Int): AlertDialog {
    // The alert lives in the fragment's child fragment manager under tag; the casts fail the test
    // if it is missing or is not an AlertDialog.
    val dialog = (childFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog() as AlertDialog
    dialog.getButton(button).tap()
    waitUntil { true }
    return dialog
}

@RunWith(RobolectricTestRunner::class)
class EventActionsTest {
    @After fun close() = closeApps()

    @Test
    fun registerCheckInAndCancelEachFromACardWithTheConfirmationScreen() {
        // Signs in with zip 80202 and places the device at these coordinates before the near-you
        // filter is chosen.
        val profile = signIn("3035550321", zip = "80202")
        locateDeviceAt(39.74, -104.99)
        installShareAndMaps()
        val home = openHome()
        val events = home.tab(R.id.home_bottom_nav_events)
        val list = events.requireView().findViewById<RecyclerView>(R.id.rvEventList)
        home.findViewById<View>(R.id.rbEventFilterNearYou).tap()
        list.assertCards(RALLY)
        // Finds the rally card afresh on each call, since a card view found earlier may be rebound
        // to another row after the list updates.
        fun rally() = list.items().first { it.text(R.id.tvLabel) == RALLY }

        // register: the server signs the profile up; the confirmation offers share and directions
        rally().findViewById<View>(R.id.btnAction).tap()
        // The server's signup moves from null to registered to checked in as the actions proceed,
        // and back one step with each cancel.
        waitUntil { signup(profile, RALLY_UUID) == "registered" }
        val registered = home.confirmation()
        val screen = registered.second
        waitUntil { screen.findViewById<View>(R.id.tvLabel).text(R.id.tvLabel) == RALLY }
        assertEquals("You are registered", screen.findViewById<View>(R.id.tvHeader).text(R.id.tvHeader))
        screen.findViewById<View>(R.id.btn_share_registration).tap()
        // The share text is the event label, a space and the event link.
        assertEquals("$RALLY https://events.example/e1a4f0c2",
            shadowOf(screen).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
        screen.findViewById<View>(R.id.tvGetDirections).tap()
        // The directions intent is a geo URI with the venue address as its query, compared after
        // decoding.
        assertEquals("geo:0,0?q=700 14th St,Hall A,Denver, CO 80202",
            shadowOf(screen).nextStartedActivity.data.toString().let { android.net.Uri.decode(it) })
        screen.findViewById<View>(R.id.ivClose).tap()
        // The result is handed back after the close tap; the card must then offer check-in and a
        // cancel.
        home.closeConfirmation(registered)
        waitUntil { rally().text(R.id.btnAction) == "Check in" }
        assertEquals("Cancel registration", rally().text(R.id.tvCancelAction))

        // check in: the VIP question first, then the rewards, the tickets and the points
        rally().findViewById<View>(R.id.btnAction).tap()
        waitUntil { signup(profile, RALLY_UUID) == "checked in" }
        val checkedIn = home.confirmation()
        val checkInScreen = checkedIn.second
        assertEquals("You are checked in", checkInScreen.findViewById<View>(R.id.tvHeader).text(R.id.tvHeader))
        // Answering yes to the VIP question starts the share screen.
        checkInScreen.findViewById<View>(ViewIds.vip_yes_btn).tap()
        assertEquals(ShareActivity::class.java.name, shadowOf(checkInScreen).nextStartedActivity.component?.className)
        // Waits for both rewards, the picture and expedited entry, to load.
        waitUntil { checkInScreen.findViewById<RecyclerView>(R.id.rvRewardList).items().size == 2 }
        assertEquals(listOf("Picture with the President", "Expedited entry"),
            checkInScreen.findViewById<RecyclerView>(R.id.rvRewardList).items().map { it.text(R.id.tv_reward_text) })
        checkInScreen.findViewById<View>(R.id.btn_view_tickets).tap()
        val tickets = shadowOf(checkInScreen).nextStartedActivity
        assertEquals(EventTicketsActivity::class.java.name, tickets.component?.className)
        // The tickets intent has exactly one extra, the rally uuid; single fails on any other
        // count.
        assertEquals(RALLY_UUID, tickets.extras!!.keySet().map { tickets.extras!!.get(it) }.single())
        checkInScreen.onBackPressed()
        home.closeConfirmation(checkedIn)
        waitUntil { rally().text(R.id.btnAction) == "View ticket" }
        // Check-in adds 100 points to the header; cancelling it below takes the header back to 0.
        assertEquals("100 points", events.requireView().text(R.id.tvHeaderPoints))

        // each cancel asks first
        rally().findViewById<View>(R.id.tvCancelAction).tap()
        waitUntil { true }
        // While the user is checked in, the cancel dialog is titled "Cancel check-in", and
        // confirming it steps back only to registered.
        val ask = events.tapAlert("FRAG_TAG_CANCEL_CONFIRMATION_DIALOG", DialogInterface.BUTTON_POSITIVE)
        assertEquals("Cancel check-in", shadowOf(ask).title)
        waitUntil { rally().text(R.id.btnAction) == "Check in" }
        assertEquals("registered", signup(profile, RALLY_UUID))
        assertEquals("0 points", events.requireView().text(R.id.tvHeaderPoints))
        rally().findViewById<View>(R.id.tvCancelAction).tap()
        waitUntil { true }
        events.tapAlert("FRAG_TAG_CANCEL_CONFIRMATION_DIALOG", DialogInterface.BUTTON_POSITIVE)
        // The second cancel, now of the registration, removes the signup entirely.
        waitUntil { rally().text(R.id.btnAction) == "Register" }
        assertEquals(null, signup(profile, RALLY_UUID))
    }
}

@RunWith(RobolectricTestRunner::class)
class EventActionRulesTest {
    @After fun close() = closeApps()

    private fun registerElsewhere() {
        val app = RuntimeEnvironment.getApplication()
        // Registers for the rally directly through the API with the stored jwt, leaving the shown
        // card as it was; blockingFirst waits for the first reply.
        ApiService.getInstance(app).registerForEvent(UserRepository.getInstance(app).userData!!.jwt, RALLY_UUID).blockingFirst()
    }

    @Test
    fun aRefusedActionShowsTheErrorAndACancelIsSentOnlyOnceConfirmed() {
        val profile = signIn("3035550322", zip = "80202")
        locateDeviceAt(39.74, -104.99)
        val home = openHome()
        val events = home.tab(R.id.home_bottom_nav_events)
        val list = events.requireView().findViewById<RecyclerView>(R.id.rvEventList)
        home.findViewById<View>(R.id.rbEventFilterNearYou).tap()
        list.assertCards(RALLY)
        fun rally() = list.items().first { it.text(R.id.tvLabel) == RALLY }

        registerElsewhere() // the card still offers to register; the server refuses
        rally().findViewById<View>(R.id.btnAction).tap()
        // The server's refusal of the second registration appears as this toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "The page could not be found." }
        // No confirmation screen is started when the action fails.
        assertNull(shadowOf(home).nextStartedActivityForResult)

        // Pulling to refresh reloads the cards, so the rally now shows its registration.
        events.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).refreshByPull()
        waitUntil { rally().text(R.id.tvCancelAction) == "Cancel registration" }
        rally().findViewById<View>(R.id.tvCancelAction).tap()
        waitUntil { true }
        // The negative button declines, so no cancel is sent and the signup stays registered.
        events.tapAlert("FRAG_TAG_CANCEL_CONFIRMATION_DIALOG", DialogInterface.BUTTON_NEGATIVE)
        assertEquals("registered", signup(profile, RALLY_UUID))
    }

    @Test
    fun theCheckInConfirmationOffersTheRewardsAndEarningMoreLeadsHome() {
        signIn("3035550323", zip = "80202")
        // The rally is registered before home opens, so after the refresh its card offers Check
        // in.
        registerElsewhere()
        locateDeviceAt(39.74, -104.99)
        val home = openHome()
        val view = home.tab(R.id.home_bottom_nav_events).requireView()
        val list = view.findViewById<RecyclerView>(R.id.rvEventList)
        view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).refreshByPull()
        waitUntil { list.items().firstOrNull { it.text(R.id.tvLabel) == RALLY }?.text(R.id.btnAction) == "Check in" }
        list.items().first { it.text(R.id.tvLabel) == RALLY }.findViewById<View>(R.id.btnAction).tap()
        val confirmation = home.confirmation()
        val rewards = confirmation.second.findViewById<RecyclerView>(R.id.rvRewardList)
        waitUntil { rewards.items().size == 2 }
        // no points yet: each reward asks to earn more, which closes the screen for Home's first tab
        assertEquals(listOf("Earn more", "Earn more"), rewards.items().map { it.text(R.id.button) })
        rewards.items().first().findViewById<View>(R.id.button).tap()
        home.closeConfirmation(confirmation)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.contentContainer) is NewsFragment)
    }
}
