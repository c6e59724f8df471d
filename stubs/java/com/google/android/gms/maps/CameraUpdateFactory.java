// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services Maps), written
// for this build: the real class ships in one artifact with the map renderer, which can't run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("cameraPosition must not be null");
        }
        return new CameraUpdate((current, width, height, density) -> cameraPosition);
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the map view less
     * padding pixels on each edge, in Web Mercator. Bearing and tilt become 0.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1.0; // the bounds cross the 180th meridian
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double zoomX = zoomToFit(width - 2 * padding, east - west, density);
            double zoomY = zoomToFit(height - 2 * padding, south - north, density);
            LatLng center = new LatLng(Projection.latitude((north + south) / 2.0),
                    Projection.longitude((west + east) / 2.0));
            return new CameraPosition(center, (float) Math.min(zoomX, zoomY), 0f, 0f);
        });
    }

    /** The zoom at which a span (a fraction of the world's width) fills the given pixels. */
    private static double zoomToFit(int pixels, double span, float density) {
        if (span <= 0.0) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.log(Math.max(1, pixels) / (Projection.worldSize(0f, density) * span)) / Math.log(2.0);
    }
}
