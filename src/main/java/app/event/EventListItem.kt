package app.event

import java.util.Date

data class EventListItem(
        val uuid: String,
        val label: String,
        val startAt: Date?,
        val startDate: String,
        val startTime: String,
        val doorsOpen: String,
        val locationName: String,
        val locationAddress: String,
        val locationAddress2: String?,
        val locationCityStateZip: String,
        val description: String?,



        val vipUpgradesLeft: Int,
        val locationLat: Double?,
        val locationLong: Double?,
        val shareEventText: String,

        val shareCheckinText: String,
        val isFeatured: Boolean,                //  Whether or not the event is featured
        val isVirtual: Boolean,                 //  Is this event considered "virtual"
        val category: EventCategory,            //  The category that the event belongs to
        val color: Int,                         //  Color of the event as an integer color value
        val externalUrl: String,                //  A URL the event uses as its primary call-to-action
        val shareUrl: String,                   //  A URL the user can share that will take them to this event
        val signupsEnabled: Boolean,            //  Whether or not users can register to participate in the event

        val rewards: List<String>?,             //  A list of any rewards that may be issued for participation in the event

        val bannerMessage: String,              //  A message that may be used as a notification banner on an event detail page
        val locationState: String,              //  The state the event occurs in
        val video: Video?,

        // Prevents the user from initiating a check-in if "false" (e.g. when outside of the check-in window)
        val isIn48hrs: Boolean,                 //  Whether or not the event is within 48 hours of the current time.

        val videoAvailable: Boolean,            //  Is a video available for this event
        val typeName: String,

) {
    // Declared outside the constructor, so status and distance are left out of equals, hashCode,
    // copy and toString, and a copy resets them to null and 0.0.
    var status: RegistrationStatus? = null
    var distance: Double = 0.0
    fun canCheckIn(): Boolean
        {
            // A null or CHECKED_IN status never allows check-in, even inside the 48-hour window.
            return status == RegistrationStatus.REGISTERED && isIn48hrs
        }

    val isVideoPlayable: Boolean
        get() {
            when {
                isVirtual -> {
                    // For a virtual event, a "youtube" video with an empty id is never playable,
                    // whatever its url or start time.
                    if (video?.type == "youtube" && video.id.isEmpty()) {
                        return false
                    }
                }
            }
            // Otherwise a video must exist with a start time and a non-empty url.
            return video?.startAt != null && video.url.isNotEmpty()
        }

    // Some names differ only in case or plural form, such as "Rally" and "rallies", so each is its
    // own object; any other name goes into Unknown.
    sealed class EventCategory(val name: String) {
        object RallyCategory : EventCategory("Rally")
        object RalliesCategory : EventCategory("rallies")
        object PoliticalCategory : EventCategory("Political")
        object CoalitionCategory : EventCategory("Coalition")
        object CoalitionsCategory : EventCategory("coalitions")
        object VirtualEventCategory : EventCategory("Virtual Event")
        data class Unknown(private val unknownName: String) : EventCategory(unknownName)
    }

    data class Video(
            val startAt: Date?,
            val url: String,
            val type: String,
            val id: String,
            ) {
        companion object
    }

    enum class RegistrationStatus {
        REGISTERED,
        CHECKED_IN,
    }
}
