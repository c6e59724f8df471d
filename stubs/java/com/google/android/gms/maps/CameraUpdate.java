// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services Maps), written for
// this build: the real class ships in one artifact with the map renderer, which can't run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, made by CameraUpdateFactory and worked out against the map it is applied to. */
public final class CameraUpdate {

    /** Works out the new camera from the current one and the map view's size in pixels. */
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
