// Stand-in for com.google.android.gms.maps.model.Polygon (Google Play services Maps), written for
// this build. It keeps the state the code sets on it and draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A filled shape on a map. Made by GoogleMap.addPolygon, which passes the map's polygon list. */
public final class Polygon {

    private final List<Polygon> mapPolygons;
    private final List<LatLng> points;
    private final int fillColor;
    private boolean visible;

    public Polygon(PolygonOptions options, List<Polygon> mapPolygons) {
        this.mapPolygons = mapPolygons;
        points = new ArrayList<>(options.points);
        fillColor = options.fillColor;
        visible = options.visible;
        mapPolygons.add(this);
    }

    public void remove() {
        mapPolygons.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
