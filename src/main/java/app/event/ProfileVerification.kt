/*
 * Holds an access token, kept private, with a flag marking new profiles.
 */
package app.event

data class ProfileVerification(
    private val accessToken: String,
    val isNew: Boolean
)
