/*
 * Converts parsed network records for venues, buildings, floors, floor resources, points and
 * reference points into the map's option builders. Building conversion calls floor conversion for
 * each floor and sorts the floors by level. Floor conversion calls the resource, point and
 * reference-point converters. While building a floor's POI list, it drops points whose names match
 * the fixed marker names. Every method is static and builds a new options object, with one
 * exception: floor conversion writes an empty string into any point whose name is null.
 */
package com.dorvofen.mapping.manager;

import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.mapping.model.BuildingInfo;
import com.dorvofen.mapping.model.BuildingOptions;
import com.dorvofen.mapping.model.FloorOptions;
import com.dorvofen.mapping.model.FloorResourceOptions;
import com.dorvofen.mapping.model.LocationOptions;
import com.dorvofen.mapping.model.PoiTypeOptions;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.PortalReferencePointOptions;
import com.dorvofen.mapping.model.ReferencePointOptions;
import com.dorvofen.mapping.model.VenueOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/*
 * Translate JSON network objects to object model objects
 */
final class NetworkTranslator {

    /**
     * Names of marker points; floors leave any point with one of these exact names out of their
     * POI list.
     */
    private static final String AZUL_GPS_1 = "GPS_MARKER_1";
    private static final String AZUL_GPS_2 = "GPS_MARKER_2";
    private static final String AZUL_GPS_3 = "GPS_MARKER_3";
    private static final String AZUL_GPS_4 = "GPS_MARKER_4";
    private static final String AZUL_XY_1 = "XY_MARKER_1";
    private static final String AZUL_XY_2 = "XY_MARKER_2";
    private static final String AZUL_XY_3 = "XY_MARKER_3";
    private static final String AZUL_CENTER = "CENTER";

    private NetworkTranslator() {}

    /*
     * Whether the point is one of the special marker points
     */
    private static boolean isSpecialPoint(NetworkPoint point) {

        // The match is exact and case-sensitive; name must be non-null, which toFloorOptions
        // ensures before it calls this.
        return (point.name.equals(AZUL_GPS_1) ||
                point.name.equals(AZUL_GPS_2) ||
                point.name.equals(AZUL_GPS_3) ||
                point.name.equals(AZUL_GPS_4) ||
                point.name.equals(AZUL_XY_1) ||
                point.name.equals(AZUL_XY_2) ||
                point.name.equals(AZUL_XY_3) ||
                point.name.equals(AZUL_CENTER));
    }

    /**
     * Gets building options.
     *
     * @param building the building
     * @return the building options
     */
    public static BuildingOptions toBuildingOptions(NetworkBuilding building) {

        BuildingOptions options = new BuildingOptions();
        List<FloorOptions> floors = new ArrayList<>(building.floors.size());
        for (NetworkFloor networkFloor : building.floors) {
            floors.add(toFloorOptions(networkFloor));
        }

        // sort the floors ascending by level
        Collections.sort(floors, new Comparator<FloorOptions>() {
            @Override
            public int compare(FloorOptions one, FloorOptions other) {
                // Sorts ascending by the difference of the levels cast to int; for example, levels
                // 3, -1 and 1 come out as -1, 1, 3.
                return ((int) (one.getLevel() - other.getLevel()));
            }
        });

        // A building with no floors gets initial floor 1; otherwise the lowest level after sorting
        // is used, so -1 in the example above.
        long initialLevel = 1;
        if (!floors.isEmpty()) {
            initialLevel = floors.get(0).getLevel();
        }

        options.name(building.name).id(building.id).initialFloor(initialLevel).location(new LatLng(building.latitude, building.longitude)).floors(floors).streetAddress(building.streetAddress).venueGuid(building.venueGuid);

        return options;
    }

    /**
     * Gets floor options.
     *
     * @param floor the floor
     * @return the floor options
     */
    public static FloorOptions toFloorOptions(NetworkFloor floor) {

        FloorOptions options = new FloorOptions();
        // floor.resources is read without a null check, so every floor needs a resource list, even
        // an empty one.
        List<FloorResourceOptions> resources = new ArrayList<>(floor.resources.size());
        for (NetworkFloorResource networkFloorResource : floor.resources) {
            resources.add(toFloorResourceOptions(networkFloorResource));
        }

        List<PointOptions> poiList;

        // A missing POI list gives an empty list rather than null.
        if (floor.pois != null) {
            poiList = new ArrayList<>(floor.pois.size());
            for (NetworkPoint point : floor.pois) {
                if (point.name == null) {
                    // This writes the empty string into the network point itself so isSpecialPoint
                    // and toPointOptions can call methods on the name.
                    point.name = "";
                }
                if (!isSpecialPoint(point)) {
                    poiList.add(toPointOptions(point));
                }
            }
        } else {
            poiList = new ArrayList<>();
        }

        options.id(floor.id).name(floor.name).originalMapUrl(floor.originalMapUrl).level(floor.level).
                buildingId(floor.buildingId).isOutdoor(floor.isOutdoor).height(floor.height).
                width(floor.width).offsetX(floor.offsetX).offsetY(floor.offsetY).
                locationMapHierarchy(floor.locationMapHierarchy).resources(resources).
                maxZoomLevel(floor.maxZoomLevel).referencePoints(toReferencePointOptions(floor.referencePoints)).
                externalId(floor.externalId).poiOptions(poiList);

        return options;
    }

    /**
     * Gets floor resource options.
     *
     * @param resource the resource
     * @return the floor resource options
     */
    public static FloorResourceOptions toFloorResourceOptions(NetworkFloorResource resource) {

        FloorResourceOptions options = new FloorResourceOptions();
        // Copies each field one for one; the SVG URL and its resolved form are both kept.
        options.id(resource.id).floorId(resource.floorId).svgUrl(resource.svgUrl).svgResolved(resource.svgResolved)
                .zoomLevel(resource.zoomLevel).externalId(resource.externalId);
        return options;
    }

    /**
     * Gets location options.
     *
     * @param location the location
     * @return the location options
     */
    public static LocationOptions toLocationOptions(NetworkLocation location) {

        LocationOptions options = new LocationOptions();
        options.latitude(location.latitude).longitude(location.longitude);
        return options;
    }

    /**
     * Gets poi type options.
     *
     * @param poiType the poi type
     * @return the poi type options
     */
    public static PoiTypeOptions toPoiTypeOptions(NetworkPoiType poiType) {

        return new PoiTypeOptions()
                .id(poiType.id)
                .description(poiType.description);
    }

    /**
     * Gets point options.
     *
     * @param point the point
     * @return the point options
     */
    public static PointOptions toPointOptions(NetworkPoint point) {

        PointOptions options = new PointOptions();
        // Both imageUrl and iconUrl are set from point.imageUrl; customIconImageUrl is copied
        // separately.
        options.id(point.id)
                .floorId(point.floorId)
                .description(point.description)
                .name(point.name)
                .zoomLevel(point.zoomLevel)
                .maxZoomLevel(point.maxZoomLevel)
                .poiType(point.poiType)
                .category(point.category)
                .imageUrl(point.imageUrl)
                .buildingId(point.buildingId)
                .isExit(point.isExit)
                .isAccessible(point.isAccessible)
                .isActive(point.isActive)
                .portalId(point.portalId)
                .level(point.level)
                .annotation(point.annotation)
                .iconUrl(point.imageUrl)
                .customIconImageUrl(point.customIconImageUrl);

        // The location stays unset on the options when the point has none.
        if (point.location != null) {
            options.location(new LatLng(point.location.latitude, point.location.longitude));
        }

        if (point.metaData != null) {
            // Metadata is copied into a case-insensitive TreeMap, so a lookup of "Color" also
            // finds "color", and keys that differ only in case merge into a single entry.
            TreeMap<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            map.putAll(point.metaData);
            options.metaData(map);
        }

        return options;
    }

    /**
     * Gets portal reference point options.
     *
     * @param portalPoint the portal point
     * @return the portal reference point options
     */
    public static PortalReferencePointOptions toPortalReferencePointOptions(NetworkPortalReferencePoint portalPoint) {

        PortalReferencePointOptions options = new PortalReferencePointOptions();
        // A portal reference keeps only two opposite corners, top-right and bottom-left, each
        // converted through toLocationOptions.
        options.topRight(toLocationOptions(portalPoint.topRight)).bottomLeft(toLocationOptions(portalPoint.bottomLeft));
        return options;
    }

    /**
     * Gets reference point options.
     *
     * @param point the point
     * @return the reference point options
     */
    public static ReferencePointOptions toReferencePointOptions(NetworkReferencePoint point) {

        ReferencePointOptions options = new ReferencePointOptions();
        // Unlike a portal reference, a floor reference carries all four corners plus a rotation.
        options.rotation(point.rotation)
                .topLeft(toLocationOptions(point.topLeft))
                .topRight(toLocationOptions(point.topRight))
                .bottomLeft(toLocationOptions(point.bottomLeft))
                .bottomRight(toLocationOptions(point.bottomRight));
        return options;
    }

    /**
     * Gets venue options.
     *
     * @param venue the venue
     * @return the venue options
     */
    public static VenueOptions toVenueOptions(NetworkVenue venue) {

        VenueOptions options = new VenueOptions();
        // Each building becomes a BuildingInfo summary instead of a full BuildingOptions, so
        // floors are not converted here.
        List<BuildingInfo> buildings = new ArrayList<>(venue.buildings.size());
        for (NetworkBuilding building : venue.buildings) {
            // externalId is a boxed number read through longValue(), so every building in a venue
            // needs one.
            buildings.add(new BuildingInfo(building.id, building.externalId.longValue(), building.name, building.venueGuid));
        }

        options.id(venue.venueId)
                .name(venue.name)
                .address(venue.address)
                .venueGUID(venue.venueGUID)
                .organization(venue.organization)
                .buildings(buildings);

        return options;
    }
}
