// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services Maps),
// written for this build. The map here draws nothing, so a descriptor only keeps what it was made
// from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** An image for a marker: either a bitmap or a drawable resource id. */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap it was made from, or null if it was made from a resource. */
    Bitmap getBitmap() {
        return bitmap;
    }

    /** The resource id it was made from, or 0 if it was made from a bitmap. */
    int getResourceId() {
        return resourceId;
    }
}
