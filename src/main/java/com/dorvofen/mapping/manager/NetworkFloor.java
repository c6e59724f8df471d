package com.dorvofen.mapping.manager;

import java.util.List;

/**
 * A floor of a building bundle (building.json)
 */
class NetworkFloor {
    long id;
    long level;
    long buildingId;
    long offsetX;
    long offsetY;
    long maxZoomLevel;
    long externalId;
    String name;
    String originalMapUrl;
    String locationMapHierarchy;
    boolean isOutdoor;
    double width;
    double height;
    NetworkReferencePoint referencePoints;
    List<NetworkFloorResource> resources;
    /**
     * Not in the JSON; filled from pois.json by floor id.
     */
    List<NetworkPoint> pois;
}
