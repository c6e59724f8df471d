/*
 * Describes a news feed parsed from JSON with Gson: a nullable list of entries, each with optional
 * text, date, link, image, video and author metadata. Private type strings are compared against
 * fixed constants to expose boolean flags, so callers branch on an entry's kind or a video's
 * stream flag without reading the raw strings. Every field defaults to null, so a missing key
 * leaves that value null rather than failing the parse.
 */
package com.alsania.android.data.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class JsonNewsFeed(
    @SerializedName("data") val entries: List<Entry>? = null
) {
    data class Entry(
        @SerializedName("uuid") val uuid: String? = null,
        @SerializedName("type") private val type: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("date") val date: Date? = null,
        @SerializedName("category") private val category: String? = null,
        @SerializedName("url") val link: String? = null,
        @SerializedName("body") val body: String? = null,
        @SerializedName("image") val images: Images? = null,
        @SerializedName("video") val videos: Videos? = null,
        @SerializedName("meta") val metaData: MetaData? = null
    ) {
        /**
         * Each flag puts the constant first, so a null type gives false instead of throwing; since
         * the constants differ, at most one flag is true.
         */
        val isVideo: Boolean get() = TYPE_VIDEO == type
        val isNews: Boolean get() = TYPE_NEWS == type
        val isTweet: Boolean get() = TYPE_TWEET == type
        val isFacebookPost: Boolean get() = TYPE_FB_POST == type

        data class Images(
            @SerializedName("type") private val type: String? = null,
            @SerializedName("url") private val url: String? = null,
            @SerializedName("thumb") val thumbUrl: String? = null
        )

        data class Videos(
            @SerializedName("type") private val type: String? = null,
            @SerializedName("id") private val id: String? = null,
            @SerializedName("url") private val url: String? = null,
            @SerializedName("embed") val embedUrl: String? = null,
            @SerializedName("hls") val hlsUrl: String? = null,
            @SerializedName("thumb") val thumbUrl: String? = null
        ) {
            /**
             * True only when the video type is exactly "stream"; the check is case-sensitive.
             */
            val isStream: Boolean get() = VIDEO_TYPE_STREAM == type
        }

        data class MetaData(
            @SerializedName("id") private val id: String? = null,
            @SerializedName("user_id") private val userId: Long? = null,
            @SerializedName("name") val name: String? = null,
            @SerializedName("screen_name") val screenName: String? = null,
            @SerializedName("retweet_count") private val retweetCount: Long? = null,
            @SerializedName("favorite_count") private val favoriteCount: Long? = null,
            @SerializedName("profile_img_url") val profileImageUrl: String? = null,
            @SerializedName("from") val fromData: FromData? = null
        ) {
            /**
             * Only the sender name is exposed; the id stays private.
             */
            data class FromData(
                @SerializedName("name") val name: String? = null,
                @SerializedName("id") private val id: String? = null
            )
        }

        /**
         * Entry and video types must match these strings exactly, because every comparison is
         * case-sensitive equality.
         */
        companion object {
            private const val TYPE_NEWS = "news"
            private const val TYPE_TWEET = "tweets"
            private const val TYPE_FB_POST = "fbposts"
            private const val TYPE_VIDEO = "videos"

            private const val VIDEO_TYPE_STREAM = "stream"
        }
    }
}
