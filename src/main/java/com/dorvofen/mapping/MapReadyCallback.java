package com.dorvofen.mapping;

/**
 * An interface which gets notified when the {@link DorvofenMap} object is ready
 * @see SupportMapFragment#getDorvofenMapAsync(MapReadyCallback)
 */
public interface MapReadyCallback {

    /**
     * The map is ready. interact with it.
     * @param map {@link DorvofenMap}
     */
    void onMapReady(DorvofenMap map);
}
