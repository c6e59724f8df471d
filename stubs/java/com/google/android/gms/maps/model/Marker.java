// Stand-in for com.google.android.gms.maps.model.Marker (Google Play services Maps), written for
// this build. It draws nothing and keeps the state that is read back: position, title, icon,
// whether it is shown and whether its info window is open.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map. Made by GoogleMap.addMarker, which passes the map's marker list. */
public final class Marker {

    private final List<Marker> mapMarkers;
    private LatLng position;
    private final String title;
    BitmapDescriptor icon;
    private boolean visible;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        if (options.position == null) {
            throw new IllegalArgumentException("a position is required");
        }
        this.mapMarkers = mapMarkers;
        position = options.position;
        title = options.title;
        icon = options.icon;
        visible = options.visible;
        mapMarkers.add(this);
    }

    /** Takes the marker off its map; a removed marker keeps its last state. */
    public void remove() {
        infoWindowShown = false;
        mapMarkers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Nothing is drawn here, so the anchor and the alpha are not kept. */
    public void setAnchor(float u, float v) {
    }

    public void setAlpha(float alpha) {
    }

    public boolean isVisible() {
        return visible;
    }

    /** Hiding a marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    /**
     * A map shows one info window at a time, so showing this one closes any other. A marker with
     * no title has nothing to show.
     */
    public void showInfoWindow() {
        if (title == null || !mapMarkers.contains(this)) {
            return;
        }
        for (Marker other : mapMarkers) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The tag is not kept: nothing here reads it back. */
    public void setTag(Object tag) {
    }
}
