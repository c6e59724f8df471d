/*
 * Holds the color resource ids and stroke widths used to draw routes and maneuvers, with defaults
 * that callers can override through plain setters before routes are built.
 */
package com.dorvofen.mapping.model;

import com.dorvofen.mapping.MapColorIds;

public class RouteConfig {

    /**
     * Color fields hold resource ids, not ARGB values; RouteStep resolves routeColor through
     * ContextCompat.getColor, so the setter must receive a color resource id.
     */
    int routeColor = MapColorIds.pw_route_color;
    /**
     * Passed unchanged to PolylineOptions.width for each step line; no range check is applied.
     */
    int routeStrokeWidth = 10;
    int maneuverColor = MapColorIds.pw_maneuver_color;
    int maneuverStrokeWidth = 8;
    int maneuverDirectionColor = MapColorIds.pw_maneuver_direction_color;
    int maneuverDirectionStrokeWidth = 24;

    public int getManeuverColor() {
        return maneuverColor;
    }

    public int getManeuverDirectionColor() {
        return maneuverDirectionColor;
    }

    public int getManeuverDirectionStrokeWidth() {
        return maneuverDirectionStrokeWidth;
    }

    public int getManeuverStrokeWidth() {
        return maneuverStrokeWidth;
    }

    public int getRouteColor() {
        return routeColor;
    }

    public int getRouteStrokeWidth() {
        return routeStrokeWidth;
    }

    public void setManeuverColor(int maneuverColor) {
        this.maneuverColor = maneuverColor;
    }

    public void setManeuverDirectionColor(int maneuverDirectionColor) {
        this.maneuverDirectionColor = maneuverDirectionColor;
    }

    public void setManeuverDirectionStrokeWidth(int maneuverDirectionStrokeWidth) {
        this.maneuverDirectionStrokeWidth = maneuverDirectionStrokeWidth;
    }

    public void setManeuverStrokeWidth(int maneuverStrokeWidth) {
        this.maneuverStrokeWidth = maneuverStrokeWidth;
    }

    /**
     * RouteStep reads these values only in its constructor, so a change after a step is built
     * leaves that step's line as drawn.
     */
    public void setRouteColor(int routeColor) {
        this.routeColor = routeColor;
    }

    public void setRouteStrokeWidth(int routeStrokeWidth) {
        this.routeStrokeWidth = routeStrokeWidth;
    }
}
