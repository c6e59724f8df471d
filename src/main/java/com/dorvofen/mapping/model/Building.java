/*
 * Shows one floor of a building at a time. The floor is a Floor built from the FloorOptions stored
 * for a level. Both constructors check the options and index the floors by level. They also fill
 * in missing POI icon URLs, create a tile overlay factory and select the initial floor.
 * selectFloor tears down the current floor, keeps its POI filters for the new one, shows the new
 * floor and notifies listeners. When a map is attached, camera changes pass the zoom to the
 * selected floor, and detach hides the floor, unregisters from the map and recycles the tile
 * factory.
 */
package com.dorvofen.mapping.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.core.exception.CoreException;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.StringResources;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Shows one floor of a building at a time. It is built either from a Context alone or attached to
 * a DorvofenMap. Without a map, camera-driven zoom updates never reach the floor.
 */
public class Building implements GoogleMap.OnCameraChangeListener, Recyclable {

    private Context context;
    private BuildingOptions options;
    private DorvofenMap map;

    //Properties pulled from BuildingOptions
    private String name;
    private long id;
    private String streetAddress;
    private String venueGuid;
    private long initialFloor = 1;
    private LatLng location;
    private final List<FloorOptions> floorOptions;
    /**
     * Built once in the constructor and used for every level lookup; if two FloorOptions share a
     * level, the later one in the list replaces the earlier.
     */
    private final LongSparseArray<FloorOptions> floorOptionsByLevel = new LongSparseArray<>();
    private Map<Long, PoiType> poiTypes;

    /**
     * Last requested visibility, which clearPoiTypeFilter and filterPoisByType re-apply after the
     * floor's points change.
     */
    private boolean visible;
    private boolean isRecycled = false;
    private final TileOverlayOptionsFactory tileOverlayOptionsFactory;
    private Floor selectedFloor;
    private Set<OnFloorChangedListener> onFloorChangedListeners = new HashSet<>();

    /**
     * Zoom last passed to the floor from onCameraChange; it starts at 0, so the first camera event
     * with a nonzero zoom is always forwarded.
     */
    private float previousZoom = 0;


    public Building(Context context, BuildingOptions options) throws CoreException {
        //Ensure options are complete
        if (!options.areComplete()) {
            // Options must have a name, an id other than -1, a location, a venue GUID and at least
            // one floor; see BuildingOptions.areComplete.
            throw new CoreException("Cannot create building with incomplete BuildingOptions");
        }
        this.context = context;
        this.options = options;
        poiTypes = options.getTypes();

        name = options.getName();
        id = options.getId();
        streetAddress = options.getStreetAddress();
        venueGuid = options.getVenueGuid();
        initialFloor = options.getInitialFloor();
        location = options.getLocation();

        floorOptions = options.getFloors();
        //Set the custom icon url for the floor options if not set
        for (FloorOptions fo : floorOptions) {
            floorOptionsByLevel.put(fo.getLevel(), fo);
            for (PointOptions po : fo.getPoiOptions()) {
                if (TextUtils.isEmpty(po.getCustomIconImageUrl())) {
                    // This writes the generated URL back into the caller's PointOptions, so the
                    // options object is changed by building construction.
                    po.customIconImageUrl(generateCustomIconUrl(po, context));
                }
            }
        }
        tileOverlayOptionsFactory = TileOverlayOptionsFactory.create(context);
        // Builds and shows the initial floor right away; if no floor has that level, selectFloor
        // returns and selectedFloor stays null.
        selectFloor(initialFloor);
    }

    public Building(DorvofenMap map, BuildingOptions options) throws CoreException {
        //Ensure map is set and options are complete
        if (null == map || !options.areComplete()) {
            throw new CoreException("Cannot create building with incomplete BuildingOptions");
        }
        this.map = map;
        this.options = options;
        poiTypes = options.getTypes();
        // Registering here means onCameraChange starts receiving zoom updates before the initial
        // floor exists; it ignores them while selectedFloor is null.
        map.addCameraChangeListener((GoogleMap.OnCameraChangeListener) this);

        name = options.getName();
        id = options.getId();
        streetAddress = options.getStreetAddress();
        venueGuid = options.getVenueGuid();
        initialFloor = options.getInitialFloor();
        location = options.getLocation();

        floorOptions = options.getFloors();
        //Set the custom icon url for the floor options if not set
        for (FloorOptions fo : floorOptions) {
            floorOptionsByLevel.put(fo.getLevel(), fo);
            for (PointOptions po : fo.getPoiOptions()) {
                if (TextUtils.isEmpty(po.getCustomIconImageUrl())) {
                    po.customIconImageUrl(generateCustomIconUrl(po, map.getContext()));
                }
            }
        }

        tileOverlayOptionsFactory = TileOverlayOptionsFactory.create(map.getContext());

        selectFloor(initialFloor);
    }

    private String generateCustomIconUrl(PointOptions pointOptions, Context context) {
        String iconUrl = pointOptions.getCustomIconImageUrl();
        // A URL is generated only when none is set and the POI type is positive; otherwise the
        // existing value (possibly null or empty) is returned unchanged.
        if ((pointOptions.getCustomIconImageUrl() == null ||
                pointOptions.getCustomIconImageUrl().length() == 0) && pointOptions.getPoiType() > 0) {
            // get poi type icons from s3
            iconUrl = String.format(Locale.US,
                    com.dravovo.americafirst.BuildConfig.POI_TYPE_ICON_URL_FORMAT,
                    context.getString(StringResources.icon_s3_endpoint_type),
                    pointOptions.getPoiType(),
                    context.getString(StringResources.icon_s3_endpoint_resolution));
        }
        return iconUrl;
    }

    private void notifyOnFloorChangedListeners() {
        for (OnFloorChangedListener listener : onFloorChangedListeners) {
            // Listeners receive the floor's id, not its level.
            listener.onFloorChanged(this, selectedFloor.getId());
        }
    }

    /**
     * The new listener is called at once with the current floor, when a floor is selected.
     */
    public void addOnFloorChangedListener(OnFloorChangedListener listener) {
        onFloorChangedListeners.add(listener);

        //fire the event immediately for the new listener in case
        //it wants to update it's initial view accordingly
        if (selectedFloor != null) {
            listener.onFloorChanged(this, selectedFloor.getId());
        }
    }

    public void clearPoiTypeFilter() {
        selectedFloor.clearPoiTypeFilter();
        setVisible(visible);
    }

    /**
     * Clean up all references to resources held internally within the building
     * altogether.
     */
    public void detach() {
        // Order matters: the floor is detached before setVisible(false), and the camera listener
        // is removed before the tile factory is recycled.
        if (selectedFloor != null) {
            selectedFloor.detach();
        }
        setVisible(false);
        if (map != null) {
            map.removeCameraChangeListener(this);
        }
        onRecycle();
    }

    public void filterPoisByType(List<PoiType> poiFilters) {
        //filter the selected floor's points
        selectedFloor.filterPoisByType(poiFilters);

        //make sure points appropriately matching the filter are visible
        setVisible(visible);
    }

    public BuildingOptions getBuildingOptions() {
        return options;
    }

    /**
     * Linear scan over the floor list; returns -1 when no floor has the given id.
     */
    public long getFloorLevelFromId(long floorId) {
        for (FloorOptions fo : floorOptions) {
            if (fo.getId() == floorId) {
                return fo.getLevel();
            }
        }
        return -1;
    }

    public List<FloorOptions> getFloorOptions() {
        return floorOptions;
    }

    public long getId() {
        return id;
    }

    public long getInitialFloor() {
        return initialFloor;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public Floor getSelectedFloor() {
        return selectedFloor;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getVenueGuid() {
        return venueGuid;
    }

    /**
     * Returns null both for an empty floor list and when no floor has the initial level.
     */
    public FloorOptions initialFloor() {
        if (floorOptions == null || floorOptions.isEmpty()) {
            return null;
        }

        return floorOptionsByLevel.get(initialFloor);
    }

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Skips repeated events at the same zoom, so panning without zooming does not make the
        // floor redo its zoom handling.
        if (selectedFloor != null && cameraPosition.zoom != previousZoom) {
            selectedFloor.handleZoomLevelChanged(cameraPosition.zoom);
            previousZoom = cameraPosition.zoom;
        }
    }

    @Override
    public void onRecycle() {
        if (tileOverlayOptionsFactory != null) {
            tileOverlayOptionsFactory.onRecycle();
            // The building counts as recycled only if a tile factory exists to recycle.
            isRecycled = true;
        }
    }

    public void removeOnFloorChangedListener(OnFloorChangedListener listener) {
        onFloorChangedListeners.remove(listener);
    }

    /**
     * By default, a building's initial floor is shown.
     *
     * @param level The level of the floor to select
     */
    public void selectFloor(long level) {
        // A level with no floor is a no-op: the current floor stays shown and listeners are not
        // notified.
        FloorOptions newFloorOptions = floorOptionsByLevel.get(level);
        if (newFloorOptions == null) {
            return;
        }

        if (tileOverlayOptionsFactory != null) {
            // Resets the tile overlay factory before the new floor asks it for overlay options.
            tileOverlayOptionsFactory.onRecycle();
        }

        setVisible(false);
        List<PoiType> poiFilters = null;
        if (selectedFloor != null) {
            // The current floor's POI filters are saved before it is removed, so the same filters
            // apply on the new floor.
            poiFilters = selectedFloor.getPoiFilters();
            selectedFloor.remove();
        }

        if (map != null) {
            if (tileOverlayOptionsFactory != null) {
                selectedFloor = new Floor(map, newFloorOptions, poiTypes,
                        tileOverlayOptionsFactory.getTileOverlayOptions(newFloorOptions));
            }
        } else {
            selectedFloor = new Floor(context, newFloorOptions, poiTypes,
                    tileOverlayOptionsFactory.getTileOverlayOptions(newFloorOptions));
        }

        if (poiFilters != null) {
            selectedFloor.filterPoisByType(poiFilters);
        }

        setVisible(true);
        // Listeners run only after the new floor is visible.
        notifyOnFloorChangedListeners();
    }

    /**
     * Stops at the first floor with a matching id; an unknown id selects nothing.
     */
    public void selectFloorById(long floorId) {
        for (FloorOptions fo : floorOptions) {
            if (fo.getId() == floorId) {
                selectFloor(fo.getLevel());
                break;
            }
        }
    }

    public void setMap(DorvofenMap map) throws CoreException {
        if(null == map) {
            throw new CoreException("Cannot attach map to building :  map is null");
        }
        this.map = map;
        this.map.addCameraChangeListener((GoogleMap.OnCameraChangeListener) this);
        // Rebuilds the initial floor so that it is created against the newly attached map.
        selectFloor(initialFloor);
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
        if (selectedFloor != null) {
            selectedFloor.setVisible(visible);

            if (map != null) {
                // Applies the map's current zoom at once, since onCameraChange only reacts to
                // later changes.
                selectedFloor.handleZoomLevelChanged(map.getMap().getCameraPosition().zoom);
            }
        } else if (visible) {
            // With no floor yet, showing the building selects the initial floor. That call first
            // runs setVisible(false), then setVisible(true) once a floor exists. If the level is
            // unknown, selectFloor returns early, so this does not recurse.
            selectFloor(initialFloor);
        }
    }

    /**
     * Listen for when the currently selected floor for a building is changed.
     */
    public interface OnFloorChangedListener {
        /**
         * Called when the currently selected floor for a building is changed.
         *
         * @param building The building whose floor changed
         * @param floorNumber The floor number of the floor
         */
        void onFloorChanged(Building building, long floorNumber);
    }
}
