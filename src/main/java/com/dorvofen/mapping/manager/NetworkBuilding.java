package com.dorvofen.mapping.manager;

import java.util.List;

/**
 * A building of a building bundle (building.json). Field names are the JSON keys.
 */
public class NetworkBuilding {
    long id;
    String name;
    double latitude;
    double longitude;
    String streetAddress;
    String venueGuid;
    Long externalId;
    List<NetworkFloor> floors;
}
