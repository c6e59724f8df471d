/*
 * Shows a mixed news feed in a RecyclerView, giving each FeedItem subtype its own row layout and
 * view holder. getItemViewType maps an item's subtype to a layout resource id, and that id is the
 * view type. onCreateViewHolder inflates that id and picks the matching holder, and
 * onBindViewHolder casts the holder back and binds the item together with the shared listener. The
 * three mappings have to be kept in step when a subtype is added.
 */
package com.alsania.android.presentation.feature.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.event.FeedItem
import com.google.android.exoplayer2.ui.PlayerView
import com.dravovo.americafirst.R

class NewsAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter, and its indexes are the adapter positions; setItems is the only place
     * it changes.
     */
    private val items = arrayListOf<FeedItem>()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Copies the elements into the internal list, so later changes to the caller's list do not
     * appear until setItems is called again; an empty list clears the feed, and every row is
     * redrawn.
     */
    fun setItems(newItems: List<FeedItem>) {
        items.apply {
            clear()
            addAll(newItems)
        }
        notifyDataSetChanged()
    }

    /**
     * The holder was created for the view type that getItemViewType gave this same position; the
     * safe casts leave a row unbound instead of throwing if the two ever disagree.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items[position].also { item ->
            when (item) {
                is FeedItem.ImageArticle -> (holder as? ImageArticleViewHolder)?.bind(item, listener)
                is FeedItem.Article -> (holder as? ArticleViewHolder)?.bind(item, listener)
                is FeedItem.MediaItem -> (holder as? VideoViewHolder)?.bindVideo(item, listener)
                is FeedItem.PlaceholderEvent -> (holder as? UpcomingEventViewHolder)?.bindEvent(item, listener)
                is FeedItem.FeedEvent -> (holder as? EventViewHolder)?.bind(item, listener)
                is FeedItem.SocialPost -> (holder as? TweetViewHolder)?.bindTweet(item, listener)
                is FeedItem.NamedPost -> (holder as? FbPostViewHolder)?.bind(item, listener)
                else -> {
                }
            }
        }
    }

    /**
     * Returns a layout id so onCreateViewHolder can inflate it directly, e.g. a SocialPost gives
     * R.layout.item_news_tweet, which then creates a TweetViewHolder; Article and any unlisted
     * subtype share item_news_article.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is FeedItem.ImageArticle -> R.layout.item_news_image_article
            is FeedItem.MediaItem -> R.layout.item_news_video
            is FeedItem.PlaceholderEvent -> R.layout.item_news_upcoming
            is FeedItem.FeedEvent -> R.layout.item_news_event
            is FeedItem.SocialPost -> R.layout.item_news_tweet
            is FeedItem.NamedPost -> R.layout.item_news_fbpost
            else -> R.layout.item_news_article
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.item_news_image_article -> ImageArticleViewHolder(view)
            R.layout.item_news_video -> VideoViewHolder(view)
            R.layout.item_news_upcoming -> UpcomingEventViewHolder(view)
            R.layout.item_news_event -> EventViewHolder(view)
            R.layout.item_news_tweet -> TweetViewHolder(view)
            R.layout.item_news_fbpost -> FbPostViewHolder(view)
            else -> ArticleViewHolder(view)
        }
    }

    /**
     * Passed to every holder's bind call; onVideoPlay also receives the row's PlayerView and
     * thumbnail view along with the item.
     */
    interface Listener {
        fun onItemClicked(item: FeedItem)
        fun onShareClicked(item: FeedItem)
        fun onVideoPlay(videoItem: FeedItem.MediaItem, playerView: PlayerView, thumbnail: View)
        fun onEventClicked(item: FeedItem.FeedEvent)
        fun onLikeToggled(item: FeedItem)
    }
}
