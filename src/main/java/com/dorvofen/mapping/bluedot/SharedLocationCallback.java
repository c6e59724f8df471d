package com.dorvofen.mapping.bluedot;

import androidx.annotation.NonNull;

import com.dorvofen.mapping.model.SharedLocation;

import java.util.List;

/**
 * Callback to receive shared locations.
 */
public interface SharedLocationCallback {
    /**
     * Signals that shared locations should be removed. No list is passed with it.
     */
    void onSharedLocationsCleared();

    /**
     * @param sharedLocations A list of shared locations to be displayed on the map.
     */

    void onSharedLocationsUpdated(@NonNull List<SharedLocation> sharedLocations);
}
