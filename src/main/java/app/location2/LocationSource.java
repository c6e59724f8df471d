package app.location2;

import android.location.Location;

/**
 * Supplies a last-known Location; DeviceInfo asks it on each getLocation call.
 */
public interface LocationSource {
    Location getLastLocation();
}
