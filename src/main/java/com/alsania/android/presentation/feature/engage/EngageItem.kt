/*
 * Defines the closed set of row kinds an engage list can show, from banners and text rows to
 * volunteer role rows and a video row, plus the Role enum whose string keys link roles to stored
 * identifiers.
 */
package com.alsania.android.presentation.feature.engage

sealed class EngageItem {
    class Banner(val drawableRes: Int, val url: String, val title: String? = null, val subtitle: String? = null, val caption: String? = null) : EngageItem()
    class TextItem(val title: String, val text: String) : EngageItem()
    class LabelItem(val label: String?, val text: String) : EngageItem()
    object Placeholder : EngageItem()

    object EmptyItem : EngageItem()

    /**
    Represents a volunteer role.
     */
    class RoleItem(val type: Role, val count: Int, val title: String,
                   val isEnabled: Boolean) : EngageItem()

    /**
     * Represents a video item
     */
    class VideoItem(val position: Int, val videoUrl: String) : EngageItem()

    enum class Role(val titleKey: String) {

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
             * Linear search on titleKey with an exact, case-sensitive match; returns null when no
             * role has that key.
             */
            fun fromValue(value: String) = values().firstOrNull { it.titleKey == value }
        }
    }
}
