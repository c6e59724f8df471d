/*
 * Shows a link row about earning reward points and runs a callback when any part of the row is
 * tapped. The whole item view is the click target: the item registers itself while bound and
 * clears the handler when unbound.
 */
package com.alsania.android.presentation.feature.events.eventcard

import android.view.View
import com.alsania.android.presentation.core.widget.flexadapter.FlexItem
import com.alsania.android.presentation.core.widget.flexadapter.FlexViewHolder
import com.dravovo.americafirst.R

class HowToEarnRewardPointsLinkItem(
    private val onClick: () -> Unit,
) : FlexItem<HowToEarnRewardPointsLinkItem.HowToEarnRewardPointsLinkViewHolder>(HowToEarnRewardPointsLinkItem::class.java.name), View.OnClickListener {
    override val layoutRes = R.layout.item_events_how_to_earn_reward_points_link

    override fun createViewHolder(itemView: View) = HowToEarnRewardPointsLinkViewHolder(itemView)

    /**
     * Clearing the handler keeps a recycled view from invoking this item's callback for a
     * different row.
     */
    override fun unbind(holder: HowToEarnRewardPointsLinkViewHolder) {
        super.unbind(holder)
        holder.itemView.setOnClickListener(null)
    }

    override fun bindViewHolder(holder: HowToEarnRewardPointsLinkViewHolder, position: Int) {
        holder.itemView.setOnClickListener(this)
    }

    /**
     * The view argument is unused, so every tap runs the same callback with no arguments.
     */
    override fun onClick(view: View?) {
        onClick.invoke()
    }

    inner class HowToEarnRewardPointsLinkViewHolder(itemView: View) : FlexViewHolder(itemView)
}
