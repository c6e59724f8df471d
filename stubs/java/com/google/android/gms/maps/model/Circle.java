// Stand-in for com.google.android.gms.maps.model.Circle (Google Play services Maps), written for
// this build. It draws nothing and keeps the state that is read back: radius and visibility.
package com.google.android.gms.maps.model;

import java.util.List;

/** A circle on a map. Made by GoogleMap.addCircle, which passes the map's circle list. */
public final class Circle {

    private final List<Circle> mapCircles;
    private double radius;
    private boolean visible;

    public Circle(CircleOptions options, List<Circle> mapCircles) {
        if (options.center == null) {
            throw new IllegalArgumentException("a center is required");
        }
        this.mapCircles = mapCircles;
        radius = options.radius;
        visible = options.visible;
        mapCircles.add(this);
    }

    public void remove() {
        mapCircles.remove(this);
    }

    /** The center is required but not kept: nothing here reads it back. */
    public void setCenter(LatLng center) {
        if (center == null) {
            throw new NullPointerException("center must not be null.");
        }
    }

    public double getRadius() {
        return radius;
    }

    /** Radius in meters. */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
