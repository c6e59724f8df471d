/*
 * Gson target for one event record: identity, schedule, category and description, location with
 * coordinates, sharing text and links, display flags, rewards, a banner message and an optional
 * nested video. Times stay as raw strings, every field except vipsLeft is nullable, and a few
 * fields are private with no accessor in this class.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin emits a no-argument constructor, so
 * Gson starts from these defaults: a missing vips_left key leaves vipsLeft at 0, while other
 * missing keys stay null. The JSON key location_address maps to address and message maps to
 * bannerMessage.
 */
data class EventResponse (

    @SerializedName("uuid")
    var uuid: String? = null,
    @SerializedName("label")
    var label: String? = null,
    @SerializedName("timezone")
    private var timeZone: String? = null,
    @SerializedName("starts_at")
    var startsAt: String? = null,
    @SerializedName("created_at")
    private var createdAt: String? = null,
    @SerializedName("category")
    var category: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("doors_open")
    var doorsOpen: String? = null,
    @SerializedName("max_tickets_pp")
    private var maxTicketsPp: String? = null,
    @SerializedName("verify_phone")
    private var verifyPhone: Boolean? = null,
    @SerializedName("location_name")
    var locationName: String? = null,
    @SerializedName("location_address")
    var address: String? = null,
    @SerializedName("location_address2")
    var address2: String? = null,
    @SerializedName("location_city")
    var city: String? = null,
    @SerializedName("location_state")
    var state: String? = null,
    @SerializedName("location_zip")
    var zipCode: String? = null,
    @SerializedName("location_lat")
    var locationLat: Double? = null,
    @SerializedName("location_long")
    var locationLong: Double? = null,

    @SerializedName("vips_left")
    var vipsLeft: Int = 0,

    @SerializedName("lang_share_event")
    var shareEventText: String? = null,
    @SerializedName("lang_share_checkin")
    var shareCheckinText: String? = null,
    @SerializedName("featured")
    var featured: Boolean? = null,

    @SerializedName("virtual")
    var virtual: Boolean? = null,

    @SerializedName("color")
    var color: String? = null,
    @SerializedName("external_url")
    var externalUrl: String? = null,
    @SerializedName("share_url")
    var shareUrl: String? = null,

    @SerializedName("signups_enabled")
    var signupsEnabled: Boolean? = null,

    @SerializedName("rewards")
    var rewards: List<String>? = null,
    @SerializedName("message")
    var bannerMessage: String? = null,

    @SerializedName("video")
    var eventVideo: EventVideo? = null
    ) {
    // Filled from the event's video object; url feeds videoUrl, embed and thumb land in private
    // fields, and its startsAt is a string separate from the event's own start.
    data class EventVideo (
        @SerializedName("type")
        var type: String? = null,
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("url")
        var videoUrl: String? = null,
        @SerializedName("embed")
        private var embedVideoUrl: String? = null,
        @SerializedName("thumb")
        private var thumbnailUrl: String? = null,
        @SerializedName("starts_at")
        var startsAt: String? = null,
    )
}
