package com.alsania.android.data

/**
 * Event record.
 *
 * @property uuid The uuid
 * @property eventName The event name
 * @property checkedIn Whether the user is checked in
 * @property ticketCount The ticket count, 0 by default
 */
class EventRecord(
        val uuid: String,
        val eventName: String,
        val checkedIn: Boolean,
        val ticketCount: Int = 0
)
