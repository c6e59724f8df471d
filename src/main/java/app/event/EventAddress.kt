/*
 * Joins an event's non-blank address lines and city/state/zip into one comma-separated string,
 * keeping their order.
 */
package app.event

fun EventListItem.locationFullAddress(): String {

    val addresses = mutableListOf<String>()

    locationAddress?.takeIf{!it.isBlank()}?.let{addresses += it}
    locationAddress2?.takeIf{!it.isBlank()}?.let{addresses += it}
    if (locationCityStateZip.isNotBlank()) {
        addresses += locationCityStateZip
    }

    // No space follows each comma; if every part is blank, the result is empty.
    return addresses.joinToString(",")
}
