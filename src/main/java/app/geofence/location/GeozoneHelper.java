package app.geofence.location;

import android.location.Location;

import app.campaign.geofence.GeozoneDistanceComparator;
import app.logging.AppLog;

import com.dorvofen.engagement.entities.Geozone;
import com.dorvofen.engagement.internal.preferences.DatabasePreferences;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * This class contains helper functions for geozones, including identifying which zones
 * are closest to some location and managing refreshes.
 */
public final class GeozoneHelper {

    /**
     * Returns the distance, in meters, between the given location and the center of the
     * farthest of the nearest zones (the last zone after sorting and limiting).
     */
    public static float getDistanceToFarthestZone(Location location, List<Geozone> all) {
        // No location or no zones gives 0 m, which getRefreshIntervalMillis turns into its
        // two-minute floor.
        if (location == null || all == null || all.size() == 0) {
            return 0f;
        }

        // First sort the list like we would for getNearestZones so that the one that's
        // farthest away is at the end of the list
        List<Geozone> sorted = sortAndLimitZones(all, location);

        // Calculate and return this distance
        Geozone farthest = sorted.get(sorted.size() - 1);
        // Location.distanceBetween writes the distance in meters into the first slot of this
        // array, so it needs at least one element. The sort above has already reordered the
        // caller's list in place.
        float[] distance = new float[1];
        Location.distanceBetween(farthest.latitude, farthest.longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0];
    }

    /**
     * Given a list of fences, returns a list of the IDs of those fences as strings,
     * or null if there are none.
     */
    public static List<String> getZoneIds(List<Geozone> all) {
        if (all == null) {
            return null;
        }

        List<String> results = new ArrayList<>();
        for (Geozone fence : all) {
            // Ids become decimal strings, the same form toGeofences uses for request ids, so the
            // two can be matched.
            results.add(String.valueOf(fence.id));
        }
        // An empty input list also gives null, so callers must check for null rather than for
        // emptiness.
        return results.size() > 0 ? results : null;
    }

    /**
     * Returns a subset of the given list of fences, selecting only those that were closest
     * to the given location.
     * This is the list sorted by distance and limited to the nearest 98 fences.
     */
    public static List<Geozone> getNearestZones(List<Geozone> fences, Location lastLocation) {
        if (fences == null) {
            return null;
        }

        // The caller's list is sorted in place. With more than 98 entries the result is a subList
        // view backed by that list, not a copy.
        List<Geozone> nearby = sortAndLimitZones(fences, lastLocation);

        return nearby;
    }

    /**
     * Given a list of fences and a list of fences to exclude, returns those in the first list
     * that aren't also in the second list (the list of fences to exclude isn't necessarily a
     * subset of the first list).
     *
     * Returns all of the fences if the list of exclusions is null.
     * Returns null if the list of fences is null or no fences remain.
     */
    public static List<Geozone> excludeZones(List<Geozone> fences, List<Geozone> exclusions) {
        if (fences == null) {
            return null;
        }

        if (exclusions == null) {
            // The same list instance comes back unfiltered, including any null entries.
            return fences;
        }

        List<Geozone> included = new ArrayList<>();
        for (Geozone fence : fences) {
            // Null entries are dropped, and membership is decided by contains on the exclusions
            // list.
            if (fence != null && !exclusions.contains(fence)) {
                included.add(fence);
            }
        }
        return included.size() != 0 ? included : null;
    }

    /**
     * Returns the zones in {@code all} that are not among the zones of {@code exclusions}
     * nearest to the given location.
     * Only the closest 98 zones of {@code exclusions} are excluded.
     * Returns {@code all} if either list is null.
     */
    public static List<Geozone> excludeNearbyZones(List<Geozone> exclusions, List<Geozone> all, Location lastLocation) {
        if (exclusions == null || all == null) {
            return all;
        }

        // The exclusions list is itself reordered in place by the sort.
        return excludeZones(all, sortAndLimitZones(exclusions, lastLocation));
    }

    /**
     * Determines whether the list of zones that we've downloaded (if any) are still valid or
     * should be refreshed.
     *
     * @param lastLocation the current location
     * @param storage the preferences manager instance from which we get previous query information
     * @return true if we should refresh zones, or false if we should use the existing downloaded
     * zones
     */
    public static boolean shouldRefreshZones(Location lastLocation, DatabasePreferences storage) {
        // Without a location there is nothing to compare against, so don't refresh
        if (lastLocation == null) {
            return false;
        }

        // Check whether a day has passed since we last downloaded zones
        long lastQueryMillis = storage.getLong("lm_location_prev_download_time", -1);
        // 86400000 ms is 24 hours. A stored time of 0 or the -1 default counts as never
        // downloaded.
        boolean timeToRefresh = lastQueryMillis <= 0 || Calendar.getInstance().getTimeInMillis() - lastQueryMillis > 86400000L;

        // Check whether we have stored a location from which we previously downloaded zones
        boolean inRegion = false;
        if (storage.contains("lm_location_prev_download_lat") && storage.contains("lm_location_prev_download_lon")) {
            // Coordinates are stored as the raw long bits of a double and must be read back with
            // longBitsToDouble.
            double lastQueryLat = Double.longBitsToDouble(storage.getLong("lm_location_prev_download_lat", 0));
            double lastQueryLon = Double.longBitsToDouble(storage.getLong("lm_location_prev_download_lon", 0));
            Location lastQueryLocation = new Location("");
            lastQueryLocation.setLatitude(lastQueryLat);
            lastQueryLocation.setLongitude(lastQueryLon);

            // If we're 50 km or more from the last download location, we should refresh data
            if (lastLocation.distanceTo(lastQueryLocation) >= 50000.0F) {
                // inRegion is set at 50000 m (50 km) or more from the last download point, and
                // also when no point is stored.
                inRegion = true;
            }
        } else {
            // Haven't downloaded yet, so refresh
            inRegion = true;
        }

        // Refresh if the last download is too old or was made too far away
        return timeToRefresh || inRegion;
    }

    /**
     * Returns the interval with which to refresh current location again.
     * This is based on the distance to the farthest currently-downloaded zone, and is never
     * less than two minutes.
     */
    public static long getRefreshIntervalMillis(Location assumedLocation, List<Geozone> allFences) {
        if (assumedLocation == null) {
            // 240000 ms is four minutes, used when no location is known.
            return 240000L;
        }

        // Scale the distance to the farthest zone into an interval
        float distanceMeters = getDistanceToFarthestZone(assumedLocation, allFences);
        // For example, a farthest zone 5000 m away gives 5000 × 1000 / 0.83 / 20 ≈ 301204. At 1000
        // m it gives about 60240, which the floor below raises to 120000.
        long seconds = (long)(distanceMeters * 1000.0F / 0.83F / 20.0F);

        // Don't go below the minimum refresh interval
        return seconds <= 120000L
                ? 120000L : seconds;
    }

    /**
     * Converts the given list of geozones into a list of Geofence objects that can be passed
     * to the Locations API.
     */
    public static List<Geofence> toGeofences(List<Geozone> geofences) {
        if (geofences == null) {
            return null;
        }

        List<Geofence> result = new ArrayList<>();
        for (Geozone fence : geofences) {
            // A zero or negative radius can't form a circular region, so such zones are skipped
            // silently.
            if (fence == null || fence.radius <= 0) {
                // Can't create geofence from negative or zero radius
                continue;
            }

            Geofence.Builder builder = new Geofence.Builder();
            builder.setRequestId(String.valueOf(fence.id));
            builder.setCircularRegion(fence.latitude, fence.longitude, fence.radius);
            builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER|Geofence.GEOFENCE_TRANSITION_EXIT);
            // Never-expiring fences stay registered until they are removed explicitly.
            builder.setExpirationDuration(Geofence.NEVER_EXPIRE);
            result.add(builder.build());
        }

        // Null when nothing could be converted, including for an empty or all-invalid input.
        return result.size() > 0 ? result : null;
    }

    /**
     * Sorts the geofences in the list according to the distance, furthest last, and also
     * limits to the first 98 elements in the list.
     */
    public static List<Geozone> sortAndLimitZones(List<Geozone> fences, Location lastLocation) {
        // Null and empty lists come back unchanged.
        if (fences == null || fences.size() == 0) {
            return fences;
        }

        try {
            // Sorting happens in place, so the list must be mutable and the caller sees the new
            // order.
            Collections.sort(fences, new GeozoneDistanceComparator(lastLocation));
        } catch (Exception ex) {
            // A failed sort is only logged, and the list is then truncated in its existing order.
            AppLog.error("LocationServiceHelper", "Failed to sort Geo zones", ex);
        }

        // Keep only the nearest 98 zones
        if (fences.size() > 98) {
            // subList returns a view backed by the input list, so structural changes to the input
            // afterwards invalidate it.
            fences = fences.subList(0, 98);
        }
        return fences;
    }
}
