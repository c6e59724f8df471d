/*
 * Plain data holder: ids, venue, floor, confidence, source, display name and a coordinate.
 */
package com.dorvofen.mapping.model;

public class InternalSharedLocation {
    String userType;
    String deviceId;
    String venueGuid;
    long buildingId;
    long floorId;
    double confidenceFactor;
    String source;
    String displayName;
    InternalLocation location;
}
