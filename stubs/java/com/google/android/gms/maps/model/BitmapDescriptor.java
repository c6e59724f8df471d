// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services Maps),
// written for this build. The map here draws nothing; a descriptor keeps the bitmap it was made
// from (none for a resource), so that the image a marker shows can be read back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker. */
public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
