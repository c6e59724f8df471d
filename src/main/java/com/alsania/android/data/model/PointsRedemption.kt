/*
 * Gson model for one row of points redemption history, optionally linked to the event the reward
 * belongs to. Every field is private, so outside the class the values are reachable only through
 * the data class's generated equals, hashCode and toString.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Gson turns the top-level dates into Date objects using the date format its instance is set up
 * with, while Event keeps its timestamps as raw strings. The event field has no SerializedName, so
 * its JSON key is the field name unless a naming policy changes it.
 */
data class PointsRedemption(
    @SerializedName("points")
    private val points: Long,
    @SerializedName("reward")
    private val rewardType: String?,
    @SerializedName("date")
    private val date: Date?,
    @SerializedName("approved_at")
    private val approvedAt: Date?,
    @SerializedName("pending")
    private val pending: Boolean,
    private val event: Event?
) {
    /**
     * Event details as the server sends them; latitude and longitude are primitive Doubles, so a
     * missing coordinate reads as 0.0 rather than null.
     */
    data class Event(
        @SerializedName("uuid")
        private val uuid: String?,
        @SerializedName("label")
        private val label: String?,
        @SerializedName("timezone")
        private val timeZone: String?,
        @SerializedName("starts_at")
        private val startsAt: String?,
        @SerializedName("created_at")
        private val createdAt: String?,
        @SerializedName("description")
        private val description: String?,
        @SerializedName("doors_open")
        private val doorsOpen: String?,
        @SerializedName("max_tickets_pp")
        private val maxTicketsPp: String?,
        @SerializedName("verify_phone")
        private val verifyPhone: Boolean,
        @SerializedName("location_name")
        private val locationName: String?,
        @SerializedName("location_address")
        private val address: String?,
        @SerializedName("location_address2")
        private val address2: String?,
        @SerializedName("location_city")
        private val city: String?,
        @SerializedName("location_state")
        private val state: String?,
        @SerializedName("location_zip")
        private val zipCode: String?,
        @SerializedName("location_lat")
        private val locationLat: Double,
        @SerializedName("location_long")
        private val locationLong: Double,
        @SerializedName("vips_left")
        private val vipsLeft: Int,
        @SerializedName("lang_share_event")
        private val shareEventText: String?,
        @SerializedName("lang_share_checkin")
        private val shareCheckinText: String?
    )
}
