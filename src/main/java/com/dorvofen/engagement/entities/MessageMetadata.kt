package com.dorvofen.engagement.entities

import android.os.Parcelable
import paperparcel.PaperParcel
import paperparcel.PaperParcelable

/**
 * Represents Engagement message metadata.
 *
 * @property id Message ID. May not be set, if manually building a [MessageMetadata] object.
 * @property campaignId Campaign ID.
 * @property key Key.
 * @property value Value.
 */
@PaperParcel
class MessageMetadata(val id: Long?, campaignId: Long, key: String, value: String) :
    PaperParcelable {

    /**
     * Unlike id, these three properties are not nullable, so a built object always has a campaign
     * ID, key and value.
     */
    val campaignId = campaignId
        get() = field

    val key = key
        get() = field

    val value = value
        get() = field


    /**
     * Objects created through the builder always have a null id, because Builder.messageId is a
     * val fixed to null.
     */
    @Suppress("unused")
    private constructor(builder: Builder) :
            this(builder.messageId, builder.campaignId, builder.key, builder.value)

    /**
     * Component order matches the constructor, so `val (id, campaignId, key, value) = metadata`
     * destructures in that order.
     */
    operator fun component1() = id

    operator fun component2() = campaignId

    operator fun component3() = key

    operator fun component4() = value

    @Suppress("MemberVisibilityCanBePrivate", "UNNECESSARY_NOT_NULL_ASSERTION")
    class Builder {

        /**
         * Message ID. May not be set, if manually building a [MessageMetadata] object.
         */
        val messageId: Long? = null

        /**
         * Campaign ID.
         */
        var campaignId: Long = 0
            private set

        /**
         * Sets the Campaign ID for the MessageMetadata object.
         *
         * @param campaignId Campaign ID.
         * @return [Builder] this builder object.
         */
        fun setCampaignId(campaignId: Long) = apply {
            this.campaignId = campaignId
        }

        /**
         * Key.
         */
        var key: String = ""
            private set

        /**
         * Sets the key for the MessageMetadata object.
         *
         * @param key Key string.
         * @return Builder object.
         */
        fun setKey(key: String) = apply {
            this.key = key
        }

        /**
         * Value.
         */
        var value: String = ""
            private set

        /**
         * Sets the value for the MessageMetadata object.
         *
         * @param value Value string.
         * @return Builder object.
         */
        fun setValue(value: String) = apply {
            this.value = value
        }

        /**
         * Builds the MessageMetadata object.
         *
         * @return The MessageMetadata object.
         */
        fun build(): MessageMetadata = MessageMetadata(this)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageMetadata> = PaperParcelMessageMetadata.CREATOR

        /**
         * The MessageMetadata builder object.
         */
        @JvmStatic
        fun builder() = Builder()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is MessageMetadata) return false

        // Two null ids count as equal, so builder-made objects compare by campaign ID, key and
        // value only.
        return id == other.id && campaignId == other.campaignId && key == other.key && value == other.value
    }

    override fun hashCode(): Int {
        // A null id adds 0, matching equals, where a null id equals only another null id.
        var result = id?.hashCode() ?: 0
        result = 31 * result + campaignId.hashCode()
        result = 31 * result + key.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String = "MessageMetadata(id=$id, campaignId=$campaignId, key=$key, value=$value)"
}
