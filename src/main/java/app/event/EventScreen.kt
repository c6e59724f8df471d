package app.event

/**
 * The screens that open an external URL with their own tracking values.
 */
enum class EventScreen {
    NEARBY_EVENT_LIST
}
