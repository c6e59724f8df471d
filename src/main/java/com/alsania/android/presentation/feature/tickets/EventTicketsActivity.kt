/*
 * Shows the user's event tickets: several tickets become pages in a ViewPager, and a single ticket
 * becomes one TicketFragment in its own container. onCreate binds the views and reads the optional
 * selected event UUID from the intent before observeTickets subscribes, because showTickets needs
 * both when the list arrives. When there is more than one ticket, each new list rebuilds the pager
 * adapter and, if a UUID was passed, moves the pager to that event's page. createIntent builds the
 * launch intent that carries the UUID.
 */
package com.alsania.android.presentation.feature.tickets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import app.event.UserRepository
import app.view.ext.setVisible
import com.dravovo.americafirst.R

class EventTicketsActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_SELECTED_EVENT_UUID_NAME = "selectedEventUUID"

        fun createIntent(eventUuid: String?, context: Context): Intent =
                Intent(context, EventTicketsActivity::class.java).apply {
                    putExtra(EXTRA_SELECTED_EVENT_UUID_NAME, eventUuid)
                }
    }

    private var ticketsViewModel: EventTicketsViewModel? = null
    private var selectedEventUuid: String? = null
    private var backButton: ImageView? = null
    private var ticketsPager: ViewPager? = null

    private fun observeTickets() {
        val selectedUserRepository = UserRepository.getInstance(this)
        ticketsViewModel = EventTicketsViewModel(selectedUserRepository)
        // The activity is the lifecycle owner, so updates arrive only while it is started and stop
        // when it is destroyed; null lists are skipped.
        ticketsViewModel?.getTickets()?.observe(this, Observer<List<EventTicketListItem>> { tickets ->
            tickets?.let {
                showTickets(it)
            }
        })
    }

    private fun showTickets(tickets: List<EventTicketListItem>) {
        // An empty list matches neither branch, so the screen is left as it is.
        when {
            tickets.size > 1 -> {
                ticketsPager?.apply {
                    adapter = TicketPagerAdapter(tickets, supportFragmentManager)
                    pageMargin = resources.getDimensionPixelSize(R.dimen.ticket_spacing)
                    selectCurrentTicket(tickets)
                }
            }
            tickets.size == 1 -> {
                // Hides the pager and puts the single ticket into its own container; using replace
                // means a later one-ticket list swaps the fragment instead of stacking a second
                // one.
                ticketsPager?.setVisible(false)
                supportFragmentManager.beginTransaction()
                        .replace(R.id.single_ticket_container, TicketFragment.newInstance(tickets[0]), null)
                        .commit()
            }
        }
    }

    private fun selectCurrentTicket(tickets: List<EventTicketListItem>) {
        if (selectedEventUuid.isNullOrEmpty()) {
            return
        }

        // indexOfFirst returns -1 when no ticket has the selected event UUID, and the pager then
        // stays on its current page. For example, with tickets for events A, B and C and B
        // selected, the pager shows page 1.
        val eventTicketIndex = tickets.indexOfFirst { it.eventUUID == selectedEventUuid }

        if (eventTicketIndex != -1 && eventTicketIndex <= tickets.size) {
            ticketsPager?.apply {
                currentItem = eventTicketIndex
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_tickets)
        ticketsPager = findViewById(R.id.pager_tickets)
        backButton = findViewById(R.id.iv_btn_back)
        backButton?.setOnClickListener { finish() }
        // A missing extra becomes "", which selectCurrentTicket treats as no selection.
        selectedEventUuid = intent.getStringExtra(EXTRA_SELECTED_EVENT_UUID_NAME) ?: ""
        observeTickets()
    }
}
