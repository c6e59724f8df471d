package com.dorvofen.engagement.entities

import android.os.Parcelable
import paperparcel.PaperParcel
import paperparcel.PaperParcelable

/**
 * Represents a profile containing attribute-value String pairs and identified by
 * an Engagement device ID.
 *
 * @property deviceId Device identifier.
 * @property profileAttributes Map containing attribute-value pairs.
 */
@PaperParcel
class ProfileAttribute(deviceId: String, profileAttributes: Map<String, String>) : PaperParcelable {

    @JvmField
    val deviceId = deviceId

    @JvmField
    val profileAttributes = profileAttributes

    /**
     * Objects are built only through Builder.build(), which passes the builder's current fields.
     */
    @Suppress("unused")
    private constructor(builder: Builder) :
            this(builder.deviceId, builder.profileAttributes)


    /**
     * Only the attribute map has a setter, so deviceId keeps its empty default in every built
     * object.
     */
    class Builder() {

        /**
         * Device identifier.
         */
        var deviceId: String = ""
            private set

        /**
         * Map containing attribute-value pairs. Attribute-value pairs must be String.
         */
        var profileAttributes: Map<String,String> = mapOf()
            private set

        /**
         * Sets the map of attribute-value pairs (both String) to be added to the given profile.
         *
         * @param profileAttributes Map containing attribute-value pairs.
         * @return [Builder] this builder object.
         */
        fun setProfileAttributes(profileAttributes: Map<String,String>) = apply {
            // The map is stored as passed, with no copy, so later changes to a mutable map passed
            // in show through.
            this.profileAttributes = profileAttributes
        }

        /**
         * Builds a new [ProfileAttribute] object.
         *
         * @return The new [ProfileAttribute] object.
         */
        fun build(): ProfileAttribute = ProfileAttribute(this)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileAttribute> = PaperParcelProfileAttribute.CREATOR

        /**
         * The [ProfileAttribute] builder object.
         */
        @JvmStatic
        fun builder() = Builder()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ProfileAttribute) return false

        // Map equality compares entries regardless of order, so maps with the same pairs in a
        // different order are equal.
        return deviceId == other.deviceId && profileAttributes == other.profileAttributes
    }

    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        // Hashes the same two fields equals compares, keeping equal objects' hashes equal.
        result = 31 * result + profileAttributes.hashCode()
        return result
    }

    override fun toString(): String = "ProfileAttribute(deviceId=$deviceId, profileAttributes=$profileAttributes)"
}
