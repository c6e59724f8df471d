/*
 * Shows rewards in a RecyclerView, inflating each row from the layout id given to the constructor.
 * Each row is bound by RewardViewHolder together with the fixed selectedEvent and the click
 * listener. setRewards replaces the whole list and redraws every row.
 */
package com.alsania.android.presentation.feature.events

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.event.EventListItem
import app.event.Reward

class RewardsAdapter(
    private val layoutResId: Int,
    private val selectedEvent: EventListItem? = null,
    private val listener: OnRewardClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnRewardClickListener {
        fun onRewardClick(event: EventListItem?, reward: Reward)
        fun onRewardsEmpty()
    }

    /**
     * The adapter's own list: setRewards clears and refills it instead of keeping the caller's
     * list.
     */
    private val rewards = mutableListOf<Reward>()

    override fun getItemCount(): Int {
        return rewards.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        return RewardViewHolder(view)
    }

    fun setRewards(rewards: List<Reward>) {
        this.rewards.clear()
        this.rewards.addAll(rewards)
        // Refreshes the whole list, since no per-item changes are computed.
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateViewHolder only creates RewardViewHolder, so this check passes for every row it
        // made.
        if (holder is RewardViewHolder) {
            holder.bind(selectedEvent, rewards[position], listener)
        }
    }
}
