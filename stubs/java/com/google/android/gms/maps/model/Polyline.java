// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services Maps), written for
// this build. It keeps the state the code sets on it and draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a map. Made by GoogleMap.addPolyline, which passes the map's polyline list. */
public final class Polyline {

    private final List<Polyline> mapPolylines;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private boolean visible;

    public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
        this.mapPolylines = mapPolylines;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        visible = options.visible;
        mapPolylines.add(this);
    }

    public void remove() {
        mapPolylines.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
