/*
 * Fills one news-article row with its date, the HTML-decoded title, a like toggle that the build
 * flag shows or hides, and a plain-text excerpt of the body. bind sends row, share and like taps
 * to the adapter Listener. On a like tap the view's selected state flips first and is copied into
 * the article before the listener is called, so the listener sees the new value. Subclasses extend
 * bind after calling super.
 */
package com.alsania.android.presentation.feature.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.event.FeedItem
import com.alsania.android.presentation.feature.news.NewsAdapter.Listener
import com.dravovo.americafirst.BuildConfig
import com.dravovo.americafirst.R

open class ArticleViewHolder(
  itemView: View
) : RecyclerView.ViewHolder(
    itemView
) {
  private val dateView: TextView =
      itemView.findViewById(R.id.tv_date)
  private val titleView: TextView =
      itemView.findViewById(R.id.tv_title)
  internal val likeView: ImageView =
      itemView.findViewById(R.id.iv_like)
  private val shareView: TextView =
      itemView.findViewById(R.id.tv_share)
  private val excerptView: TextView =
      itemView.findViewById(R.id.tv_excerpt)


  init {
    likeView.visibility = if (BuildConfig.enable_news_likes) View.VISIBLE else View.GONE
  }

  open fun bind(
    article: FeedItem.Article,
    listener: Listener
  ) {
    dateView.text = article.date

    titleView.text = HtmlCompat.fromHtml(article.title, HtmlCompat.FROM_HTML_MODE_LEGACY)

    itemView.setOnClickListener {
      listener.onItemClicked(article)
    }

    shareView.setOnClickListener {
      listener.onShareClicked(article)
    }

    likeView.isSelected = article.isFlagged
    likeView.setOnClickListener {
      likeView.isSelected = !likeView.isSelected
      article.isFlagged = likeView.isSelected
      listener.onLikeToggled(article)
    }

    var excerpt = HtmlCompat.fromHtml(article.body, HtmlCompat.FROM_HTML_MODE_LEGACY)
        .toString()
    // HTML is stripped before the length check, and the excerpt is cut with no ellipsis, so a
    // 250-character body shows only characters 0 to 199.
    if (excerpt.length > 200) {
      excerpt = excerpt.substring(0, 200)
    }
    excerptView.text = excerpt
  }
}
