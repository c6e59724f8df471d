/*
 * Binds one MediaItem to a reused list row and always resets it to thumbnail mode: the player is
 * hidden and the thumbnail container shown. It then sets the date, the title and the excerpt text.
 * Clicking a featured item passes the player view and thumbnail container to onVideoPlay; any
 * other item goes to onItemClicked. The like button is shown only when the build flag is set.
 * Toggling it changes the item's isFlagged value in place before the listener is called.
 */
package com.alsania.android.presentation.feature.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.event.FeedItem
import app.ui.util.ImageUrlBuilder
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.PlayerView
import com.dravovo.americafirst.BuildConfig
import com.dravovo.americafirst.R

internal class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val playerView: PlayerView = itemView.findViewById(R.id.player_view)
    private val thumbnailImage: ImageView = itemView.findViewById(R.id.iv_thumbnail)
    private val dateText: TextView = itemView.findViewById(R.id.tv_date)
    private val titleText: TextView = itemView.findViewById(R.id.tv_title)
    private val likeButton: ImageView = itemView.findViewById(R.id.iv_like)
    private val shareButton: TextView = itemView.findViewById(R.id.tv_share)
    private val excerptText: TextView = itemView.findViewById(R.id.tv_excerpt)
    val thumbnailContainer: View = itemView.findViewById(R.id.thumbnail_container)

    init {
        // The flag comes from BuildConfig and does not change at runtime, so this is set once per
        // holder rather than on each bind.
        likeButton.visibility = if (BuildConfig.enable_news_likes) View.VISIBLE else View.GONE
    }

    fun bindVideo(video: FeedItem.MediaItem, listener: NewsAdapter.Listener) {
        // A reused holder may still show the player from a previous item, so both views are reset
        // here.
        playerView.visibility = View.GONE
        thumbnailContainer.visibility = View.VISIBLE

        dateText.text = video.date
        // The title keeps its HTML styling spans, while the excerpt below is turned into trimmed
        // plain text.
        titleText.text = HtmlCompat.fromHtml(video.title, HtmlCompat.FROM_HTML_MODE_LEGACY)
        excerptText.text = HtmlCompat.fromHtml(video.body, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

        itemView.setOnClickListener {
            if (video.isFeatured) {
                listener.onVideoPlay(video, playerView, thumbnailContainer)
            } else {
                listener.onItemClicked(video)
            }
        }

        shareButton.setOnClickListener {
            listener.onShareClicked(video)
        }

        // The selected state is read from the item, so a like toggled earlier shows correctly when
        // the same item is bound again.
        likeButton.isSelected = video.isFlagged
        likeButton.setOnClickListener {
            likeButton.isSelected = !likeButton.isSelected
            video.isFlagged = likeButton.isSelected
            listener.onLikeToggled(video)
        }

        if (video.imageUrl.isNotEmpty()) {
            val imageUrl = ImageUrlBuilder.buildImageUrl(
                video.imageUrl,
                thumbnailSize(),
                0
            )
            // The landscape placeholder is shown while the image loads.
            Glide.with(thumbnailImage.context).load(imageUrl).placeholder(R.drawable.img_placeholder_landscape).into(thumbnailImage)
        } else {
            // Clearing cancels any pending load from a previous item, so it cannot replace the
            // placeholder set next.
            Glide.with(thumbnailImage.context).clear(thumbnailImage)
            thumbnailImage.setImageResource(R.drawable.img_placeholder_landscape)
        }
    }
}
