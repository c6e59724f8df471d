/*
 * Converts a ProfileResponse into the app's profile, event list and reward status. Absent strings
 * become empty ones and an absent event list becomes an empty list, while absent rewards yield
 * null.
 */
package app.event

import com.alsania.android.data.model.ProfileResponse

object ProfileMapper {

    /**
     * Every string falls back to an empty string, and volunteer is true only when the response
     * holds true, so a null value becomes false.
     */
    fun mapProfile(profileApi: ProfileResponse): UserProfile = profileApi.run {
        UserProfile(
            uuid = uuid.orEmpty(),
            firstName = firstName.orEmpty(),
            lastName = lastName.orEmpty(),
            fullName = fullName.orEmpty(),
            address = address.orEmpty(),
            emailAddress = email.orEmpty(),
            zipCode = zipCode.orEmpty(),
            state = state.orEmpty(),
            volunteer = volunteer == true,
        )
    }

    /**
     * A null events list gives an empty list rather than null.
     */
    fun mapEvents(profileApi: ProfileResponse): List<UserProfileEvent> {
        return profileApi.events?.map { event ->
            mapEvent(event)
        } ?: listOf()
    }

    /**
     * Returns null when the response has no rewards; otherwise the three reward values are passed
     * through unchanged.
     */
    fun mapRewards(profileApi: ProfileResponse): UserStatus? {
        return profileApi.rewards?.let {
            UserStatus(
                it.giftCard,
                it.vipUpgrade,
                it.pictureWithPotus,
            )
        }
    }

    /**
     * eventDate and the boolean fields pass through unchanged; only the string fields get empty
     * fallbacks.
     */
    private fun mapEvent(event: ProfileResponse.Event): UserProfileEvent = event.run {
        UserProfileEvent(
            eventUuid = eventUuid.orEmpty(),
            eventName = eventName.orEmpty(),
            eventDate = eventDate,
            isCheckedIn = checkedIn,
            isVipRequested = vipRequested,
            isPictureWithPotusRequested = pictureWithPotusRequested,
            barcode = barcode.orEmpty(),
            ticketColor = ticketColor.orEmpty(),
            category = mapCategory(category.orEmpty()),
            rewardsAvailable = rewardsAvailable,
        )
    }

    /**
     * Matching is exact and case-sensitive: "rallies" gives Rally, but "Rallies" gives
     * Unknown("Rallies"). A null category arrives here as "" and becomes Unknown("").
     */
    fun  mapCategory(name: String): UserProfileEvent.Category = when (name) {
        "coalitions" -> UserProfileEvent.Category.Coalition
        "political" -> UserProfileEvent.Category.Political
        "rallies" -> UserProfileEvent.Category.Rally
        else -> UserProfileEvent.Category.Unknown(name)
    }
}
