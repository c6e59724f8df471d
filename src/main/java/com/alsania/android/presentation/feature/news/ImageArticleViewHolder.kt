/*
 * Adds a thumbnail to the article row. After the base bind fills the text fields, an
 * ImageArticle's image URL is turned into a sized URL and loaded with Glide. A plain Article
 * leaves the thumbnail untouched.
 */
package com.alsania.android.presentation.feature.news

import android.view.View
import android.widget.ImageView
import app.event.FeedItem
import app.ui.util.ImageUrlBuilder
import com.bumptech.glide.Glide
import com.alsania.android.presentation.feature.news.NewsAdapter.Listener
import com.dravovo.americafirst.R

class ImageArticleViewHolder(
  itemView: View
) : ArticleViewHolder(itemView) {
  private val thumbnailView: ImageView = itemView.findViewById(R.id.iv_thumbnail)

  override fun bind(
    article: FeedItem.Article,
    listener: Listener
  ) {
    super.bind(article, listener)

    if (article is FeedItem.ImageArticle) {
      val context = thumbnailView.context
      val imageUrl: String = article.imageUrl
      if (imageUrl.isNotEmpty()) {
        val finalImageUrl = ImageUrlBuilder.buildImageUrl(imageUrl, thumbnailSize(), 0)
        Glide.with(context)
            .load(finalImageUrl)
            .placeholder(R.drawable.img_placeholder_landscape)
            .into(thumbnailView)
      } else {
        // Clearing Glide's request for this view before setting the placeholder stops an earlier
        // load from a recycled row from landing here.
        Glide.with(context).clear(thumbnailView)
        thumbnailView.setImageResource(R.drawable.img_placeholder_landscape)
      }
    }
  }
}
