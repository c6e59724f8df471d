/*
 * Turns feed entries from two sources, a NewsFeed and a JsonNewsFeed, into FeedItem subtypes for
 * display. Each method walks the entries in order and skips any without a usable id. Missing text
 * fields become empty strings, and the date is formatted for display. The kind of FeedItem is
 * chosen from the entry's type flags and from whether an image or video URL is present. The
 * methods share no state, each returns a new list, and an entry that matches no branch adds
 * nothing.
 */
package app.event

import com.alsania.android.data.DateFormats
import com.alsania.android.data.NewsFeed
import com.alsania.android.data.model.JsonNewsFeed

object NewsItemMapper {

    /**
     * Only news and video entries produce items. Output order follows entry order, so the returned
     * list is never longer than newsFeed.entries.
     */
    fun toNewsItems(newsFeed: NewsFeed): MutableList<FeedItem> {
        val feedItems = mutableListOf<FeedItem>()
        newsFeed.entries.forEach {
            // Entries with a missing or empty id are skipped
            @Suppress("RedundantIf", "SENSELESS_COMPARISON")
            val uuid = if (it.id != null && it.id.isEmpty()) return@forEach
            else if (it.id == null) return@forEach
            else it.id
            val title = it.title ?: ""
            val entryLink = it.link ?: ""
            // A null date becomes "". Otherwise it is formatted with the date-only display format,
            // the same format the JSON path uses for news and video.
            val date = it.date?.let { date -> DateFormats.getDisplayDateFormat().format(date) } ?: ""
            val body = it.body ?: ""
            val url = it.imageUrl

            // isNews is tested first, so an entry flagged as both news and video becomes an
            // article. A news entry with a null or empty imageUrl becomes a plain Article;
            // otherwise it becomes an ImageArticle carrying that URL.
            if (it.isNews) {
                if (url == null || url.isEmpty()) {
                    feedItems.add(
                        FeedItem.Article(uuid, title, entryLink, date, body)
                    )
                } else {
                    feedItems.add(
                        FeedItem.ImageArticle(uuid, title, entryLink, date, body, url)
                    )
                }
            } else if (it.isVideos) {
                // For videos, imageUrl serves as the thumbnail and videoUrl as the playable url.
                // Items from this path are never featured.
                val thumbUrlString = it.imageUrl ?: ""
                val embedUrl = it.videoUrl ?: ""
                feedItems.add(
                    FeedItem.MediaItem(uuid, title, entryLink, date, body, imageUrl = thumbUrlString, url = embedUrl, isFeatured = false)
                )
            }
        }
        return feedItems
    }

    /**
     * A null entries list yields an empty list. Entries are handled one at a time and appended in
     * order.
     */
    fun toNewsItemsFromJson(newsFeed: JsonNewsFeed): List<FeedItem> {
        val feedItems = mutableListOf<FeedItem>()
        newsFeed.entries?.forEach {
            // Entries with a missing or empty id are skipped
            val uuid = if (it.uuid.isNullOrEmpty()) return@forEach else it.uuid
            val entryLink = it.link ?: ""
            val title = it.title ?: ""
            val body = it.body ?: ""

            // Branches are tested top to bottom and the first match wins, so isNews takes
            // precedence over video, tweet and Facebook flags. An entry matching no branch is
            // dropped.
            when {
                it.isNews -> {
                    val date =
                        it.date?.let { date -> DateFormats.getDisplayDateFormat().format(date) }
                            ?: ""
                    // A null or empty images.thumbUrl gives an Article. Any other value gives an
                    // ImageArticle using that thumbUrl.
                    if (it.images?.thumbUrl == null || it.images?.thumbUrl!!.isEmpty()) {
                        feedItems.add(
                            FeedItem.Article(uuid, title, entryLink, date, body)
                        )
                    } else {
                        feedItems.add(
                            FeedItem.ImageArticle(
                                uuid, title, entryLink, date, body, it.images!!.thumbUrl!!
                            )
                        )
                    }
                }
                // This branch also requires videos to be non-null. An entry with isVideo set but
                // videos null falls through to the isTweet and isFacebookPost checks.
                it.isVideo && it.videos != null -> {
                    // Only isStream == true takes the featured path, which plays hlsUrl. A false
                    // or null isStream uses embedUrl with isFeatured false, and a null thumbUrl
                    // becomes "" in both cases.
                    if (it.videos != null && it.videos?.isStream == true) {
                        val date =
                            it.date?.let { date -> DateFormats.getDisplayDateFormat().format(date) }
                                ?: ""
                        feedItems.add(
                            FeedItem.MediaItem(
                                id = uuid,
                                title = title,
                                link = entryLink,
                                date = date,
                                body = body,
                                imageUrl = it.videos!!.thumbUrl ?: "",
                                url = it.videos!!.hlsUrl ?: "",
                                isFeatured = true
                            )
                        )
                    } else if (it.videos != null) {
                        val date =
                            it.date?.let { date -> DateFormats.getDisplayDateFormat().format(date) }
                                ?: ""
                        feedItems.add(
                            FeedItem.MediaItem(
                                id = uuid,
                                title = title,
                                link = entryLink,
                                date = date,
                                body = body,
                                imageUrl = it.videos!!.thumbUrl ?: "",
                                url = it.videos!!.embedUrl ?: "",
                                isFeatured = false
                            )
                        )
                    }
                }
                // Tweets and Facebook posts use the date-time display format, while news and video
                // use date only. A missing metaData leaves name, screenName and profileImageUrl as
                // "".
                it.isTweet -> {
                    val date =
                        it.date?.let { date -> DateFormats.getDisplayDateTimeFormat().format(date) }
                            ?: ""
                    feedItems.add(
                        FeedItem.SocialPost(
                            id = uuid,
                            link = entryLink,
                            date = date,
                            body = body,
                            name = it.metaData?.name ?: "",
                            screenName = it.metaData?.screenName ?: "",
                            profileImageUrl = it.metaData?.profileImageUrl ?: "",
                            imageUrl = it.images?.thumbUrl ?: ""
                        )
                    )
                }
                // The name comes from metaData.fromData. A NamedPost carries no image.
                it.isFacebookPost -> {
                    val date =
                        it.date?.let { date -> DateFormats.getDisplayDateTimeFormat().format(date) }
                            ?: ""
                    feedItems.add(
                        FeedItem.NamedPost(
                            id = uuid,
                            link = entryLink,
                            date = date,
                            body = body,
                            name = it.metaData?.fromData?.name ?: ""

                        )
                    )
                }

            }

        }
        return feedItems
    }
}
