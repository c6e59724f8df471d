/*
 * Fixed set of six delivery types, from broadcast to foreground.
 */
package com.dorvofen.engagement.entities;

/**
 * Delivery types.
 */
public enum DeliveryType {
    BROADCAST, GEOZONE, BEACON, ONDEMAND, DEFAULT, FOREGROUND
}
