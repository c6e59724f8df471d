/*
 * Displays the message of a NoEventsMessage list entry in a single text row, setting the text on
 * each bind so a recycled holder shows the current message.
 */
package com.alsania.android.presentation.feature.events.eventcard

import android.view.View
import android.widget.TextView
import com.alsania.android.presentation.core.widget.flexadapter.FlexItem
import com.alsania.android.presentation.core.widget.flexadapter.FlexViewHolder
import com.alsania.android.presentation.feature.events.EventsViewModel
import com.dravovo.americafirst.R

class NoEventsMessageItem(
    private val item: EventsViewModel.EventListItem.NoEventsMessage,
) : FlexItem<NoEventsMessageItem.NoEventsMessageViewHolder>(NoEventsMessageItem::class.java.name) {
    override val layoutRes = R.layout.item_events_no_events_message

    override fun createViewHolder(itemView: View) = NoEventsMessageViewHolder(itemView)

    override fun bindViewHolder(holder: NoEventsMessageViewHolder, position: Int) {
        // The safe call skips binding when the layout has no tvMessage view; the message is shown
        // as given, with no formatting.
        holder.textView?.text = item.message
    }

    inner class NoEventsMessageViewHolder(itemView: View) : FlexViewHolder(itemView) {
        /**
         * Looked up once when the holder is created and reused on every later bind.
         */
        val textView: TextView? = itemView.findViewById(R.id.tvMessage)
    }
}
