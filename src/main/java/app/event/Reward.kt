/*
 * Models the rewards a user can claim for an event as a sealed class with three kinds, each with a
 * default point cost. create adds the picture and VIP rewards only when eligibility checks against
 * the event and the user's event profile pass, and adds the gift card when the event offers it.
 * createRewardsFromFlags builds all three rewards directly from flags. Reward kinds are identified
 * by Class.toString() strings compared in matchesClass, so the eligibility checks take a string
 * rather than a class.
 */
package app.event

import com.alsania.android.data.model.RewardType

sealed class Reward {
    /**
     * Class.toString() form, e.g. "class app.event.Reward$GiftCardReward"; matchesClass compares against
     * this same form.
     */
    val className: String = this.javaClass.toString()
    /**
     * Declared in the base class, so it is not part of the data classes' generated equals,
     * hashCode or copy. A copy therefore starts unclaimed. create sets it through apply after
     * construction.
     */
    var isClaimed = false
    abstract val pointValue: Int
    abstract val isEligible: Boolean

    /**
     * Defaults to 5000 points and a giftCardValue of 25. create never sets isClaimed on it, so it
     * stays false.
     */
    data class GiftCardReward(
        override val isEligible: Boolean,
        override val pointValue: Int = 5000,
        val giftCardValue: Int = 25
    )
        : Reward()

    data class VipUpgradeReward(
        override val isEligible: Boolean,
        override val pointValue: Int = 28000,
        private val ticketCount: Int,
        val numberOfUpgradesRequested: Int = 0
    )
        : Reward()

    data class PictureWithPotusReward(
        override val isEligible: Boolean,
        override val pointValue: Int = 100000,
        val numberOfPictureWithPotusRequested: Int = 0
    )
        : Reward()

    companion object RewardFactory {
        /**
         * Output order is picture, then VIP, then gift card, with each kind added at most once. A
         * reward's isEligible comes from the UserStatus flags isPictureWithPotus, isVip and
         * isVerified, separately from the checks that decide whether it is listed at all.
         */
        fun create(
            userProfileEvent: UserProfileEvent,
            userProfileRewards: UserStatus,
            event: EventListItem
        ): List<Reward> {
            val rewards = mutableListOf<Reward>()

            // Picture with Potus
            val picRewardClassString = PictureWithPotusReward::class.java.toString()
            if (isEligibleForType(userProfileEvent, event, picRewardClassString)) {
                rewards.add(
                    PictureWithPotusReward(userProfileRewards.isPictureWithPotus).apply {
                        isClaimed = userProfileEvent.isPictureWithPotusRequested
                    }
                )
            }

            // VIP Upgrades
            val vipRewardClassString = VipUpgradeReward::class.java.toString()
            if (isEligibleForType(userProfileEvent, event, vipRewardClassString)) {
                rewards.add(
                    VipUpgradeReward(
                        userProfileRewards.isVip,
                        ticketCount = event.vipUpgradesLeft
                    ).apply {
                        isClaimed = userProfileEvent.isVipRequested
                    }
                )
            }

            // Gift Card
            if (event.rewards?.contains(RewardType.GIFT_CARD.type) == true) {
                rewards.add(
                    GiftCardReward(userProfileRewards.isVerified)
                )
            }
            return rewards
        }

        /**
         * Checks run in order. An existing request returns true before anything else. Otherwise an
         * event where canCheckIn is true returns false. VIP additionally needs vipUpgradesLeft >
         * 0, and finally the type must be listed in event.rewards. Example: isVipRequested false,
         * canCheckIn false, vipUpgradesLeft 0 gives false. Any other type string gives false.
         */
        private fun isEligibleForType(
            it: UserProfileEvent,
            event: EventListItem,
            type: String
        ): Boolean {
            return when {
                matchesClass(type, VipUpgradeReward::class.java) -> {
                    if (it.isVipRequested) return true
                    if (event.canCheckIn()) return false
                    if (event.vipUpgradesLeft <= 0) return false
                    if (event.rewards?.contains(RewardType.VIP_UPGRADE.type) != true) return false
                    true
                }
                matchesClass(type, PictureWithPotusReward::class.java) -> {
                    if (it.isPictureWithPotusRequested) return true
                    if (event.canCheckIn()) return false
                    if (event.rewards?.contains(RewardType.PICTURE_WITH_POTUS.type) != true) return false
                    true
                }
                else -> false
            }
        }

        /**
         * Always returns three rewards in the order VIP, picture, gift card. ticketCount is 0, the
         * requested counts pass through unchanged, and isClaimed stays false.
         */
        fun createRewardsFromFlags(
            isGiftCardEligible: Boolean,
            isVipEligible: Boolean,
            isPictureEligible: Boolean,
            vipRequestedCount: Int,
            pictureRequestedCount: Int
        ): List<Reward> {
            val rewards = mutableListOf<Reward>()

            rewards.add(
                VipUpgradeReward(
                    isVipEligible,
                    ticketCount = 0,
                    numberOfUpgradesRequested = vipRequestedCount
                )
            )

            rewards.add(
                PictureWithPotusReward(
                    isPictureEligible,
                    numberOfPictureWithPotusRequested = pictureRequestedCount
                )
            )

            rewards.add(
                GiftCardReward(isGiftCardEligible)
            )

            return rewards
        }

        /**
         * Uses the same check order as isEligibleForType, but the offered-type lookup reads
         * userProfileEvent.rewardsAvailable instead of event.rewards. A null rewardsAvailable
         * gives false once the earlier checks pass.
         */
        fun isRewardEligible(
            userProfileEvent: UserProfileEvent,
            event: EventListItem,
            rewardType: String
        ): Boolean {
            return when {
                matchesClass(rewardType, VipUpgradeReward::class.java) -> {
                    if (userProfileEvent.isVipRequested) return true
                    if (event.canCheckIn()) return false
                    if (event.vipUpgradesLeft <= 0) return false
                    if (userProfileEvent.rewardsAvailable?.contains(RewardType.VIP_UPGRADE.type) != true)
                        return false
                    true
                }
                matchesClass(rewardType, PictureWithPotusReward::class.java) -> {
                    if (userProfileEvent.isPictureWithPotusRequested) return true
                    if (event.canCheckIn()) return false
                    if (userProfileEvent.rewardsAvailable?.contains(RewardType.PICTURE_WITH_POTUS.type) != true)
                        return false
                    true
                }
                else -> false
            }
        }


        /**
         * Requires exact equality with Class.toString(), including the "class " prefix. "class
         * app.event.Reward$VipUpgradeReward" matches, while the bare name
         * "app.event.Reward$VipUpgradeReward" does not.
         */
        fun matchesClass(rewardType: String, rewardClass: Class<*>): Boolean {
            return rewardType == rewardClass.toString()
        }
    }
}
