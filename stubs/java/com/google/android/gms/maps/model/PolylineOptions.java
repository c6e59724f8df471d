// Stand-in for com.google.android.gms.maps.model.PolylineOptions (Google Play services Maps),
// written for this build: the real class ships in one artifact with the map renderer, which can't
// run here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Settings for a new polyline; the setters chain. */
public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    int color = 0xff000000;
    float zIndex;
    boolean visible = true;

    public PolylineOptions() {
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
