package com.dorvofen.mapping.bluedot;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dorvofen.core.PwLog;

/**
 * Wrapper class for Platform specific Location methods
 */
final class LocationExtras {

    /**
     * Extracts the floor id from the Extras bundle that was put there by the provider
     */
    static long getFloorId(Location location) {
        // Returns -1 when the location has no extras. When extras exist without the key, the other
        // default is returned, and callers compare only against -1.
        long floor = -1;
        try {
            if (location.getExtras() != null) {
                floor = location.getExtras().getLong("com.dorvofen.location.LocationExtras.FloorId", -88);
            }
        } catch (NullPointerException npe) {
            PwLog.warnDebug(new StringBuilder("Location is returned back as null ").toString(), npe.toString());
        }
        return floor;
    }

    /**
     * Extracts the provider name from the Extras bundle that was put there by the provider
     */
    @Nullable
    static String getProvider(@Nullable Location location) {
        // Null is rejected despite @Nullable. The result is null when the extras lack the provider
        // key.
        if (location == null) {
            throw new IllegalArgumentException("location can't be null");
        }
        String provider = null;

        Bundle extras = location.getExtras();
        if (extras != null) {
            provider = extras.getString("com.dorvofen.location.LocationExtras.Provider",null);
        }
        return provider;
    }
}
