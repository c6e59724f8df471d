/*
 * Declares a string-to-string resolve function next to plain data holders for onboarding legal
 * copy and overlay, engage videos and event colors.
 */
package app.data

interface TextResolver {
    fun resolve(text: String): String

    data class OnBoardingLegal(
        val registerCopy: String,
        val paidDisclaimer: String,
        val links: List<Link>
    ) {
        /**
         * Pairs visible link text with its target URL.
         */
        data class Link(val text: String, val url: String)
    }

    data class OnBoardingOverlay(
        val text: String,
        val links: List<String>
    )

    data class EngageConfig(
        val landingVideo: String,
        val detailVideos: DetailVideos
    ) {
        /**
         * digitalActivist is the only field holding a list of strings; every other video field
         * holds one string.
         */
        data class DetailVideos(
            val bundler: String,
            val digitalActivist: List<String>,
            val electionDayTeam: String,
            val meetup: String,
            val knockDoors: String,
            val makeCalls: String,
            val teamLeader: String,
            val victoryFellow: String,
            val voterRegistration: String
        )
    }

    /**
     * The enabled flag sits beside four strings, one for each event category.
     */
    data class EventColorConfig(
        val enabled: Boolean,
        val rally: String,
        val political: String,
        val coalition: String,
        val other: String
    )
}
