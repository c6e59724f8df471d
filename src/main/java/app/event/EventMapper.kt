/*
 * Turns API event responses into display-ready list items and turns list items into ticket
 * details. mapEvent parses the start time and builds the date, time, doors-open and location
 * strings. It resolves the category through parseEventType, picks the card color through
 * parseColor and attaches video data. The typeName it sets is what toEventDetails later hands to
 * EventTicketType.fromTypeName. Both formatters are created once per mapper and reused for every
 * event, and mapEvent resets the time formatter's zone on each call.
 */
package app.event

import android.annotation.SuppressLint
import app.data.ConfigReader
import app.data.TextResolver
import app.event.EventListItem.EventCategory.CoalitionCategory
import app.event.EventListItem.EventCategory.CoalitionsCategory
import app.event.EventListItem.EventCategory.PoliticalCategory
import app.event.EventListItem.EventCategory.RalliesCategory
import app.event.EventListItem.EventCategory.RallyCategory
import app.resources.ResourceProvider
import com.alsania.android.data.UserEventTicket
import com.alsania.android.data.model.EventResponse
import com.alsania.android.presentation.feature.tickets.EventTicketType
import com.dravovo.americafirst.R
import org.threeten.bp.ZonedDateTime
import timber.log.Timber
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Passing another ColorParser or EventColorConfig replaces the Android parser and the values read
 * from ConfigReader.
 */
class EventMapper(
    private val colorParser: ColorParser = AndroidColorParser,
    private val colorConfig: TextResolver.EventColorConfig = ConfigReader.getEventColorConfig()
) {
    /**
     * Prints an abbreviated weekday, full month name, day of month and four-digit year, with names
     * from the default locale.
     */
    private val dateFormat = SimpleDateFormat("E, MMMM d, yyyy", Locale.getDefault())
    /**
     * A twelve-hour clock with a zero-padded hour; the replaced symbols make the marker print as
     * lowercase am or pm instead of the locale's own strings.
     */
    private val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault()).apply {
        dateFormatSymbols = DateFormatSymbols(Locale.getDefault()).apply {
            amPmStrings = arrayOf("am", "pm")
        }
    }

    /**
     * The order is a configured per-category override when the config is enabled, then the API
     * color, then defaultColor. An override that fails to parse is logged and falls through to the
     * API color, not to the default. Categories other than the three named ones and Unknown get no
     * override.
     */
    private fun parseColor(
        colorString: String?,
        defaultColor: Int,
        category: EventListItem.EventCategory
    ): Int {
        // first check if color configuration is enabled
        val overrideColor = if (colorConfig.enabled) {
            // if so, then check the current category, and assign the color in the config if one
            //   exists for this category
            when (category) {
                EventListItem.EventCategory.RallyCategory -> colorConfig.rally
                EventListItem.EventCategory.PoliticalCategory -> colorConfig.political
                EventListItem.EventCategory.CoalitionCategory -> colorConfig.coalition
                is EventListItem.EventCategory.Unknown -> colorConfig.other
                else -> ""
            }
        } else {
            ""
        }

        // if we have an override from the config, use that
        if (overrideColor.isNotEmpty()) {
            try {
                return colorParser.parseColor(overrideColor)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        // if no color was set in the API response, use the passed in default color
        if (colorString.isNullOrBlank()) return defaultColor

        // finally parse the color from the API if none of those previous options were hit
        return try {
            // Reached only with a non-blank API string; a parse exception is logged and the
            // default is returned.
            colorParser.parseColor(colorString)
        } catch (e: Exception) {
            Timber.e(e)
            // fall back to the default color if for some reason the color can't be parsed
            defaultColor
        }
    }

    /**
     * It converts through the instant, so the Date is the same moment whatever zone the text
     * carries. Unparseable input, including the empty string, is logged and gives null.
     */
    private fun parseDate(dateString: String): Date? {
        return try {
            val dateTime = ZonedDateTime.parse(dateString)
            val date = Date(dateTime.toInstant().toEpochMilli())
            date
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse date: %s", dateString)
            null
        }
    }

    @SuppressLint("DefaultLocale")
    private fun parseEventType(eventTypeName: String): EventListItem.EventCategory {
        // Anything unmatched, including the empty string mapEvent passes for a missing category,
        // becomes Unknown, which carries the original name before lowercasing.
        val eventTypeNameLower = eventTypeName.toLowerCase()

        // the plural aliases are compared as-is, the other names case-insensitively
        return when (eventTypeNameLower) {
            RalliesCategory.name, RallyCategory.name.toLowerCase() -> RallyCategory
            PoliticalCategory.name.toLowerCase() -> PoliticalCategory
            CoalitionsCategory.name, CoalitionCategory.name.toLowerCase() -> CoalitionCategory
            else -> EventListItem.EventCategory.Unknown(eventTypeName)
        }
    }

    /**
     * Missing fields get fallbacks: absent strings become empty and absent flags false. A missing
     * or unparseable start leaves startAt null, the date and time strings empty and isIn48hrs
     * false.
     */
    fun mapEvent(resourceProvider: ResourceProvider, eventResponse: EventResponse): EventListItem {
        val startDate = eventResponse.startsAt?.let { parseDate(it) }
        val startDateString = formatDate(startDate)

        val startTimeString = when (startDate != null) {
            true -> {
                val timeZone = TimeZone.getDefault()
                val isDst = timeZone.inDaylightTime(Date())

                val timeZoneName = timeZone.getDisplayName(isDst, TimeZone.SHORT)

                timeFormat.timeZone = timeZone
                // Times look like 10:00 pm (PST), 10:30 am (PST), etc...
                "${timeFormat.format(startDate)} ($timeZoneName)"
            }
            else -> ""
        }

        // A blank or missing doorsOpen gives an empty string; otherwise the raw value fills the
        // event_item_door_open string resource.
        val doorsOpenString = when (eventResponse.doorsOpen.isNullOrBlank()) {
            true -> ""
            else -> resourceProvider.getString(R.string.event_item_door_open, eventResponse.doorsOpen)
        }

        // Each part is skipped when null or blank; city Austin, state TX and zip 78701 give
        // "Austin, TX 78701".
        val locationString = StringBuilder().apply {
            if (!eventResponse.city.isNullOrBlank()) {
                append(eventResponse.city)
                append(", ")
            }

            if (!eventResponse.state.isNullOrBlank()) {
                append(eventResponse.state)
                append(" ")
            }

            if (!eventResponse.zipCode.isNullOrBlank()) {
                append(eventResponse.zipCode)
            }
        }.toString()

        // categoryName starts as the parsed category's name; further down it is replaced by the
        // virtual category's name when the event has video.
        val eventCategory: EventListItem.EventCategory = parseEventType(eventResponse.category ?: "")
        var categoryName = eventCategory.name

        // An event has video only when it is flagged virtual and includes a video object; such
        // cards are red and bypass both the config override and the API color.
        val hasVideo = eventResponse.virtual == true && eventResponse.eventVideo != null
        val cardColor = when {
            hasVideo -> {
                resourceProvider.getColor(com.dorvofen.mapping.manager.R.color.red)
            }
            else -> {
                // Political and coalition events default to blue, and all others, Unknown
                // included, to red; parseColor may still replace this default.
                val defaultColor = when (eventCategory) {
                    PoliticalCategory, CoalitionCategory -> {
                        resourceProvider.getColor(R.color.blue)
                    }
                    else -> {
                        resourceProvider.getColor(com.dorvofen.mapping.manager.R.color.red)
                    }
                }
                parseColor(eventResponse.color, defaultColor, eventCategory)
            }
        }

        val video = eventResponse.eventVideo
        val videoItem = when {
            hasVideo && video != null -> {
                // Because typeName is overwritten here, toEventDetails picks the ticket type from
                // the virtual category and not from the event's own category.
                categoryName = EventListItem.EventCategory.VirtualEventCategory.name
                EventListItem.Video(
                    startAt = parseDate(video.startsAt ?: ""),
                    url = video.videoUrl ?: "",
                    type = video.type ?: "",
                    id = video.id ?: ""
                )
            }
            else -> {
                null
            }
        }

        // True only once the current time is past a parsed video start; with no video or no parsed
        // start it is false.
        val isVirtualEventStarted = videoItem?.startAt?.let { Date().after(it) } ?: false
        val isEventWithinTwoDays = isWithinTwoDays(startDate, Calendar.getInstance())

        return EventListItem(
            uuid = eventResponse.uuid ?: "",
            label = eventResponse.label ?: "",
            startAt = startDate,
            startDate = startDateString,
            startTime = startTimeString,
            doorsOpen = doorsOpenString,
            locationName = eventResponse.locationName ?: "",
            locationAddress = eventResponse.address ?: "",
            locationAddress2 = eventResponse.address2,
            locationCityStateZip = locationString,
            description = eventResponse.description,
            vipUpgradesLeft = eventResponse.vipsLeft,
            locationLat = eventResponse.locationLat,
            locationLong = eventResponse.locationLong,
            shareEventText = eventResponse.shareEventText ?: "",
            shareCheckinText = eventResponse.shareCheckinText ?: "",
            isFeatured = eventResponse.featured == true,
            isVirtual = eventResponse.virtual == true,
            category = eventCategory,
            color = cardColor,
            externalUrl = eventResponse.externalUrl ?: "",
            shareUrl = eventResponse.shareUrl ?: "",
            signupsEnabled = eventResponse.signupsEnabled ?: false,
            rewards = eventResponse.rewards,
            bannerMessage = eventResponse.bannerMessage ?: "",
            locationState = eventResponse.state ?: "",
            video = videoItem,
            isIn48hrs = isEventWithinTwoDays,
            videoAvailable = isVirtualEventStarted,
            typeName = categoryName
        )
    }

    /**
     * Venue and time text join only the non-empty parts with newlines, adding a newline only when
     * something already precedes it. An empty location name with address A and city line C gives
     * "A\nC", with no leading or doubled newline.
     */
    fun toEventDetails(event: EventListItem): UserEventTicket {
        val venue = buildString {
            if (event.locationName.isNotEmpty()) append(event.locationName)
            if (event.locationAddress.isNotEmpty()) {
                if (isNotEmpty()) append("\n")
                append(event.locationAddress)
            }
            if (!event.locationAddress2.isNullOrEmpty()) {
                if (isNotEmpty()) append("\n")
                append(event.locationAddress2)
            }
            if (event.locationCityStateZip.isNotEmpty()) {
                if (isNotEmpty()) append("\n")
                append(event.locationCityStateZip)
            }
        }

        val time = buildString {
            if (event.startDate.isNotEmpty()) {
                append(event.startDate)
            }
            if (event.startTime.isNotEmpty()) {
                if (isNotEmpty()) append("\n")
                append(event.startTime)
            }
        }

        // Determine the ticket type from the event's type name
        val eventTicketType = EventTicketType.fromTypeName(event.typeName)

        // Ticket colour, owner and barcode start empty; the profile fills them in later.
        return UserEventTicket(
            uuid = event.uuid,
            eventName = event.label,
            eventLocation = venue,
            eventDoorsOpenText = event.doorsOpen,
            eventDateAndTimeText = time,
            ticketType = eventTicketType.displayText,
            ticketColor = "",
            ticketOwner = "",
            ticketBarcode = "",
            isVirtual = event.isVirtual
        )
    }

    /**
     * A null date gives an empty string, which toEventDetails then leaves out of the time text.
     */
    fun formatDate(date: Date?): String {
        return date?.let { dateFormat.format(it) } ?: ""
    }

    /**
     * Both bounds are strict: the event must be after now and before now plus two days. With now
     * Monday 10:00, Wednesday 09:59 counts and Wednesday 10:00 does not; past events and a null
     * date give false.
     */
    fun isWithinTwoDays(eventDate: Date?, now: Calendar): Boolean {
        return when (eventDate != null) {
            true -> {
                // The clone is moved forward while the caller's Calendar stays unchanged.
                val maxDate = now.clone() as Calendar
                maxDate.isLenient = true
                maxDate.add(Calendar.DATE, 2)
                eventDate.after(now.time) && eventDate.before(maxDate.time)
            }
            else -> false
        }
    }
}
