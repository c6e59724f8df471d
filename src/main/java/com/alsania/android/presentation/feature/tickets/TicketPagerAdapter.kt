/*
 * Supplies one TicketFragment per ticket to a ViewPager, building each page from the list item at
 * that position. The list is read directly, so its size sets the page count.
 */
package com.alsania.android.presentation.feature.tickets

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

// Behavior 1: only the current fragment is resumed.
class TicketPagerAdapter(private val eventTickets: List<EventTicketListItem>, fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, 1) {
    override fun getItem(position: Int): TicketFragment {
        return TicketFragment.newInstance(eventTickets[position])
    }

    override fun getCount(): Int {
        return eventTickets.size
    }
}
