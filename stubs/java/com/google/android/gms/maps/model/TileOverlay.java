// Stand-in for com.google.android.gms.maps.model.TileOverlay (Google Play services Maps), written
// for this build. It keeps the state the code sets on it; no tiles are drawn or cached.
package com.google.android.gms.maps.model;

import java.util.List;

/** A tile layer on a map. Made by GoogleMap.addTileOverlay, which passes the map's overlay list. */
public final class TileOverlay {

    private final List<TileOverlay> mapOverlays;
    private final TileProvider tileProvider;
    private boolean visible;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> mapOverlays) {
        if (options.tileProvider == null) {
            throw new IllegalArgumentException("a tile provider is required");
        }
        this.mapOverlays = mapOverlays;
        tileProvider = options.tileProvider;
        visible = options.visible;
        mapOverlays.add(this);
    }

    public void remove() {
        mapOverlays.remove(this);
    }

    /** Nothing is drawn here, so there are no fetched tiles to drop. */
    public void clearTileCache() {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The provider the overlay would fetch its tiles from. */
    TileProvider getTileProvider() {
        return tileProvider;
    }
}
