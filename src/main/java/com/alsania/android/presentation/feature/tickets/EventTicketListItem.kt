/*
 * Holds one ticket's display fields as an immutable value that can cross Android component
 * boundaries through a Parcel. writeToParcel writes the fields in declaration order and CREATOR
 * reads them back in that same order, so both lists must change together or every later field is
 * read into the wrong slot. A null string read back becomes the same default the constructor uses,
 * and the boolean travels as an int, 1 for true and 0 otherwise.
 */
package com.alsania.android.presentation.feature.tickets

import android.os.Parcel
import android.os.Parcelable

data class EventTicketListItem(
    val eventUUID: String = "",
    val barcodeText: String = "",
    val eventName: String = "",
    val eventLocation: String = "",
    val ticketType: EventTicketType = EventTicketType.Unknown(),
    val ticketDisplayColor: String = "#c8102e",
    val ticketOwnerDisplayText: String = "",
    val eventDoorsOpenDisplayText: String = "",
    val eventDateAndTimeDisplayText: String = "",
    val isVirtual: Boolean = false,

) : Parcelable {
    companion object {
        /**
         * Shared all-default instance; the fragment binds it when no ticket argument is present.
         */
        val empty = EventTicketListItem()
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventTicketListItem> {
            // A read order that differs from writeToParcel shifts every following value into the
            // wrong field.
            override fun createFromParcel(parcel: Parcel) = EventTicketListItem(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readParcelable(EventTicketType::class.java.classLoader) ?: EventTicketType.Unknown(),
                parcel.readString() ?: "#c8102e",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                (parcel.readInt() == 1)
            )

            override fun newArray(size: Int): Array<EventTicketListItem?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(eventUUID)
        out.writeString(barcodeText)
        out.writeString(eventName)
        out.writeString(eventLocation)
        // The type is nested as its own Parcelable, so the reader needs that class's loader to
        // rebuild it.
        out.writeParcelable(ticketType, flags)
        out.writeString(ticketDisplayColor)
        out.writeString(ticketOwnerDisplayText)
        out.writeString(eventDoorsOpenDisplayText)
        out.writeString(eventDateAndTimeDisplayText)
        out.writeInt(if (isVirtual) 1 else 0)
    }
}
