/*
 * Parcelable pair of a landmark name and type, with a distance and position that are set after
 * construction. The parcel holds the name, type ordinal, distance and position ordinal in that
 * order, and the Parcel constructor reads them back in the same order.
 */
package com.dorvofen.mapping.model

import android.os.Parcel
import android.os.Parcelable

data class LandmarkManeuverOptions(
    val name: String,
    val type: TYPE
) : Parcelable {
    /**
     * Not a constructor property, so equals, hashCode and copy ignore it, as they also ignore
     * position.
     */
    var distance: Double = 0.0
    /**
     * Must be assigned before writeToParcel, which reads it.
     */
    lateinit var position: POSITION

    enum class TYPE {
        LANDMARK,
        ASSOCIATED_LANDMARK
    }

    enum class POSITION {
        BEFORE,
        AFTER,
        AT
    }

    /**
     * Enums travel as ordinals, so reordering the TYPE or POSITION constants changes what a parcel
     * decodes to.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        TYPE.values()[parcel.readInt()]
    ) {
        distance = parcel.readDouble()
        position = POSITION.values()[parcel.readInt()]
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(type.ordinal)
        parcel.writeDouble(distance)
        parcel.writeInt(position.ordinal)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LandmarkManeuverOptions> {
        override fun createFromParcel(parcel: Parcel): LandmarkManeuverOptions {
            return LandmarkManeuverOptions(parcel)
        }

        override fun newArray(size: Int): Array<LandmarkManeuverOptions?> {
            return arrayOfNulls(size)
        }
    }
}
