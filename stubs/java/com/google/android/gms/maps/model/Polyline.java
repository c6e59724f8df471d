// Stand-in for com.google.android.gms.maps.model.Polyline (Google Play services Maps), written for
// this build. It draws nothing and keeps the state that is read back: points, width and
// visibility.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a map. Made by GoogleMap.addPolyline, which passes the map's polyline list. */
public final class Polyline {

    private final List<Polyline> mapPolylines;
    private final List<LatLng> points;
    private final float width;
    private boolean visible = true;

    public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
        this.mapPolylines = mapPolylines;
        points = new ArrayList<>(options.points);
        width = options.width;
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

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
