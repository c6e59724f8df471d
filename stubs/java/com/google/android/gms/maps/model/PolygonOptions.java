// Stand-in for com.google.android.gms.maps.model.PolygonOptions (Google Play services Maps),
// written for this build: the real class ships in one artifact with the map renderer, which can't
// run here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Settings for a new polygon; the setters chain. Only the points are kept. */
public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions() {
    }

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    // Nothing is drawn here, so the colors and the z-index are not kept.
    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
