/*
 * Models the rows of the engage screen as a closed set: an empty placeholder, a volunteer role
 * with a count, title and enabled flag, and a video with a position and URL. Roles are an enum
 * keyed by a string title key.
 */
package com.alsania.android.presentation.feature.engage

/**
Represents the items shown on the engage screen.
 */
sealed class EngageItem2 {

    object EmptyItem : EngageItem2()

    /**
    Represents a volunteer role.
     */
    class RoleItem(val type: EngageRole, val count: Int, val title: String,
                   val isEnabled: Boolean) : EngageItem2()

    /**
     * Represents a video item
     */
    class VideoItem(val position: Int, val videoUrl: String) : EngageItem2()

    enum class EngageRole(val titleKey: String) {

        TEAM_LEADER("trump_team_leader"),
        MAKE_CALLS("make_calls"),
        KNOCK_DOORS("knock_doors"),
        REGISTER_VOTERS("register_voters"),
        HOST_MEETUP("host_maga_meetup"),
        ELECTION_DAY_TEAM("election_day_team"),
        FELLOW("trump_victory_fellow"),
        DIGITAL_ACTIVIST("digital_activist"),
        BUNDLER("become_bundler");

        companion object RoleFactory {
            /**
             * Returns the first role whose key equals the value, or null for an unknown key.
             */
            fun fromValue(value: String) = values().firstOrNull { it.titleKey == value }
        }
    }
}
