package com.dorvofen.mapping.model;

import android.content.Context;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.dorvofen.core.PwLog;
import com.dorvofen.mapping.DorvofenMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A floor's runtime state built from FloorOptions: the POI markers, an optional tile overlay,
 * visibility, the current camera zoom and an optional POI type filter.
 */
public class Floor implements Recyclable {

    private static final String TAG = "Floor";

    long id;
    long buildingId;
    long level;
    String name;
    double width;
    double height;
    String locationMapHierarchy;
    String originalMapUrl;
    boolean isOutdoor;
    long offsetX;
    long offsetY;
    List<FloorResourceOptions> resources;
    long maxZoomLevel;
    ReferencePointOptions referencePoints;
    long externalId;
    private TileOverlay tileOverlay;

    /**
     * Final and assigned once per constructor. When the options carry no POI list it holds the
     * immutable empty list, so it must not be added to.
     */
    private final List<Point> pois;
    private List<Point> specialMarkerPois;
    private TileOverlayOptions tileOverlayOptions;
    private boolean isRecycled = false;
    private float zoomLevel;
    boolean visible;
    private List<PoiType> filteredTypes;
    DorvofenMap map;

    /**
     * Creates a floor from its options.
     * 
     * @param context Valid {@link android.content.Context} object. Can be an activity.
     * @param options FloorOptions used to create a Floor
     * @param poiTypes A map of PoiType how to render point markers
     * @param tileOverlayOptions Options for creating a TileOverlay
     */
    public Floor(Context context, FloorOptions options, Map<Long, PoiType> poiTypes,
            TileOverlayOptions tileOverlayOptions) {
        // This constructor leaves map null. Until map is assigned, setOverlayVisible does nothing
        // and handleZoomLevelChanged logs and returns.
        id = options.getId();
        name = options.getName();
        originalMapUrl = options.getOriginalMapUrl();
        level = options.getLevel();
        isOutdoor = options.isOutdoor();
        width = options.getWidth();
        height = options.getHeight();
        offsetX = options.getOffsetX();
        offsetY = options.getOffsetY();
        locationMapHierarchy = options.getLocationMapHierarchy();
        resources = options.getResources();
        buildingId = options.getBuildingId();
        maxZoomLevel = options.getMaxZoomLevel();
        referencePoints = options.getReferencePoints();
        externalId = options.getExternalId();

        if (options.getPoiOptions() != null) {
            pois = new ArrayList<Point>(options.getPoiOptions().size());
            specialMarkerPois = new ArrayList<Point>();
            for (PointOptions point : options.getPoiOptions()) {
                Point poi = new Point(context, point);
                // When poiTypes is null or lacks the POI's type id, the POI keeps whatever type
                // Point gave it.
                if(poiTypes != null && poiTypes.containsKey(poi.getPoiTypeId())) {
                    poi.setPoiType(poiTypes.get(poi.getPoiTypeId()));
                }
                pois.add(poi);
            }
        } else {
            pois = Collections.emptyList();
            specialMarkerPois = Collections.emptyList();
        }

        // Without overlay options, no tile overlay is ever created for this floor.
        if (tileOverlayOptions != null) {
            this.tileOverlayOptions = tileOverlayOptions;
        }

    }

    /**
     * Same as the Context constructor, but binds the floor and each Point to the given map.
     */
    public Floor(DorvofenMap map, FloorOptions options, Map<Long, PoiType> poiTypes,
            TileOverlayOptions tileOverlayOptions) {
        this.map = map;
        id = options.getId();
        name = options.getName();
        originalMapUrl = options.getOriginalMapUrl();
        level = options.getLevel();
        isOutdoor = options.isOutdoor();
        width = options.getWidth();
        height = options.getHeight();
        offsetX = options.getOffsetX();
        offsetY = options.getOffsetY();
        locationMapHierarchy = options.getLocationMapHierarchy();
        resources = options.getResources();
        buildingId = options.getBuildingId();
        maxZoomLevel = options.getMaxZoomLevel();
        referencePoints = options.getReferencePoints();
        externalId = options.getExternalId();

        if (options.getPoiOptions() != null) {
            pois = new ArrayList<Point>(options.getPoiOptions().size());
            specialMarkerPois = new ArrayList<Point>();
            for (PointOptions point : options.getPoiOptions()) {
                Point poi = new Point(map, point);
                if(poiTypes != null && poiTypes.containsKey(poi.getPoiTypeId())) {
                    poi.setPoiType(poiTypes.get(poi.getPoiTypeId()));
                }
                pois.add(poi);
            }
        } else {
            pois = Collections.emptyList();
            specialMarkerPois = Collections.emptyList();
        }

        if (tileOverlayOptions != null) {
            this.tileOverlayOptions = tileOverlayOptions;
        }

    }

    /**
     * Creates the overlay on the first call that has both map and options, then reuses it. At
     * least one resource is required, because the first resource's zoom level is the threshold.
     * For example, with a threshold of 17 the overlay hides at camera zoom 16.5 and shows at 17.0.
     */
    private void setOverlayVisible() {
        if(map != null && tileOverlayOptions != null) {
            if (tileOverlay == null) {
                tileOverlay = map.getMap().addTileOverlay(tileOverlayOptions);
            }

            // Shown only while the floor is visible and the camera is zoomed in past the first resource's level
            tileOverlay.setVisible(visible && (zoomLevel >= getResources().get(0).getZoomLevel()));
        }
    }

    void clearPoiTypeFilter() {
        filteredTypes = null;
    }

    void detach() {
        if(tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay.clearTileCache();
        }

        // With the options cleared, setOverlayVisible skips all work even though tileOverlay is
        // still referenced.
        tileOverlayOptions = null;
    }

    /**
     * Stores the caller's list as given and takes effect only on the next setVisible call. null
     * means no filter, and an empty list hides every POI.
     */
    void filterPoisByType(List<PoiType> poiTypeList) {
        this.filteredTypes = poiTypeList;
    }

    /**
     * Get the Building ID the current floor or walkable path is within
     * 
     * @return long Building ID of the building the current floor or walkable path
     */
    public long getBuildingId() {
        return buildingId;
    }

    /**
     * Get the floor's externalId from our mapping portal
     * 
     * @return long external id of the Floor
     */
    public long getExternalId() {
        return externalId;
    }

    /**
     * The height of the floor in pixels
     * 
     * @return double height in pixels
     */
    public double getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    /**
     * Get the order that this floor is stacked in relation to other floors.
     * 
     * @return long level
     */
    public long getLevel() {
        return level;
    }

    /**
     * Get a delimited list of {@link Hierarchy location IDs} this floor is associated with
     * 
     * @return String location map hierarchy
     * 
     * @see {@link Hierarchy}
     */
    public String getLocationMapHierarchy() {
        return locationMapHierarchy;
    }

    /**
     * Get the {@link DorvofenMap} instance this floor is associated with
     * 
     * @return {@link DorvofenMap} if not null.
     */
    public DorvofenMap getMap() {
        return map;
    }

    /**
     * Get the floor's max zoom level
     * 
     * @return long max zoom level the Floor is visible at
     */
    public long getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /**
     * Get the floor's name
     * 
     * @return String name of the Floor
     */
    public String getName() {
        return name;
    }

    /**
     * Get the x coordinate the floor is displayed at in relation to the map's 0,0 point.
     * 
     * @return long offset along the x axis
     */
    public long getOffsetX() {
        return offsetX;
    }

    /**
     * Get the offset that the floor is displayed at in relation to the map's 0,0 point.
     * 
     * @return long offset along the y axis
     */
    public long getOffsetY() {
        return offsetY;
    }

    /**
     * Get the URL to the higher resolution floor image.
     * 
     * @return String location of the higher resolution image of the floor
     */
    public String getOriginalMapUrl() {
        return originalMapUrl;
    }

    /**
     * Get the list of POI types the user wants to show
     * 
     * @return the filteredTypes
     */
    public List<PoiType> getPoiFilters() {
        return filteredTypes;
    }

    /**
     * Get the list of POIs available on this floor
     * 
     * @return List<Point> list of all available POIs
     */
    public List<Point> getPois() {
        return pois;
    }

    /**
     * Returns the Floor's Reference Points block, if present
     * 
     * @return ReferencePoints options
     * 
     * @see {@link ReferencePointOptions}
     */
    public ReferencePointOptions getReferencePoints() {
        return referencePoints;
    }

    /**
     * Get the list of resources associated with this floor
     * 
     * @return List<FloorResourceOptions> list of FloorResource objects
     * 
     * @see {@link FloorResourceOptions}
     */
    public List<FloorResourceOptions> getResources() {
        return resources;
    }

    /**
     * Can be used to get width of the floor
     * 
     * @return width in pixels
     */
    public double getWidth() {
        return width;
    }

    void handleZoomLevelChanged(float cameraZoomLevel) {
        if (map == null) {
            PwLog.warnLog(TAG, "Cannot change zoom level. Map is null");
            return;
        }

        // Must be stored before setOverlayVisible, which reads zoomLevel for its threshold test.
        zoomLevel = cameraZoomLevel;
        setOverlayVisible();
        OcclusionCalculator.calculate(map, pois);

        for (Point poi : pois){
            poi.setCameraZoomLevel(cameraZoomLevel);
        }
    }

    /**
     * Can be used to get if the floor is shown over outdoor image
     * 
     * @return true the floor is shown over an outdoor image
     */
    public boolean isOutdoor() {
        return isOutdoor;
    }

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    /**
     * Can be used to get if the floor is visible
     * 
     * @return true the floor is visible on the map
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void onRecycle() {
    }

    public void remove() {
        if (tileOverlay != null) {
            tileOverlay.remove();
        }

        for (Point poi : pois) {
            poi.removeMarker();
        }
    }

    /**
     * Hide/Show Floor and POIs. If True show POIs with its PoiType if selected. Otherwise hide
     * 
     * @param visible True or false
     */
    public void setVisible(boolean visible) {
        // Must be stored before setOverlayVisible, which reads it.
        this.visible = visible;
        setOverlayVisible();

        for(Point poi : pois) {
            boolean passes = false;

            // A POI passes when its type id matches the id of any filter entry. With a null filter
            // every POI passes. Hiding the floor hides all POIs regardless of the filter.
            if (filteredTypes != null) {
                for(PoiType filter : filteredTypes) {
                    if (poi.getPoiTypeId() == filter.getId()) {
                        passes = true;
                        break;
                    }
                }
            } else {
                passes = true;
            }
            poi.setVisible(visible && passes);
        }
    }

    /**
     * Only stores the value. The overlay is not refreshed until the next setVisible or
     * handleZoomLevelChanged.
     */
    void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @Override
    public String toString() {
        // Returns null when the options had no name.
        return getName();
    }
}
