/*
 * Draws one floor's part of a route as a map polyline, or stands in without drawing when built
 * from options alone; Route shows and hides it through setVisible and clears it through remove.
 */
package com.dorvofen.mapping.model;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorvofen.mapping.DorvofenMap;

/**
 * Groups {@link com.dorvofen.mapping.model.Point} objects by floor.
 */
public class RouteStep {

    private final RouteStepOptions options;
    private PolylineOptions lineOptions;
    private Polyline line;
    /**
     * False only after the options-only constructor, where line stays null; setVisible checks this
     * flag, while remove checks line directly.
     */
    private boolean enableRouteLine = true;

    public RouteStep(DorvofenMap map, RouteStepOptions options) {
        this.options = options;

        // Width and color come from the map's RouteConfig at this moment, with the color resolved
        // from a resource id; the step's points become polyline vertices in list order, at z-index
        // 1.
        lineOptions = new PolylineOptions();
        lineOptions.zIndex(1.0F);
        lineOptions.width(map.getRouteConfig().getRouteStrokeWidth());
        lineOptions.color(ContextCompat.getColor(map.getContext(), map.getRouteConfig().getRouteColor()));

        for (PointOptions p : options.getPoints()) {
            lineOptions.add(p.getLocation());
        }

        line = map.getMap().addPolyline(lineOptions);
    }

    public RouteStep(RouteStepOptions options) {
        this.options = options;
        enableRouteLine = false;
    }

    public long getBuildingId() {
        return options.getBuildingId();
    }

    public long getFloorId() {
        return options.getFloorId();
    }

    public void remove() {
        if (line != null) {
            line.remove();
        }
    }

    public void setVisible(boolean visible) {
        if (enableRouteLine) {
            line.setVisible(visible);
        }
    }
}
