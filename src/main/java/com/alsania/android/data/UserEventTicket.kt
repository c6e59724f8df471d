/*
 * Describes one event ticket shown to a user; the event details are fixed at construction, while
 * ticket type, colour, owner, barcode and virtual flag can be reassigned.
 */
package com.alsania.android.data

data class UserEventTicket (val uuid: String,
                            val eventName: String,
                            val eventLocation: String,
                            val eventDoorsOpenText: String,
                            val eventDateAndTimeText: String,
                            var ticketType: String,
                            var ticketColor: String,
                            var ticketOwner: String,
                            var ticketBarcode: String,
                            var isVirtual: Boolean
)
