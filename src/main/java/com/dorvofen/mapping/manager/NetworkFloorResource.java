package com.dorvofen.mapping.manager;

/**
 * A floor's map resource: the SVG's URL and, once resolved, its text
 */
class NetworkFloorResource {
    long id;
    long floorId;
    long zoomLevel;
    long externalId;
    String svgUrl;
    /**
     * Not in the JSON; set once the SVG was read from the bundle, the raw resources or the network.
     */
    String svgResolved;
}
