/*
 * Describes one event on a user's profile: identity, date, check-in and request flags, ticket
 * details and a category.
 */
package app.event

import java.util.Date

data class UserProfileEvent(
    val eventUuid: String,
    val eventName: String,
    val eventDate: Date?,
    val isCheckedIn: Boolean,
    val isVipRequested: Boolean,
    val isPictureWithPotusRequested: Boolean,
    val barcode: String,
    val ticketColor: String,
    val category: Category,
    val rewardsAvailable: List<String>?
) {
    sealed class Category(val name: String) {
        object Rally : Category("Rally")
        object Political : Category("Political")
        object Coalition : Category("Coalition")
        /**
         * Carries any category name outside the three fixed ones and exposes it through name.
         */
        data class Unknown(private val unknownName: String) : Category(unknownName)
    }
}
