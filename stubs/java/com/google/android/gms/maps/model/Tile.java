// Stand-in for com.google.android.gms.maps.model.Tile (Google Play services Maps), written for this
// build: the real class ships in one artifact with the map renderer, which can't run here.
package com.google.android.gms.maps.model;

/** One map tile image: its size in pixels and its encoded image bytes (PNG or JPEG). */
public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
