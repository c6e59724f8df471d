/*
 * Drives the home screen's Engage tab against the test server. openEngage signs in, selects the
 * tab and waits for its 11-row list; each test then taps a row to open a VolunteerDetailFragment
 * or a DigitalActivistFragment, which it finds in the fragment manager. A sign-up is followed to
 * the server's form entries, the profile, the share screen and the list's check mark. A failed
 * sign-up must leave the form open, and each video row's player must hold the expected source.
 */
package com.alsania.android.presentation.feature.engage

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alsania.android.presentation.feature.home.HomeActivity
import com.alsania.android.presentation.feature.news.openHome
import com.alsania.android.presentation.feature.news.rowAt
import com.alsania.android.presentation.feature.share.ShareActivity
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The Engage tab: the volunteer roles, one role's sign-up form and the digital-activist guide. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class EngageTest {
    /**
     * The form id whose server entries hold the volunteer sign-ups.
     */
    private val volunteerForm = "YOUR_APP_UID"
    @After
    fun close() = closeApps()

    private fun openEngage(phone: String): HomeActivity {
        val activity = openHome(phone, name = "Kim").get()
        activity.findViewById<BottomNavigationView>(R.id.bnBottomNav).selectedItemId = R.id.home_bottom_nav_engage
        // Waits until the list has all 11 rows; the row positions used below depend on that count.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvlist)?.adapter?.itemCount == 11 }
        return activity
    }

    /** The roles shown with a check mark. */
    private fun HomeActivity.checkedRoles(): List<String> {
        val list = findViewById<RecyclerView>(R.id.rvlist)
        // Reads rows 2 to 10. A check counts only if it is shown and laid out with a width, since
        // a view can be visible yet have zero size.
        return (2 until 11).map { list.rowAt(it).itemView }
            .filter { it.findViewById<View>(R.id.signed_up_check).run { isShown && width > 0 } }
            .map { it.findViewById<TextView>(R.id.tv_label).text.toString() }
    }

    @Test
    fun volunteerSignsUpForARoleAndTheListChecksIt() {
        val phone = "3035550361"
        val activity = openEngage(phone)
        assertEquals(emptyList<String>(), activity.checkedRoles())

        // Position 4 must be the "Knock doors" role; the label check fails first if the list order
        // changes.
        val knockDoors = activity.findViewById<RecyclerView>(R.id.rvlist).rowAt(4).itemView
        assertEquals("Knock doors", knockDoors.findViewById<TextView>(R.id.tv_label).text.toString())
        knockDoors.tap()
        waitUntil { activity.supportFragmentManager.fragments.any { it is VolunteerDetailFragment && it.view != null } }
        val form = activity.supportFragmentManager.fragments.first { it is VolunteerDetailFragment }.requireView()
        assertEquals(activity.getString(R.string.knock_doors_title), form.findViewById<TextView>(R.id.tv_title).text.toString())
        val address = form.findViewById<EditText>(R.id.et_address)
        // The form comes prefilled with "1 Main St". Changing it lets the entry and the profile
        // update below show that the typed value was sent.
        assertEquals("1 Main St", address.text.toString())
        address.setText("2 Oak Ave")
        form.findViewById<EditText>(R.id.et_city).setText("Denver")
        form.findViewById<Button>(R.id.btn_sign_up).tap()

        val server = AppServer.server
        val uuid = server.profileUuidForPhone(phone)
        waitUntil { server.formEntries(volunteerForm).any { it.get("profile_uuid").asString == uuid } }
        val entry = server.formEntries(volunteerForm).first { it.get("profile_uuid").asString == uuid }
        // engage is compared as JSON text because it is an array holding the role's key.
        assertEquals(listOf("2 Oak Ave", "Denver", "[\"knock_doors\"]"),
            listOf(entry.get("address").asString, entry.get("city").asString, entry.get("engage").toString()))
        // The share screen is started after the sign-up, with VOLUNTEER as its option.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(ShareActivity::class.java.name, "VOLUNTEER"), listOf(share.component!!.className, share.getStringExtra("ARG_OPTION")))
        // the changed address goes to the profile too
        waitUntil { server.profile(uuid).get("address").asString == "2 Oak Ave" }
        // Once the user is signed up, the form is hidden and the start button reads as signed up.
        waitUntil { form.findViewById<View>(R.id.cl_form).visibility == View.GONE }
        assertEquals(activity.getString(R.string.volunteer_detail_btn_signed_up), form.findViewById<Button>(R.id.btn_start).text.toString())

        activity.onBackPressed()
        // Back on the list, only the chosen role carries a check.
        waitUntil { activity.checkedRoles() == listOf("Knock doors") }
    }

    @Test
    fun formErrorFromTheServerIsShownAndNothingIsSent() {
        val activity = openEngage("3035550362")
        activity.findViewById<RecyclerView>(R.id.rvlist).rowAt(3).itemView.tap()
        waitUntil { activity.supportFragmentManager.fragments.any { it is VolunteerDetailFragment && it.view != null } }
        val form = activity.supportFragmentManager.fragments.first { it is VolunteerDetailFragment }.requireView()
        // The city is sent as spaces only; the toast below must carry the required-field message.
        form.findViewById<EditText>(R.id.et_city).setText("   ")
        form.findViewById<Button>(R.id.btn_sign_up).tap()
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("The city field is required.", ShadowToast.getTextOfLatestToast())
        // No share screen starts, and the form stays open when the sign-up fails.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.cl_form).visibility)
        // The user can correct the form and send it again.
        assertTrue(form.findViewById<Button>(R.id.btn_sign_up).isEnabled)
    }

    /** Taps the row's play and lets the frames after it run, as a user watching sees them; the row's player then plays [url]. */
    private fun View.playsVideo(url: String) {
        findViewById<ImageView>(R.id.ic_play).tap()
        // Half a second of main-looper time runs the frames after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val player = findViewById<PlayerView>(R.id.player_view)
        assertEquals(View.VISIBLE, player.visibility)
        // Each !! fails the test if the player, its media item or its playback properties are
        // missing.
        assertEquals(url, player.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
    }

    /** At this height a row that grew would push the last laid-out row off the list, so the lists report a scroll. */
    @Test
    @Config(qualifiers = "h560dp")
    fun introAndDigitalActivistVideosPlayTheConfiguredSourcesAndTheGuideLeadsToSharing() {
        val activity = openEngage("3035550363")
        val list = activity.findViewById<RecyclerView>(R.id.rvlist)
        // Row 1 holds the intro video.
        list.rowAt(1).itemView.playsVideo("https://video.example/engage/intro.mp4")

        list.rowAt(2).itemView.tap()
        waitUntil { activity.supportFragmentManager.fragments.any { it is DigitalActivistFragment && it.view != null } }
        val guide = activity.supportFragmentManager.fragments.first { it is DigitalActivistFragment }.requireView()
        val steps = guide.findViewById<RecyclerView>(R.id.rv_list)
        // In the guide, row 1 is its video and row 2 is the first step.
        steps.rowAt(1).itemView.playsVideo("https://video.example/engage/digital-1.mp4")
        assertEquals(activity.getString(R.string.dig_act_step1_title), steps.rowAt(2).itemView.findViewById<TextView>(R.id.tv_title).text.toString())

        guide.findViewById<View>(R.id.btn_sign_up).tap()
        // The guide's sign-up button leads straight to sharing.
        assertEquals(ShareActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
