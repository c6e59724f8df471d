/*
 * Ten event kinds; geozone parcels store lists of these through an enum adapter, so both ends
 * share this definition.
 */
package com.dorvofen.engagement.entities;

/**
 * Event types.
 */
public enum EventType {

    DEVICE_REGISTRATION,
    DEVICE_DEREGISTRATION,
    GEOFENCE_ENTRY,
    GEOFENCE_EXIT,
    BEACON_ENTRY,
    BEACON_EXIT,
    DOWNLOAD_GEOFENCES,
    STORE_ANNOUNCEMENT,
    DOWNLOAD_PROMOTION,
    CHECKIN

}
