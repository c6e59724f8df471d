package com.dorvofen.mapping.manager;

import java.util.Map;

/**
 * A network point or POI of a building bundle (points.json, pois.json). Field names are the JSON
 * keys. Equality is identity, since routing keys its maps on the same instances.
 */
public class NetworkPoint {
    long id;
    long floorId;
    long buildingId;
    long level;
    long zoomLevel;
    long maxZoomLevel;
    long poiType;
    NetworkLocation location;
    String portalId;
    String name;
    String description;
    String imageUrl;
    String annotation;
    String customIconImageUrl;
    String category;
    boolean isExit;
    boolean isActive;
    boolean isAccessible;
    Map<String, String> metaData;
}
