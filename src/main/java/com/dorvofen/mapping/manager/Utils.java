package com.dorvofen.mapping.manager;

import android.location.Location;

import com.dorvofen.mapping.model.LocationUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry helpers for routing and navigation. Headings are in degrees clockwise from north,
 * distances in meters.
 */
final class Utils {

    private static final double EARTH_RADIUS = 6371009;

    private Utils() {
    }

    /**
     * Distance in meters, as {@link Location#distanceBetween} measures it.
     */
    static float distanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        float[] result = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, result);
        return result[0];
    }

    /**
     * Mercator y in a 256-unit world at zoom 0. Latitude 0 gives 128; northern latitudes give
     * smaller values.
     */
    static double lat2y(double lat) {
        return LocationUtils.lat2y(lat);
    }

    /**
     * Maps longitudes -180..180 onto 0..256; 0 gives 128.
     */
    static double lon2x(double lon) {
        return LocationUtils.lon2x(lon);
    }

    /**
     * The inverse of {@link #lat2y(double)}.
     */
    static double y2lat(double y) {
        double n = Math.PI * (1 - 2 * y / 256);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * The inverse of {@link #lon2x(double)}.
     */
    static double x2lng(double x) {
        return x / 256 * 360 - 180;
    }

    /**
     * Projects each location to x/y with {@link #lon2x(double)} and {@link #lat2y(double)}.
     */
    static List<Vector2D> convertToPoint(List<LatLng> latLngs) {
        List<Vector2D> points = new ArrayList<>(latLngs.size());
        for (LatLng latLng : latLngs) {
            points.add(new Vector2D(lon2x(latLng.longitude), lat2y(latLng.latitude)));
        }
        return points;
    }

    /**
     * The heading from one location to another, in [-180, 180).
     */
    static double computeHeading(LatLng from, LatLng to) {
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double toLat = Math.toRadians(to.latitude);
        double toLng = Math.toRadians(to.longitude);
        double dLng = toLng - fromLng;
        double heading = Math.atan2(
                Math.sin(dLng) * Math.cos(toLat),
                Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(dLng));
        return wrap(Math.toDegrees(heading));
    }

    /**
     * The location reached by going the distance from the origin along the heading.
     */
    static LatLng computeOffset(LatLng from, double distance, double heading) {
        distance /= EARTH_RADIUS;
        heading = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double cosDistance = Math.cos(distance);
        double sinDistance = Math.sin(distance);
        double sinFromLat = Math.sin(fromLat);
        double cosFromLat = Math.cos(fromLat);
        double sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * Math.cos(heading);
        double dLng = Math.atan2(
                sinDistance * cosFromLat * Math.sin(heading),
                cosDistance - sinFromLat * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(fromLng + dLng));
    }

    /**
     * The origin from which going the distance along the heading reaches the location, taken as
     * the location offset by the distance along the opposite heading. Over the few meters an
     * arrowhead spans the two are the same.
     */
    static LatLng computeOffsetOrigin(LatLng to, double distance, double heading) {
        return computeOffset(to, distance, heading + 180);
    }

    /**
     * The heading turned by the offset, in [-180, 180).
     */
    static double computeHeadingOffset(double heading, float offset) {
        return wrap(heading + offset);
    }

    static double wrap(double degrees) {
        return ((degrees + 180) % 360 + 360) % 360 - 180;
    }
}
