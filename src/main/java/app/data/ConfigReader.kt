/*
 * Gives typed access to the nested `advanced` map of an AppConfiguration. `init` stores the
 * configuration and then builds the engage section once. Every other reader walks the nested maps
 * on each call, using safe casts. Wherever a level is missing or has the wrong type, a reader
 * falls back to an empty string, an empty list or false. `init` must run before any other call,
 * because both lateinit fields throw until they are set.
 */
package app.data

import app.config.AppConfiguration
import app.data.TextResolver.EngageConfig
import app.data.TextResolver.EventColorConfig
import app.data.TextResolver.OnBoardingLegal
import app.data.TextResolver.OnBoardingOverlay

object ConfigReader : TextResolver {

    /**
     * Set by init. Every getter reads through this field, so calling any getter before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pwAppConfig: AppConfiguration
    /**
     * Built once in init from the strings and lists present at that moment. getEngageConfig
     * returns this snapshot rather than reading the map again.
     */
    private lateinit var engageConfig: EngageConfig

    fun init(pwAppConfig: AppConfiguration) {
        this.pwAppConfig = pwAppConfig
        // Must follow the assignment above, because loadEngageConfig reads pwAppConfig.
        loadEngageConfig()
    }

    /**
     * Any non-null value goes through toString, so a number or a nested map comes back in its
     * string form. A missing key, or a null advanced map, gives "".
     */
    override fun resolve(key: String): String {
        val advanced = pwAppConfig.advanced
        val value = advanced?.get(key)
        return value?.toString() ?: ""
    }

    // Variant of resolve() with a caller-supplied fallback instead of the empty
    // string.
    fun getStringOrDefault(key: String, fallbackString: String): String {
        val value = pwAppConfig.advanced?.get(key)
        return value?.toString() ?: fallbackString
    }

    fun getOnboardingLegal(): OnBoardingLegal {
        // The `as?` cast only checks that the value is a Map. Key and value types are not checked
        // at runtime, so each entry is cast again where it is read.
        val onboarding = pwAppConfig.advanced?.get("onboarding") as? Map<String, Any?>
        // A missing or non-map onboarding or legal section returns an OnBoardingLegal with empty
        // copy and no links.
        val legal = onboarding?.get("legal") as? Map<String, Any?> ?: return OnBoardingLegal("", "", emptyList())
        return OnBoardingLegal(
            registerCopy = legal["register"] as? String ?: "",
            paidDisclaimer = legal["paid"] as? String ?: "",
            links = (legal["links"] as? List<Any>)?.parseLinks() ?: emptyList()
        )
    }

    /**
     * Looks up the key inside advanced.errorHandling. Non-string values are turned into text with
     * toString, and anything absent gives "".
     */
    fun getErrorMessage(key: String): String {
        val errorHandling = pwAppConfig.advanced?.get("errorHandling") as? Map<String, Any?>
        return errorHandling?.get(key)?.toString() ?: ""
    }

    /**
     * Reads advanced.flags.eventColor. For example, {"enabled": true, "map": {"rally": "r"}} gives
     * enabled true, rally "r", and "" for political, coalition and other. A non-String entry also
     * becomes "".
     */
    fun getEventColorConfig(): EventColorConfig {
        val advanced = pwAppConfig.advanced
        val flags = advanced?.get("flags") as? Map<String, Any?>
        val eventColor = flags?.get("eventColor") as? Map<String, Any?>
        val enabled = eventColor?.get("enabled") as? Boolean ?: false
        val map = eventColor?.get("map") as? Map<String, Any?>
        return EventColorConfig(
            enabled = enabled,
            rally = map?.get("rally") as? String ?: "",
            political = map?.get("political") as? String ?: "",
            coalition = map?.get("coalition") as? String ?: "",
            other = map?.get("other") as? String ?: ""
        )
    }

    // Keys stored under advanced.onboarding.overlay.
    fun getOnboardingOverlay(): OnBoardingOverlay {
        val onboarding = pwAppConfig.advanced?.get("onboarding") as? Map<String, Any?>
        // A missing or non-map overlay section gives empty text and no links.
        val overlay = onboarding?.get("overlay") as? Map<String, Any?> ?: return OnBoardingOverlay("", emptyList())
        return OnBoardingOverlay(
            text = overlay["text"] as? String ?: "",
            links = (overlay["links"] as? List<Any>)?.mapNotNull { it as? String } ?: emptyList()
        )
    }

    // Reads advanced.flags.<key>.enabled. Absent/false means off.
    fun isFlagEnabled(key: String): Boolean {
        val flags = pwAppConfig.advanced?.get("flags") as? Map<String, Any?>
        val flag = flags?.get(key) as? Map<String, Any?>
        // A non-Boolean value, such as the string "true", also counts as off.
        return flag?.get("enabled") as? Boolean ?: false
    }

    /**
     * Only Map items are kept. A map without text or url still produces a Link, with "" for the
     * missing field, so a link can have an empty url.
     */
    private fun List<Any?>.parseLinks(): List<OnBoardingLegal.Link> = mapNotNull { item ->
        (item as? Map<String, Any?>)?.let { map ->
            OnBoardingLegal.Link(
                text = map["text"] as? String ?: "",
                url = map["url"] as? String ?: ""
            )
        }
    }

    private fun loadEngageConfig() {
        val engage = pwAppConfig.advanced?.get("engage") as? Map<String, Any?>
        // If engage is absent or not a map, every field is empty.
        engageConfig = if (engage != null) {
            val detail = engage["detail"] as? Map<String, Any?>
            // digital_activist holds a "videos" list rather than a single "video" string, so it is
            // read directly instead of through readVideoField.
            val digitalActivist = detail?.get("digital_activist") as? Map<String, Any?>
            EngageConfig(
                landingVideo = engage["video"] as? String ?: "",
                detailVideos = EngageConfig.DetailVideos(
                    bundler = readVideoField("become_bundler", detail) ?: "",
                    digitalActivist = (digitalActivist?.get("videos") as? List<Any?>)?.mapNotNull { it as? String } ?: emptyList(),
                    electionDayTeam = readVideoField("election_day_team", detail) ?: "",
                    meetup = readVideoField("host_maga_meetup", detail) ?: "",
                    knockDoors = readVideoField("knock_doors", detail) ?: "",
                    makeCalls = readVideoField("make_calls", detail) ?: "",
                    teamLeader = readVideoField("trump_team_leader", detail) ?: "",
                    victoryFellow = readVideoField("trump_victory_fellow", detail) ?: "",
                    voterRegistration = readVideoField("voter_registration", detail) ?: ""
                )
            )
        } else {
            EngageConfig(
                landingVideo = "",
                detailVideos = EngageConfig.DetailVideos("", emptyList(), "", "", "", "", "", "", "")
            )
        }
    }

    /**
     * Returns detail[idString]["video"], or null when detail, the entry or the video is missing or
     * has the wrong type. Callers replace null with "".
     */
    private fun readVideoField(idString: String, detail: Map<String, Any?>?): String? {
        return (detail?.get(idString) as? Map<String, Any?>)?.get("video") as? String
    }

    /**
     * Returns the snapshot built in init, and throws if init has never run.
     */
    fun getEngageConfig() = engageConfig

}
