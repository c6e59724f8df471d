/*
 * Gives the events tests shared helpers and three test classes. The helpers place the device, pull
 * to refresh, read the card labels and answer a permission request. EventsListTest switches
 * between the near-you and view-all filters and the category sheet. It then refreshes after a
 * check-in made straight through the API. NearYouRulesTest walks the distance cutoff and the
 * fallback to featured events. LocationPermissionTest follows the permission request, the settings
 * dialog and the rationale dialog. The list is diffed in the background, so card checks go through
 * assertCards, which waits before it compares.
 */
package com.alsania.android.presentation.feature.events

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.RadioButton
import org.junit.Assert.assertTrue
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.event.UserRepository
import com.alsania.android.data.ApiService
import com.alsania.android.presentation.feature.home.installApp
import com.alsania.android.presentation.feature.home.items
import com.alsania.android.presentation.feature.home.openHome
import com.alsania.android.presentation.feature.home.signIn
import com.alsania.android.presentation.feature.home.tab
import com.alsania.android.presentation.feature.home.text
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Card labels as the list shows them; other test files import them to match cards by tvLabel.
 */
const val RALLY = "Evening Rally at the Convention Center"
const val TOWN_HALL = "Online Town Hall"
const val SUMMIT = "Coalition Summit"
/**
 * Server id of the rally, used for API calls and to find the server's copy of the event.
 */
const val RALLY_UUID = "e1a4f0c2-7b3d-4e55-8c21-3f9a6d0b1c01"

/** Grants the location permission and puts the device at a place. */
fun locateDeviceAt(latitude: Double, longitude: Double) {
    val app = RuntimeEnvironment.getApplication()
    // Only the coarse permission is granted, and only the network provider gets a last known fix.
    // A later call replaces that fix.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
        Location(LocationManager.NETWORK_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude })
}

/** Pulls the list down to refresh it, as the user does. */
fun SwipeRefreshLayout.refreshByPull() {
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** The labels of the event cards the list shows, in order. */
fun RecyclerView.cardLabels() = items().mapNotNull { it.text(R.id.tvLabel) }

/** Checks the labels of the cards once the list (diffed in the background) has settled on them. */
fun RecyclerView.assertCards(vararg labels: String) {
    try {
        // If waitUntil gives up with IllegalStateException, assertEquals then fails with the
        // expected and actual labels. If they match by that moment, the check passes.
        waitUntil { cardLabels() == labels.toList() }
    } catch (e: IllegalStateException) {
        assertEquals(labels.toList(), cardLabels())
    }
}

@RunWith(RobolectricTestRunner::class)
class EventsListTest {
    /**
     * Runs after every test in this class, whether it passed or failed.
     */
    @After fun close() = closeApps()

    @Test
    fun eventsNearYouThenViewAllByCategoryRefreshedWithThePoints() {
        signIn("3035550311", zip = "80202")
        // Denver is close to the rally, so near-you keeps it.
        locateDeviceAt(39.74, -104.99) // Denver
        val events = openHome().tab(R.id.home_bottom_nav_events)
        val view = events.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rvEventList)

        // near you: only the rally in Denver; the virtual town hall is for another state
        view.findViewById<View>(R.id.rbEventFilterNearYou).tap()
        list.assertCards(RALLY)
        // The header shows 0 points before the check-in made later.
        assertEquals("0 points", view.text(R.id.tvHeaderPoints))

        view.findViewById<View>(R.id.rbEventFilterViewAll).tap()
        list.assertCards(SUMMIT, RALLY, TOWN_HALL, SUMMIT)

        // the category sheet: political events only, then cleared
        view.findViewById<View>(R.id.tv_event_type_filter).tap()
        waitUntil { true }
        // The sheet is the fragment's only child fragment at this point; single() fails if there
        // are none or several.
        var sheet = (events.childFragmentManager.fragments.single() as EventTypeFilterDialog).requireDialog()
        // Checking checkbox2 alone leaves only the town hall, and the filter label then counts one
        // category.
        sheet.findViewById<View>(R.id.checkbox2).tap()
        sheet.findViewById<View>(R.id.btn_apply).tap()
        list.assertCards(TOWN_HALL)
        assertEquals("Filter (1)", view.text(R.id.tv_event_type_filter))
        view.findViewById<View>(R.id.tv_event_type_filter).tap()
        waitUntil { true }
        // The second sheet is taken with last(), since the first may still be among the child
        // fragments.
        sheet = (events.childFragmentManager.fragments.last() as EventTypeFilterDialog).requireDialog()
        sheet.findViewById<View>(R.id.btn_clear).tap()
        list.assertCards(SUMMIT, RALLY, TOWN_HALL, SUMMIT)

        // checked in at the rally on another device; pull to refresh shows it and the points
        val api = ApiService.getInstance(RuntimeEnvironment.getApplication())
        val jwt = UserRepository.getInstance(RuntimeEnvironment.getApplication()).userData!!.jwt
        // Registers and checks in through the API, not the UI, so the app learns of it only when
        // it refreshes. blockingFirst waits for each call to finish.
        api.registerForEvent(jwt, RALLY_UUID).blockingFirst()
        api.checkInEvent(jwt, RALLY_UUID).blockingFirst()
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        swipe.refreshByPull()
        // Waits until the refresh has ended and the header shows the 100 points from the check-in.
        waitUntil { view.text(R.id.tvHeaderPoints) == "100 points" && !swipe.isRefreshing }
        // The rally card's action changes to "View ticket" once the refreshed registration reaches
        // it.
        waitUntil { list.items().first { it.text(R.id.tvLabel) == RALLY }.text(R.id.btnAction) == "View ticket" }
    }
}

@RunWith(RobolectricTestRunner::class)
class NearYouRulesTest {
    /**
     * Runs after every test in this class, whether it passed or failed.
     */
    @After fun close() = closeApps()

    @Test
    fun nearYouKeepsEventsWithin300MilesAndVirtualOnesOfTheStateElseTheFeaturedOnes() {
        signIn("3035550312", zip = "80202") // a profile in Colorado
        locateDeviceAt(25.76, -80.19) // Miami: nothing near
        val events = openHome().tab(R.id.home_bottom_nav_events)
        val view = events.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rvEventList)
        view.findViewById<View>(R.id.rbEventFilterNearYou).tap()
        list.assertCards(SUMMIT)
        // The fallback list opens with a message card ahead of the featured summit.
        assertEquals("No nearby events available", list.items().first().text(R.id.tvMessage))

        // Moves the device onto the rally's longitude at the given latitude. It then switches to
        // view-all and back so near-you is a fresh selection and filters again with the new fix.
        fun nearYouFrom(latitude: Double) {
            locateDeviceAt(latitude, -104.9966)
            view.findViewById<View>(R.id.rbEventFilterViewAll).tap()
            view.findViewById<View>(R.id.rbEventFilterNearYou).tap()
        }
        // due south of the rally: 297 and 304 miles at 69.09 miles a degree
        nearYouFrom(39.743 - 4.30); list.assertCards(RALLY)
        nearYouFrom(39.743 - 4.40); list.assertCards(SUMMIT)

        // a profile without an address shares the virtual town hall's empty state
        signIn("3035550313")
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        swipe.refreshByPull()
        waitUntil { !swipe.isRefreshing }
        list.assertCards(TOWN_HALL)
        // With Denver's fix, the rally joins the town hall, which stays since this profile has no
        // state.
        nearYouFrom(39.74); list.assertCards(TOWN_HALL, RALLY)
    }
}

/** The system's permission screen answers the activity's last request. */
fun Activity.answerPermissionRequest(answer: Int) {
    // Requires an earlier permission request; without one, ask is null and the next line throws.
    val ask = shadowOf(this).lastRequestedPermission
    // Sends the result through the request-permissions channel with the requested names, and gives
    // every one of them the same answer.
    shadowOf(this).internalCallDispatchActivityResult("@android:requestPermissions:", ask.requestCode, Activity.RESULT_OK,
        android.content.Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(ask.requestedPermissions.size) { answer }))
    waitUntil { true }
}

@RunWith(RobolectricTestRunner::class)
class LocationPermissionTest {
    /**
     * Runs after every test in this class, whether it passed or failed.
     */
    @After fun close() = closeApps()

    @Test
    fun withoutThePermissionNearYouAsksThenOffersTheSettingsAndTheRationale() {
        val app = RuntimeEnvironment.getApplication()
        signIn("3035550314", zip = "80202")
        // Registers an outside app for app-details settings, so the settings intent has a target.
        installApp("outside.settings", IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply { addDataScheme("package") })
        val home = openHome()
        val events = home.tab(R.id.home_bottom_nav_events)
        val view = events.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rvEventList)

        // near you asks the system; refused for good, the app offers the settings
        view.findViewById<View>(R.id.rbEventFilterNearYou).tap()
        val ask = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), ask.requestedPermissions.toList())
        home.answerPermissionRequest(PackageManager.PERMISSION_DENIED)
        // The permission was denied with no rationale due, so the settings dialog is shown. Its
        // positive button starts the settings screen for a result.
        val settings = events.tapAlert("FRAG_TAG_PERMISSION_SETTINGS_DIALOG", DialogInterface.BUTTON_POSITIVE)
        assertEquals("Allow America First to use your location in settings", shadowOf(settings).title)
        val opened = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.action)
        // The settings screen is aimed at this app's own package.
        assertEquals("package:" + app.packageName, opened.intent.dataString)

        // back from the settings still without it: all events
        shadowOf(home).receiveResult(opened.intent, Activity.RESULT_CANCELED, null)
        waitUntil { true }
        assertTrue(view.findViewById<RadioButton>(R.id.rbEventFilterViewAll).isChecked)
        list.assertCards(SUMMIT, RALLY, TOWN_HALL, SUMMIT)

        // near you again: the rationale first, then the system grants it
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true)
        view.findViewById<View>(R.id.rbEventFilterNearYou).tap()
        waitUntil { true }
        val rationale = events.tapAlert("FRAG_TAG_PERMISSION_RATIONALE_DIALOG", DialogInterface.BUTTON_POSITIVE)
        assertEquals("Your location is used to find events near you.", shadowOf(rationale).message)
        // The fix is placed before the grant, so the near-you list built after the grant can read
        // it.
        locateDeviceAt(39.74, -104.99)
        home.answerPermissionRequest(PackageManager.PERMISSION_GRANTED)
        list.assertCards(RALLY)
    }
}
