/*
 * Fills one reward row of a list from a Reward and an optional EventListItem, and routes its taps
 * back through RewardsAdapter.OnRewardClickListener. Views are looked up once at construction and
 * reused, while bind sets text, images, visibility and click handlers for whichever reward it is
 * given, so it may run many times on the same holder as rows are recycled. The reward's subtype
 * picks the image and text, and isClaimed and isEligible decide the button.
 */
package com.alsania.android.presentation.feature.events

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.event.EventListItem
import app.event.Reward
import com.dravovo.americafirst.R
import java.text.NumberFormat

class RewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val imageView = itemView.findViewById<ImageView>(R.id.iv_image)
    private val button = itemView.findViewById<Button>(R.id.button)
    private val pointsText = itemView.findViewById<TextView>(R.id.tv_points)
    private val rewardText = itemView.findViewById<TextView>(R.id.tv_reward_text)
    /**
     * Wraps the tickets-left text; bind shows or hides it as a whole.
     */
    private val vipTicketsContainer = itemView.findViewById<ViewGroup>(R.id.cl_vip_tickets_container)
    private val vipTicketsLeftText = itemView.findViewById<TextView>(R.id.tv_vip_tickets_left)
    private val requestedText = itemView.findViewById<TextView>(R.id.tv_requested)

    init {
        // Reserve room for two lines of reward text
        rewardText.height = rewardText.lineHeight * 2
    }

    fun bind(event: EventListItem?, reward: Reward, listener: RewardsAdapter.OnRewardClickListener) {
        val context = itemView.context
        val vipUpgradeReward = reward as? Reward.VipUpgradeReward
        val pictureWithPotusReward = reward as? Reward.PictureWithPotusReward
        // Only VIP upgrade and picture rewards carry a request count; any other subtype, such as a
        // gift card, falls through both safe casts to 0.
        val numberOfRequests = vipUpgradeReward?.numberOfUpgradesRequested ?: pictureWithPotusReward?.numberOfPictureWithPotusRequested ?: 0

        // The count label and its tap handler are set only for an unclaimed reward with at least
        // one request; e.g. 1200 requests become "1,200" in a US-English locale through
        // NumberFormat.
        if (!reward.isClaimed) {
            if (numberOfRequests > 0) {
                requestedText.text = context.getString(R.string.reward_requested_number, NumberFormat.getNumberInstance().format(numberOfRequests))
                requestedText.setOnClickListener { listener.onRewardClick(event, reward) }
            }
        }
        // Claimed rewards always keep the requested label visible
        requestedText.visibility = View.GONE.takeIf { !reward.isClaimed && numberOfRequests == 0 } ?: View.VISIBLE
        // Points use the default locale's grouping too, so 2500 renders as "2,500" in US English
        // before going into the reward_points string.
        pointsText.text = context.getString(R.string.reward_points, NumberFormat.getNumberInstance().format(reward.pointValue))

        // Without an event there are no tickets to count, so ticketsLeft is 0 and the container
        // stays hidden.
        val ticketsLeft = event?.vipUpgradesLeft ?: 0
        // The tickets row shows only for an unclaimed VIP upgrade reward with tickets remaining;
        // e.g. 3 left shows it and 0 left hides it, and the text is written only when it will be
        // visible.
        val ticketVisibility = (reward is Reward.VipUpgradeReward && !reward.isClaimed && ticketsLeft > 0)
        if (ticketVisibility) vipTicketsLeftText.text = context.getString(R.string.reward_expedited_entry_tickets_left, ticketsLeft)
        vipTicketsContainer.visibility = View.GONE.takeIf { !ticketVisibility } ?: View.VISIBLE

        // Smart casts let the gift card branch read giftCardValue; only these three subtypes set
        // the image and reward text.
        if (reward is Reward.VipUpgradeReward) {
            imageView.setImageResource(R.drawable.img_djt_wave)
            rewardText.text = context.getString(R.string.reward_expedited_entry_text)
        } else if (reward is Reward.PictureWithPotusReward) {
            imageView.setImageResource(R.drawable.djt_flag)
            rewardText.text = context.getString(R.string.reward_picture_text)
        } else if (reward is Reward.GiftCardReward) {
            imageView.setImageResource(R.drawable.djt_point)
            rewardText.text = context.getString(R.string.reward_gift_card_text, reward.giftCardValue)
        }

        // Claimed rewards hide the button entirely, so the check below is true exactly when the
        // reward is unclaimed.
        button.visibility = View.GONE.takeIf { reward.isClaimed } ?: View.VISIBLE
        if (button.visibility == View.VISIBLE) {
            // Eligible rewards go to onRewardClick, and ineligible ones send the user to
            // onRewardsEmpty instead.
            if (reward.isEligible) {
                button.text = context.getString(R.string.reward_btn_redeem)
                var rewardClickListener: (View) -> Unit = { listener.onRewardClick(event, reward) }
                // With no event, VIP upgrade and picture rewards get the find-events label, yet
                // the click still goes to onRewardClick, with a null event for the listener to
                // handle.
                if (event == null && (reward is Reward.VipUpgradeReward || reward is Reward.PictureWithPotusReward)) {
                    button.text = context.getString(R.string.reward_btn_find_events)
                }
                button.setOnClickListener(rewardClickListener)
            } else {
                button.text = context.getString(R.string.reward_btn_earn_more)
                button.setOnClickListener { listener.onRewardsEmpty() }
            }
        }
    }
}
