/*
 * Places a fixed block of featured-event text in the list; all of its content comes from the
 * inflated layout, so the item carries no data and needs no click handling.
 */
package com.alsania.android.presentation.feature.events.eventcard

import android.view.View
import com.alsania.android.presentation.core.widget.flexadapter.FlexItem
import com.alsania.android.presentation.core.widget.flexadapter.FlexViewHolder
import com.dravovo.americafirst.R

class FeaturedEventTextItem : FlexItem<FeaturedEventTextItem.FeaturedEventTextViewHolder>(FeaturedEventTextItem::class.java.name) {
    override val layoutRes = R.layout.item_events_featured_event_text

    override fun createViewHolder(itemView: View) = FeaturedEventTextViewHolder(itemView)

    /**
     * Nothing in this row varies, so binding sets nothing.
     */
    override fun bindViewHolder(holder: FeaturedEventTextViewHolder, position: Int) {
    }

    inner class FeaturedEventTextViewHolder(itemView: View) : FlexViewHolder(itemView)
}
