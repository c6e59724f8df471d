/*
 * Builds the rows for the events list from the user's profile events, enriched with details from
 * the currently known events. Each profile event is matched by uuid against currentEvents. A match
 * supplies the type, label and dates; otherwise the profile's own fields are used, with the date
 * formatted by EventMapper. Events are then split into upcoming and past by start time and sorted
 * with the two comparators. With no profile events, the result is a single Empty placeholder.
 */
package app.feature.pastevents

import app.event.CalendarEvent
import app.event.EventListItem
import app.event.EventMapper
import app.event.UserProfileEvent
import app.event.UserRepository
import java.util.Date

internal class EventListBuilder(
    private val profileRepository: UserRepository,
    private val eventMapper: EventMapper
) {

    private val ascendingComparator: Comparator<CalendarEvent.Event> = AscendingDateComparator.ASCENDING
    private val descendingComparator: Comparator<CalendarEvent.Event> = DescendingDateComparator.DESCENDING

    /**
     * With showMostRecentFirst, the result holds only past events, latest start first, and
     * upcoming ones are dropped. Otherwise it holds upcoming events followed by past events, each
     * group in ascending start order.
     */
    fun buildEventList(currentEvents: Collection<EventListItem>, showMostRecentFirst: Boolean = false): List<CalendarEvent> {
        val profileEvents = profileRepository.events
        val listItems = mutableListOf<CalendarEvent>()

        if (profileEvents == null || profileEvents.isEmpty()) {
            listItems.add(CalendarEvent.Empty)
            return listItems
        }

        // Read once, so every event is judged against the same instant. An event is upcoming only
        // if its start is strictly after this instant, so a null start counts as past. For
        // example, one starting an hour from now is upcoming, and one that started a minute ago is
        // past.
        val currentDate = Date()
        profileEvents.forEach { profileEvent ->
            val matchingEvent = currentEvents.find { it.uuid == profileEvent.eventUuid }
            
            // The first current event with the same uuid wins, and the search is linear for each
            // profile event.
            val event: CalendarEvent = if (matchingEvent != null) {
                val startDate = matchingEvent.startAt
                CalendarEvent.Event(
                    matchingEvent.uuid,
                    matchingEvent.typeName,
                    matchingEvent.label,
                    matchingEvent.startDate,
                    matchingEvent.startAt,
                    startDate != null && startDate.after(currentDate),
                    profileEvent.isCheckedIn
                )
            } else {
                // An Unknown category is shown as Rally, the same fallback the row holder uses for
                // a blank type.
                val eventType = if (profileEvent.category is UserProfileEvent.Category.Unknown) "Rally" else profileEvent.category.name
                val eventDate = profileEvent.eventDate
                CalendarEvent.Event(
                    profileEvent.eventUuid,
                    eventType,
                    profileEvent.eventName,
                    eventMapper.formatDate(eventDate),
                    eventDate,
                    eventDate != null && eventDate.after(currentDate),
                    profileEvent.isCheckedIn
                )
            }
            listItems.add(event)
        }

        val upcomingEvents = mutableListOf<CalendarEvent.Event>()
        val pastEvents = mutableListOf<CalendarEvent.Event>()

        // Every item is an Event at this point, since Empty is only added on the early return.
        listItems.forEach {
            if (it is CalendarEvent.Event) {
                if (it.isUpcoming) {
                    upcomingEvents.add(it)
                } else {
                    pastEvents.add(it)
                }
            }
        }

        val sortedList = if (showMostRecentFirst) {
            pastEvents.sortWith(descendingComparator)
            pastEvents
        } else {
            upcomingEvents.sortWith(ascendingComparator)
            pastEvents.sortWith(ascendingComparator)
            val finalList = mutableListOf<CalendarEvent.Event>()
            finalList.addAll(upcomingEvents)
            finalList.addAll(pastEvents)
            finalList
        }

        return sortedList
    }

    // Earliest start first; events without a start date go last.
    private class AscendingDateComparator : Comparator<CalendarEvent.Event> {
        override fun compare(a: CalendarEvent.Event, b: CalendarEvent.Event): Int {
            if (a == b) {
                return 0
            }

            val aValue = a.startAt
            val bValue = b.startAt

            if (aValue != null && bValue != null) {
                return aValue.compareTo(bValue)
            }
            if (aValue != null) return if (bValue == null) -1 else 0
            return if (bValue == null) 0 else 1
        }

        companion object {
            val ASCENDING = AscendingDateComparator()
        }
    }

    // Latest start first; events without a start date go first.
    private class DescendingDateComparator : Comparator<CalendarEvent.Event> {
        override fun compare(a: CalendarEvent.Event, b: CalendarEvent.Event): Int {
            if (a == b) {
                return 0
            }

            val aValue = a.startAt
            val bValue = b.startAt

            if (aValue != null && bValue != null) {
                return bValue.compareTo(aValue)
            }
            if (aValue != null) return if (bValue == null) 1 else 0
            return if (bValue == null) 0 else -1
        }

        companion object {
            val DESCENDING = DescendingDateComparator()
        }
    }
}
