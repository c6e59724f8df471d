package com.dorvofen.mapping;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * This class should be used over the GMS-SDK {@link com.dorvofen.mapping.SupportMapFragment}
 * equivalent. It has been modified to not only return the Google Map, but our
 * wrapper {@link DorvofenMap} object.
 *
 * @see DorvofenMap
 */
@SuppressWarnings("unused")
public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {

    /**
     * Dorvofen Map object
     */
    private DorvofenMap dorvofenMap;

    /**
     * Use this method to asynchronously retrieve the {@link DorvofenMap} object.
     *
     * @param callback {@link MapReadyCallback} invoked when the {@link DorvofenMap} is ready.
     */
    public void getDorvofenMapAsync(final MapReadyCallback callback) {
        // Once a map exists, the callback runs at once on the calling thread.
        if (dorvofenMap != null) {
            callback.onMapReady(dorvofenMap);
        } else {
            super.getMapAsync(new OnMapReadyCallback() {
                @Override public void onMapReady(GoogleMap map) {
                    // Each call made before the map is ready registers its own callback and builds
                    // its own DorvofenMap; the field keeps the last one built.
                    dorvofenMap = new DorvofenMap(getActivity().getApplicationContext(), map);
                    callback.onMapReady(dorvofenMap);
                }
            });
        }
    }
}
