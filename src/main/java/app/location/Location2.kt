package app.location

/**
 * A device position in degrees.
 */
data class Location2(val latitude: Double, val longitude: Double)
