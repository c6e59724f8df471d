/*
 * Shows one named post row with its name, body and date, and sends row taps to the listener's
 * onItemClicked.
 */
package com.alsania.android.presentation.feature.news

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.event.FeedItem
import com.alsania.android.presentation.feature.news.NewsAdapter.Listener
import com.dravovo.americafirst.R

class FbPostViewHolder(
  itemView: View
) : RecyclerView.ViewHolder(
    itemView
) {
  private val nameView: TextView =
      itemView.findViewById(R.id.tv_profile_name)
  private val bodyView: TextView =
      itemView.findViewById(R.id.tv_body)
  private val dateView: TextView =
      itemView.findViewById(R.id.tv_date)

  fun bind(
    fbpost: FeedItem.NamedPost,
    listener: Listener
  ) {
    itemView.setOnClickListener {
      listener.onItemClicked(fbpost)
    }
    // The empty case still assigns text, so a recycled row never keeps the previous post's name.
    if (fbpost.name.isNotEmpty()) {
      nameView.text = fbpost.name
    } else {
      nameView.text = ""
    }
    bodyView.text = fbpost.body
    dateView.text = fbpost.date
  }
}
