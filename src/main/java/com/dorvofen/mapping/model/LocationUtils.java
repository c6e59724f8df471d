/*
 * Projects coordinates onto a 256-unit Web Mercator world at zoom 0, where the pow(2, 0) factor is
 * 1. lon2x maps -180..180 linearly to 0..256, and lat2y maps latitude 0 to 128 with y growing
 * southwards. getWorldCoordinates writes three x,y pairs into result[0..5], which must hold at
 * least six floats.
 */
package com.dorvofen.mapping.model;

public final class LocationUtils {
    private LocationUtils() {
        // Prevent instantiation
    }

    public static float[] getWorldCoordinates(LocationOptions point1, LocationOptions point2, LocationOptions point3, float[] result) {
        result[0] = (float) lon2x(point1.getLongitude());
        result[1] = (float) lat2y(point1.getLatitude());
        result[2] = (float) lon2x(point2.getLongitude());
        result[3] = (float) lat2y(point2.getLatitude());
        result[4] = (float) lon2x(point3.getLongitude());
        result[5] = (float) lat2y(point3.getLatitude());
        return result;
    }

    public static double lat2y(double lat) {
        double rad = Math.PI * lat / 180.0;
        double y = 0.5 * (1 - Math.log(Math.tan(rad) + (1 / Math.cos(rad))) / Math.PI);
        return y * Math.pow(2, 0) * 256;
    }

    public static double lon2x(double lon) {
        double x = (lon + 180) / 360;
        return x * 256;
    }
}
