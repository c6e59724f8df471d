/*
 * Carries the outcome of loading event items as a news result.
 */
package app.event

data class EventItemsData(
    val eventItems: Result<Collection<EventListItem>>
) : NewsResult()
