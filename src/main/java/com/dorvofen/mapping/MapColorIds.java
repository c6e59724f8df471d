package com.dorvofen.mapping;

/**
 * Color resource ids of the route and maneuver styling defaults.
 */
public final class MapColorIds {
    public static final int pw_route_color = com.dravovo.americafirst.R.color.pw_route_color;
    public static final int pw_maneuver_color = com.dravovo.americafirst.R.color.pw_maneuver_color;
    public static final int pw_maneuver_direction_color = com.dravovo.americafirst.R.color.pw_maneuver_direction_color;

    private MapColorIds() {
    }
}
