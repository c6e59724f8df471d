// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: the rate and
// distance that the stand-in FusedLocationProviderClient asks LocationManager for.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long fastestInterval = 600000L;
    float smallestDisplacement;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Not kept: LocationManager is asked at the fastest interval, and every enabled provider is
     * used whatever the priority.
     */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    /** Not kept; see setInterval. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
