/*
 * Plain data holder for a position with accuracy values, serialised by Gson.
 */
package com.dorvofen.core.model;

import com.google.gson.annotations.SerializedName;

public class Location {

    public float lat;
    /**
     * Gson maps this field to the JSON key "long", which cannot be a Java field name.
     */
    @SerializedName("long")
    public float longi;
    public int altitude;
    public int hAccuracy;
    public int vAccuracy;

    public Location() {

    }

    public Location(float lat, float longi, int altitude, int hAccuracy, int vAccuracy) {
        this.lat = lat;
        this.longi = longi;
        this.altitude = altitude;
        this.hAccuracy = hAccuracy;
        this.vAccuracy = vAccuracy;
    }
}
