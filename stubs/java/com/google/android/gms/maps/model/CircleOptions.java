// Stand-in for com.google.android.gms.maps.model.CircleOptions (Google Play services Maps),
// written for this build: the real class ships in one artifact with the map renderer, which can't
// run here.
package com.google.android.gms.maps.model;

/** Settings for a new circle; the setters chain. */
public final class CircleOptions {

    LatLng center;
    double radius;
    boolean visible = true;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Radius in meters. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    // Nothing is drawn here, so the stroke and fill are not kept.
    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
