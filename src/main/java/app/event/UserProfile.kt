/*
 * Holds a user's identity, contact and address fields; the volunteer flag stays private.
 */
package app.event

data class UserProfile(
    val uuid: String,
    val firstName: String,
    val lastName: String,
    val fullName: String,
    val address: String,
    val emailAddress: String,
    val zipCode: String,
    val state: String,
    private val volunteer: Boolean
)
