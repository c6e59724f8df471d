/*
 * Location source that LocationUpdateListener instances register with; it also reports a
 * timestamp.
 */
package com.dorvofen.location_core;

public interface PwLocationProvider {
    void addLocationListener(LocationUpdateListener listener);
    void removeLocationListener(LocationUpdateListener listener);
    long getTimestamp();
}
