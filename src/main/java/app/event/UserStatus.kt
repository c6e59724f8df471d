package app.event

/**
 * The user's reward flags from the profile: gift card (verified), VIP upgrade and picture with
 * POTUS eligibility, in that order.
 */
data class UserStatus(
    val isVerified: Boolean,
    val isVip: Boolean,
    val isPictureWithPotus: Boolean
)
