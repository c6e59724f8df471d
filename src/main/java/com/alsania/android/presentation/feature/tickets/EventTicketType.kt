/*
 * Models event ticket kinds as a sealed hierarchy whose subclasses each hold a display label and
 * can be written to and read back from an Android Parcel. Each subclass writes only its label, and
 * its CREATOR rebuilds that same subclass from the single string, so which subclass comes back
 * depends on which CREATOR reads the parcel, not on the data. fromTypeName turns a raw type name
 * into a subclass with its default label, and anything it does not recognise becomes Unknown.
 */
package com.alsania.android.presentation.feature.tickets

import android.os.Parcel
import android.os.Parcelable

/**
 * displayText is the only state; subclasses pass it up, so this shared property is what gets
 * parcelled and shown.
 */
sealed class EventTicketType(val displayText: String) : Parcelable {

    class Rally(displayText: String = "Rally") : EventTicketType(displayText) {

        override fun describeContents(): Int = 0

        /**
         * Only the label is written, so the matching CREATOR must read exactly one string back;
         * any added field has to be written and read in the same order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(displayText)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Rally> = object : Parcelable.Creator<Rally> {
                // A null string from the parcel becomes an empty label, not the default "Rally",
                // so a round trip keeps whatever label was written.
                override fun createFromParcel(parcel: Parcel): Rally = Rally(parcel.readString() ?: "")

                // Parcelable.Creator needs this to unparcel arrays; every slot starts as null.
                override fun newArray(size: Int): Array<Rally?> = arrayOfNulls(size)
            }
        }
    }

    class Coalition(displayText: String = "Coalition") : EventTicketType(displayText) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(displayText)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Coalition> = object : Parcelable.Creator<Coalition> {
                override fun createFromParcel(parcel: Parcel): Coalition = Coalition(parcel.readString() ?: "")

                override fun newArray(size: Int): Array<Coalition?> = arrayOfNulls(size)
            }
        }
    }

    class VirtualEvent(displayText: String = "Virtual Event") : EventTicketType(displayText) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(displayText)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VirtualEvent> = object : Parcelable.Creator<VirtualEvent> {
                override fun createFromParcel(parcel: Parcel): VirtualEvent = VirtualEvent(parcel.readString() ?: "")

                override fun newArray(size: Int): Array<VirtualEvent?> = arrayOfNulls(size)
            }
        }
    }

    class Political(displayText: String = "Political") : EventTicketType(displayText) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(displayText)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Political> = object : Parcelable.Creator<Political> {
                override fun createFromParcel(parcel: Parcel): Political = Political(parcel.readString() ?: "")

                override fun newArray(size: Int): Array<Political?> = arrayOfNulls(size)
            }
        }
    }

    class Unknown(displayText: String = "Unknown") : EventTicketType(displayText) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(displayText)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Unknown> = object : Parcelable.Creator<Unknown> {
                override fun createFromParcel(parcel: Parcel): Unknown = Unknown(parcel.readString() ?: "")

                override fun newArray(size: Int): Array<Unknown?> = arrayOfNulls(size)
            }
        }
    }

    companion object {

        /**
         * Matching ignores case but not spacing, so "rally" gives Rally while " Rally" or
         * "VirtualEvent" gives Unknown; checks run in order and the first match wins.
         */
        fun fromTypeName(typeName: String): EventTicketType {
            return when {
                typeName.equals("Rally", ignoreCase = true) -> Rally()
                typeName.equals("Political", ignoreCase = true) -> Political()
                typeName.equals("Coalition", ignoreCase = true) -> Coalition()
                typeName.equals("Virtual Event", ignoreCase = true) -> VirtualEvent()
                else -> Unknown()
            }
        }
    }
}
