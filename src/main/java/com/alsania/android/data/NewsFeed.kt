/*
 * Holds the parsed news feed entries; every entry field is nullable because the parser fills in
 * only the elements present in each entry.
 */
package com.alsania.android.data

import java.util.Date

data class NewsFeed(
        val entries: List<Entry>
) {


    data class Entry(
            val id: String? = null,
            val title: String? = null,
            val link: String? = null,
            val dateString: String? = null,
            val date: Date? = null,
            val type: String? = null,
            val category: String? = null,
            val body: String? = null,
            val imageUrl: String? = null,
            val videoId: String? = null,
            val videoUrl: String? = null
    ) {

        /**
         * True only when type is exactly "news"; a null or differently cased type gives false.
         */
        val isNews = "news" == type
        val isVideos= "videos" == type

        companion object
    }


}
