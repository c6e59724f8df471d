package com.dorvofen.mapping.manager;

import java.util.List;

/**
 * A venue and its buildings
 */
class NetworkVenue {
    long venueId;
    String name;
    String address;
    String venueGUID;
    String organization;
    List<NetworkBuilding> buildings;
}
