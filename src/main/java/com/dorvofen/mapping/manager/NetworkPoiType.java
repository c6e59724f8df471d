package com.dorvofen.mapping.manager;

/**
 * A POI type of a building bundle (poiTypes.json)
 */
class NetworkPoiType {
    long id;
    String description;
}
