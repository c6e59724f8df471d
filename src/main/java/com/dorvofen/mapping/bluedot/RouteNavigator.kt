/*
 * Matches a device location to the maneuvers of one route. findNearestManeuver compares the
 * location with every point of each maneuver on the same floor, using distanceBetween, and returns
 * the index of the closest maneuver, which getManeuver turns back into a maneuver. The remaining
 * predicates compare maneuver indexes or a distance against fixed limits. The only state is the
 * route passed in.
 */
package com.dorvofen.mapping.bluedot

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.dorvofen.core.PwLog
import com.dorvofen.mapping.model.RouteManeuverOptions
import com.dorvofen.mapping.model.RouteOptions

class RouteNavigator(private val route: RouteOptions) {

    private fun matchesFloor(location: Location, maneuver: RouteManeuverOptions): Boolean {
        // check if the floor matches, otherwise the maneuver is bogus and should be ignored,
        // but only if we have one defined
        val extras = location.extras
        // A location with no extras or no floor id extra matches every maneuver, so floor
        // filtering only applies when the location reports a floor.
        return extras == null
                || !extras.containsKey("com.dorvofen.location.LocationExtras.FloorId")
                || extras.getLong("com.dorvofen.location.LocationExtras.FloorId") == maneuver.floorId
    }

    /**
     * Gets the distance between two [LatLng] objects on a route.
     *
     * @param startLatLng the start [LatLng] point
     * @param endLatLng   the end [LatLng] point
     * @return distance between the two points in meters
     */
    fun distanceBetween(startLatLng: LatLng?, endLatLng: LatLng?): Float {
        // Float.MAX_VALUE is returned when either point is null or the calculation throws, so such
        // points never count as nearest in findNearestManeuver.
        var distance = Float.MAX_VALUE

        if (startLatLng != null && endLatLng != null) {
            try {
                val results = FloatArray(1)
                Location.distanceBetween(
                    startLatLng.latitude, startLatLng.longitude,
                    endLatLng.latitude, endLatLng.longitude, results
                )
                distance = results[0]
            } catch (e: Exception) {
                PwLog.warn(TAG, "Error while finding dist between points: ${e.message}", e)
            }
        }
        return distance
    }

    fun findNearestManeuver(location: Location?): Int {

        var minDistance = Float.MAX_VALUE
        // Stays -1 for a null location, no maneuvers, or no matching maneuver with points;
        // getManeuver indexes directly, so callers must check for -1 first.
        var index = -1

        if (location != null) {
            val lng = LatLng(location.latitude, location.longitude)

            for ((counter, maneuver) in route.maneuvers.withIndex()) {
                if (matchesFloor(location, maneuver)) {
                    for (point in maneuver.points) {
                        val dist = distanceBetween(lng, point.location)
                        // Strict less-than keeps the earlier maneuver on ties, e.g. two points
                        // both 3.0 m away leave the first counter.
                        if (dist < minDistance) {
                            minDistance = dist
                            index = counter
                        }
                    }
                }
            }
        }
        return index
    }

    fun getManeuver(position: Int): RouteManeuverOptions {
        return route.maneuvers[position]
    }

    fun exceedsThreshold(distanceToNextPointM: Float) = distanceToNextPointM > 0.75

    fun isDifferent(maneuver: Int, newManeuver: Int) = maneuver != newManeuver

    /**
     * For example, indexes 2 and 6 give true, while 2 and 5 give false.
     */
    fun isFarApart(maneuver: Int, newManeuver: Int) = Math.abs(maneuver - newManeuver) >= 4

    companion object {
        private val TAG = RouteNavigator::class.java.simpleName
    }
}
