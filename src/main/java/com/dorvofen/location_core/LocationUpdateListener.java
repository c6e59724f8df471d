/*
 * Adds nothing to the platform LocationListener; PwLocationProvider accepts listeners of this
 * type.
 */
package com.dorvofen.location_core;

import android.location.LocationListener;

public interface LocationUpdateListener extends LocationListener {
}
