/*
 * Pairs one maneuver's options with the drawing context it was created for; map is null when the
 * maneuver is built from a bare Context, and otherwise map supplies that context.
 */
package com.dorvofen.mapping.model;

import android.content.Context;

import com.dorvofen.mapping.DorvofenMap;

public class RouteManeuver {

    private final DorvofenMap map;
    private final Context context;
    private final RouteManeuverOptions options;

    public RouteManeuver(Context context, RouteManeuverOptions options) {
        this.map = null;
        this.context = context;
        this.options = options;
    }

    public RouteManeuver(DorvofenMap map, RouteManeuverOptions options) {
        this.map = map;
        this.context = map.getContext();
        this.options = options;
    }

}
