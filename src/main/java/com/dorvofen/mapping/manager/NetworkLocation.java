package com.dorvofen.mapping.manager;

/**
 * A latitude/longitude pair as the bundle's JSON holds it
 */
class NetworkLocation {
    double latitude;
    double longitude;

    /**
     * For Moshi, which fills the fields from the JSON keys.
     */
    NetworkLocation() {
    }

    NetworkLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
