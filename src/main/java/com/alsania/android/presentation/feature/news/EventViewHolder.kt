/*
 * Fills one event row from a FeedEvent, and both row taps and button taps go to
 * listener.onEventClicked. The button label comes from the event's state, except that a live event
 * always shows the enter-event label. The registered message is shown whenever the state is
 * enabled.
 */
package com.alsania.android.presentation.feature.news

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.event.FeedItem
import com.alsania.android.presentation.feature.news.NewsAdapter.Listener
import com.dravovo.americafirst.R

class EventViewHolder(
  itemView: View
) : RecyclerView.ViewHolder(itemView) {
  private val labelView: TextView = itemView.findViewById(R.id.tv_event_label)
  private val dateView: TextView = itemView.findViewById(R.id.tv_event_date)
  private val timeView: TextView = itemView.findViewById(R.id.tv_event_time)
  private val typeView: TextView = itemView.findViewById(R.id.tv_event_type)
  private val actionButton: Button = itemView.findViewById(R.id.button)
  private val registeredMessageView: TextView = itemView.findViewById(R.id.tv_registered_message)

  fun bind(event: FeedItem.FeedEvent, listener: Listener) {
    val buttonState = event.state
    labelView.text = event.title
    dateView.text = event.date
    timeView.text = event.time
    typeView.text = event.type
    itemView.setOnClickListener { listener.onEventClicked(event) }

    // A live event overrides the state label, so its button stays visible even when the state's
    // labelRes is 0.
    val labelId = if (event.isLive) R.string.events_enter_event else buttonState.labelRes

    // a label id of 0 means the button is hidden
    if (labelId != 0) {
      actionButton.text = actionButton.resources.getString(labelId)
      actionButton.setOnClickListener { listener.onEventClicked(event) }
      actionButton.visibility = View.VISIBLE
    } else {
      actionButton.visibility = View.GONE
    }

    registeredMessageView.visibility =
        if (buttonState.enabled)
          View.VISIBLE
        else
          View.GONE

    // The message text is set to the same string on every bind, whether the view is visible or
    // not.
    registeredMessageView.text =
        registeredMessageView.resources.getString(R.string.events_registered_message)
  }
}
