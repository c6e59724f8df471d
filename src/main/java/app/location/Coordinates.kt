package app.location

/**
 * A device position in degrees.
 */
data class Coordinates(val latitude: Double, val longitude: Double)
