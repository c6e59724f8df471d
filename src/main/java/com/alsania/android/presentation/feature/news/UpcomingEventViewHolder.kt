/*
 * Binds a PlaceholderEvent row, whose only behaviour is a click listener that passes the event to
 * the adapter listener.
 */
package com.alsania.android.presentation.feature.news

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.event.FeedItem

internal class UpcomingEventViewHolder(itemView: View,
) : RecyclerView.ViewHolder(itemView) {

    fun bindEvent(event: FeedItem.PlaceholderEvent, listener: NewsAdapter.Listener) {
        itemView.setOnClickListener {

            listener.onItemClicked(event)
        }
    }
}
