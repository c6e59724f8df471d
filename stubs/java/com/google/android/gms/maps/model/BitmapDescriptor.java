// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services Maps),
// written for this build. The map here draws nothing, so a descriptor keeps nothing of the image
// it was made from.
package com.google.android.gms.maps.model;

/** An image for a marker. */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
