/*
 * Immutable record of a received campaign message, with notification and promotion texts, read and
 * extras flags, a receipt time and metadata, made parcelable by PaperParcel. Builder collects
 * values through chained setters. build() hands the builder to a private constructor that reads
 * its getters in field order. compareTo orders messages newest first by receivedTime, so sorting a
 * list puts the latest message at the front.
 */
package com.dorvofen.engagement.entities

import android.os.Parcelable
import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class Message(
    @JvmField
    val campaignId: Long,
    @JvmField
    val campaignType: String,
    @JvmField
    val notificationTitle: String?,
    @JvmField
    val notificationMessage: String?,
    @JvmField
    val promotionTitle: String?,
    @JvmField
    val promotionMessage: String?,
    @JvmField
    val hasExtras: Boolean,
    @JvmField
    val isRead: Boolean,
    @JvmField
    val receivedTime: Long,
    @JvmField
    val metadata: List<MessageMetadata>?
) : PaperParcelable, Comparable<Message> {

    /**
     * Reads each builder getter in the primary constructor's parameter order, so a new field needs
     * a matching builder field, getter and setter.
     */
    private constructor(builder: Builder) : this(
        builder.getCampaignId(),
        builder.getCampaignType(),
        builder.getNotificationTitle(),
        builder.getNotificationMessage(),
        builder.getPromotionTitle(),
        builder.getPromotionMessage(),
        builder.getHasExtras(),
        builder.isRead(),
        builder.getReceivedTime(),
        builder.getMetadata()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = PaperParcelMessage.CREATOR

        @JvmStatic fun builder() = Builder()
    }

    @SuppressWarnings("unused")
    class Builder {
        private var campaignId: Long = 0
        private var campaignType = ""
        /**
         * Unset texts default to empty strings and metadata to an empty mutable list, so a built
         * message has null texts or metadata only when a setter passed null.
         */
        private var notificationTitle: String? = ""
        private var notificationMessage: String? = ""
        private var promotionTitle: String? = ""
        private var promotionMessage: String? = ""
        private var hasExtras = false
        private var isRead = false
        /**
         * Zero receivedTime means an unset message sorts after every message with a positive time.
         */
        private var receivedTime = 0L
        private var metadata: List<MessageMetadata>? = mutableListOf()

        fun setCampaignId(campaignId: Long): Builder {
            this.campaignId = campaignId
            return this
        }

        fun setCampaignType(campaignType: String): Builder {
            this.campaignType = campaignType
            return this
        }

        fun setMetadata(metadata: List<MessageMetadata>?): Builder {
            this.metadata = metadata
            return this
        }

        fun setHasExtras(hasExtras: Boolean): Builder {
            this.hasExtras = hasExtras
            return this
        }

        /**
         * Each call creates a new Message from the current values, so one builder can produce
         * several messages.
         */
        fun build(): Message {
            return Message(this)
        }

        fun getCampaignId(): Long {
            return campaignId
        }

        fun setReceivedTime(receivedTime: Long): Builder {
            this.receivedTime = receivedTime
            return this
        }

        fun setNotificationMessage(notificationMessage: String?): Builder {
            this.notificationMessage = notificationMessage
            return this
        }

        fun setRead(isRead: Boolean): Builder {
            this.isRead = isRead
            return this
        }

        fun setNotificationTitle(notificationTitle: String?): Builder {
            this.notificationTitle = notificationTitle
            return this
        }

        fun getCampaignType(): String {
            return campaignType
        }

        fun setPromotionMessage(promotionMessage:String?): Builder {
            this.promotionMessage = promotionMessage
            return this
        }

        fun getHasExtras(): Boolean {
            return hasExtras
        }

        fun setPromotionTitle(promotionTitle:String?): Builder {
            this.promotionTitle = promotionTitle
            return this
        }

        fun getMetadata():List<MessageMetadata>? {
            return metadata
        }

        fun getNotificationMessage():String? {
            return notificationMessage
        }

        fun getNotificationTitle():String? {
            return notificationTitle
        }

        fun getPromotionMessage(): String? {
            return promotionMessage
        }

        fun getPromotionTitle(): String? {
            return promotionTitle
        }

        fun getReceivedTime(): Long {
            return receivedTime
        }

        fun isRead(): Boolean {
            return isRead
        }
    }

    /**
     * Only receivedTime is compared, in reverse. For example, 100 against 200 returns 1, so the
     * message received at 200 sorts first, and equal times return 0 whatever the other fields
     * hold.
     */
    override fun compareTo(other: Message): Int {
        return when {
            receivedTime < other.receivedTime -> 1
            receivedTime == other.receivedTime -> 0
            else -> -1
        }
    }
}
