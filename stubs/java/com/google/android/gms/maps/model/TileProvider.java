// Stand-in for com.google.android.gms.maps.model.TileProvider (Google Play services Maps), written
// for this build: the real interface ships in one artifact with the map renderer, which can't run
// here.
package com.google.android.gms.maps.model;

/** Supplies the tile images of a tile overlay. */
public interface TileProvider {

    /** Returned when there is no tile at a place; the map then draws nothing there. */
    Tile NO_TILE = new Tile(-1, -1, null);

    /** The tile at x, y at the given zoom, NO_TILE if there is none, or null if it failed. */
    Tile getTile(int x, int y, int zoom);
}
