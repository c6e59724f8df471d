// Stand-in for com.google.android.gms.maps.model.Circle (Google Play services Maps), written for
// this build. It keeps the state the code sets on it and draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

/** A circle on a map. Made by GoogleMap.addCircle, which passes the map's circle list. */
public final class Circle {

    private final List<Circle> mapCircles;
    private LatLng center;
    private double radius;
    private boolean visible;

    public Circle(CircleOptions options, List<Circle> mapCircles) {
        if (options.center == null) {
            throw new IllegalArgumentException("a center is required");
        }
        this.mapCircles = mapCircles;
        center = options.center;
        radius = options.radius;
        visible = options.visible;
        mapCircles.add(this);
    }

    public void remove() {
        mapCircles.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        if (center == null) {
            throw new NullPointerException("center must not be null.");
        }
        this.center = center;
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
