/*
 * Models a calendar entry as either an Empty placeholder or an Event with identity, timing and
 * check-in flags.
 */
package app.event

import java.util.Date

sealed class CalendarEvent {
    companion object

    object Empty : CalendarEvent()
    data class Event(
        val uuid: String,
        val eventType: String,
        val label: String,
        val startDate: String,
        val startAt: Date?,
        val isUpcoming: Boolean,
        val isCheckedIn: Boolean
    ) : CalendarEvent()
}
