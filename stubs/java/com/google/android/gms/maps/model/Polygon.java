// Stand-in for com.google.android.gms.maps.model.Polygon (Google Play services Maps), written for
// this build. It draws nothing; it is only on its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

/** A filled shape on a map. Made by GoogleMap.addPolygon, which passes the map's polygon list. */
public final class Polygon {

    private final List<Polygon> mapPolygons;

    public Polygon(PolygonOptions options, List<Polygon> mapPolygons) {
        this.mapPolygons = mapPolygons;
        mapPolygons.add(this);
    }

    public void remove() {
        mapPolygons.remove(this);
    }

    /** Nothing here reads whether a polygon is shown. */
    public void setVisible(boolean visible) {
    }
}
