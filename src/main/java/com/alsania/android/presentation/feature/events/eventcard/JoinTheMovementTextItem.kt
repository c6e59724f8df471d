/*
 * Adds a static text row to the events list; the layout supplies all of its content, so this item
 * holds no data, sets no listeners and has no unbind step.
 */
package com.alsania.android.presentation.feature.events.eventcard

import android.view.View
import com.alsania.android.presentation.core.widget.flexadapter.FlexItem
import com.alsania.android.presentation.core.widget.flexadapter.FlexViewHolder
import com.dravovo.americafirst.R

class JoinTheMovementTextItem : FlexItem<JoinTheMovementTextItem.JoinTheMovementTextViewHolder>(JoinTheMovementTextItem::class.java.name) {
    override val layoutRes = R.layout.item_events_join_the_movement_text

    override fun createViewHolder(itemView: View) = JoinTheMovementTextViewHolder(itemView)

    /**
     * Left empty because no view in this row depends on data.
     */
    override fun bindViewHolder(holder: JoinTheMovementTextViewHolder, position: Int) {
    }

    inner class JoinTheMovementTextViewHolder(itemView: View) : FlexViewHolder(itemView)
}
