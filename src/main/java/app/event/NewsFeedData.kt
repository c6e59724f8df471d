package app.event

/**
 * The feed data is an unfortunate naming as this could also be used for
 * videos and posts, despite the name 'News'
 */
data class NewsFeedData(
    val newsItems: Result<List<FeedItem>>
) : NewsResult()
