/*
 * Robolectric tests sign in a profile, sign it up for events on the test server, and check the
 * ticket screen. The first test reads the stored tickets off the main thread, then opens the
 * screen from the profile tab's header action. It recreates the screen and checks the single
 * card's fields. Finally it decodes the shown barcode with ZXing and compares it with the server's
 * value. The second test opens the screen for one of two events and checks the pager, the selected
 * page and the virtual event's card.
 */
package com.alsania.android.presentation.feature.tickets

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.event.UserRepository
import app.feature.pastevents.openProfileTab
import app.feature.pastevents.settle
import com.alsania.android.presentation.feature.events.RALLY_UUID
import com.alsania.android.presentation.feature.events.SUMMIT_UUID
import com.alsania.android.presentation.feature.events.TOWN_HALL_UUID
import com.alsania.android.presentation.feature.home.signIn
import com.alsania.android.data.ApiService
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.open
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.oned.Code128Reader
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TicketsTest {
    @After
    fun close() = closeApps()

    private val server get() = AppServer.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aCheckedInEventIsStoredAsATicketShownWithItsCode128Barcode() {
        // The block runs with the new profile once it is signed in. Only the sign-up passed true
        // ends up stored as a ticket.
        val uuid = signIn("7195550401") {
            server.signUp(it, RALLY_UUID, true)
            server.signUp(it, SUMMIT_UUID, false)
            // A first and last name are set so the ticket owner line has a full name to show.
            ApiService.getInstance(app).updateProfile(UserRepository.getInstance(app).userData!!.jwt,
                "Ada", "Lovelace", null, "80202", "ada@example.com", "", emptyMap()).blockingFirst()
        }
        val home = openProfileTab()
        var stored = listOf<String>()
        // The query runs on a new thread, and join waits for it, so stored is set before the
        // assert.
        thread { stored = UserRepository.getInstance(app).tickets.map { it.eventName } }.join() // Room refuses the main thread
        assertEquals(listOf("Evening Rally at the Convention Center"), stored)

        // The tertiary header action is what opens the tickets screen. Its started intent is
        // replayed here.
        home.findViewById<View>(R.id.headerActionItemTertiary).tap()
        val screen = open(EventTicketsActivity::class.java, shadowOf(home).nextStartedActivity)
        settle()
        // turned (recreated), the screen still holds one ticket card
        screen.recreate()
        val tickets = screen.get()
        // The barcode image is drawn later, so the screen keeps settling until the drawable is
        // set.
        waitUntil { settle(); tickets.findViewById<ImageView>(R.id.iv_ticket_barcode)?.drawable != null }
        // After the recreation the fragment manager must not hold a second TicketFragment.
        assertEquals(1, tickets.supportFragmentManager.fragments.filterIsInstance<TicketFragment>().size)

        // With a single ticket the pager is hidden.
        assertEquals(View.GONE, tickets.findViewById<View>(R.id.pager_tickets).visibility)
        fun text(id: Int) = tickets.findViewById<TextView>(id).text.toString()
        assertEquals("Evening Rally at the Convention Center", text(R.id.tv_event_name))
        assertEquals("Rally", text(R.id.tv_ticket_type))
        assertEquals("Ada Lovelace", text(R.id.tv_ticket_owner))
        // The location lines are the venue, street, room, and city with state and postal code,
        // joined by newlines.
        assertEquals("Convention Center\n700 14th St\nHall A\nDenver, CO 80202", text(R.id.tv_event_location))
        val barcode = server.profile(uuid).getAsJsonArray("events")[0].asJsonObject.get("barcode").asString
        // The ticket's barcode must read back as the exact value the server gave the first event.
        assertEquals(barcode, decode((tickets.findViewById<ImageView>(R.id.iv_ticket_barcode).drawable as BitmapDrawable).bitmap))
    }

    @Test
    fun severalTicketsArePagedWithTheChosenEventSelected() {
        signIn("7195550402") {
            server.signUp(it, RALLY_UUID, true)
            server.signUp(it, TOWN_HALL_UUID, true)
        }
        openProfileTab()
        // This asks for the second of the two tickets.
        val intent = EventTicketsActivity.createIntent(TOWN_HALL_UUID, app)
        val tickets = open(EventTicketsActivity::class.java, intent).get()
        settle()
        val pager = tickets.findViewById<ViewPager>(R.id.pager_tickets)
        // The pager's adapter is set only once the tickets have loaded.
        waitUntil { settle(); pager.adapter != null }

        assertEquals(2, pager.adapter!!.count)
        // Item 1 is the chosen event, so the pager opens on it rather than on the first ticket.
        assertEquals(1, pager.currentItem)
        // the virtual event's card: no location, its own disclaimer
        val virtual = tickets.supportFragmentManager.fragments.filterIsInstance<TicketFragment>().map { it.requireView() }
            .single { it.findViewById<TextView>(R.id.tv_event_name).text.toString() == "Online Town Hall" }
        assertEquals("Virtual Event", virtual.findViewById<TextView>(R.id.tv_ticket_type).text.toString())
        assertEquals(View.GONE, virtual.findViewById<View>(R.id.tv_event_location).visibility)
        assertEquals("This is a virtual event.", virtual.findViewById<TextView>(R.id.tv_ticket_disclaimer).text.toString())
        tickets.findViewById<View>(R.id.iv_btn_back).tap()
        assertEquals(true, tickets.isFinishing)
    }

    /**
     * The bitmap's ARGB pixels are copied into an array, binarised, and read as one Code 128
     * barcode. If no barcode is found, ZXing throws and the test fails.
     */
    private fun decode(bitmap: android.graphics.Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return Code128Reader().decode(image).text
    }
}
