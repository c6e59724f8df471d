/*
 * Binds one SocialPost to a reused list row. A click on the row passes the post to the adapter
 * listener. The profile image is loaded with Glide and circle-cropped, and the screen name is
 * formatted through a string resource. The body HTML is reduced to trimmed plain text. The
 * thumbnail appears only when imageUrl is non-empty and the load does not fail. Each branch sets
 * both the text and the visibility so that values from a previously bound post do not carry over.
 */
package com.alsania.android.presentation.feature.news

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.event.FeedItem
import app.ui.util.ImageUrlBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dravovo.americafirst.R

internal class TweetViewHolder(itemView: View,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * The views are looked up once per holder and reused on every bind.
     */
    private val profileImage: ImageView = itemView.findViewById(R.id.iv_profile_image)
    private val profileName: TextView = itemView.findViewById(R.id.tv_profile_name)
    private val screenName: TextView = itemView.findViewById(R.id.tv_screen_name)
    private val bodyText: TextView = itemView.findViewById(R.id.tv_body)
    private val dateText: TextView = itemView.findViewById(R.id.tv_date)
    val thumbnailImage: ImageView = itemView.findViewById(R.id.iv_image)

    /**
     * Each call replaces the row's click listener, so it always refers to the current post.
     */
    fun bindTweet(tweet: FeedItem.SocialPost, listener: NewsAdapter.Listener) {
        val context = itemView.context

        itemView.setOnClickListener {
            listener.onItemClicked(tweet)
        }
        Glide
            .with(profileImage.context)
            .load(tweet.profileImageUrl)
            .circleCrop()
            .into(profileImage)

        // A non-empty screen name is inserted into the format resource; otherwise the field is
        // cleared.
        if (tweet.screenName.isNotEmpty()) {
            // An empty screen name clears this field.
            screenName.text = context.getString(R.string.news_feed_tweet_profile_fmt,
                tweet.screenName)
        } else {
            screenName.text = ""
        }

        if (tweet.name.isNotEmpty()) {
            profileName.text = tweet.name
        } else {
            profileName.text = ""
        }

        // Converting the parsed Spanned to a String drops styling, and trim removes surrounding
        // whitespace; for example, "<b>Hi</b> " shows as "Hi".
        bodyText.text = HtmlCompat.fromHtml(tweet.body, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

        dateText.text = tweet.date

        if (tweet.imageUrl.isNotEmpty()) {
            // Set back to VISIBLE because an earlier bind on this holder may have hidden it.
            thumbnailImage.visibility = View.VISIBLE
            val thumbnailUrl = ImageUrlBuilder.buildImageUrl(
                tweet.imageUrl,
                thumbnailSize(),
                0)

            Glide
                .with(thumbnailImage.context)
                .load(thumbnailUrl)
                .listener(object : RequestListener<Drawable> {
                    override fun  onResourceReady(
                        drawable: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: kotlin.Boolean
                    ): kotlin.Boolean {
                        // Returning false lets Glide put the drawable into the target as usual.
                        return false
                    }

                    override fun  onLoadFailed(
                        glideException: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: kotlin.Boolean
                    ): kotlin.Boolean {
                        // A failed load hides the thumbnail. Returning false still lets Glide run
                        // its own failure handling.
                        thumbnailImage.visibility = View.GONE
                        return false
                    }

                })
                .into(thumbnailImage)
        } else {
            // With no image URL, the thumbnail is hidden and no load starts.
            thumbnailImage.visibility = View.GONE
        }
    }
}
